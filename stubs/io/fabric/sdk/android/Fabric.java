// Stand-in for Fabric (io.fabric.sdk.android:fabric), whose servers are shut down: with(...) only
// keeps the kits it is given, so the app's start-up call runs; Crashlytics reports to android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /** Starts Fabric with the given kits; a second call keeps the first instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Arrays.asList(kits));
            Log.d("Fabric", "Started in " + context.getPackageName() + " with " + kits.length + " kit(s)");
        }
        return singleton;
    }
}
