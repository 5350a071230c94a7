package com.obnodex.android.utils.pojo

import na.b_2

/**
 * Links sit one level deeper, under the nullable Android entry here.
 */
data class SupportUrl(
    @b_2("android")
    val android: SupportUrlLinks?
)
