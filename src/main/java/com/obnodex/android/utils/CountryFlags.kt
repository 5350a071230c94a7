/*
 * Builds a flag image URL from the remote-config "cdn_base_url", the flag_size integer resource
 * and the upper-cased country code.
 */
package com.obnodex.android.utils

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obnodex.android.R

object CountryFlags {

    private fun getFlagSize(context : Context): String {
        return context.resources.getInteger(R.integer.flag_size).toString()
    }

    private fun buildFlagUrl(countryCode : String, size : String) : String {
        // Code "fr" at size 64 gives <base>/country_flags/64/FR.png; the base URL is read again on
        // every call.
        return "${FirebaseRemoteConfig.getInstance().getString("cdn_base_url")}/country_flags/$size/${countryCode.uppercase()}.png"
    }

    fun getFlagUrl(context: Context, countryCode : String) : String {
        return buildFlagUrl(countryCode, getFlagSize(context))
    }
}
