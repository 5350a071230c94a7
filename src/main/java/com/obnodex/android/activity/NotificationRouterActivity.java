package com.obnodex.android.activity;

import android.os.Bundle;

import com.obnodex.android.BaseActivity;
import com.obnodex.android.MainActivity;

/**
 * Opened by a tapped url, offer, offers or nomad notification. It has no screen of its own: the
 * notification data goes through {@link BaseActivity#routeNotification(Bundle)}, a nomad
 * notification opens the main screen on the nomad tab, and the router then closes.
 */
public class NotificationRouterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getIntent().getBundleExtra("notification_data");
        if (data != null && routeNotification(data) == NotificationTarget.OPEN_NOMAD) {
            startActivity(MainActivity.Companion.createIntent(this, "target_screen_nomad"));
        }
        finish();
    }
}
