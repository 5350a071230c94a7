/*
 * Handles scheduled notification alarms. A rating alarm goes to the rating handler with its
 * numeric id. Any other type is dispatched at once, and then its id is passed to a
 * DeleteNotificationTask.
 */
package com.obnodex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnodex.android.notification.PushNotificationHandler;
import com.obnodex.android.task.DeleteNotificationTask;
import com.obnodex.core.AppPreferences;

import java.lang.ref.WeakReference;

public class ScheduledNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extras bundle is replaced by an empty one, so both getString calls below just
        // return null.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        String notificationId = extras.getString("notification_id");
        // A missing or empty id becomes "0", so Integer.valueOf has a number to parse.
        if (TextUtils.isEmpty(notificationId)) {
            notificationId = "0";
        }

        // The literal comes first in equals, so a missing type gives false and takes the else
        // branch.
        if ("rating".equals(extras.getString("type"))) {
            PushNotificationHandler.handleRatingAlarm(Integer.valueOf(notificationId));
        } else {
            PushNotificationHandler.dispatchImmediate(extras);
            new DeleteNotificationTask(new WeakReference<>(AppPreferences.getContext())).execute(Integer.valueOf(notificationId));
        }

    }

}
