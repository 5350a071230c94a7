/*
 * Gson wrapper whose only field is the nullable hotel provider config.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName as b_2

data class ProviderConfig(
    @b_2("hotel")
    val hotel: ProviderHotelsConfig?
)
