// Stand-in for Firebase JobDispatcher's Lifetime (com.firebase:firebase-jobdispatcher, deprecated and
// not served here): how long a scheduled job is kept.
package com.firebase.jobdispatcher;

public final class Lifetime {

    /** Kept until the next boot (the default). */
    public static final int UNTIL_NEXT_BOOT = 1;

    /** Kept across reboots. */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
