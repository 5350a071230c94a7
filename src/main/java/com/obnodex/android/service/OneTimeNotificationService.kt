/*
 * Shows a push notification from a scheduled job and uses a stored id so that each notification id
 * is shown once. onStartJob starts a background NotificationTask, which reads the id from the job
 * extras and checks it against the ids in the Room database. When the id is new, the task
 * dispatches the notification, stores the id and calls back so the service can call jobFinished
 * without rescheduling. The running task is kept in a field so that onStopJob can cancel it.
 */
package com.obnodex.android.service

import android.content.Context
import android.os.AsyncTask
import com.crashlytics.android.Crashlytics
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.obnodex.android.notification.PushNotificationHandler
import com.obnodex.android.roomdatabase.AppDatabase
import com.obnodex.android.roomdatabase.entities.NotificationId
import com.obnodex.android.utils.DelayFormatter
import java.lang.ref.WeakReference

class OneTimeNotificationService : JobService() {

    private var task: NotificationTask? = null

    companion object {
        /**
         * Appends the tag, or 0 when the tag is null, so a null tag yields
         * "OneTimeNotificationService0".
         */
        fun buildTag(tag: String?) = "OneTimeNotificationService".plus(tag ?: 0)
    }

    override fun onStopJob(job: JobParameters): Boolean {
        // This is also true when no task was ever started, because a null status is not FINISHED,
        // so the job is then rescheduled.
        val shouldRetry = task?.status != AsyncTask.Status.FINISHED
        if (shouldRetry) {
            task?.cancel(true)
        }
        return shouldRetry
    }

    override fun onStartJob(job: JobParameters?): Boolean {
        // Returning false tells the dispatcher that no work remains for this job.
        job ?: run { return false }
        task = NotificationTask(job, WeakReference(this), object : NotificationTask.OnTaskDoneListener {
            override fun onTaskDone() {
                jobFinished(job, false)
            }
        })
        task?.execute()
        // Returning true keeps the job active until the listener calls jobFinished.
        return true
    }

    class NotificationTask constructor(private val job: JobParameters, private val contextRef: WeakReference<Context>,
                                       private val listener: OnTaskDoneListener?) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            return processNotification(*params)
        }

        @Suppress("IMPLICIT_BOXING_IN_IDENTITY_EQUALS")
        protected fun processNotification(vararg params: Void?): Void? {
            try {
                val context = contextRef.get()
                context ?: run {
                    // A cancelled task skips the callback because onStopJob has already returned
                    // its retry decision.
                    if (!isCancelled) {
                        listener?.onTaskDone()
                    }
                    return null
                }
                job.getExtras()?.let { bundle ->
                    val notificationId = DelayFormatter.parser.parseInt(bundle.getString("notification_id"))
                    // Skip notifications whose id has already been stored
                    val isAlreadyHandled = AppDatabase.getDatabase(context)?.notificationIdDao()?.getAll()?.any {
                        notificationId == it.notificationId
                    } ?: false
                    // The id is inserted only after dispatch returns, so a notification whose
                    // dispatch throws is not recorded as handled.
                    if (!isAlreadyHandled && !isCancelled) {
                        PushNotificationHandler.dispatchNotification(bundle)
                        AppDatabase.getDatabase(context)?.notificationIdDao()?.insert(NotificationId(notificationId))
                        listener?.onTaskDone()
                        return null
                    }
                }
                if (!isCancelled) {
                    listener?.onTaskDone()
                }
            } catch (e: Throwable) {
                Crashlytics.logException(e)
                // Unlike the other paths, this one signals completion even when the task is
                // cancelled, and it never asks for a retry.
                listener?.onTaskDone()
            }
            return null
        }

        interface OnTaskDoneListener {
            fun onTaskDone()
        }

    }
}
