/*
 * Reasons a dynamic link request ends without a URL.
 */
package com.obnodex.android.deeplink.model.pojo

enum class DynamicLinkGenerationError {
    INTERNET_ERROR,
    SERVER_ERROR,
    TIME_OUT,
    UNKNOWN_ERROR,
    MISSING_FORM_DATA
}
