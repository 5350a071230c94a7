package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.a.c_2

/**
 * isTrusted is non-null and defaults to false. A gate without it never lets its response overwrite
 * merged data.
 */
data class GatesInfo(var id: String? = null,
                     @c_2(a = "mobile_version") var mobileVersion: Boolean? = false,
                     @c_2(a = "currency_code") var currencyCode: String? = "",
                     var label: String? = "",
                     @c_2(a = "payment_methods") var paymentMethods: List<String>? = listOf(),
                     @c_2(a = "is_trusted") var isTrusted: Boolean = false,
                     var rates: Int? = null)
