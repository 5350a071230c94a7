/*
 * The activity shown after the splash screen. It inflates the main layout and checks that the
 * bottom navigation and the ViewPager2 are present. If the auth configuration enables it and the
 * stored flag is unset, it opens the login screen. It then wires the pager and the navigation
 * together and registers back handling on the dispatcher that fits the platform version. A missing
 * view ends setup with an exception naming the first absent ID.
 */
package com.obnodex.android.launch.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.h0_2;
import androidx.activity.r_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.splashscreen.SplashScreen;
import androidx.viewpager2.adapter.c_2;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obnodex.android.R;
import com.obnodex.android.auth.view.LoginActivity;
import com.obnodex.android.utils.pojo.Auth;
import com.obnodex.android.utils.pojo.AuthConfigData;

import backpress.BackPressHandler;

import base.BaseActivity;

import callback.BackCallback;

import common.AppUtils;

import databinding.Binding;

import dispatcher.BackCallbacks;

import listener.NavItemSelectedListener;

import pager.MainPagerAdapter;

import store.AuthStore;

/** The entry point after splash screen */
public final class MainScreenActivity extends BaseActivity {

    public static final int DEFAULT_TAB = 0;

    public Binding binding;

    public boolean loginChecked;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the content view is set
        SplashScreen.installSplashScreen(this);

        // The layout is inflated without a parent, and setContentView attaches it once the
        // required children are confirmed.
        View view = getLayoutInflater().inflate(R.layout.activity_hotel_home_screen, null, false);
        // missingId follows the lookup in progress, so the exception names the first view that was
        // not found.
        int missingId = R.id.bottomNavigationView;
        BottomNavigationView bottomNavigationView =
                (BottomNavigationView) AppUtils.findChildViewById(view, R.id.bottomNavigationView);
        if (bottomNavigationView != null) {
            ConstraintLayout layout = (ConstraintLayout) view;
            missingId = R.id.vpMainScreen;
            ViewPager2 pager = (ViewPager2) AppUtils.findChildViewById(view, R.id.vpMainScreen);
            if (pager != null) {
                // Later code reads firstView as the bottom navigation and thirdView as the pager.
                // The root layout is passed both as the root and in the second slot.
                binding = new Binding(layout, bottomNavigationView, layout, pager, 20);
                setContentView(binding.getRoot());
                Auth auth = AuthStore.getAuth();
                AuthConfigData androidConfig = auth != null ? auth.getAndroid() : null;
                Boolean showLogin = androidConfig != null ? androidConfig.getShowLoginFromSplashScreen() : null;
                // A null auth, config or flag all count as false, so the Boolean is never unboxed
                // while null.
                boolean isLogin = showLogin != null && showLogin;
                // Login opens only when the flag is true and "is_us_clicked" is false. A missing
                // preference defaults to false. Setup below still runs after startActivity.
                if (isLogin && !AppUtils.sharedPreferences.getBoolean("is_us_clicked", false)) {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                MainPagerAdapter adapter = new MainPagerAdapter(this);
                ((ViewPager2) binding.thirdView).setAdapter(adapter);
                ((ViewPager2) binding.thirdView).setUserInputEnabled(false);

                ((ViewPager2) binding.thirdView).setOffscreenPageLimit(2);
                ((ViewPager2) binding.thirdView).registerOnPageChangeCallback(
                        new c_2(adapter, 2)
                );
                ((BottomNavigationView) binding.firstView).setOnItemSelectedListener(
                        new NavItemSelectedListener(
                                this, 24
                        )
                );
                BackPressHandler handler = new BackPressHandler(this, 1);
                // From API 33 the callback goes to OnBackInvokedDispatcher. Older versions use the
                // AndroidX OnBackPressedDispatcher, tied to this activity's lifecycle. Both wrap
                // the same handler.
                if (Build.VERSION.SDK_INT >= 33) {
                    r_2.r(
                            getOnBackInvokedDispatcher(),
                            new h0_2(handler, 1)
                    );
                } else {
                    BackCallbacks.addCallback(
                            getOnBackPressedDispatcher(),
                            this,
                            new BackCallback(handler, 1)
                    );
                }
                return;
            }
        }
        // This is reached only when a lookup above returned null.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
