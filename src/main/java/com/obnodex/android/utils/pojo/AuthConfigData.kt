/*
 * Holds Android auth options from JSON: whether login shows from the splash screen, which
 * providers are visible, and the account-deletion URLs.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName

data class AuthConfigData(

    @SerializedName("show_login_from_splash_screen")
    val showLoginFromSplashScreen: Boolean? = true,

    @SerializedName("provider_visibility")
    val providerVisibility: ProviderVisibility?,

    @SerializedName("delete_account")
    val deleteAccount: DeleteAccount?
)
