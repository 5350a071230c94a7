/*
 * Gson user details for DeleteAccountPayload; JSON keys id and user_token map to uid and
 * userIdToken.
 */
package com.obnodex.android.auth.pojo

import com.google.gson.annotations.SerializedName as b_2

/**
 * Only uid lacks a default, so it must be passed.
 */
data class DeleteAccountUser(
    @b_2("id")
    val uid: String?,
    @b_2("name")
    val name: String? = null,
    @b_2("email")
    val email: String? = null,
    @b_2("login_type")
    var loginType: String? = null,
    @b_2("user_token")
    var userIdToken: String? = null,
    @b_2("country")
    var country: CodeAndNamePair? = null,
    @b_2("language")
    var language: Language? = null,
    @b_2("currency")
    var currency: CodeAndNamePair? = null
)
