/*
 * Gson model of status, message and error fields, each nullable and null by default.
 */
package com.obnodex.android.auth.pojo

import com.google.gson.annotations.SerializedName as b_2

data class DeleteAccountResponse(
    @b_2("status")
    val status: Boolean? = null,
    @b_2("message")
    val message: String? = null,
    @b_2("error")
    val error: String? = null
)
