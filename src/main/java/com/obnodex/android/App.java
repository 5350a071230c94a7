/*
 * Sets up process-wide services once when the application starts. After the superclass, onCreate
 * runs its steps in a fixed order: WebView remote debugging for debuggable builds, crash
 * reporting, app event logging, handing the application to AppPreferences, Remote Config defaults,
 * notification channels, analytics and the image loader. Remote Config errors are caught and
 * reported so they don't stop the later steps. The other steps have no such guard.
 */
package com.obnodex.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.crashlytics.android.Crashlytics;
import com.obnodex.core.Analytics;
import com.obnodex.core.AppPreferences;

/**
 * Extending MultiDexApplication installs multidex support before onCreate runs.
 */
public class App extends androidx.multidex.MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Enable webbiew debugging through chrome devtools
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_DEBUGGABLE is set only for debuggable builds, so other builds leave WebView
            // debugging off; the version check guards setWebContentsDebuggingEnabled, which exists
            // from KitKat on.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // Runs before initRemoteConfig, whose error path reports through Crashlytics.logException.
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        AppPreferences.setApplication(this);

        initRemoteConfig();
        configureNotificationChannels();
        Analytics.initialize(this);
        initImageLoader(this);
    }

    private void configureNotificationChannels() {
        // Channels exist only from Android O; on older versions nothing is created. Five channels
        // are registered, the default one with high importance and the rest with default
        // importance, and registering an id that already exists on a later start does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_title),
                    getString(R.string.default_notification_channel_description),
                    NotificationManager.IMPORTANCE_HIGH);

            createNotificationChannel(getString(R.string.updates_notification_channel_id),
                    getString(R.string.updates_notification_channel_title),
                    getString(R.string.updates_notification_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT);

            createNotificationChannel(getString(R.string.offers_notification_channel_id),
                    getString(R.string.offers_notification_channel_title),
                    getString(R.string.offers_notification_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT);

            createNotificationChannel(getString(R.string.promotions_notification_channel_id),
                    getString(R.string.promotions_notification_channel_title),
                    getString(R.string.promotions_notification_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT);

            createNotificationChannel(getString(R.string.travel_tips_notification_channel_id),
                    getString(R.string.travel_tips_notification_channel_title),
                    getString(R.string.travel_tips_notification_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    /**
     * Builds one channel with lights in the app's primary color and vibration on, then registers
     * it. It is called only from the Android O branch, which NotificationChannel requires, and if
     * the system service lookup returns null the channel is skipped without notice.
     */
    private void createNotificationChannel(String id, String title, String description, int importance) {
        NotificationChannel defaultChannel = new NotificationChannel(id, title, importance);
        defaultChannel.setDescription(description);
        defaultChannel.enableLights(true);
        defaultChannel.setLightColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        defaultChannel.enableVibration(true);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(defaultChannel);
        }
    }

    private void initRemoteConfig() {
        // Uses the shared Remote Config instance with developer mode off.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig firebase = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebase.setConfigSettings(configSettings);

        // Only installs the bundled defaults and activates values stored by an earlier fetch; no
        // fetch starts here. Any Throwable is printed and sent to Crashlytics so the rest of
        // onCreate still runs.
        try {
            firebase.setDefaults(R.xml.remote_config_defaults);
            firebase.activateFetched();
        } catch (Throwable e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void initImageLoader(Context context) {
        // The disk cache is bounded both by 20 MB and by 100 files, and the memory cache by 5 MB.
        // ImageLoader is a singleton, so this configuration applies to the whole app.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheSize(20971520) // 20 MB
                .diskCacheFileCount(100)
                .memoryCacheSize(5242880) // 5 MB
                .build();
        ImageLoader.getInstance().init(config);
    }
}
