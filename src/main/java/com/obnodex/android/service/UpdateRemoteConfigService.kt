/*
 * Forces a Firebase Remote Config fetch when the stored force-update flag is set. onStartJob
 * checks the flag, and fetchConfig then fetches asynchronously. On success, the completion
 * listener activates the values, clears the flag, subscribes to the progressive-search topic and
 * ends the job. The state field lets onStopJob ask for a reschedule until a fetch has succeeded.
 */
package com.obnodex.android.service

import com.crashlytics.android.Crashlytics
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.obnodex.android.R
import com.obnodex.android.notification.NotificationTopicSubscriber
import com.obnodex.core.AppPreferences

class UpdateRemoteConfigService : JobService() {

    private var state = UpdateRemoteConfigService.State.IDLE
    private val mFireBaseRemoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    companion object {}

    enum class State {
        IDLE,
        STARTED,
        FINISHED
    }

    override fun onStopJob(job: JobParameters): Boolean {
        return state != UpdateRemoteConfigService.State.FINISHED
    }

    override fun onStartJob(job: JobParameters?): Boolean {
        job ?: run {
            return false
        }
        // With the flag cleared there is nothing to fetch, so the job ends at once.
        if (!AppPreferences.isForceUpdateRemoteConfig()) {
            return false
        }
        fetchConfig(job)
        return true
    }

    private fun fetchConfig(job: JobParameters) {
        state = UpdateRemoteConfigService.State.STARTED
        try {
            mFireBaseRemoteConfig.setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build())
            mFireBaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
            // A cache expiration of 0 seconds makes the fetch skip any cached values.
            val task: Task<Void>? = mFireBaseRemoteConfig.fetch(0)
            task?.addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful()) {
                        mFireBaseRemoteConfig.activateFetched()
                        AppPreferences.setForceUpdateRemoteConfig(false)
                        state = State.FINISHED
                        NotificationTopicSubscriber.subscribeProgressiveSearch()
                        jobFinished(job, false)
                    } else {
                        // State stays STARTED after a failure, so the job is rescheduled here and
                        // is also retried by onStopJob if it is stopped.
                        jobFinished(job, true)
                    }
                }
            })
        } catch (t: Throwable) {
            Crashlytics.logException(t)
            // An exception during setup ends the job without a retry.
            jobFinished(job, false)
        }
    }
}
