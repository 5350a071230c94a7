/*
 * Inserts one NotificationItem through the Room DAO on an AsyncTask background thread and holds
 * the Context weakly, so a finished Activity can be collected.
 */
package com.obnodex.android.task

import android.content.Context
import android.os.AsyncTask
import com.obnodex.android.roomdatabase.AppDatabase
import com.obnodex.android.roomdatabase.entities.NotificationItem
import java.lang.ref.WeakReference

class InsertNotificationTask(private val weakContext: WeakReference<Context?>) :
    AsyncTask<NotificationItem?, Void?, Void?>() {
    override fun doInBackground(vararg notificationItems: NotificationItem?): Void? {
        val context = weakContext.get()
        if (context != null) {
            // Only the first argument is inserted, and the !! throws if it is null.
            AppDatabase.getDatabase(context)?.notificationItemDao()?.insert(notificationItems[0]!!)
        }
        return null
    }
}
