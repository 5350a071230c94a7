package com.obnodex.android.nomad.model

import android.content.Context
import java.util.Locale

object NomadLocaleUtils {

    /**
     * The locale the nomad services answer in, as language and country joined by a hyphen, e.g.
     * en-GB. Falls back to the default locale when the configuration has none.
     */
    fun getLocaleTag(context: Context): String {
        return TripFormatter.getLocaleTag(context) ?: Locale.getDefault().let { it.language + "-" + it.country }
    }
}
