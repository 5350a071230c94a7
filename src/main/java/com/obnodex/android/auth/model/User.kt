/*
 * Immutable snapshot of a signed-in account's identity and verification flags.
 */
package com.obnodex.android.auth.model

import android.net.Uri

data class User(val uid: String, val name:String?, val email:String?, val photoUrl: Uri?, val isVerified:Boolean, val isAnonymous:Boolean)
