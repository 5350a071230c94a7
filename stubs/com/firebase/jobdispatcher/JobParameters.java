// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase:firebase-jobdispatcher, deprecated
// and not served here): what a JobService is told about the job it runs.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    /** Class name of the JobService that runs the job. */
    String getService();

    /** The job's tag, unique per job. */
    String getTag();

    /** The extras given to Job.Builder.setExtras, or null. */
    Bundle getExtras();

    /** Constraint flags, ORed together. */
    int getConstraints();

    /** One of the Lifetime values. */
    int getLifetime();

    boolean shouldReplaceCurrent();
}
