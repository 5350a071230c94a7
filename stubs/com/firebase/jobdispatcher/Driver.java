// Stand-in for Firebase JobDispatcher's Driver (com.firebase:firebase-jobdispatcher, deprecated and
// not served here): the back end that FirebaseJobDispatcher hands jobs to.
package com.firebase.jobdispatcher;

public interface Driver {

    /** Returns one of the FirebaseJobDispatcher.SCHEDULE_RESULT_* values. */
    int schedule(Job job);
}
