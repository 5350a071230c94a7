/*
 * Shows a web page either in an in-app BrowserFragment or in a Chrome tab, and asks for
 * confirmation before the user leaves. onCreate reads the intent extras and shows the fragment
 * unless a Chrome tab is both requested and available. onStart logs the screen and, in the tab
 * case, opens the URL stored in shared preferences, either at once or after a 2-second loading
 * dialog. A successful tab launch sets finishRequested, which is saved in the instance state and
 * checked in onCreate and onStart, so the activity closes when it comes back into view.
 */
package com.obnodex.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.res.ToolbarBuilder;
import com.crashlytics.android.Crashlytics;
import com.obnodex.android.ui.dialog.RedirectionProgressDialog;
import com.obnodex.android.ui.editsearch.BaseFragment;
import com.obnodex.android.ui.editsearch.BrowserFragment;
import com.obnodex.android.utils.BrowserLauncher;
import com.obnodex.core.Analytics;

public class BrowserActivity extends BaseActivity {

    /**
     * True only when the intent asked for a Chrome tab and BrowserLauncher reports Chrome as
     * available; otherwise the in-app BrowserFragment is used.
     */
    private boolean openInChromeTab;
    /**
     * These four extras are passed unchanged to both the loading dialog and the BrowserFragment.
     */
    private String travelDate;
    private String price;
    private String brandName;
    private String iataCodes;

    private Handler handler = new Handler();
    /**
     * Holds the delayed tab launch so it can be removed on stop, on back from the dialog, or
     * before a new one is posted; it stays null until handleChromeTabLaunch sets it.
     */
    private Runnable chromeTabTask;

    /**
     * Set once a Chrome tab has opened. It makes onCreate and onStart finish the activity, so
     * returning from the tab closes this screen, which has no fragment in that case.
     */
    private boolean finishRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flight_browser_layout);

        // After recreation the saved flag decides whether to rebuild the screen at all.
        if (savedInstanceState != null) {
            finishRequested = savedInstanceState.getBoolean("isToFinish");
        }

        if (!finishRequested) {
            setupToolbar();
            readExtras();
            showBrowserUnlessChromeTab();
        } else {
            finish();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ToolbarBuilder.Companion
                    .from(this, getSupportActionBar(), toolbar)
                    .showHomeAsUp()
                    .useCloseIcon()
                    .apply();
        }
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            brandName = extras.getString("brandName");
            travelDate = extras.getString("date");
            price = extras.getString("price");
            iataCodes = extras.getString("iatas");
            // Both conditions must hold. With no extras every field stays null and openInChromeTab
            // stays false, so the in-app browser is used.
            openInChromeTab = extras.getBoolean("open_in_chrometab") && BrowserLauncher.isChromeAvailable(this);
        }
    }

    private void showBrowserUnlessChromeTab() {
        // When a Chrome tab is wanted nothing is added here; the tab is opened from onStart
        // instead.
        if (!openInChromeTab) {
            showBrowserFragment();
        }
    }

    // Opens the stored URL in a Chrome tab, falling back to the in-app browser.
    private void openStoredUrlInChromeTab() {
        try {
            // The URL comes from shared preferences under BROWSER_URL, not from the intent.
            SharedPreferences pers = getSharedPreferences("ru.cyvatix", Context.MODE_PRIVATE);
            String url = pers.getString("BROWSER_URL", null);
            if (url != null) {
                // The launch result becomes finishRequested: on success the next onStart finishes
                // the activity, on failure the in-app browser is shown instead. A missing URL is
                // logged and the activity finishes without showing anything.
                finishRequested = BrowserLauncher.tryOpenChromeTab(this, url);
                if (!finishRequested) {
                    showBrowserFragment();
                }
            } else {
                Crashlytics.logException(new RuntimeException("URL null for openChromeTab"));
                finish();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            showBrowserFragment();
        }
    }

    private void showLoadingDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        RedirectionProgressDialog dialog = RedirectionProgressDialog.newInstance(brandName, travelDate, price, iataCodes);
        // Back presses and outside taps don't dismiss the dialog; the back listener registered
        // next cancels the pending launch and finishes.
        dialog.setCancelable(false);
        dialog.setBackListener(this::cancelTabLaunchAndFinish);
        dialog.show(fragmentManager, "Dialog");
    }

    private void cancelTabLaunchAndFinish() {
        // Removing the pending task first keeps the tab from opening after the activity has
        // finished.
        handler.removeCallbacks(chromeTabTask);
        finish();
    }

    private void showBrowserFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps a single browser fragment under the tag that onBackPressed looks up; the
        // HOST extra and the loading-dialog flag are read from the intent each time.
        ft.replace(R.id.fragment_child_place, BrowserFragment.newInstance(shouldShowLoadingDialog(), getHostFromIntent(), brandName, travelDate, price, iataCodes), "BrowserFragmentTag");
        ft.commit();
    }

    private boolean shouldShowLoadingDialog() {
        Intent intent = getIntent();
        // A missing intent, missing extras or a missing key all mean no dialog.
        return intent != null && intent.getExtras() != null
                && intent.getExtras().getBoolean("show_loading_dialog", false);
    }

    private String getHostFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            return intent.getExtras().getString("HOST");
        }
        return null;
    }

    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public boolean interceptBackNavigation() {
        showLeaveConfirmation(this::onLeaveConfirmed);
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("BrowserFragmentTag");
        // Only a BrowserFragment found under the tag is asked. If it declines or is missing, the
        // user is asked before leaving.
        if (fragment instanceof BrowserFragment && ((BaseFragment) fragment).handleBackPress()) {
            // the fragment handled the back press itself
            return;
        }
        showLeaveConfirmation(this::leaveAfterConfirm);
    }

    private void leaveAfterConfirm(DialogInterface dialog, int which) {
        // Calls the superclass back handling directly, skipping this override so the confirmation
        // is not shown twice.
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again when the activity returns to the foreground, so this also closes the
        // screen after the user comes back from a Chrome tab.
        if (finishRequested) {
            finish();
        } else {
            Analytics.getInstance().logEvent("show_flight_browser");
            Analytics.getInstance().setCurrentScreen(this, "flight_browser", getClass().getSimpleName());
            handleChromeTabLaunch();
        }
    }

    private void handleChromeTabLaunch() {
        if (openInChromeTab) {
            // With the dialog, the tab opens after 2000 ms so the dialog shows first. Any earlier
            // pending launch is removed before posting, so at most one stays queued.
            if (shouldShowLoadingDialog()) {
                showLoadingDialog();
                handler.removeCallbacks(chromeTabTask);
                chromeTabTask = this::openStoredUrlInChromeTab;
                handler.postDelayed(chromeTabTask, 2000);
            } else {
                openStoredUrlInChromeTab();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A launch cut short by stopping is posted again by handleChromeTabLaunch on the next
        // onStart, as long as no tab has opened yet.
        handler.removeCallbacks(chromeTabTask);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the flag across recreation so a recreated activity finishes instead of opening the
        // tab again.
        outState.putBoolean("isToFinish", finishRequested);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the toolbar setup when the activity handles a configuration change itself
        // instead of being recreated.
        setupToolbar();
    }

    private void showLeaveConfirmation(DialogInterface.OnClickListener listener) {
        // Both back paths share this dialog. Only the positive button runs the listener; the
        // negative one just dismisses it.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.ticket_booking_browser_back_confirmation, getBrandNameOrEmpty()))
                .setPositiveButton(R.string.leave, listener)
                .setNegativeButton(R.string.stay, null)
                .create()
                .show();
    }

    private String getBrandNameOrEmpty() {
        // Keeps a null brand name out of the formatted message.
        return !TextUtils.isEmpty(brandName) ? brandName : "";
    }
}
