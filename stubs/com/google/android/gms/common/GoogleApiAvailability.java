// Stand-in for GoogleApiAvailability (com.google.android.gms:play-services-base). The served
// play-services-base 17.0.0 resolves and its res/ passes aapt, but without the Play services app (as
// under Robolectric) makeGooglePlayServicesAvailable never completes and it puts up Play's own error
// dialog. This one asks play-services-basement's GoogleApiAvailabilityLight for the status and ends
// the task at once; it shows no dialog or notification.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Succeeds when Play services is present and up to date, else fails with its status code. */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        int status;
        try {
            status = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity);
        } catch (IllegalStateException e) {
            // Thrown when the manifest lacks the com.google.android.gms.version meta-data.
            return Tasks.forException(e);
        }
        if (status == ConnectionResult.SUCCESS) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new ApiException(new Status(status)));
    }

    /** The real one posts a system notification that offers the fix; this one only logs the code. */
    public void showErrorNotification(Context context, int errorCode) {
        Log.w("GoogleApiAvailability", "Google Play services error " + errorCode + " in " + context.getPackageName());
    }
}
