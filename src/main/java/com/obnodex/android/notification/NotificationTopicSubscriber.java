/*
 * Keeps this install's Firebase Cloud Messaging topic subscriptions in line with app state.
 * subscribeDefaultTopics adds two fixed topics, one topic per app version code, one per region,
 * and a progressive-search topic that follows remote config. The version and search helpers also
 * remove topics that no longer apply.
 */
package com.obnodex.android.notification;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obnodex.android.region.model.Country;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.core.AppPreferences;
import com.obnodex.core.NetworkUtils;

public class NotificationTopicSubscriber {

  public static void subscribeDefaultTopics() {
    subscribeTopic("all_ff_user");
    subscribeTopic("offers_v1");
    subscribeAppVersion();
    subscribeRegion();
    subscribeProgressiveSearch();
  }

  public static void subscribeAppVersion() {
    // A version change swaps topics. Going from code 12 to 13 subscribes app_version_code_13,
    // unsubscribes app_version_code_12, and stores 13, so the next call with the same version does
    // nothing.
    int currentVersion = AppPreferences.getCurrentAppSubscriptionVersion();
    int newVersion = NetworkUtils.getPackageInfo().versionCode;
    if(newVersion != currentVersion) {
      subscribeTopic("app_version_code_" + newVersion);
      unsubscribeTopic("app_version_code_" + currentVersion);
      AppPreferences.setCurrentAppSubscriptionVersion(newVersion);
    }
  }

  private static void subscribeRegion() {
    subscribeCountry(null, Country.Companion.regionTopic());
  }

  /**
   * The previous country is dropped only when a non-empty current code is subscribed; an empty
   * current code leaves both topics untouched. subscribeRegion passes null as the previous code,
   * so it only adds.
   */
  public static void subscribeCountry(String previousCountryCode, String currentCountryCode) {
    if(!TextUtils.isEmpty(currentCountryCode)) {
      subscribeTopic("country_code_" + currentCountryCode);
      if(!TextUtils.isEmpty(previousCountryCode)) {
        unsubscribeTopic("country_code_" + previousCountryCode);
      }
    }
  }

  /**
   * Unsubscribes when the feature is disabled, so turning it off in remote config removes the
   * topic on the next call.
   */
  public static void subscribeProgressiveSearch() {
    boolean progressiveSearchEnabled = AppRemoteConfig.Companion.isProgressiveSearchEnabled();
    if(progressiveSearchEnabled) {
      subscribeTopic("progressive_search");
    } else {
      unsubscribeTopic("progressive_search");
    }
  }

  private static void subscribeTopic(String topic) {
    FirebaseMessaging.getInstance().subscribeToTopic(topic);
  }

  private static void unsubscribeTopic(String topic) {
    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
  }

}
