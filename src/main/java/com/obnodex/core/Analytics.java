/*
 * Wraps Firebase Analytics in a process-wide singleton that turns flight, hotel and nomad
 * searches, item views, checkouts and content selections into Firebase events with parameter
 * bundles. initialize must run with a real context before getInstance. If getInstance finds no
 * instance, it builds one from a null context and reports this to Crashlytics. That instance has
 * no FirebaseAnalytics, so every method that logs an event or sets a user property returns without
 * effect until initialize is called again. The bundle builders only fill bundles and never send
 * them.
 */
package com.obnodex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    /**
     * Null when the instance was built without a context; every sending method checks it first.
     */
    private FirebaseAnalytics firebaseAnalytics;
    private static Analytics instance;

    /**
     * The fallback instance is created before the Crashlytics report, so callers get a non-null
     * Analytics even then, though one that logs nothing.
     */
    public static Analytics getInstance() {
        if (instance == null) {
            initialize(null);
            Crashlytics.logException(new RuntimeException("Analytics instance is null"));
        }
        return instance;
    }

    /**
     * Replaces any existing instance, including a fallback built by getInstance. The constructor
     * keeps only Firebase's handle obtained from the application context.
     */
    public static void initialize(Context context) {
        instance = new Analytics(context);
    }

    private Analytics(Context context) {
        if (context == null) return;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    /**
     * Adds the checkout fields to the caller's bundle, which is changed in place, and sends
     * BEGIN_CHECKOUT with booking_type "flight". price must not be null, because putDouble unboxes
     * it.
     */
    public void logBeginCheckout(Bundle bundle, Double price, String currency, String transaction_id, String flight_number) {
        if (firebaseAnalytics == null) return;
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transaction_id);
        bundle.putString("flight_number", flight_number);
        bundle.putString("booking_type", "flight");

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    public void logViewItemList(String item_category) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    public void logSearchResults(String dest) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, dest);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, bundle);
    }

    /**
     * Also fills the caller's bundle in place: origin goes under ITEM_ID and dest under ITEM_NAME,
     * and the category is fixed to "flight".
     */
    public void logViewItem(Bundle bundle, String origin, String dest, double price, String currency, String flightNumber) {
        if (firebaseAnalytics == null) return;
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, origin);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, dest);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "flight");
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putString("flight_number", flightNumber);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public void setUserId(String id) {
        if (firebaseAnalytics == null) return;
        firebaseAnalytics.setUserId(id);
    }

    /**
     * A null activity is ignored, just like a missing Firebase handle.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (firebaseAnalytics == null) return;
        if (activity == null) return;
        firebaseAnalytics.setCurrentScreen(activity, screenName, screenClassOverride);
    }

    public void logSearch(Bundle params) {
        if (firebaseAnalytics == null) return;
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
    }

    /**
     * Static, so it works without an instance. departId is stored twice, under "term" and
     * SEARCH_TERM. END_DATE and is_complex_search are added only when returnDate and
     * isComplexSearch are not null, while is_return_enabled is always present. logSearch sends
     * such a bundle as a SEARCH event.
     */
    public static Bundle buildSearchBundle(String departId, long passengers, String cabinClass, String startDate, String origin, String destination, String returnDate, Boolean isComplexSearch, boolean isReturnEnabled) {
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("term", departId);
        paramsBundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, departId);
        paramsBundle.putLong("number_of_passengers", passengers);
        paramsBundle.putString(FirebaseAnalytics.Param.TRAVEL_CLASS, cabinClass);
        paramsBundle.putString(FirebaseAnalytics.Param.START_DATE, startDate);
        paramsBundle.putString(FirebaseAnalytics.Param.ORIGIN, origin);
        paramsBundle.putString(FirebaseAnalytics.Param.DESTINATION, destination);
        if(returnDate!= null) {
            paramsBundle.putString(FirebaseAnalytics.Param.END_DATE, returnDate);
        }
        if(isComplexSearch != null) {
            paramsBundle.putBoolean("is_complex_search", isComplexSearch);
        }
        paramsBundle.putBoolean("is_return_enabled", isReturnEnabled);
        return paramsBundle;
    }

    public void logSelectContentButton(String itemId) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Sends the event with no parameters by passing a null bundle.
     */
    public void logEvent(String eventName) {
        logEventWithParams(eventName, null);
    }

    public void logEventWithParams(String eventName, Bundle bundle) {
        if (firebaseAnalytics == null) return;
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Builds the bundle even when Firebase is missing and leaves the null check to
     * logEventWithParams. destination goes under SEARCH_TERM and destination1 under DESTINATION.
     * The per-night room and adult counts are stored as number_of_rooms and number_of_passengers.
     */
    public void logHotelSearch(String destination, String destination1,
                               long number_of_nights,
                               long number_of_rooms_per_night,
                               long number_of_adults_per_night,
                               String start_date,
                               String end_date) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, destination);
        bundle.putString(FirebaseAnalytics.Param.DESTINATION, destination1);
        bundle.putLong("number_of_nights", number_of_nights);
        bundle.putLong("number_of_rooms", number_of_rooms_per_night);
        bundle.putLong("number_of_passengers", number_of_adults_per_night);
        bundle.putString(FirebaseAnalytics.Param.START_DATE, start_date);
        bundle.putString(FirebaseAnalytics.Param.END_DATE, end_date);
        logEventWithParams("hotel_search", bundle);
    }

    public void logHotelBeginCheckout() {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("booking_type", "hotel");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    /**
     * Same SELECT_CONTENT shape as logSelectContent, with the content type fixed to "counters" and
     * the hotel id as ITEM_ID.
     */
    public void logCountersSelected(String hotel_id) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "counters");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, hotel_id);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logSelectContent(String type, String id) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Never touches Firebase, so it also works on a fallback instance. The bundle holds category
     * "nomad", origin, destination and both dates.
     */
    public Bundle buildNomadBundle(String origin, String dest,
                                   String originDate,
                                   String destDate) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "nomad");
        bundle.putString(FirebaseAnalytics.Param.ORIGIN, origin);
        bundle.putString(FirebaseAnalytics.Param.DESTINATION, dest);
        bundle.putString(FirebaseAnalytics.Param.START_DATE, originDate);
        bundle.putString(FirebaseAnalytics.Param.END_DATE, destDate);
        return bundle;
    }

    public void logViewItemListWithBundle(Bundle bundle) {
        if (firebaseAnalytics == null) return;
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    /**
     * Writes into the given bundle in place. The price is an int under PRICE, unlike the flight
     * methods, which put a double under VALUE. A bundle from buildNomadBundle just has its "nomad"
     * category rewritten with the same value.
     */
    public void logNomadViewItem(Bundle bundle, String id, String name, String currency, int checkoutPrice, int numberOfMembers) {
        if (firebaseAnalytics == null) return;
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "nomad");
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putInt(FirebaseAnalytics.Param.PRICE, checkoutPrice);
        bundle.putInt("number_of_passengers", numberOfMembers);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Same keys and values as logNomadViewItem, sent as BEGIN_CHECKOUT instead of VIEW_ITEM.
     */
    public void logNomadBeginCheckout(Bundle bundle, String id, String name, String currency, int checkoutPrice, int numberOfMembers) {
        if (firebaseAnalytics == null) return;
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "nomad");
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putInt(FirebaseAnalytics.Param.PRICE, checkoutPrice);
        bundle.putInt("number_of_passengers", numberOfMembers);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }
}
