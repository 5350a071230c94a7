/*
 * Groups the auth, support email and base URL settings; each field is nullable and annotated with
 * its key name.
 */
package com.obnodex.android.utils.pojo

import na.b_2

data class Version(
    @b_2("auth")
    val auth: Auth?,
    @b_2("support_email")
    val supportEmail: SupportEmailUrl?,
    @b_2("base_url")
    val baseURL: BaseURL?
)
