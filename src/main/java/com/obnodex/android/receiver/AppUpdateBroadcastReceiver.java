/*
 * Runs when its broadcast arrives. It sets up region detection again, subscribes the default
 * notification topics and marks remote config for a forced refresh. It then queues two one-time
 * jobs through the shared dispatcher: a remote config update and a device registration. A failure
 * to schedule either job is sent to Crashlytics instead of being thrown out of onReceive.
 */
package com.obnodex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.Job;
import com.obnodex.android.notification.NotificationTopicSubscriber;
import com.obnodex.android.region.RegionDetector;
import com.obnodex.android.service.UpdateRemoteConfigService;
import com.obnodex.android.sync.DeviceRegistrationService;
import com.obnodex.core.AppPreferences;
import com.obnodex.core.NetworkUtils;

public class AppUpdateBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AppUpdateBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "App update broadcast received");

        RegionDetector.Companion.initRegion(context);
        NotificationTopicSubscriber.subscribeDefaultTopics();

        // The force flag is stored before the config job is queued, so it is already set whenever
        // that job gets scheduled.
        AppPreferences.setForceUpdateRemoteConfig(true);

        scheduleRemoteConfigUpdate();
        scheduleDeviceRegistration();
    }

    private void scheduleRemoteConfigUpdate() {
        // The tag names this job to the dispatcher. mustSchedule reports a failure by throwing
        // rather than by returning a code, which is why the call is wrapped in a catch.
        final Job oneTimeSync = NetworkUtils.getDispatcher().newJobBuilder()
                .setService(UpdateRemoteConfigService.class)
                .setTag("UpdateRemoteConfigService")
                .setConstraints(2)
                .setLifetime(2)
                .build();

        try {
            NetworkUtils.getDispatcher().mustSchedule(oneTimeSync);
        } catch (Throwable throwable) {
            Crashlytics.logException(throwable);
        }
    }

    private void scheduleDeviceRegistration() {
        final Job oneTimeSync = NetworkUtils.getDispatcher().newJobBuilder()
                .setService(DeviceRegistrationService.class)
                .setTag("DeviceRegService")
                .setConstraints(2)
                .setLifetime(2)
                .build();

        try {
            // The retry count is reset to 0 before scheduling, so a new registration starts with
            // no earlier retries counted, even if scheduling then fails.
            AppPreferences.setDeviceRegistrationRetriedCount(0);
            NetworkUtils.getDispatcher().mustSchedule(oneTimeSync);
        } catch (Throwable throwable) {
            Crashlytics.logException(throwable);
        }
    }

}
