package com.obnodex.android.utils.pojo

import na.b_2

/**
 * When hotel is null, androidHotelConfig cannot be reached through this object.
 */
data class ProviderConfig(
    @b_2("hotel")
    val hotel: ProviderHotelsConfig?
)
