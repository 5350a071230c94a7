/*
 * Opens web pages by several routes: an in-app BrowserActivity fed through shared preferences and
 * intent extras, an FFBrowserActivity intent, the system browser, or a Chrome Custom Tab. Below
 * KitKat the in-app routes fall back to the system browser. openUrl and openChromeTabOrFallback
 * chain these routes and try the next only when the previous one reports failure.
 */
package com.obnodex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.obnodex.android.BrowserActivity;
import com.obnodex.android.FFBrowserActivity;
import com.obnodex.android.R;

public class BrowserLauncher {

    public static void openInBrowser(Activity activity, String url, String title, String referer, boolean showLoadingDialog, String brandName, String date, String price, String iatas, boolean isBackup) {
        // Nothing happens when url or title is null.
        if (url != null && title != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                storeAndOpenBrowser(activity, url, title, referer, showLoadingDialog, brandName, date, price, iatas, isBackup);
            } else {
                openInDefaultBrowser(activity, url, referer);
            }
    }

    public static void openInChromeTab(Activity context, String url, String referer) {
        try {
            // A null url is reported to Crashlytics as a non-fatal exception instead of being
            // opened.
            if (url == null) {
                Crashlytics.logException(new IllegalArgumentException("URL null for openChromeTab"));
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                context.startActivity(FFBrowserActivity.COMPANION.createIntent(context, url, referer));
            } else {
                openInDefaultBrowser(context,url,null);
            }

        } catch (Exception e) {
            // Any failure while building or starting the intent is logged and swallowed, so the
            // caller gets no signal.
            Crashlytics.logException(e);
        }
    }

    /**
     * Opens url with default system web browser
     */
    public static boolean openInDefaultBrowser(Activity context, String url, String referer) {
        if (context == null)
            return false;
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        newIntent.setData(Uri.parse(url));
        if (referer != null) {
            Bundle headers = new Bundle();
            headers.putString("Referer", "http://" + referer);
            newIntent.putExtra(Browser.EXTRA_HEADERS, headers);
        }
        // Returns false instead of throwing when no installed app handles the URL.
        if (newIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(newIntent);
            return true;
        }
        return false;
    }

    /**
     * Stores url to shared preferences and opens built-in browser
     */
    public static void storeAndOpenBrowser(Activity activity, String url, String title, String referer, boolean showLoadingDialog, String brandName, String date, String price, String iatas, boolean isBackup) {
        if (activity == null)
            return;
        SharedPreferences preferences = Utils.getPreferences(activity);
        // The url and title travel through shared preferences, not extras; commit writes them
        // synchronously before the activity is started.
        preferences.edit().putString("BROWSER_URL", url)
                .putString("BROWSER_TITLE", title)
                .commit();
        startBrowserActivity(activity, referer, showLoadingDialog, brandName, date, price, iatas, isBackup);
    }

    private static void startBrowserActivity(Activity activity, String referer, boolean showLoadingDialog, String brandName, String date, String price, String iatas, boolean isBackup) {
        Intent intent = new Intent(activity,BrowserActivity.class);
        // The other values go as extras, with referer under HOST and isBackup under
        // open_in_chrometab.
        intent.putExtra("show_loading_dialog",showLoadingDialog);
        intent.putExtra("HOST", referer);
        intent.putExtra("brandName", brandName);
        intent.putExtra("date", date);
        intent.putExtra("price", price);
        intent.putExtra("iatas", iatas);
        intent.putExtra("open_in_chrometab", isBackup);
        activity.startActivity(intent);
    }

    public static Boolean tryOpenChromeTab(Context activity, String url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimaryMedium));
            builder.setShowTitle(true);
            builder.addDefaultShareMenuItem();
            CustomTabsIntent customTabsIntent = builder.build();
            // Pinning the intent to the Chrome package makes launchUrl throw when Chrome cannot
            // handle it, and the catch turns that or any other failure into false.
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl((Context) activity, Uri.parse(url));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Boolean isChromeAvailable(Context context) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.setPackage("com.android.chrome");
            // Resolves a sample http VIEW intent limited to Chrome's package; a non-null match
            // means Chrome can handle such a link.
            customTabsIntent.intent.setData(Uri.parse("http://www.google.com"));
            PackageManager manager = context.getPackageManager();
            ResolveInfo resolveinfo = manager.resolveActivity(customTabsIntent.intent, 0);
            return !(resolveinfo == null);

        } catch (Exception e) {
            return false;
        }
    }

    public static void openChromeTabOrFallback(Activity activity, String url, String title) {
        if (!tryOpenChromeTab(activity, url)) {
            // Falls back to openInChromeTab, which receives title as its third argument.
            openInChromeTab(activity, url, title);
        }
    }

    public static void openUrl(Activity activity, String url) {
        // Tries a Chrome tab, then the system browser, then openInChromeTab with the app name as
        // its third argument, each only if the previous one failed.
        if (!tryOpenChromeTab(activity, url)) {
            if (!BrowserLauncher.openInDefaultBrowser(activity, url, null)) {
                BrowserLauncher.openInChromeTab(activity, url, activity.getString(R.string.app_name));
            }
        }
    }
}
