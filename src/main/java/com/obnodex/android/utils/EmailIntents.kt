/*
 * Opens a prefilled feedback or support email through whatever app handles mailto links. Each
 * method builds a body ending in a diagnostics block: a fixed app version string, the SDK level,
 * the device model, the device id from UserSyncManager and the locale tag from TripFormatter. The
 * body is inserted directly into the mailto URI, and an ACTION_VIEW intent is started from the
 * given context.
 */
package com.obnodex.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import com.obnodex.android.R
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.sync.UserSyncManager

object EmailIntents {

    fun sendFeedbackEmail(context: Context) {
        // trimIndent removes the shared leading indentation so every body line starts flush left
        // in the email.
        val body = """
            Hello ${context.getString(R.string.app_name)},

            I would like to see the following improvements in your app :

            1.


            2.


            --------------------------------------------
            App version : 1.4.0(5)
            Platform : Android
            OS version : ${android.os.Build.VERSION.SDK_INT}
            Device model : ${Build.MODEL}
            Device ID : ${UserSyncManager.getOrCreateDeviceId()}
            Locale : ${TripFormatter.getLocaleTag(context)}
            --------------------------------------------
        """.trimIndent()
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("mailto:feature@app.example?subject=Feedback&body=$body")
        }
        ContextCompat.startActivity(context, intent, null)
    }

    fun sendSupportEmail(context: Context) {
        val body = """
            Hello ${context.getString(R.string.app_name)},


            --------------------------------------------
            App version : 1.4.0(5)
            Platform : Android
            OS version : ${android.os.Build.VERSION.SDK_INT}
            Device model : ${Build.MODEL}
            Device ID : ${UserSyncManager.getOrCreateDeviceId()}
            Locale : ${TripFormatter.getLocaleTag(context)}
            --------------------------------------------
        """.trimIndent()
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // Same pattern as the feedback email, but sent to the support address with a shorter
            // body that has no numbered improvement list.
            data = Uri.parse("mailto:support@app.example?subject=Support Request&body=$body")
        }
        ContextCompat.startActivity(context, intent, null)
    }
}
