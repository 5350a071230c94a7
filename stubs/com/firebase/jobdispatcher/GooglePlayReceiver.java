// Stand-in for Firebase JobDispatcher's GooglePlayReceiver (com.firebase:firebase-jobdispatcher,
// deprecated and not served here), the service through which the scheduler hands a due job back to
// the app. Here it is a platform JobService: JobScheduler starts it when a job's constraints are met,
// and it starts the job's own JobService and reports back when that calls jobFinished. It is only
// used when the manifest declares it:
// <service android:name="com.firebase.jobdispatcher.GooglePlayReceiver"
//     android:permission="android.permission.BIND_JOB_SERVICE" android:exported="false"/>
package com.firebase.jobdispatcher;

import android.app.job.JobParameters;

public class GooglePlayReceiver extends android.app.job.JobService {

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        Job job = GooglePlayDriver.fromPersistable(params.getExtras());
        if (job.getService() == null || job.getTag() == null) {
            return false;
        }
        GooglePlayDriver.addFromScheduler(job.getTag(), new Pending(this, params));
        if (GooglePlayDriver.startDirectly(this, job) != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
            GooglePlayDriver.removeFromScheduler(job.getTag());
            return false;
        }
        return true;
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        String tag = params.getExtras().getString(GooglePlayDriver.KEY_TAG);
        GooglePlayDriver.removeFromScheduler(tag);
        return JobService.stopRunningJob(tag);
    }

    /** A job that JobScheduler started and that is still running. */
    static final class Pending {
        private final GooglePlayReceiver receiver;
        private final JobParameters params;

        Pending(GooglePlayReceiver receiver, JobParameters params) {
            this.receiver = receiver;
            this.params = params;
        }

        void finish(boolean needsReschedule) {
            receiver.jobFinished(params, needsReschedule);
        }
    }
}
