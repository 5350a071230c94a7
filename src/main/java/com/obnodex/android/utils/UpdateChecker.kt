/*
 * Checks whether this build, version code 5, is listed in the remote-config "blacklisted_versions"
 * JSON array, and if so shows a dialog that can't be cancelled and whose only button calls
 * Utils.openPlayStore. checkForUpdate creates a Handler on the calling thread, does the parsing on
 * a new thread, and posts the dialog back through that handler. The shared dialog field is set by
 * showUpdateDialog and cleared only by dismissDialog.
 */
package com.obnodex.android.utils

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import com.crashlytics.android.Crashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.obnodex.android.R

object UpdateChecker {
    private var dialog: AlertDialog? = null

    fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        dialog = null
    }

    fun checkForUpdate(activity: Activity) {
        // Handler() needs the calling thread to have a Looper, so call this from the main thread,
        // where the dialog must appear.
        val handler = Handler()
        Thread(BlacklistCheckTask(handler, activity)).start()
    }

    private class BlacklistCheckTask(private val handler: Handler, private val activity: Activity) : Runnable {

        override fun run() {
            try {
                val config = FirebaseRemoteConfig.getInstance()
                val blackListedVersions = Gson().fromJson(config.getString("blacklisted_versions"), Array<String>::class.java)
                var isInBlackList = false
                // Entries are either a single version code or an inclusive "start,end" range; 5 is this build's version code
                for (blackListedVersion in blackListedVersions) {
                    val versionStrings = blackListedVersion.split(",")
                    if (versionStrings.size == 1) {
                        if (versionStrings.first().trim().toInt() == 5) {
                            isInBlackList = true
                            break
                        }
                    } else if (versionStrings.size == 2) {
                        // For "3, 7" the parts trim to 3 and 7, and 3 <= 5 <= 7 matches; a single
                        // "4" would not match.
                        val startVersion = versionStrings[0].trim().toInt()
                        val endVersion = versionStrings[1].trim().toInt()
                        if (startVersion <= 5 && endVersion >= 5) {
                            isInBlackList = true
                            break
                        }
                    } else {
                        // Entries with three or more parts are reported and skipped, and the loop
                        // goes on.
                        Crashlytics.logException(RuntimeException("Invalid black listed version $versionStrings"))
                    }
                }
                if (isInBlackList) {
                    handler.post { showUpdateDialog(activity) }
                }
            } catch (error: Exception) {
                // A non-numeric entry or bad JSON ends the whole check here, and no dialog is
                // shown.
                Crashlytics.logException(error)
            }
        }
    }

    private fun showUpdateDialog(activity: Activity) {
        // A non-null dialog, even one already closed by its button, blocks any new dialog until
        // dismissDialog clears it.
        if (dialog == null) {
            dialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.main_new_version_available)
                    .setMessage(R.string.main_new_version_description)
                    .setPositiveButton(R.string.main_update, UpdateClickListener(activity))
                    .setCancelable(false)
                    .create()

            dialog?.show()
        }
    }

    private class UpdateClickListener constructor(private val activity: Activity) : DialogInterface.OnClickListener {

        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            Utils.openPlayStore(activity)
        }
    }
}
