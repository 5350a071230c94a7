/*
 * Receives Firebase Cloud Messaging messages and turns them into system notifications. Title, body
 * and image come from the data payload keys when present, and otherwise from the notification
 * payload. Messages that NotificationUtils.isEmpty rejects are dropped. With no image, the
 * notification is posted at once. Otherwise Glide loads the image as a bitmap and hands the
 * builder and manager to NotificationImageTarget. New registration tokens are saved in shared
 * preferences.
 */
package com.obnodex.android.notification.service;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.obnodex.android.R;

import com.google.firebase.messaging.RemoteMessage;

import common.AppUtils;

import ids.NotificationIds;

import notifications.NotificationUtils;

import reporting.CrashReporter;

import targets.NotificationImageTarget;

/**
 * Firebase Cloud Messaging Service.
 *
 *
 * <p> This implementation provides the ability to display image in notification.
 */

public final class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Data keys win: if data has TITLE "A" and the notification title is "B", the result
            // is "A". The notification value is used only when the key is absent.
            String title = remoteMessage.getData().get("TITLE");
            if (title == null && remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
            }
            String body = remoteMessage.getData().get("BODY");
            if (body == null && remoteMessage.getNotification() != null) {
                body = remoteMessage.getNotification().getBody();
            }

            // This holds a String or a Uri. Glide's load accepts either as the image source.
            Object bitmap = null;
            String imageUri = remoteMessage.getData().get("IMAGE");
            if (imageUri != null) {
                bitmap = imageUri;
            } else if (remoteMessage.getNotification() != null) {
                Uri uri = remoteMessage.getNotification().getImageUrl();
                if (uri != null) {
                    bitmap = uri;
                }
            }

            // Returning here skips building the notification and loading any image.
            if (NotificationUtils.isEmpty(title, body)) {
                return;
            }

            // The manager may be null. The text-only path checks for that before calling notify.
            NotificationManager notificationManager =
                    ContextCompat.getSystemService(this, NotificationManager.class);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                            .setSmallIcon(R.drawable.ic_ff_notification)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // In the image branch, the notification is not posted here but left to
            // NotificationImageTarget after the load.
            if (bitmap == null) {
                /* Show text-only notification */
                if (notificationManager != null)
                    notificationManager.notify(NotificationIds.generate(), builder.build());
            } else {
                /* Use Glide to fetch image and show notification */
                Glide.with(this)
                        .asBitmap()
                        .load(bitmap)
                        .into(new NotificationImageTarget(builder, notificationManager));
            }
        } catch (Throwable t) {
            // Any failure, from parsing to building, is recorded and swallowed, so a bad message
            // does not crash the service.
            CrashReporter.recordException(t);
        }
    }

    @Override
    public final void onNewToken(String token) {
        // The token is stored under "fcm_token" for later reads. apply writes asynchronously.
        SharedPreferences.Editor editor = AppUtils.sharedPreferences.edit();
        editor.putString("fcm_token", token).apply();
        editor.apply();
    }
}
