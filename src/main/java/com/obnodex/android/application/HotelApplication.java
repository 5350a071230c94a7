/*
 * Runs process-wide startup: turns a fixed set of feature flags off, sets the app name, stores the
 * shared preferences handle, then initializes AppInitializer, CountryManager, CurrencyManager,
 * Glide, Tracker and AuthManager in that order. A throwable while setting the flags is logged and
 * startup goes on. Any later throwable is logged and skips every remaining step, so onCreate
 * itself never throws past super.onCreate.
 */
package com.obnodex.android.application;

import android.app.Application;

import bd.FeatureFlags;

import com.bumptech.glide.Glide;

import ed.Intrinsics;

import h.Bootstrap;

import hc.CountryManager;

import j3.StartupInitializer;

import kc.CurrencyManager;

import r3.AuthManager;

import sb.Tracker;

import w7.AppInitializer;
import w7.AppLogger;

public final class HotelApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        try {
            Bootstrap.start();
            try {
                FeatureFlags.verboseLogging = false;
                FeatureFlags.mockData = false;
                FeatureFlags.skipSplash = false;
                FeatureFlags.logRequests = false;
                FeatureFlags.showDebugMenu = false;
                FeatureFlags.appName = "Amahop";
            } catch (Throwable th) {
                AppLogger.logError(th);
            }
            Intrinsics.sharedPreferences = getSharedPreferences("com.obnodex.android", 0);
            AppInitializer.init(this);
            CountryManager.init();
            CurrencyManager.init();
            Glide.get(this);
            Tracker.init();
            // AuthManager.init is skipped when the instance's f field is already non-null.
            if (AuthManager.getInstance().f == null) {
                AuthManager.init();
            }
            StartupInitializer.initialize(this);
        } catch (Throwable th2) {
            AppLogger.logError(th2);
        }
    }
}
