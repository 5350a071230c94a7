// Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase:firebase-jobdispatcher,
// deprecated and not served here), which handed jobs to Google Play services. This one hands a job
// with constraints to the platform JobScheduler, through the GooglePlayReceiver job service, when that
// service is declared in the manifest with android.permission.BIND_JOB_SERVICE; otherwise, or for a job
// without constraints, it starts the job's JobService at once. A job that asks for a reschedule is
// retried by JobScheduler's back-off, or after RETRY_DELAY_MS when it was started directly. Only what
// the app's jobs use goes to JobScheduler: the any-network constraint, the forever lifetime and string
// extras (a job with other extras is started directly).
package com.firebase.jobdispatcher;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver implements Driver {

    static final String TAG = "FJD.GooglePlayDriver";
    static final long RETRY_DELAY_MS = 30_000L;

    static final String KEY_SERVICE = "service";
    static final String KEY_TAG = "tag";
    static final String KEY_EXTRAS = "extras";
    static final String KEY_CONSTRAINTS = "constraints";
    static final String KEY_LIFETIME = "lifetime";
    static final String KEY_REPLACE_CURRENT = "replace_current";

    /** Jobs started for JobScheduler by GooglePlayReceiver, by tag, waiting for jobFinished. */
    private static final Map<String, GooglePlayReceiver.Pending> fromScheduler = new HashMap<>();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        try {
            if (job.getConstraints() != 0 && canUseJobScheduler()) {
                PersistableBundle persisted = toPersistable(job);
                if (persisted != null) {
                    return scheduleWithJobScheduler(job, persisted);
                }
            }
            return startDirectly(context, job);
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not schedule " + job, e);
            return FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
        }
    }

    static int startDirectly(Context context, Job job) {
        Intent intent = job.toIntent(new Intent().setClassName(context, job.getService()));
        ComponentName started = context.startService(intent);
        return started != null ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_BAD_SERVICE;
    }

    private boolean canUseJobScheduler() {
        if (context.getSystemService(JobScheduler.class) == null) {
            return false;
        }
        try {
            ServiceInfo info = context.getPackageManager()
                    .getServiceInfo(new ComponentName(context, GooglePlayReceiver.class), 0);
            return Manifest.permission.BIND_JOB_SERVICE.equals(info.permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private int scheduleWithJobScheduler(Job job, PersistableBundle persisted) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        int id = job.getTag().hashCode();
        if (!job.shouldReplaceCurrent() && scheduler.getPendingJob(id) != null) {
            // A job with this tag is already waiting and is to be kept.
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, GooglePlayReceiver.class))
                .setExtras(persisted)
                .setBackoffCriteria(RETRY_DELAY_MS, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        if ((job.getConstraints() & Constraint.ON_ANY_NETWORK) != 0) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        if (job.getLifetime() == Lifetime.FOREVER
                && context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)
                == PackageManager.PERMISSION_GRANTED) {
            builder.setPersisted(true);
        }
        return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    /** The job as JobScheduler extras, or null when its extras hold other values than strings. */
    private static PersistableBundle toPersistable(Job job) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(KEY_SERVICE, job.getService());
        bundle.putString(KEY_TAG, job.getTag());
        bundle.putInt(KEY_CONSTRAINTS, job.getConstraints());
        bundle.putInt(KEY_LIFETIME, job.getLifetime());
        bundle.putBoolean(KEY_REPLACE_CURRENT, job.shouldReplaceCurrent());
        if (job.getExtras() != null) {
            PersistableBundle extras = toPersistable(job.getExtras());
            if (extras == null) {
                return null;
            }
            bundle.putPersistableBundle(KEY_EXTRAS, extras);
        }
        return bundle;
    }

    private static PersistableBundle toPersistable(Bundle bundle) {
        PersistableBundle result = new PersistableBundle();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null && !(value instanceof String)) {
                return null;
            }
            result.putString(key, (String) value);
        }
        return result;
    }

    static Job fromPersistable(PersistableBundle bundle) {
        PersistableBundle extras = bundle.getPersistableBundle(KEY_EXTRAS);
        return new Job(bundle.getString(KEY_SERVICE), bundle.getString(KEY_TAG),
                extras == null ? null : toBundle(extras),
                bundle.getInt(KEY_CONSTRAINTS), bundle.getInt(KEY_LIFETIME, Lifetime.UNTIL_NEXT_BOOT),
                bundle.getBoolean(KEY_REPLACE_CURRENT));
    }

    private static Bundle toBundle(PersistableBundle persisted) {
        Bundle bundle = new Bundle();
        for (String key : persisted.keySet()) {
            bundle.putString(key, persisted.getString(key));
        }
        return bundle;
    }

    static synchronized void addFromScheduler(String tag, GooglePlayReceiver.Pending pending) {
        fromScheduler.put(tag, pending);
    }

    static synchronized GooglePlayReceiver.Pending removeFromScheduler(String tag) {
        return fromScheduler.remove(tag);
    }

    /** Called by JobService.jobFinished: tells JobScheduler, or retries a directly started job. */
    static void onJobFinished(final Context context, final Job job, boolean needsReschedule) {
        GooglePlayReceiver.Pending pending = removeFromScheduler(job.getTag());
        if (pending != null) {
            pending.finish(needsReschedule);
        } else if (needsReschedule) {
            final Context appContext = context.getApplicationContext();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDirectly(appContext, job);
                }
            }, RETRY_DELAY_MS);
        }
    }
}
