// Stand-in for Firebase JobDispatcher's JobService (com.firebase:firebase-jobdispatcher, deprecated
// and not served here): the base of the app's job services. A job arrives as a startService intent
// (from GooglePlayDriver or GooglePlayReceiver); onStartJob runs on the main thread, and the service
// stops itself once every job it runs has called jobFinished. Each subclass must be declared as a
// <service> in the manifest.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    /** Services with running jobs, by job tag, so that JobScheduler can stop a job. */
    private static final Map<String, JobService> runningServices = new HashMap<>();

    private final Map<String, Job> runningJobs = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int lastStartId;

    /**
     * Runs the job on the main thread. Returns true when work goes on in the background and
     * jobFinished will be called later, false when the job is already done.
     */
    public abstract boolean onStartJob(JobParameters job);

    /** Called when the job must stop before it finished. Returns true to have it run again later. */
    public abstract boolean onStopJob(JobParameters job);

    /** Tells the dispatcher that the job is done; needsReschedule asks for it to be run again. */
    public final void jobFinished(final JobParameters job, final boolean needsReschedule) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(job.getTag(), needsReschedule);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            Job job = Job.fromIntent(intent);
            runningJobs.put(job.getTag(), job);
            synchronized (runningServices) {
                runningServices.put(job.getTag(), this);
            }
            if (!onStartJob(job)) {
                finish(job.getTag(), false);
            }
        } else if (runningJobs.isEmpty()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Jobs cut off here are retried when onStopJob asks for it.
        for (Job job : new ArrayList<>(runningJobs.values())) {
            GooglePlayDriver.onJobFinished(this, job, stopJob(job.getTag()));
        }
        super.onDestroy();
    }

    private void finish(String tag, boolean needsReschedule) {
        Job job = runningJobs.remove(tag);
        if (job == null) {
            return;
        }
        synchronized (runningServices) {
            runningServices.remove(tag);
        }
        GooglePlayDriver.onJobFinished(this, job, needsReschedule);
        if (runningJobs.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    /** Stops a running job through onStopJob; returns its answer on whether to run it again. */
    private boolean stopJob(String tag) {
        Job job = runningJobs.remove(tag);
        if (job == null) {
            return false;
        }
        synchronized (runningServices) {
            runningServices.remove(tag);
        }
        return onStopJob(job);
    }

    static boolean stopRunningJob(String tag) {
        JobService service;
        synchronized (runningServices) {
            service = runningServices.get(tag);
        }
        return service != null && service.stopJob(tag);
    }
}
