/*
 * Covers the ticket screen reached by tapping the first result of a finished search, and what its
 * buy button does. openFirstTicket stores a route, runs the search, taps the first row and builds
 * FlightTicketDetailsActivity from the intent the results screen fired. It keeps both that intent
 * and the results screen so a result can be handed back later. Ticket data comes from the shared
 * FlightProposalManager singleton, and the booking URL from the app preferences under BROWSER_URL,
 * so the checks compare the screen with the objects it was built from. buy depends on the stub
 * server, so the helpers wait in looper time for what it starts.
 */
package com.obnodex.android.progressivesearch.view;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.obnodex.android.BrowserActivity;
import com.obnodex.android.R;
import com.obnodex.android.progressivesearch.model.FlightProposalManager;
import com.obnodex.android.progressivesearch.model.FlightSearchManager;
import com.obnodex.android.progressivesearch.model.FlightSearchingStatus;
import com.obnodex.android.progressivesearch.model.pojo.Proposal;
import com.obnodex.android.progressivesearch.model.pojo.TicketDetailsData;
import com.obnodex.android.testing.FlightsTab;
import com.obnodex.android.testing.Screens;
import com.obnodex.android.utils.Utils;
import com.obnodex.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A ticket of the results: its agencies, buying it on the agency's page (in-app or in a Chrome tab), and failures. */
@RunWith(RobolectricTestRunner.class)
public class FlightTicketDetailsActivityTest {

    /**
     * The results screen the ticket was opened from; it receives the ticket's result in the
     * stale-results test.
     */
    private FlightResultsActivity results;
    /**
     * The intent that opened the ticket, reused as the request when the ticket's result is handed
     * back.
     */
    private Intent ticketRequest;

    @Rule
    public final TestRule server = FlightsTab.server();

    /** Searches and taps the first result. */
    private FlightTicketDetailsActivity openFirstTicket() {
        FlightsTab.storeRoundTrip("MOW", "LON");
        results = FlightsTab.search(FlightsTab.open());
        idle(1000);
        // The click goes to the card inside the row, not to the row itself.
        FlightsTab.rows(results.findViewById(R.id.rvResults)).get(0).findViewById(R.id.cv_results_item).performClick();
        ticketRequest = Screens.started(results);
        // Confirms the first result opens the ticket screen before the activity is built from the
        // intent.
        assertEquals(FlightTicketDetailsActivity.class.getName(), ticketRequest.getComponent().getClassName());
        return Screens.start(ticketRequest);
    }

    private static void buy(FlightTicketDetailsActivity ticket) {
        // A second of looper time lets the buy panel bind its agencies before the click.
        idle(1000);
        ticket.findViewById(R.id.buyTicketView).findViewById(R.id.btBuy).performClick();
    }

    private static Intent awaitStarted(FlightTicketDetailsActivity ticket) {
        // A one-element array lets the lambda store the intent it found, because a lambda can
        // capture only effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored at the
        // moment it is found rather than fetched a second time.
        Screens.waitFor("the booking page", () -> (started[0] = shadowOf(ticket).getNextStartedActivity()) != null, 10000);
        return started[0];
    }

    @Test
    public void ticketShowsItsAgenciesAndBuyOpensTheBookingPage() {
        FlightTicketDetailsActivity ticket = openFirstTicket();
        TicketDetailsData details = FlightProposalManager.INSTANCE.getTicketDetailsData();
        Proposal proposal = details.getProposal();
        List<String> shown = Screens.texts(ticket.findViewById(R.id.buyTicketView));
        // More than one agency, so several labels are checked, not only the best one.
        assertTrue(proposal.getAgencies().size() > 1);
        for (String agency : proposal.getAgencies()) {
            // Each agency code maps to its label through gatesInfo, and the buy panel must show
            // every label.
            assertTrue(shown.toString(), shown.contains(details.getFlightSearchData().getGatesInfo().get(agency).getLabel()));
        }

        buy(ticket);
        Intent browser = awaitStarted(ticket);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        String url = Utils.getPreferences(RuntimeEnvironment.getApplication()).getString("BROWSER_URL", null);
        // The URL must point at the stub server's booking path and carry the best agency's code as
        // the gate parameter.
        assertTrue(url, url.startsWith(StubServer.baseUrl() + "/partner/book?") && url.contains("gate=" + proposal.getBestAgencyCode()));

        BrowserActivity page = Screens.start(browser);
        WebView webView = page.findViewById(R.id.webView);
        // The in-app browser loads exactly the stored URL.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        String brand = details.getFlightSearchData().getGatesInfo().get(proposal.getBestAgencyCode()).getLabel();
        // The redirection progress window sits in the browser fragment's child fragment manager
        // and must name the agency the booking goes to.
        View redirection = page.getSupportFragmentManager().findFragmentByTag("BrowserFragmentTag")
                .getChildFragmentManager().findFragmentByTag("fragment.ProgressDialogWindow").getView();
        assertTrue(Screens.texts(redirection).toString(), String.join(" ", Screens.texts(redirection)).contains(brand));
    }

    @Test
    public void withChromeTabsOnTheBookingPageOpensInChrome() {
        FlightTicketDetailsActivity ticket = openFirstTicket();
        // The remote flag is set after the ticket opens but before buy, which this test expects to
        // send booking to a tab.
        Screens.remoteConfig("open_in_chrome_tab", "true");
        // A VIEW intent for the com.android.chrome package is registered with the shadow package
        // manager, so a lookup for that package finds a handler.
        Intent chrome = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")).setPackage("com.android.chrome");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.chrome";
        info.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(chrome, info);

        buy(ticket);
        BrowserActivity page = Screens.start(awaitStarted(ticket));
        // Two and a half seconds of looper time let the browser screen hand the link on to the
        // tab.
        idle(2500);

        Intent tab = shadowOf(page).getNextStartedActivity();
        assertNotNull(tab);
        assertEquals("com.android.chrome", tab.getPackage());
        // The tab gets the same stored booking URL.
        assertEquals(Utils.getPreferences(RuntimeEnvironment.getApplication()).getString("BROWSER_URL", null), tab.getDataString());
    }

    @Test
    public void failedBuyTellsWhyAndStaleResultsAskToSearchAgain() {
        FlightTicketDetailsActivity ticket = openFirstTicket();
        // Restarting the server between search and buy is what makes the booking request fail, as
        // the wait for the API error toast requires.
        StubServer.stop();
        StubServer.start();
        buy(ticket);
        Screens.waitFor("the error", () -> ticket.getString(R.string.toast_error_api).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A failed buy must open nothing.
        assertEquals(null, shadowOf(ticket).getNextStartedActivity());

        // Sets the completion time sixteen minutes in the past, old enough for the stale-results
        // alert that this test expects.
        FlightProposalManager.INSTANCE.getTicketDetailsData().getFlightSearchData()
                .setSearchCompletionTime(System.currentTimeMillis() - 16 * 60 * 1000);
        buy(ticket);
        // This alert is a platform AlertDialog, not the appcompat one used on the results screen.
        android.app.AlertDialog stale = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ticket.getString(R.string.ticket_alert_results_old), shadowOf(stale).getMessage().toString());
        // Accepting the alert closes the ticket screen with a result for the results screen.
        stale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(ticket.isFinishing());
        shadowOf(results).receiveResult(ticketRequest, shadowOf(ticket).getResultCode(), shadowOf(ticket).getResultIntent());
        idle(100);
        // Receiving that result restarts the search on the shared manager.
        assertEquals(FlightSearchingStatus.SEARCHING, FlightSearchManager.INSTANCE.getFlightSearchingStatus());
    }
}
