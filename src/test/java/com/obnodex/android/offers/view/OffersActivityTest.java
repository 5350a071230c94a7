/*
 * Covers the offers screens under Robolectric against the stub server: offer tabs by category
 * reached from the drawer, an offer's details with copying its code, the deal link, the sign-in
 * prompt for a signed-out user, and retry behaviour when the stub fails or stops. setUp resets the
 * process, starts the stub, sets the country code to US and signs a user in. The country code
 * shows up both in whether the drawer lists offers and in the deal URL. Helpers find a category's
 * list through the OfferListFragment whose Category argument has the given name.
 */
package com.obnodex.android.offers.view;

import static com.obnodex.android.testing.Screens.drawer;
import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.idle;
import static com.obnodex.android.testing.Screens.next;
import static com.obnodex.android.testing.Screens.signIn;
import static com.obnodex.android.testing.Screens.start;
import static com.obnodex.android.testing.Screens.texts;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.auth.login.LoginPromptFragment;
import com.obnodex.core.AppPreferences;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Offers (jobs 27 and 28): the drawer's deals by category, an offer's details, its code and the deal. */
@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {

    @Before
    public void setUp() {
        freshProcess();
        StubServer.start();
        AppPreferences.setCountryCode("US");
        // A signed-in user is why the offer details screen below opens the deal without showing
        // the login prompt.
        signIn("u1", "Ann Lee", true, false, "firebase", "google.com");
    }

    @After
    public void tearDown() {
        // Signing out here keeps this test's user from carrying into the next one.
        signIn(null, null, false, false);
        StubServer.stop();
    }

    @Test
    public void drawerOpensOffersListedByCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OffersActivity offers = start(drawer(main, R.string.offers));
        TabLayout tabs = waitForTabs(offers);

        assertEquals(offers.getString(R.string.off_all_title), tabs.getTabAt(0).getText().toString());
        assertEquals("Flights", tabs.getTabAt(1).getText().toString());
        assertEquals("Hotels", tabs.getTabAt(2).getText().toString());
        // The server's categories are expected to make six tabs: "All" first, then Flights and
        // Hotels.
        assertEquals(6, tabs.getTabCount());
        // Flights holds the offers of category 1, among them one that is also an activity deal.
        ((ViewPager) offers.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        assertEquals(List.of("12% off international flights", "22% off flight and activity bundles"), titles(list(offers, "Flights")));
    }

    @Test
    public void offerDetailsCopyTheCodeAndOpenTheDeal() {
        OffersActivity offers = start(new Intent(context(), OffersActivity.class));
        waitForTabs(offers);
        // The list is found through the "All" category page, whose first card is expected to be
        // the international-flights offer.
        RecyclerView list = list(offers, offers.getString(R.string.off_all_title));
        list.getChildAt(0).findViewById(R.id.offerParent).performClick();
        OfferDetailsActivity details = next(offers, OfferDetailsActivity.class);

        assertEquals("12% off international flights", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
        // A tap on the tag copies the code to the system clipboard and confirms it with a toast.
        details.findViewById(R.id.tvTag).performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SKY12US", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(details.getString(R.string.copied_to_clipboard, "SKY12US"), ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.buttonTakeMeThere).performClick();
        Intent deal = shadowOf(details).getNextStartedActivity();
        // The deal URL carries the offer id and the country code set in setUp.
        assertEquals(StubServer.baseUrl() + "/partner/deal?offer=1&country=US", deal.getDataString());
        assertNull(details.getSupportFragmentManager().findFragmentByTag("LoginPromptFragment"));
    }

    @Test
    public void signedOutUserIsAskedToSignInFirst() {
        // Signing out here overrides the signed-in user from setUp, for this test only.
        signIn(null, null, false, false);
        Bundle notification = new Bundle();
        notification.putString("offer_id", "2");
        // The offer is opened the way a notification opens it, with offer_id inside the
        // notification_data bundle, so its details are fetched by that id.
        OfferDetailsActivity details = start(new Intent(context(), OfferDetailsActivity.class).putExtra("notification_data", notification));
        waitFor(() -> "Up to 25% off city hotels".equals(((TextView) details.findViewById(R.id.tvTitle)).getText().toString()));

        LoginPromptFragment prompt = (LoginPromptFragment) details.getSupportFragmentManager().findFragmentByTag("LoginPromptFragment");
        assertNotNull(prompt);
        assertEquals(View.VISIBLE, details.findViewById(R.id.blurOverlay).getVisibility());
        prompt.getView().findViewById(R.id.btLogin).performClick();
        // The prompt's button is expected to start the FirebaseUI sign-in screen for a result.
        Intent signInScreen = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals("com.firebase.ui.auth.SIGN_IN", signInScreen.getAction());
    }

    @Test
    public void drawerHidesOffersForCountriesWithoutThem() {
        AppPreferences.setCountryCode("FR");
        // Each activity is built after the country code is set, so its drawer menu reflects that
        // code. FR hides offers and GB shows them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.offers).isVisible());

        AppPreferences.setCountryCode("GB");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.offers).isVisible());
    }

    @Test
    public void offersShownBeforeStayWhenTheServerFails() {
        // The first screen loads offers while the stub still works. Only after that do the offers
        // requests fail.
        waitForTabs(start(new Intent(context(), OffersActivity.class)));
        StubServer.failRequests(".*/api/v1/offers", 500);

        OffersActivity again = start(new Intent(context(), OffersActivity.class));
        waitFor(() -> context().getString(R.string.failed_to_fetch_retry).equals(ShadowToast.getTextOfLatestToast()));
        // The second screen still shows all six tabs even though its own fetch failed and reported
        // a retry toast.
        assertEquals(6, ((TabLayout) again.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void failureWithNothingShownOffersARetry() {
        StubServer.failRequests(".*/api/v1/offers", 500);
        OffersActivity offers = start(new Intent(context(), OffersActivity.class));
        waitFor(() -> texts(offers.findViewById(R.id.llNoData)).contains(offers.getString(R.string.retry)));
        assertEquals(View.GONE, offers.findViewById(R.id.tabs).getVisibility());

        StubServer.clearFailures();
        List<View> retry = new ArrayList<>();
        // The double cast lets the View list be passed where findViewsWithText wants an
        // ArrayList<View>. It works only because retry really is an ArrayList.
        offers.findViewById(R.id.llNoData).findViewsWithText((ArrayList<View>) (List<?>) retry, offers.getString(R.string.retry), View.FIND_VIEWS_WITH_TEXT);
        retry.get(0).performClick();
        waitForTabs(offers);
    }

    @Test
    public void offerThatCannotBeLoadedOffersARetry() {
        // The whole stub is stopped, so the request fails outright instead of returning an error
        // status. Starting it again lets the retry succeed.
        StubServer.stop();
        Bundle notification = new Bundle();
        notification.putString("offer_id", "6");
        OfferDetailsActivity details = start(new Intent(context(), OfferDetailsActivity.class).putExtra("notification_data", notification));
        waitFor(() -> texts(details.findViewById(R.id.llNoData)).contains(details.getString(R.string.retry)));
        assertEquals(View.GONE, details.findViewById(R.id.svOfferDetails).getVisibility());

        StubServer.start();
        List<View> retry = new ArrayList<>();
        details.findViewById(R.id.llNoData).findViewsWithText((ArrayList<View>) (List<?>) retry, details.getString(R.string.retry), View.FIND_VIEWS_WITH_TEXT);
        retry.get(0).performClick();
        waitFor(() -> "18% off guided city tours".equals(((TextView) details.findViewById(R.id.tvTitle)).getText().toString()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.svOfferDetails).getVisibility());
    }

    // ------------------------------------------------------------------------------------------

    private static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static TabLayout waitForTabs(OffersActivity offers) {
        TabLayout tabs = offers.findViewById(R.id.tabs);
        // The list is looked up again on each check, since the "All" page's fragment and adapter
        // may not exist yet and list() then gives null.
        waitFor(() -> tabs.getTabCount() > 0 && list(offers, offers.getString(R.string.off_all_title)) != null
                && list(offers, offers.getString(R.string.off_all_title)).getChildCount() > 0);
        return tabs;
    }

    /** The list of the page of the category named name, or null while it has none. */
    private static RecyclerView list(OffersActivity offers, String name) {
        for (androidx.fragment.app.Fragment page : offers.getSupportFragmentManager().getFragments()) {
            if (page instanceof OfferListFragment && page.getView() != null
                    && name.equals(((com.obnodex.android.offers.model.pojo.Category) page.getArguments().getParcelable("Category")).getName())) {
                RecyclerView list = page.getView().findViewById(R.id.rvOffers);
                // A list whose adapter is not set yet counts as absent, so callers wait until it
                // can show offers.
                return list.getAdapter() != null ? list : null;
            }
        }
        return null;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only attached child views are read, so offers scrolled off screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }
}
