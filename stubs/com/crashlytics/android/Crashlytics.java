// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics), whose SDK and servers are
// shut down: reports go to android.util.Log under the tag "Crashlytics" instead of a crash server.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    static final String TAG = "Crashlytics";

    /** Records a caught (non-fatal) throwable. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }

    /** Records a message to go with later reports. */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
