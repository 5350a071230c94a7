package com.obnodex.android.utils.pojo

import na.b_2

/**
 * Holds only the Android string, which callers must check for null.
 */
data class SearchBrowserConfigURL(
    @b_2("android")
    val android: String?
)
