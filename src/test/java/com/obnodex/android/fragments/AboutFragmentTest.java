/*
 * Robolectric tests that open the About screen from the main screen's drawer, with the stub server
 * running, then click its rows and check the intents or screens those clicks start. setUp resets
 * the process, starts the server and builds MainActivity before the About screen is started, and
 * tearDown stops the server, so each test gets its own. The first test covers the network grid,
 * the recommend share intent and the privacy page in the in-app browser. The second opens the FAQ
 * list, expands the first answer and checks the contact button's mail intent.
 */
package com.obnodex.android.fragments;

import static com.obnodex.android.testing.Screens.drawer;
import static com.obnodex.android.testing.Screens.collect;
import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.idle;
import static com.obnodex.android.testing.Screens.next;
import static com.obnodex.android.testing.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.obnodex.android.FFBrowserActivity;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.SubActivity;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About and FAQ (job 31): sharing, social links, privacy and terms pages, and the questions. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * The About screen started in setUp; both tests click views on this instance.
     */
    private SubActivity about;

    @Before
    public void setUp() {
        freshProcess();
        // The server is started before MainActivity is built, so requests made while the screens
        // set up go to it.
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        about = start(drawer(main, R.string.about_us));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void aboutSharesAndOpensItsLinks() {
        about.findViewById(R.id.share).performClick();
        // Lets the views added by the click be laid out before the grid is looked up in the
        // activity's own window.
        idle();
        GridView networks = collect(about.getWindow().getDecorView(), GridView.class).get(0);
        networks.performItemClick(networks.getChildAt(1), 1, 1);
        assertEquals("https://links.example/twitter", shadowOf(about).getNextStartedActivity().getDataString());

        // The share intent is started straight from the click, so it can be read without idling.
        about.findViewById(R.id.recommend).performClick();
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(about.getString(R.string.app_name)));

        about.findViewById(R.id.privacy).performClick();
        // next builds the activity the click started as an FFBrowserActivity, so its WebView and
        // action bar can be inspected.
        FFBrowserActivity page = next(about, FFBrowserActivity.class);
        // The page is expected under the stub server's base URL, so the test needs the server from
        // setUp.
        assertEquals(StubServer.baseUrl() + "/pages/privacy.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(about.getString(R.string.privacy_policy), page.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void faqExpandsAnswersAndOffersContact() {
        about.findViewById(R.id.faq).performClick();
        SubActivity faq = next(about, SubActivity.class);
        RecyclerView questions = faq.findViewById(R.id.recyclerView);
        // The FAQ list is expected to hold twelve questions.
        assertEquals(12, questions.getAdapter().getItemCount());
        View first = questions.getChildAt(0);
        assertEquals(faq.getString(R.string.q1), ((TextView) first.findViewById(R.id.textView)).getText().toString());
        ExpandableLinearLayout answer = first.findViewById(R.id.expandableLayout);
        // The answer starts collapsed at height 0, and clicking the question text expands it;
        // idle(1000) lets the expansion run before the height is read again.
        assertEquals(0, answer.getHeight());
        first.findViewById(R.id.textView).performClick();
        idle(1000);
        assertTrue(answer.getHeight() > 0);

        faq.findViewById(R.id.btn_contact_us).performClick();
        // The contact button starts a mail intent directly; its scheme and address prefix are
        // checked.
        Intent mail = shadowOf(faq).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getDataString().startsWith("mailto:support@app.example"));
    }
}
