// Stand-in for FirebaseJobDispatcher (com.firebase:firebase-jobdispatcher, deprecated and not served
// here; its GooglePlayDriver needed Google Play services). Jobs go to the given Driver; the
// GooglePlayDriver here runs them through the platform JobScheduler or starts them directly.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;
    public static final int SCHEDULE_RESULT_NO_DRIVER_AVAILABLE = 2;
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 4;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job and returns one of the SCHEDULE_RESULT_* values. */
    public int schedule(Job job) {
        if (driver == null) {
            return SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
        }
        return driver.schedule(job);
    }

    /** Schedules the job; throws ScheduleFailedException when that fails. */
    public void mustSchedule(Job job) {
        int result = schedule(job);
        if (result != SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException(result);
        }
    }

    public static final class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(int result) {
            super("Failed to schedule the job, result " + result);
        }
    }
}
