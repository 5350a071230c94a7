/*
 * Holds three nullable social links that default to empty strings; with no serialized-name
 * annotations, Gson matches keys to the property names.
 */
package com.obnodex.android.utils.pojo

data class SocialMedia(
    var facebook: String? = "",
    var twitter: String? = "",
    var instagram: String? = ""
)
