/*
 * Registers the device through UserSyncManager.syncWithRetry and reports the boolean result to the
 * dispatcher. A successful sync sets the state to FINISHED, and a failed one reschedules the job.
 * onStopJob asks for a retry until FINISHED is reached.
 */
package com.obnodex.android.sync

import android.content.Context
import android.util.Log
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import java.lang.ref.WeakReference

class DeviceRegistrationService : JobService() {

    private var state = DeviceRegistrationService.State.IDLE

    companion object {}

    enum class State {
        IDLE,
        STARTED,
        FINISHED
    }

    override fun onStopJob(job: JobParameters): Boolean {
        return state != DeviceRegistrationService.State.FINISHED
    }

    override fun onStartJob(job: JobParameters?): Boolean {
        job ?: run {
            return false
        }
        startRegistration(job)
        return true
    }

    private fun startRegistration(job: JobParameters) {
        Log.d("DeviceRegService", "Started")
        state = State.STARTED
        // Only the application context is passed, and it is held weakly.
        UserSyncManager.syncWithRetry(WeakReference(applicationContext as Context)) {
            Log.d("DeviceRegService", "Finished with status : $it")
            if (it) {
                state = State.FINISHED
            }
            jobFinished(job, !it)
        }
    }
}
