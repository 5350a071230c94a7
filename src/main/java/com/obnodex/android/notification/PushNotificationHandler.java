/*
 * Turns FCM data messages into local notifications. handleRemoteMessage accepts only messages
 * marked custom or with custom_version v2 or v3, can drop those naming a channel that does not
 * exist, and sends one-time messages to a JobDispatcher job and the rest through
 * dispatchNotification. That path does one of three things: sets an exact alarm for a schedule_at
 * time and stores the item through InsertNotificationTask, hands image notifications to a
 * background job, or shows text notifications directly. config_update messages only set a flag. A
 * separate path schedules, shows and cancels an app-rating notification, using the fixed id 10000
 * as notification id, alarm request code and routing id.
 */
package com.obnodex.android.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnodex.android.R;
import com.obnodex.android.SplashScreenActivity;
import com.obnodex.android.activity.NotificationRouterActivity;
import com.obnodex.android.auth.AuthManager;
import com.obnodex.android.auth.model.User;
import com.obnodex.android.model.NotificationModel;
import com.obnodex.android.task.DeleteNotificationTask;
import com.obnodex.android.task.InsertNotificationTask;
import com.obnodex.android.rating.RatingManager;
import com.obnodex.android.receiver.ScheduledNotificationReceiver;
import com.obnodex.android.roomdatabase.entities.NotificationItem;
import com.obnodex.android.service.LongNotificationService;
import com.obnodex.android.service.OneTimeNotificationService;
import com.obnodex.android.utils.DateUtils;
import com.obnodex.core.AppPreferences;
import com.obnodex.core.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PushNotificationHandler {

  private static final String TAG = PushNotificationHandler.class.getSimpleName();

  public static void handleRemoteMessage(RemoteMessage message) {
    if (isCustomNotification(message)) {
      Log.d(PushNotificationHandler.class.getSimpleName(), "handle - custom notification");
      Bundle data = NetworkUtils.toBundle(message.getData());
      if (isChannelMissing(data)) {
        return;
      }
      // is_one_time must be exactly the lowercase string "true"; unlike the custom check, this
      // comparison is case-sensitive.
      if (Boolean.toString(true).equals(data.getString("is_one_time"))) {
        scheduleOneTimeNotification(data);
      } else {
        dispatchNotification(data);
      }
    }
  }

  private static void scheduleOneTimeNotification(Bundle data) {
    String notificationId = data.getString("notification_id");
    // The tag is built from notification_id and replace-current is set, so a second one-time
    // message with the same id replaces the pending job rather than adding another.
    Job job = NetworkUtils.getJobDispatcher()
        .newJobBuilder()
        .setService(OneTimeNotificationService.class)
          .setTag(OneTimeNotificationService.Companion.buildTag(notificationId))
        .setExtras(data)
        .setLifetime(2)
        .setReplaceCurrent(true)
        .build();
    NetworkUtils.getJobDispatcher().mustSchedule(job);
  }

  private static boolean isCustomNotification(RemoteMessage message) {
    Map<String, String> data = message.getData();
    // custom matches case-insensitively, so "TRUE" qualifies. A missing key gives null, which
    // equalsIgnoreCase treats as no match.
    return Boolean.TRUE.toString().equalsIgnoreCase(data.get("custom")) ||
        "v2".equalsIgnoreCase(data.get("custom_version")) ||
        "v3".equalsIgnoreCase(data.get("custom_version"));
  }

  public static void dispatchNotification(Bundle bundle) {
    if (hasScheduleTime(bundle)) {
      scheduleNotification(bundle, true);
    } else {
      dispatchImmediate(bundle);
    }
  }

  /**
   * @param bundle - notification data
   */
  public static void dispatchImmediate(Bundle bundle) {
    // Here only a null image_url counts as no image; an empty string still goes to the job.
    if (bundle.getString("image_url") != null) {
      scheduleLongNotification(bundle);
    } else {
      handleTypedNotification(bundle);
    }
  }

  private static boolean hasScheduleTime(Bundle bundle) {
    String scheduledTime = bundle.getString("schedule_at");
    return !TextUtils.isEmpty(scheduledTime);
  }

  public static void scheduleNotification(Bundle dataBundle, boolean persists) {
    final String dateTimeString = "dd-M-yyyy HH:mm:ss";
    // When persists is true the item is also written through InsertNotificationTask; false only
    // sets the alarm.
    Date scheduledAt = DateUtils.parseDate(dateTimeString, dataBundle.getString("schedule_at", ""));
    Date expiryAt = DateUtils.parseDate(dateTimeString, dataBundle.getString("expiry_at", ""));
    if (isValidSchedule(scheduledAt, expiryAt)) {
      PendingIntent intent = createScheduledIntent(dataBundle);
      long time = scheduledAt.getTime();

      AlarmManager alarmManager =
          (AlarmManager) AppPreferences.getContext().getSystemService(Context.ALARM_SERVICE);
      // From KITKAT on, set() may be deferred by the system, so setExact is used to fire at the
      // scheduled wall-clock time. RTC_WAKEUP wakes the device.
      if ( alarmManager != null ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, intent);
        } else {
          alarmManager.set(AlarmManager.RTC_WAKEUP, time, intent);
        }
      }
      if ( persists ) {
        new InsertNotificationTask(new WeakReference<>(AppPreferences.getContext()))
            .execute(createNotificationItem(dataBundle, scheduledAt, expiryAt));
      }

    } else {
      // Any invalid schedule deletes the stored item with that id, whether the times failed to
      // parse or the window has passed, but only parse failures are reported. A missing
      // notification_id falls back to 0.
      if ( scheduledAt == null || expiryAt == null ) {
        Crashlytics.logException(new ParseException(
            "Scheduled time or Expiry time is not parsable", 0));
      }
      String idString = dataBundle.getString("notification_id", "0");
      new DeleteNotificationTask(new WeakReference<>(AppPreferences.getContext()))
          .execute(Integer.valueOf(idString));
    }
  }

  private static boolean isValidSchedule(Date scheduledAt, Date expiryAt) {
    // Valid means both dates parsed, expiry is strictly after the scheduled time, and expiry is
    // still in the future. A scheduled time already in the past is accepted, so its alarm fires at
    // once.
    return scheduledAt != null &&
          ( expiryAt != null && expiryAt.after(scheduledAt) && expiryAt.after(new Date()) );
  }

  private static NotificationItem createNotificationItem(Bundle dataBundle,
      Date scheduledAt, Date expiryAt) {
    String idString = dataBundle.getString("notification_id", "0");
    NotificationModel notificationModel = NotificationModel.Companion.fromBundle(dataBundle);
    return new NotificationItem(notificationModel, Integer.parseInt(idString),
        scheduledAt, expiryAt);
  }

  private static void handleTypedNotification(Bundle dataBundle) {
    // Only url, offers/offer, nomad and default types are shown. config_update only flags a forced
    // remote-config refresh, and any other type, or none, is dropped without notice.
    if (!isUrlOrNomadType(dataBundle) && !"default".equals(dataBundle.getString("type"))) {
      if ("config_update".equals(dataBundle.getString("type"))) {
        AppPreferences.setForceUpdateRemoteConfig(true);
      }
    } else {
      showNotification(dataBundle);
    }
  }

  private static boolean isUrlOrNomadType(Bundle dataBundle) {
    return "url".equals(dataBundle.getString("type")) || isOfferType(dataBundle) ||  "nomad".equals(dataBundle.getString("type"));
  }

  /**
   * Returns true only when the image download fails with IOException or OutOfMemoryError, and no
   * notification is posted. It returns false both after posting and when skipping for a uid
   * mismatch or a missing manager.
   */
  public static boolean showNotification(Bundle dataBundle) {
    String uid = dataBundle.getString("uid");
    // A uid targets one account: with no signed-in user, or a different uid, the message is
    // dropped. Without a uid it is shown to anyone.
    if (!TextUtils.isEmpty(uid)) {
      User currentUser = AuthManager.Companion.getInstance().getCurrentUser();
      if (currentUser == null) {
        return false;
      } else if (!uid.equals(currentUser.getUid())) {
        return false;
      }
    }

    String imageUrl = dataBundle.getString("image_url");
    String message = dataBundle.getString("content_text");
    String title = dataBundle.getString("content_title");
    String notificationIdString = dataBundle.getString("notification_id");
    // A missing notification_id defaults to 1; a non-numeric one throws NumberFormatException.
    int notificationId = Integer.parseInt(notificationIdString == null ? "1" : notificationIdString);
    final NotificationCompat.Builder builder = new NotificationCompat.Builder(AppPreferences.getContext(), resolveChannelId(dataBundle))
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.ic_ff_notification)
        .setColor(ContextCompat.getColor(AppPreferences.getContext(),R.color.colorPrimary))
        .setContentText(message);
    if (!TextUtils.isEmpty(imageUrl)) {
      Bitmap bitmap;
      //Download image
      try {
        // The download blocks the calling thread until the image is read.
        InputStream stream = new URL(imageUrl).openConnection().getInputStream();
        try {
          bitmap = BitmapFactory.decodeStream(stream);
        } finally {
          stream.close();
        }
        final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
            .bigPicture(bitmap)
            .setSummaryText(message);
        builder.setStyle(style);
      } catch (IOException exception) {
        Log.e(TAG, "Failed to download image: " + imageUrl);
        //Let some other job handle it
        return true;
      } catch (OutOfMemoryError oOM) {
        Log.e(TAG, "Out Of memory for " + imageUrl);
        //Let some other job handle it
        Crashlytics.logException(oOM);
        return true;
      }
    }
    if (title != null) {
      builder.setContentTitle(title);
    }
    // Url, offer and nomad notifications open NotificationRouterActivity with the full bundle;
    // default ones open SplashScreenActivity without it.
    if (isUrlOrNomadType(dataBundle)) {
      builder.setContentIntent(createActivityIntent(notificationId, NotificationRouterActivity.class, dataBundle));
    } else {
      builder.setContentIntent(createActivityIntent(notificationId, SplashScreenActivity.class));
    }
    builder.setDefaults(Notification.DEFAULT_ALL);

    NotificationManager manager =
        (NotificationManager) AppPreferences.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null) {
      // Posting with an id already in use replaces the earlier notification with that id.
      manager.notify(notificationId, builder.build());
    } else {
      Crashlytics.logException(new RuntimeException("The system service is null for notification"));
    }
    return false;
  }

  private static void scheduleLongNotification(Bundle data) {
    String notificationId = data.getString("notification_id");
    // Tagged by notification_id and given the whole bundle. Scheduling failures are logged rather
    // than thrown back to the FCM handler.
    final Job job = NetworkUtils.getJobDispatcher()
        .newJobBuilder()
        .setService(LongNotificationService.class)
        .setTag(notificationId)
        .setExtras(data)
        .setConstraints(new int[]{2})
        .setLifetime(2)
        .build();
    try {
      NetworkUtils.getJobDispatcher().mustSchedule(job);
    } catch (Throwable throwable) {
      Crashlytics.logException(throwable);
    }
  }

  /**
   * An explicit channel_id is used only if it exists (always true below API 26); otherwise the
   * default channel is used, even for offers. Without channel_id, offer types get the offers
   * channel.
   */
  private static String resolveChannelId(Bundle dataBundle) {
    String defaultId = AppPreferences.getContext().getString(R.string.default_notification_channel_id);
    String messageId = dataBundle.getString("channel_id");
    if (!TextUtils.isEmpty(messageId)) {
      if (channelExists(messageId)) {
        return messageId;
      } else {
        return defaultId;
      }
    }
    if (isOfferType(dataBundle)) {
      return AppPreferences.getContext().getString(R.string.offers_notification_channel_id);
    }
    return defaultId;
  }

  private static boolean isOfferType(Bundle dataBundle) {
    return "offers".equals(dataBundle.getString("type")) || "offer".equals(dataBundle.getString("type"));
  }

  private static PendingIntent createActivityIntent(int notificationId, Class<? extends Activity> activityClass) {
    return createActivityIntent(notificationId, activityClass, null);
  }

  private static PendingIntent createActivityIntent(int notificationId,
      Class<? extends Activity> activityClass,
      Bundle dataBundle) {
    Intent openActivityIntent = new Intent(AppPreferences.getContext(), activityClass);
    openActivityIntent.putExtra("is_from_notification", true);
    openActivityIntent.putExtra("notification_id", Integer.toString(notificationId));
    if (dataBundle != null) {
      openActivityIntent.putExtra("notification_data", dataBundle);
    }
    // CLEAR_TOP with SINGLE_TOP reuses a running instance of the activity at the top of the stack
    // instead of stacking a new copy.
    openActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    // PendingIntents compare without extras, so using notificationId as the request code keeps one
    // per id. FLAG_UPDATE_CURRENT makes reposting an id update its extras.
    return PendingIntent.getActivity(AppPreferences.getContext(),
        notificationId, openActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static void handleRatingAlarm(int id) {
    // Only the rating alarm id is handled; all other ids are ignored.
    if (id == 10000) {
      showRatingNotification();
    }
  }

  public static void scheduleRatingReminder() {
    PendingIntent pendingIntent = createRatingAlarmIntent();
    // 90,000,000 ms after now on the elapsed-realtime clock, which is 25 hours. set() is used
    // rather than setExact, so delivery may be deferred.
    long durationToNotify = (SystemClock.elapsedRealtime() + 90000000L);
    AlarmManager alarmManager =
        (AlarmManager) AppPreferences.getContext().getSystemService(Context.ALARM_SERVICE);
    if ( alarmManager != null ) {
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, durationToNotify, pendingIntent);
    }
  }

  private static void showRatingNotification() {
    //Show notification if remote config is enable
    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    // Three gates: the remote config flag, RatingManager, and the stored shown flag. Nothing in
    // this method sets that flag.
    if ( remoteConfig.getBoolean("rating_feature_enabled")
          && RatingManager.INSTANCE.shouldShowRating() && !AppPreferences.isRatingNotificationShown() ) {
      //Do not show we have show once
      NotificationCompat.Builder builder = new NotificationCompat.Builder(AppPreferences.getContext(),
            AppPreferences.getContext().getString(R.string.default_notification_channel_id))
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_ff_notification)
            .setColor(ContextCompat.getColor(AppPreferences.getContext(), R.color.colorPrimary))
            .setContentText(AppPreferences.getContext().getString(R.string.tell_us_what_you_think_about_our_app));

      builder.setContentIntent(createActivityIntent(10000, SplashScreenActivity.class));
      builder.setDefaults(Notification.DEFAULT_ALL);

      NotificationManager manager =
            (NotificationManager) AppPreferences.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      manager.notify(10000, builder.build());
    }
  }

  public static void cancelRatingReminder() {
    AlarmManager alarmManager =
        (AlarmManager) AppPreferences.getContext().getSystemService(Context.ALARM_SERVICE);
    // Cancels because createRatingAlarmIntent rebuilds an equal PendingIntent (same receiver,
    // request code 10000), which AlarmManager matches.
    alarmManager.cancel(createRatingAlarmIntent());
  }

  private static PendingIntent createRatingAlarmIntent() {
    Intent notificationIntent = new Intent(AppPreferences.getContext(), ScheduledNotificationReceiver.class);
    notificationIntent.putExtra("notification_id", Integer.toString(10000));
    notificationIntent.putExtra("type", "rating");
    return PendingIntent
        .getBroadcast(AppPreferences.getContext(), 10000,
            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private static PendingIntent createScheduledIntent(Bundle dataBundle) {
    Intent notificationIntent = new Intent(AppPreferences.getContext(), ScheduledNotificationReceiver.class);
    // The whole bundle travels with the broadcast. notification_id as request code keeps each
    // scheduled item's alarm separate, and scheduling the same id again replaces its alarm.
    notificationIntent.putExtras(dataBundle);
    String idString = dataBundle.getString("notification_id", "0");
    int requestCode = Integer.parseInt(idString);
    return PendingIntent
        .getBroadcast(AppPreferences.getContext(), requestCode,
            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * On API 26+, reports a message as droppable when it names a channel that does not exist. If
   * rc_id is exactly "false" the message is let through, and resolveChannelId later falls back to
   * the default channel.
   */
  private static boolean isChannelMissing(Bundle dataBundle) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = dataBundle.getString("channel_id");
      if(!TextUtils.isEmpty(channelId)
          && !Boolean.toString(false).equals(dataBundle.getString("rc_id"))) {
        return !channelExists(channelId);
      }
    }
    return false;
  }


  @TargetApi(Build.VERSION_CODES.O)
  private static boolean channelExists(String channelId) {
    // Below API 26 there are no channels, so every id counts as present. From API 26 on, a missing
    // manager or an empty list means the channel is absent.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager =
          (NotificationManager) AppPreferences.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      if ( manager != null ) {
        List<NotificationChannel> channelList = manager.getNotificationChannels();
        if (channelList != null) {
          if (!channelList.isEmpty()) {
            for (NotificationChannel channel: channelList) {
              if ( channel == null ) continue;
              if(channelId.equals(channel.getId())) {
                return true;
              }
            }
          }
        }
      }
      return false;
    }
    return true;
  }
}
