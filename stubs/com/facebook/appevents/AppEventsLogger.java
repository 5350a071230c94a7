// Stand-in for Facebook's app-events logger (com.facebook.android:facebook-core), which sends install
// and launch events to Facebook's servers: activateApp only notes the launch in android.util.Log.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    /** Marks the app as activated (launched); nothing is sent anywhere. */
    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp: " + application.getPackageName());
    }
}
