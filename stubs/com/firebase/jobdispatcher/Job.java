// Stand-in for Firebase JobDispatcher's Job (com.firebase:firebase-jobdispatcher, deprecated and not
// served here): a job description made by FirebaseJobDispatcher.newJobBuilder().
package com.firebase.jobdispatcher;

import android.content.Intent;
import android.os.Bundle;

/**
 * Holds a job's JobService class name, tag, extras, constraint bits, lifetime and replace flag. It
 * is made through Builder, which here checks only that a service and a non-empty tag are set and
 * throws IllegalArgumentException otherwise. toIntent writes these fields as extras of the intent
 * that starts the service, and fromIntent rebuilds the job from them, taking the service name from
 * the intent's component.
 */
public final class Job implements JobParameters {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";
    static final String EXTRA_CONSTRAINTS = "com.firebase.jobdispatcher.CONSTRAINTS";
    static final String EXTRA_LIFETIME = "com.firebase.jobdispatcher.LIFETIME";
    static final String EXTRA_REPLACE_CURRENT = "com.firebase.jobdispatcher.REPLACE_CURRENT";

    private final String service;
    private final String tag;
    private final Bundle extras;
    private final int constraints;
    private final int lifetime;
    private final boolean replaceCurrent;

    Job(String service, String tag, Bundle extras, int constraints, int lifetime, boolean replaceCurrent) {
        this.service = service;
        this.tag = tag;
        this.extras = extras;
        this.constraints = constraints;
        this.lifetime = lifetime;
        this.replaceCurrent = replaceCurrent;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public int getConstraints() {
        return constraints;
    }

    @Override
    public int getLifetime() {
        return lifetime;
    }

    @Override
    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    /** The intent that starts the job's service with this job. */
    Intent toIntent(Intent intent) {
        intent.setAction(JobService.ACTION_EXECUTE);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_EXTRAS, extras);
        intent.putExtra(EXTRA_CONSTRAINTS, constraints);
        intent.putExtra(EXTRA_LIFETIME, lifetime);
        intent.putExtra(EXTRA_REPLACE_CURRENT, replaceCurrent);
        return intent;
    }

    static Job fromIntent(Intent intent) {
        String service = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        return new Job(service,
                intent.getStringExtra(EXTRA_TAG),
                intent.getBundleExtra(EXTRA_EXTRAS),
                intent.getIntExtra(EXTRA_CONSTRAINTS, 0),
                intent.getIntExtra(EXTRA_LIFETIME, Lifetime.UNTIL_NEXT_BOOT),
                intent.getBooleanExtra(EXTRA_REPLACE_CURRENT, false));
    }

    @Override
    public String toString() {
        return "Job{service=" + service + ", tag=" + tag + "}";
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;
        private int constraints;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean replaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** Replaces the constraints with the given Constraint values. */
        public Builder setConstraints(int... constraints) {
            this.constraints = Constraint.compact(constraints);
            return this;
        }

        /** One of the Lifetime values. */
        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        /** Whether this job replaces a scheduled job with the same tag. */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /** Throws IllegalArgumentException when the service or the tag is missing. */
        public Job build() {
            if (service == null) {
                throw new IllegalArgumentException("A job needs a JobService (setService)");
            }
            if (tag == null || tag.isEmpty()) {
                throw new IllegalArgumentException("A job needs a tag (setTag)");
            }
            return new Job(service.getName(), tag, extras, constraints, lifetime, replaceCurrent);
        }
    }
}
