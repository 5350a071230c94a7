/*
 * Loads every stored NotificationItem from Room on a background thread. It rebuilds each one's
 * model as a Bundle and passes it to PushNotificationHandler.scheduleNotification.
 */
package com.obnodex.android.task

import android.content.Context
import android.os.AsyncTask
import com.obnodex.android.notification.PushNotificationHandler
import com.obnodex.android.roomdatabase.AppDatabase
import java.lang.ref.WeakReference

class RescheduleAllTask(private val weakContext: WeakReference<Context?>) :
    AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg v: Void?): Void? {
        val context = weakContext.get()
        val list = if (context != null) {
            AppDatabase.getDatabase(context)?.notificationItemDao()?.getAll()
        } else null

        // A collected Context or a missing database leaves list null, so nothing is rescheduled.
        if (list != null) {
            for (item in list) {
                PushNotificationHandler.scheduleNotification(item.model.toBundle(), false)
            }
        }
        return null
    }
}
