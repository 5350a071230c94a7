/*
 * Checks the in-app web page flow end to end under Robolectric. The main screen asks
 * BrowserLauncher to open a stub-server page, and the intent it starts is used to open the browser
 * activity. The test checks the loaded URL, the title and that JavaScript is on. It then calls the
 * page's "app" bridge and checks which screens the bridge starts.
 */
package com.obnodex.android;

import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obnodex.android.offers.view.OffersActivity;
import com.obnodex.android.utils.BrowserLauncher;
import com.obnodex.android.utils.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page in the app (job 33): FFBrowserActivity loads it, and the page's bridge jumps to the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class FFBrowserActivityTest {

    @Test
    public void pageIsShownAndItsBridgeOpensTheAppsScreens() {
        freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowserLauncher.openInChromeTab(main, com.obnodex.stubserver.StubServer.baseUrl() + "/pages/terms.html", "Terms");
        // The intent is kept, because it is used again below to open a second browser on the same
        // page.
        Intent opened = shadowOf(main).getNextStartedActivity();
        FFBrowserActivity browser = start(opened);
        WebView page = browser.findViewById(R.id.webView);
        assertEquals(com.obnodex.stubserver.StubServer.baseUrl() + "/pages/terms.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("Terms", browser.getSupportActionBar().getTitle().toString());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("app");
        bridge.searchHotels();
        Intent hotels = shadowOf(browser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), hotels.getComponent().getClassName());
        assertEquals("target_screen_hotels", hotels.getStringExtra("target_screen"));
        // searchHotels has to close the browser as well as start the main screen.
        assertTrue(browser.isFinishing());

        // A new instance is needed because the first one is already finishing.
        FFBrowserActivity again = start(opened);
        ((JsBridge) shadowOf((WebView) again.findViewById(R.id.webView)).getJavascriptInterface("app")).openOffers();
        assertEquals(OffersActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
