/*
 * Runs the startup sequence: a Remote Config fetch raced against a 3-second timeout, a splash logo
 * or animation, an auth check, then a hand-off to MainActivity. onCreate starts the fetch, the
 * animation, auth verification, and region and search-form setup. Whichever of the fetch result or
 * the timeout comes first moves on, and the shared timedOut and fetchOutcome fields keep the first
 * outcome and stop a late fetch from doing the hand-off again. After the fetch, proceedWhenReady
 * keeps the screen up until at least one second after the fetch started; continueAfterAuthCheck
 * then logs the outcome and opens the next screen through the view model's ensureAuthenticated
 * callback.
 */
package com.obnodex.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Task;
import com.obnodex.android.auth.model.User;
import com.obnodex.android.auth.verify.VerifyEmailViewModel;
import com.obnodex.android.jsonaminator.SplashAnimator;
import com.obnodex.android.region.RegionDetector;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.view.GenericInfoView;
import com.obnodex.android.ui.view.SplashScreenLogoView;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.android.utils.result.AuthResult;
import com.app.res.ToolbarBuilder;
import com.obnodex.core.Analytics;
import com.obnodex.core.AppPreferences;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class SplashScreenActivity extends BaseActivity {

    protected SplashScreenLogoView logoView;
    protected View progressLayout;
    protected GenericInfoView errorView;
    protected View mainLayout;
    protected View closeButton;
    protected View setupLabel;

    protected View statusBarBackground;

    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    private com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings remoteConfigSettings;

    /**
     * Stays null until the fetch completes, fails or times out, and is sent to analytics only when
     * non-empty.
     */
    private String fetchOutcome = null;
    /**
     * Time the fetch began; proceedWhenReady measures the one-second minimum from it.
     */
    private long startTimeMillis = 0L;
    /**
     * Set by the timeout; once true, a fetch result that arrives later no longer moves to the next
     * screen.
     */
    private boolean timedOut = false;
    private VerifyEmailViewModel authViewModel = null;

    /**
     * One Runnable instance, so the same object can be removed from the handler when the fetch
     * finishes first.
     */
    private Runnable timeoutRunnable = this::onRemoteConfigTimeout;
    private Handler handler = new Handler();

    private void onRemoteConfigTimeout() {
        // Recorded before continuing so reportFetchOutcome sees the timeout reason unless the
        // fetch already reported one.
        recordFetchOutcome("remote_config_fetch_timed_out");
        continueAfterAuthCheck();
        timedOut = true;
    }

    // Only the first reported outcome is kept.
    private synchronized void recordFetchOutcome(String reason) {
        if (fetchOutcome == null) {
            fetchOutcome = reason;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes before any view, fetch or timeout is set up.
        if (shouldFinishAtOnce()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash_screen);
        setupStatusBar();
        bindViews();
        // The 3-second timeout counts from this call, before the animation and auth setup.
        initRemoteConfigFetch();
        startSplashAnimation();
        initAuthViewModel();
        setupRegion();
        logScreenView();
        initSearchFormData();
    }

    private void initSearchFormData() {
        SearchFormData.initialize(this);
    }


    private void startSplashAnimation() {
        // A pending forced config refresh or the remote flag shows the static logo instead of the
        // Lottie animation.
        boolean showStaticLogo = AppPreferences.isForceUpdateRemoteConfig() || AppRemoteConfig.Companion.isSplashAnimationDisabled();
        if (showStaticLogo) {
            // splash animation is disabled
            logoView.showLogo();
            return;
        }

        logoView.showAnimation();
        logoView.loadSplashAnimation();
        LottieAnimationView lavSplash = findViewById(R.id.lavSplashAnimation);
        SplashAnimator.INSTANCE.show(this, lavSplash, null);
    }

    protected boolean shouldFinishAtOnce() {
        // Closes at once only when there is no notification data and the activity is not the root
        // of its task.
        return !hasNotificationData() && !isTaskRoot();
    }

    protected void logScreenView() {
        Analytics.getInstance().logEvent("show_splash_screen");
        Analytics.getInstance().setCurrentScreen(this, "splash_screen", SplashScreenActivity.class.getSimpleName());
    }

    private void setupRegion() {
        RegionDetector.Companion.initRegion(this);
    }

    private void bindViews() {
        logoView = findViewById(R.id.splashImage);
        progressLayout = findViewById(R.id.progressBarLayout);
        errorView = findViewById(R.id.errorView);
        mainLayout = findViewById(R.id.rlMain);
        setupLabel = findViewById(R.id.tvSettingUp);
        closeButton = findViewById(R.id.ivClose);
    }

    private void initAuthViewModel() {
        authViewModel = ViewModelProviders.of(this)
                .get(VerifyEmailViewModel.class);

        // Verification starts at once; onStart checks its loading state to switch to the progress
        // view.
        authViewModel.startVerification("splash");
    }

    private void setupStatusBar() {
        statusBarBackground = findViewById(R.id.statusBarBg);
        ToolbarBuilder.Companion.observeStatusBarHeight(this, statusBarBackground, this::applyStatusBarHeight);
    }

    private Unit applyStatusBarHeight(Float newHeight) {
        // The Float is unboxed and truncated to whole pixels, so 24.7 becomes 24. Returning null
        // satisfies the Kotlin callback that returns Unit.
        statusBarBackground.getLayoutParams().height = (int) (float) newHeight;
        return null;
    }

    private void initRemoteConfigFetch() {
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        remoteConfigSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        // Taken before the timeout and the fetch are scheduled, so the 1-second minimum and the
        // 3-second cap start from the same moment.
        startTimeMillis = Calendar.getInstance().getTimeInMillis();
        remoteConfig.setConfigSettings(remoteConfigSettings);
        scheduleTimeout();

        try {
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            boolean forceUpdateRemoteConfig = AppPreferences.isForceUpdateRemoteConfig() || AppPreferences.isForceUpdateRemoteConfigForLogin();
            // A forced refresh passes 0 so cached values are ignored; otherwise cached values
            // younger than 12 hours (43200 s) are reused without a network fetch.
            remoteConfig.fetch(forceUpdateRemoteConfig ? 0 : TimeUnit.HOURS.toSeconds(12))
                    .addOnCompleteListener((com.google.android.gms.tasks.OnCompleteListener<Void>) this::onRemoteConfigFetched);
        } catch (Throwable e) {
            e.printStackTrace();
            recordFetchOutcome("remote_config_fetch_failed");
            proceedWhenReady();
        }
    }

    private void onRemoteConfigFetched(Task<Void> task) {
        if (task.isSuccessful()) {
            com.google.firebase.remoteconfig.FirebaseRemoteConfig firebase = remoteConfig;
            // After a timeout, a late success still activates the values and clears both force
            // flags, but recordFetchOutcome drops its outcome and proceedWhenReady returns early.
            firebase.activateFetched();
            AppPreferences.setForceUpdateRemoteConfig(false);
            AppPreferences.setForceUpdateRemoteConfigForLogin(false);
            recordFetchOutcome("remote_config_fetch_succeeded");
        } else {
            recordFetchOutcome("remote_config_fetch_failed");
        }
        proceedWhenReady();
    }

    private void scheduleTimeout() {
        // Caps the wait for the fetch at 3 seconds; proceedWhenReady removes this callback when
        // the fetch finishes first.
        handler.postDelayed(timeoutRunnable, 3000L);
    }

    // Keeps the splash screen visible for at least one second.
    private synchronized void proceedWhenReady() {
        // The timeout has already moved on to the next screen, so a late fetch result must not
        // open it a second time.
        if (timedOut) {
            return;
        }
        handler.removeCallbacks(timeoutRunnable);

        long timePassed = Calendar.getInstance().getTimeInMillis() - startTimeMillis;
        // A fetch that ends after 400 ms posts the next step 600 ms later; one that ends after
        // 1500 ms continues at once. Exactly 1000 ms takes the delayed branch with a 0 ms delay.
        if (timePassed > 1000L) {
            continueAfterAuthCheck();
        } else {
            handler.postDelayed(this::continueAfterAuthCheck,
                    1000L - timePassed);
        }
    }

    private void continueAfterAuthCheck() {
        reportFetchOutcome();
        // onAuthReady opens the next screen once the view model has finished its check.
        authViewModel.ensureAuthenticated(this, this::onAuthReady);
    }

    private Unit onAuthReady() {
        openNextScreen();
        return null;
    }

    private void reportFetchOutcome() {
        // Nothing is logged while the outcome is still null.
        if (!TextUtils.isEmpty(fetchOutcome)) {
            Analytics.getInstance().logCountersSelected(fetchOutcome);
        }
    }


    private void showProgress() {
        logoView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    protected void openNextScreen() {
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        // Notification data is copied to the MainActivity intent, and finish removes the splash so
        // back does not return to it.
        attachNotificationData(intent);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void initSdk() {
        // no SDKs to initialize there
    }

    @Override
    protected void onStart() {
        super.onStart();

        // While the auth check is still running, the logo is replaced by the progress layout.
        if (authViewModel.isLoading()) {
            showProgress();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, including the timeout and any
        // delayed continue, so none of them runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to the view model, and onAuthResult opens the next
        // screen.
        authViewModel.onActivityResult(this, requestCode, resultCode, data, this::onAuthResult);
    }

    /**
     * user and authResult are not read; the next screen opens the same way for any result.
     */
    private Unit onAuthResult(User user, AuthResult authResult) {
        openNextScreen();
        return null;
    }
}
