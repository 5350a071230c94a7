/*
 * Runs one notification DAO call, keyed by a single id, on an AsyncTask background thread and
 * holds the Context only weakly.
 */
package com.obnodex.android.task

import android.content.Context
import android.os.AsyncTask
import com.obnodex.android.roomdatabase.AppDatabase
import java.lang.ref.WeakReference

class DeleteNotificationTask(private val weakContext: WeakReference<Context?>) :
    AsyncTask<Int?, Void?, Unit?>() {
    override fun doInBackground(vararg ids: Int?) {
        val context = weakContext.get()
        if (context != null) {
            val id = ids[0]
            // Only the first id is used, and a null id or a collected Context skips the call.
            if (id != null) {
                AppDatabase.getDatabase(context)?.notificationItemDao()?.countByNotificationId(id)
            }
        }
    }
}
