/*
 * Holds two account-deletion URLs, a base URL and an article URL.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName

data class DeleteAccount(
    @SerializedName("base_url")
    val deleteAccountBaseURL: String?,

    @SerializedName("article_url")
    val articleURL: String?
)
