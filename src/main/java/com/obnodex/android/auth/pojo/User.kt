/*
 * Plain model without Gson annotations; uid is required, both flags default false.
 */
package com.obnodex.android.auth.pojo

import android.net.Uri

data class User(
    val uid: String,
    val name: String?,
    val email: String?,
    val photoUrl: Uri?,
    val isVerified: Boolean = false,
    val isAnonymous: Boolean = false
)
