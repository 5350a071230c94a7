/*
 * Stores app-wide flags, timestamps, counters and JSON-encoded histories in one private
 * SharedPreferences file, each under its own fixed key, behind static getters and setters.
 * setApplication must be called first: every read and write goes through getContext, which throws
 * while no application is set. Each getter supplies its own default for a missing key. Most
 * setters save with apply, which updates memory at once and writes to disk later. setFcmToken,
 * setCurrentAppSubscriptionVersion, setUniqueDeviceId, setDeviceInfo and the three preference-sync
 * setters use commit, which blocks until the write finishes.
 */
package com.obnodex.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AppPreferences {

    /**
     * Static so every method can reach storage without taking a context argument.
     */
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * Returns the application context. Throws RuntimeException("App not initialized") until
     * setApplication has been given a non-null application.
     */
    public static Context getContext() {
        if (application == null) {
            throw new RuntimeException("App not initialized");
        }
        return application.getApplicationContext();
    }

    /**
     * Looks the file up on every call. Its name differs from the "ru.cyvatix" file behind
     * Utils.getPreferences, so clearing that file leaves these values in place.
     */
    private static SharedPreferences getPrefs() {
        return getContext().getSharedPreferences("com.obnodex.core", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the token is on disk when this returns; on the main thread
     * that blocks for the write.
     */
    public static void setFcmToken(String fcmToken) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("fcm_token", fcmToken);
        editor.commit();
    }

    /**
     * The value is raw JSON text that callers parse themselves. null means nothing has been saved
     * yet.
     */
    public static String getAirportSearchedHistory() {
        return getPrefs().getString("airport_searched_history", null);
    }

    public static void setAirportSearchedHistory(String json) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("airport_searched_history", json);
        editor.apply();
    }

    /**
     * 0 when no version has been stored.
     */
    public static int getCurrentAppSubscriptionVersion() {
        return getPrefs().getInt("current_app_subscription_version", 0);
    }

    public static void setCurrentAppSubscriptionVersion(int version) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("current_app_subscription_version", version);
        editor.commit();
    }

    public static void setSearchedAirlineHistory(String json) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("searched_airline_history", json);
        editor.apply();
    }

    public static String getSearchedAirlineHistory() {
        return getPrefs().getString("searched_airline_history", null);
    }

    /**
     * With nothing stored, the default is the current time. A caller computing now minus this
     * value then gets about 0, as if the data had just been updated.
     */
    public static long getAirlineDetailsUpdatedTime() {
        return getPrefs().getLong("airline_details_updated_time", Calendar.getInstance().getTimeInMillis());
    }

    public static void setAirlineDetailsUpdatedTime(long timeInMillis) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("airline_details_updated_time", timeInMillis);
        editor.apply();
    }

    public static String getTrackFlightHistory() {
        return getPrefs().getString("track_flight_history", null);
    }

    public static void setTrackFlightHistory(String track_flight_history) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("track_flight_history", track_flight_history);
        editor.apply();
    }

    public static String getHotelLocationsHistory() {
        return getPrefs().getString("hotel_locations_history", null);
    }

    public static void setHotelLocationsHistory(String hotel_locations_history) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("hotel_locations_history", hotel_locations_history);
        editor.apply();
    }

    public static String getHotelSearchHistory() {
        return getPrefs().getString("hotel_search_history", null);
    }

    public static void setHotelSearchHistory(String hotel_history) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("hotel_search_history", hotel_history);
        editor.apply();
    }

    /**
     * 0 when no rating date has been recorded.
     */
    public static long getRatedDate() {
        return getPrefs().getLong("rated_date", 0);
    }

    public static void setRatedDate(long ratedDate) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("rated_date", ratedDate);
        editor.apply();
    }

    /**
     * -1 means never rated, which keeps it apart from any real version code of 0 or more.
     */
    public static int getRatedVersion() {
        return getPrefs().getInt("rated_version", -1);
    }

    public static void setRatedVersion(int ratedVersion) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("rated_version", ratedVersion);
        editor.apply();
    }

    public static boolean isSearched() {
        return getPrefs().getBoolean("is_searched", false);
    }

    public static void setSearched(boolean isSearched) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("is_searched", isSearched);
        editor.apply();
    }

    public static boolean isRatingNotificationShown() {
        return getPrefs().getBoolean("is_rating_notification_shown", false);
    }

    public static void setRatingNotificationShown(boolean isShown) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("is_rating_notification_shown", isShown);
        editor.apply();
    }

    public static void setTicketBuyStartTime(long time) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("ticket_buy_start_time", time);
        editor.apply();
    }

    /**
     * -1 when no start time has been saved.
     */
    public static long getTicketBuyStartTime() {
        return getPrefs().getLong("ticket_buy_start_time", -1);
    }

    public static boolean isForceUpdateRemoteConfig() {
        return getPrefs().getBoolean("is_force_update_remote_config", false);
    }

    public static void setForceUpdateRemoteConfig(boolean isForceUpdate) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("is_force_update_remote_config", isForceUpdate);
        editor.apply();
    }

    public static boolean isCurrencyChecked() {
        return getPrefs().getBoolean("is_currency_checked", false);
    }

    public static String getCountryCode() {
        return getPrefs().getString("country_code", null);
    }

    public static void setCountryCode(String countryCode) {
        // Uses apply, so a getCountryCode call right after this already sees the new value in
        // memory before the disk write finishes.
        AppPreferences.getPrefs().edit().putString("country_code", countryCode).apply();
    }


    public static void setRegionChecked(boolean isChecked) {
        AppPreferences.getPrefs().edit().putBoolean("region_checked", isChecked).apply();
    }

    public static boolean isRegionChecked() {
        return getPrefs().getBoolean("region_checked", false);
    }

    public static void setFirstTimeLoginShown(boolean isLoginShown) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("is_first_time_login_shown", isLoginShown);
        editor.apply();
    }

    public static void setFlightHistoryMigrated(boolean isMigrated) {
        AppPreferences.getPrefs().edit().putBoolean("flight_history_migrated", isMigrated).apply();
    }

    public static boolean isFlightHistoryMigrated() {
        return getPrefs().getBoolean("flight_history_migrated", false);
    }

    /**
     * Uses commit, so the flag is on disk before the method returns.
     */
    public static void setPreferencesSynced(boolean isSynced) {
        AppPreferences.getPrefs().edit().putBoolean("is_preferences_synced", isSynced).commit();
    }

    public static boolean isPreferencesSynced() {
        return getPrefs().getBoolean("is_preferences_synced", false);
    }

    public static void setPreferencesUpdatedTimestamp(long timestamp) {
        AppPreferences.getPrefs().edit().putLong("preferences_updated_timestamp", timestamp).commit();
    }

    /**
     * -1 until a timestamp is stored.
     */
    public static long getPreferencesUpdatedTimestamp() {
        return getPrefs().getLong("preferences_updated_timestamp", -1);
    }

    public static void setPreferencesSyncedUid(String uid) {
        AppPreferences.getPrefs().edit().putString("preferences_synced_uid", uid).commit();
    }

    public static String getPreferencesSyncedUid() {
        return getPrefs().getString("preferences_synced_uid", null);
    }

    public static void setUniqueDeviceId(String deviceId) {
        AppPreferences.getPrefs().edit().putString("unique_device_id", deviceId).commit();
    }

    /**
     * null until setUniqueDeviceId stores one; this class never generates the id itself.
     */
    public static String getUniqueDeviceId() {
        return getPrefs().getString("unique_device_id", null);
    }

    public static String getFcmToken() {
        return getPrefs().getString("fcm_token", null);
    }

    public static void setDeviceInfo(String deviceInfo) {
        AppPreferences.getPrefs().edit().putString("device_info", deviceInfo).commit();
    }

    public static String getDeviceInfo() {
        return getPrefs().getString("device_info", null);
    }

    public static void setForceUpdateRemoteConfigForLogin(boolean isForceUpdate) {
        AppPreferences.getPrefs().edit().putBoolean("is_force_update_remote_config_for_login", isForceUpdate).apply();
    }

    /**
     * Unlike the other flags, this one defaults to true, so it reads true until something stores
     * false.
     */
    public static boolean isForceUpdateRemoteConfigForLogin() {
        return getPrefs().getBoolean("is_force_update_remote_config_for_login", true);
    }

    /**
     * A separate key from airport_searched_history; the two histories are saved and read
     * independently.
     */
    public static void setAirportSearchedHistoryV2(String json) {
        AppPreferences.getPrefs().edit().putString("airport_searched_history_v2", json).apply();
    }

    public static String getAirportSearchedHistoryV2() {
        return getPrefs().getString("airport_searched_history_v2", null);
    }

    public static void setExpandableViewSelectionEventSent(boolean eventSent) {
        AppPreferences.getPrefs().edit().putBoolean("is_expandable_view_selection_event_sent", eventSent).apply();
    }

    public static boolean isExpandableViewSelectionEventSent() {
        return getPrefs().getBoolean("is_expandable_view_selection_event_sent", false);
    }

    public static void setPsOrNormalEventSent(boolean psOrNormalEventSent) {
        AppPreferences.getPrefs().edit().putBoolean("is_ps_or_normal_event_sent", psOrNormalEventSent).apply();
    }

    public static boolean isPsOrNormalEventSent() {
        return getPrefs().getBoolean("is_ps_or_normal_event_sent", false);
    }

    public static void setAppReferrerDetails(String referrerDetails) {
        AppPreferences.getPrefs().edit().putString("app_referrer_details", referrerDetails).apply();
    }

    public static String getAppReferrerDetails() {
        return getPrefs().getString("app_referrer_details", null);
    }

    public static void setAppReferrerDetailsFetched(boolean fetched) {
        AppPreferences.getPrefs().edit().putBoolean("is_app_referrer_details_fetched", fetched).apply();
    }

    public static boolean isAppReferrerDetailsFetched() {
        return getPrefs().getBoolean("is_app_referrer_details_fetched", false);
    }

    public static void setNomadWalkThroughShown(boolean walkThroughShown) {
        AppPreferences.getPrefs().edit().putBoolean("is_nomad_walk_through_shown", walkThroughShown).apply();
    }

    public static boolean isNomadWalkThroughShown() {
        return getPrefs().getBoolean("is_nomad_walk_through_shown", false);
    }

    public static void setNomadKnowMoreClosed(boolean isClosed) {
        AppPreferences.getPrefs().edit().putBoolean("is_nomad_know_more_closed", isClosed).apply();
    }

    public static boolean isNomadKnowMoreClosed() {
        return getPrefs().getBoolean("is_nomad_know_more_closed", false);
    }

    /**
     * Stored as a plain int that defaults to 0. This class only sets and reads it, so any
     * increment is a read followed by a write done by the caller.
     */
    public static void setDeviceRegistrationRetriedCount(int count) {
        AppPreferences.getPrefs().edit().putInt("device_registration_retried_count", count).apply();
    }

    public static int getDeviceRegistrationRetriedCount() {
        return getPrefs().getInt("device_registration_retried_count", 0);
    }

    public static void setFlightSearchedTimestamp(long timeInMillis) {
        AppPreferences.getPrefs().edit().putLong("flight_searched_timestamp", timeInMillis).apply();
    }

    /**
     * 0 when no flight search time has been recorded.
     */
    public static long getFlightSearchedTimestamp() {
        return getPrefs().getLong("flight_searched_timestamp", 0);
    }
}
