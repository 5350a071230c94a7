/*
 * Gson model of the FAQ, privacy and terms URLs; each field is null when its key is missing from
 * the JSON.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName as b_2

data class SupportUrlLinks(
    @b_2("faq")
    val faqUrl: String?,
    @b_2("privacy")
    val privacyUrl: String?,
    @b_2("terms")
    val termsUrl: String?
)
