// Stand-in for Firebase JobDispatcher's Constraint (com.firebase:firebase-jobdispatcher, deprecated
// and not served here): the runtime conditions a job waits for, as bit flags.
package com.firebase.jobdispatcher;

public final class Constraint {

    /** Only run on an unmetered network. */
    public static final int ON_UNMETERED_NETWORK = 1;

    /** Only run when some network is connected. */
    public static final int ON_ANY_NETWORK = 1 << 1;

    /** Only run while the device is charging. */
    public static final int DEVICE_CHARGING = 1 << 2;

    private Constraint() {
    }

    static int compact(int[] constraints) {
        int result = 0;
        if (constraints != null) {
            for (int constraint : constraints) {
                result |= constraint;
            }
        }
        return result;
    }
}
