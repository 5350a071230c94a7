package com.obnodex.android.service;

import android.os.AsyncTask;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.obnodex.android.notification.PushNotificationHandler;

public class LongNotificationService extends JobService {

    /**
     * Null until onStartJob runs, which is why onStopJob then asks for a retry.
     */
    private AsyncTask checkTask;

    @Override
    public boolean onStartJob(JobParameters job) {
        // The work runs off the main thread, so this returns at once and jobFinished is called
        // later from onPostExecute.
        checkTask = new CheckTask(job).execute();
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        if (checkTask == null) return true; // true = retry, false = don't
        if (checkTask.getStatus() == AsyncTask.Status.FINISHED) return false; // Finished doing work.  No need to retry.
        checkTask.cancel(true);
        return true; // Interrupted

    }

    private class CheckTask extends AsyncTask<Void, Void, Boolean> {

        private final JobParameters job;
        public CheckTask(JobParameters job) {
            this.job = job;
        }

        protected Boolean doInBackground(Void... test) {
            boolean needsRetry = PushNotificationHandler.showNotification(job.getExtras());
            if (isCancelled()) return false; // A cancelled task reports false to jobFinished
            return needsRetry;
        }

        /**
         * Runs on the main thread after doInBackground and reports the task's result to
         * jobFinished.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            jobFinished(job, result);
        }
    }

}
