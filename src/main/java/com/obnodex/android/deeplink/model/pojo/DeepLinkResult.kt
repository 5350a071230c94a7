/*
 * Outcome of handling a deep link: an action, plus data some actions need.
 */
package com.obnodex.android.deeplink.model.pojo

import com.obnodex.android.ui.search.SearchFormData

data class DeepLinkResult(
    val searchFormData: SearchFormData? = null,
    val url: String? = null, val offerId: Int? = null, val resultAction: ResultAction
)
