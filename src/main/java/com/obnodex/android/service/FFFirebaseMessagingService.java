/*
 * Receives Firebase Cloud Messaging callbacks: each incoming push message goes to
 * PushNotificationHandler, and each refreshed registration token is saved in AppPreferences.
 */
package com.obnodex.android.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obnodex.android.notification.PushNotificationHandler;
import com.obnodex.core.AppPreferences;

public class FFFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(getClass().getSimpleName(), "notification : onMessageReceived");
        PushNotificationHandler.handleRemoteMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(getClass().getSimpleName(), "Refreshed token: " + s);
        // Stored so that later reads of AppPreferences return the newest token the service was
        // given.
        AppPreferences.setFcmToken(s);
    }
}
