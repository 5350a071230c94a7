// Stand-in for Firebase JobDispatcher's Constraint (com.firebase:firebase-jobdispatcher, deprecated
// and not served here): the runtime conditions a job waits for, as bit flags.
package com.firebase.jobdispatcher;

public final class Constraint {

    /** Only run when some network is connected. */
    public static final int ON_ANY_NETWORK = 1 << 1;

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
