package com.obnodex.android.utils.pojo

import na.b_2

/**
 * Only the Android entry is kept, and it may be null.
 */
data class ProviderHotelsConfig(
    @b_2("android")
    val androidHotelConfig: AndroidHotelConfig?
)
