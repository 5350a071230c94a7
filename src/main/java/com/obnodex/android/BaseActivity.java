/*
 * Base activity that gives every screen extending it shared behaviour: SDK setup on create and on
 * each resume, edge-to-edge window styling, notification analytics and routing, and dynamic link
 * handling. Location access runs as a chain of callbacks. A settings check comes first, then an
 * optional system resolution dialog, then a runtime permission request, and each path ends in
 * onLocationPermissionResult, which subclasses override to react. Loader dialogs share the
 * dialogFragment field and the "ff_dialog" fragment tag, so showing and dismissing go through the
 * same lookup.
 */
package com.obnodex.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.obnodex.android.activity.NotificationRouterActivity;
import com.obnodex.android.offers.view.OfferDetailsActivity;
import com.obnodex.android.offers.view.OffersActivity;
import com.obnodex.android.ui.dialog.LoaderDialog;
import com.obnodex.android.ui.editsearch.ScreenshotDialog;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.android.utils.BrowserLauncher;
import com.obnodex.core.Analytics;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.identification.SdkConfig;

public class BaseActivity extends AppCompatActivity {

    /**
     * Loader dialog shown by showLoaderDialog, or null; dismissDialog clears it. After the
     * activity is recreated this field starts null again even if the fragment manager restored the
     * dialog, which is why dismissal also looks the fragment up by tag.
     */
    private DialogFragment dialogFragment;

    /**
     * Screen that a notification asks the caller to open itself; routeNotification returns it
     * instead of starting an activity.
     */
    public enum NotificationTarget {
        OPEN_NOMAD
    }

    /**
     * Builds the request used by the location settings check: updates every 3000 ms, never faster
     * than 2000 ms, at high accuracy. It is static so other code can build the same request.
     */
    public static LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(3000L);
        locationRequest.setFastestInterval(2000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSdk();
        configureWindow();
        // The launch intent is passed through onNewIntent, so a screen opened directly from a
        // notification logs the same conversion event as one that receives a later intent.
        onNewIntent(getIntent());
        // In-app messages start suppressed for every screen; a subclass can call
        // setInAppMessagesSuppressed(false) to allow them.
        setInAppMessagesSuppressed(true);
    }

    /**
     * Reads the partner id, app name and version from remote config and passes them, with the
     * built suffix, to the SDK. It runs again from onResume, so remote config values that changed
     * in the meantime reach the SDK on the next resume.
     */
    protected void initSdk() {
        String partnerId = AppRemoteConfig.Companion.getPartnerId();
        String appName = AppRemoteConfig.Companion.getAppName();
        String appVersion = AppRemoteConfig.Companion.getAppVersion();
        String sdkSuffix = buildSdkSuffix();
        CyvatixSDK.getInstance().init(this, new SdkConfig(appName, appVersion, partnerId, sdkSuffix));
    }

    /**
     * Joins the prefix, the variant part and the flavor part in that order; for example, with the
     * alternative variant off and the alternative flavor on, the result ends in "_5_8".
     */
    public static String buildSdkSuffix() {
        return getPrefix()
                + getVariantSuffix()
                + getFlavorSuffix();
    }

    private static String getPrefix() {
        return AppRemoteConfig.Companion.isPrefixEnabled() ? "" : "";
    }

    private static String getVariantSuffix() {
        return AppRemoteConfig.Companion.isAlternativeVariant() ? "_6" : "_5";
    }

    private static String getFlavorSuffix() {
        return AppRemoteConfig.Companion.isAlternativeFlavor() ? "_8" : "_7";
    }

    /**
     * When the intent is flagged as coming from a notification, logs a "notification_conversion"
     * analytics event with the notification id; any other intent is ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (isFromNotification(extras)) {
            String notificationId = extras.getString("notification_id");
            Bundle params = new Bundle();
            params.putString("notification_id", notificationId);
            Analytics.getInstance().logEventWithParams("notification_conversion", params);
        }
    }

    /**
     * A null bundle counts as not from a notification, so intents without extras never reach the
     * getString call in onNewIntent.
     */
    private boolean isFromNotification(Bundle extras) {
        return extras != null && extras.getBoolean("is_from_notification", false);
    }

    @SuppressWarnings("deprecation")
    public void configureWindow()
    {
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content draw under the status bar
        // while insets stay constant as system bars show and hide. The transparent colour then
        // lets that area show the content.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility(flags);
        setStatusBarColorRes(android.R.color.transparent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColorRes(int color) {
        // Status bar colour exists only from API 21, so older devices keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(color));
        }
    }

    /**
     * Starts the location flow by checking the device location settings against
     * createLocationRequest. On success it moves straight to the permission step; otherwise
     * onLocationSettingsFailure decides. Both listeners are bound to this activity, so they are
     * removed when it stops.
     */
    protected void requestLocationSettings() {
        LocationRequest locationRequest = createLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        Task result = LocationServices.getSettingsClient(this).checkLocationSettings(builder
                .build());
        result.addOnSuccessListener(this, (OnSuccessListener<LocationSettingsResponse>) this::onLocationSettingsSuccess);
        result.addOnFailureListener(this, (OnFailureListener) this::onLocationSettingsFailure);
    }

    private void onLocationSettingsSuccess(LocationSettingsResponse locationSettingsResponse) {
        requestLocationPermission();
    }

    private void onLocationSettingsFailure(Exception exception) {
        // Only a resolvable failure can be fixed by a system dialog; any other failure, or a
        // failure to launch that dialog, reports state 3 at once.
        if (exception instanceof ResolvableApiException) {
            // Location settings are not satisfied, but this can be fixed
            // by showing the user a dialog.
            try {
                // Show the dialog by calling startResolutionForResult(),
                // and check the result in onActivityResult().
                ResolvableApiException resolvable = (ResolvableApiException) exception;
                // 10: request code of the location settings dialog
                resolvable.startResolutionForResult(this, 10);
            } catch (IntentSender.SendIntentException sendEx) {
                onLocationPermissionResult(3);
            }
        } else {
            onLocationPermissionResult(3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                requestLocationPermission();
            } else {
                onLocationPermissionResult(3);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 11: request code of the location permission request
        if (requestCode == 11) {
            // An empty results array, which the platform delivers when the request is interrupted,
            // is reported as not allowed (2), the same as a denial. Only the first entry is read
            // because a single permission is requested.
            if (grantResults.length > 0) {
                if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    onLocationPermissionResult(1);
                } else {
                    onLocationPermissionResult(2);
                }
            } else {
                onLocationPermissionResult(2);
            }
        }
    }

    // locationState: 1 = allowed, 2 = not allowed, 3 = location settings not available
    protected void onLocationPermissionResult(int locationState) {
    }

    /**
     * Asks for coarse location only when it is not yet granted, with request code 11, which
     * onRequestPermissionsResult handles. If it is already granted, state 1 is reported
     * synchronously, so callers get the callback before this method returns.
     */
    protected void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    11);
        } else {
            onLocationPermissionResult(1);
        }
    }


    /** Lets a screen take over back navigation; returns true when it did. */
    public boolean interceptBackNavigation() {
        return false;
    }

    /**
     * Hides the soft keyboard using the window token of the given view, with no extra flags.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The super call starts the activity first; the slide transition is applied afterwards
        // because overridePendingTransition acts on the transition just requested.
        super.startActivityForResult(intent, requestCode);

        // no slide transition for these request codes
        if (requestCode != -1
                && requestCode != 20001
                && requestCode != 20003) {
            animateTransition(true);
        }
    }

    /**
     * Shows or hides the activity's action bar; a screen that draws its own header (the flight
     * search form) hides it while it exists.
     */
    public void setActionBarVisible(boolean visible) {
        // Activities without a support action bar get null here, and the call then does nothing.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * Forward uses the slide-up enter and exit animations and backward uses the slide-down pair;
     * startActivityForResult calls it with true.
     */
    public void animateTransition(boolean forward) {
        if (forward) {
            overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit);
        } else {
            overridePendingTransition(R.anim.slide_down_enter, R.anim.slide_down_exit);
        }
    }

    /**
     * Copies the "notification_data" bundle from this activity's own launch intent onto an
     * outgoing intent, so the next screen can read the same notification. Without such data the
     * intent is left unchanged.
     */
    protected void attachNotificationData(Intent intent) {
        if (hasNotificationData()) {
            intent.putExtra("notification_data", getIntent().getBundleExtra("notification_data"));
        }
    }

    protected boolean hasNotificationData() {
        return getIntent() != null && getIntent().hasExtra("notification_data");
    }

    /**
     * Routes a notification payload by its "type": "url" opens a link, "offer" opens the offer
     * list with the details on top, "offers" opens the list alone, and "nomad" is handed back as
     * OPEN_NOMAD. Every other case returns null, including unknown or missing types and the types
     * that start activities themselves. The bundle must not be null.
     */
    @Nullable
    protected NotificationTarget routeNotification(Bundle data) {
        if ("url".equals(data.getString("type"))) {
            if ("external".equals(data.getString("sub_type"))) {
                BrowserLauncher.openUrl(this, data.getString("url"));
            } else {
                // Non-external links open in a Chrome custom tab only on API 19 and above; on
                // older versions nothing is opened.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    BrowserLauncher.openInChromeTab(this, data.getString("url"), data.getString("browser_title"));
                }
            }
        } else if ("offer".equals(data.getString("type"))) {
            // Both intents are started as one back stack, OffersActivity below and
            // OfferDetailsActivity with the payload on top, so going back from the details lands
            // on the offer list. CLEAR_TOP with SINGLE_TOP reuses an existing OffersActivity
            // rather than stacking a second one.
            Intent intent1 = new Intent(this, OffersActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Intent intent2 = new Intent(this, OfferDetailsActivity.class);
            intent2.putExtra("notification_data", data);

            startActivities(new Intent[]{intent1, intent2});
        } else if ("offers".equals(data.getString("type"))) {
            Intent intent = new Intent(this, OffersActivity.class);
            intent.putExtra("notification_data", data);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if ("nomad".equals(data.getString("type"))) {
            return NotificationTarget.OPEN_NOMAD;
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume in addition to the call in onCreate, so a fresh launch initialises
        // the SDK twice.
        initSdk();
    }

    /**
     * Removes any fragment tagged "ff_dialog" and commits allowing state loss, so it does not
     * throw when called after state has been saved. The commit runs even when nothing was found.
     */
    private void dismissFfDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("ff_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commitAllowingStateLoss();
    }

    protected void dismissDialog() {
        // Dismisses the tracked dialog first, then removes by tag to catch one that this field no
        // longer refers to.
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
        dismissFfDialog();
        dialogFragment = null;
    }

    /**
     * Replaces any dialog under the "ff_dialog" tag with a new loader; the old one is removed
     * first, so a later tag lookup finds the new one. The cancelable flag decides whether back or
     * an outside tap can dismiss it.
     */
    protected void showLoaderDialog(boolean cancelable, final LoaderDialog.CancelListener listener) {
        LoaderDialog loaderDialog = LoaderDialog.Factory.newInstance(listener);
        loaderDialog.setCancelable(cancelable);
        dismissFfDialog();
        dialogFragment = loaderDialog;
        dialogFragment.show(getSupportFragmentManager(), "ff_dialog");
    }

    protected void showScreenshotDialog(View content, SearchFormData searchData, String campaign, ScreenshotDialog.DismissListener listener) {
        // Uses the defaults fullPage false, width 0 and height 0.
        showScreenshotDialogWithOptions(content, false, 0, 0, searchData, campaign, listener);
    }

    protected void showScreenshotDialogWithOptions(
            View content,
            boolean fullPage,
            int width,
            int height,
            SearchFormData searchData,
            String campaign,
            ScreenshotDialog.DismissListener listener
    ) {
        // A null content view shows no dialog, so the listener is never called.
        if (content == null) {
            return;
        }
        ScreenshotDialog.Companion
                .create(
                        content,
                        listener,
                        fullPage,
                        width,
                        height,
                        searchData,
                        campaign)
                .show(getSupportFragmentManager(), "fragment.BaseDialogFragment");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The splash and notification router screens skip dynamic link handling; every other
        // subclass checks its launch intent for a link on each start.
        if (!(this instanceof SplashScreenActivity)
                && !(this instanceof NotificationRouterActivity)
                ) {
            handleDynamicLink();
        }
    }

    protected void handleDynamicLink() {
        // Asks Firebase Dynamic Links to resolve a link from the current launch intent, with
        // listeners scoped to this activity.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, BaseActivity::processDynamicLink)
                .addOnFailureListener(this, BaseActivity::ignoreError);
    }

    private static void ignoreError(Exception e) {
    }

    /**
     * A null result means the intent carried no dynamic link. Any error while reading the link
     * goes to Crashlytics instead of crashing the screen.
     */
    private static void processDynamicLink(PendingDynamicLinkData data) {
        if (data != null) {
            try {
                data.getLink();
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Applies to Firebase In-App Messaging as a whole rather than to this activity alone, so the
     * setting persists after the screen changes.
     */
    public void setInAppMessagesSuppressed(boolean inAppMessagesSuppressed) {
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(inAppMessagesSuppressed);
    }

    protected void lockScreenOrientation() {
        // On API 26 exactly, the orientation is left unspecified; every other version is fixed to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
