// Stand-in for FirebaseApp (com.google.firebase:firebase-common), which Firebase components use to
// reach the application's Context. The real one is set up by a content provider merged into the
// manifest; this one asks the platform for the running Application instead.
package com.google.firebase;

import android.app.Application;
import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** The default app; throws IllegalStateException while no Application is running. */
    public static synchronized FirebaseApp getInstance() {
        Application application = currentApplication();
        // A new Application (each Robolectric test has its own) gets a new default app.
        if (instance == null || application != null && application != instance.applicationContext) {
            if (application == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized: no Application is running");
            }
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
