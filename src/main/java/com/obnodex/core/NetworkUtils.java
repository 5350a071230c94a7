package com.obnodex.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.obnodex.android.utils.Utils;

import java.io.IOException;
import java.util.Map;

/**
 * Connectivity checks, error texts for failed requests, and the app-wide job dispatcher. Like
 * AppPreferences, the methods without a Context use the application context.
 */
public class NetworkUtils {

    private static FirebaseJobDispatcher dispatcher;

    /**
     * As Utils.isOnline: true while a network is connected or connecting; a null context counts as
     * offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        return Utils.isOnline(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The message for a request that failed while a network was available: networkFailureMessage
     * when the failure is an I/O error (no route, timeout, dropped connection), otherwise
     * serverFailureMessage.
     */
    public static String getErrorMessage(String serverFailureMessage, String networkFailureMessage, Throwable throwable) {
        if (throwable instanceof IOException) {
            return networkFailureMessage;
        }
        return serverFailureMessage;
    }

    public static String buildErrorMessage(String serverFailureMessage, String networkFailureMessage, Throwable throwable) {
        return getErrorMessage(serverFailureMessage, networkFailureMessage, throwable);
    }

    /**
     * This app's package info. The package is always installed, so the lookup cannot fail.
     */
    public static PackageInfo getPackageInfo() {
        Context context = AppPreferences.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies a message's string data into a Bundle under the same keys; null gives an empty one.
     */
    public static Bundle toBundle(Map<String, String> data) {
        Bundle bundle = new Bundle();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * One dispatcher for the whole app, created on first use.
     */
    public static synchronized FirebaseJobDispatcher getJobDispatcher() {
        if (dispatcher == null) {
            dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(AppPreferences.getContext()));
        }
        return dispatcher;
    }

    public static FirebaseJobDispatcher getDispatcher() {
        return getJobDispatcher();
    }
}
