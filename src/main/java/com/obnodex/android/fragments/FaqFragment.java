/*
 * Shows a fixed FAQ as an expandable list with a contact button. onCreateView builds the FaqItem
 * list from string resources q1–q12 and ans1–ans12, placing one extra entry first when
 * AppRemoteConfig supplies a non-empty answer. The list goes to ExpandableRecyclerAdapter along
 * with a callback that opens links through BrowserLauncher. The contact button sends a support
 * email through EmailIntents. The toolbar title is set in onActivityCreated, and a screen-view
 * event is logged on every resume.
 */
package com.obnodex.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.Utils;
import com.obnodex.android.R;
import com.obnodex.android.adapter.ExpandableRecyclerAdapter;
import com.obnodex.android.adapter.model.FaqItem;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.android.utils.BrowserLauncher;
import com.obnodex.android.utils.EmailIntents;
import com.obnodex.core.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FaqFragment extends SubActivityFragment {
    private Button contactButton;
    private RecyclerView faqList;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        this.contactButton = (Button) this.rootView.findViewById(R.id.btn_contact_us);
        this.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaqFragment.this.openContact();
            }
        });
        this.faqList = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
        // Tells the RecyclerView that item changes don't change its own size, so it can skip a
        // full relayout.
        this.faqList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.faqList.setLayoutManager(linearLayoutManager);
        List<FaqItem> items = new ArrayList();
        String nomadAnswer = AppRemoteConfig.Companion.getNomadAnswer();
        // The optional entry is added only when the remote answer is non-empty, which gives 13
        // items with it at index 0, or 12 without it. Its question formats R.string.nomad into the
        // question text. Unlike the fixed items, its answer goes in the last constructor slot and
        // the second slot is null.
        if (!TextUtils.isEmpty(nomadAnswer)) {
            items.add(new FaqItem(getString(R.string.q_how_to_use_nomad, getString(R.string.nomad)), null, R.color.white, R.color.white, Utils.createInterpolator(5), nomadAnswer));
        }
        // Every item gets its own interpolator instance from the expandable-layout library, all
        // built with the same argument.
        items.add(new FaqItem(getString(R.string.q1), getString(R.string.ans1), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q2), getString(R.string.ans2), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q3), getString(R.string.ans3), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q4), getString(R.string.ans4), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q5), getString(R.string.ans5), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q6), getString(R.string.ans6), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q7), getString(R.string.ans7), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q8), getString(R.string.ans8), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q9), getString(R.string.ans9), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q10), getString(R.string.ans10), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q11), getString(R.string.ans11), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        items.add(new FaqItem(getString(R.string.q12), getString(R.string.ans12), R.color.white, R.color.white, Utils.createInterpolator(5), null));
        // The adapter calls this lambda with a link string, and openLink turns it into a browser
        // launch.
        this.faqList.setAdapter(new ExpandableRecyclerAdapter(items, link -> openLink(link)));
        this.rootView.setFocusableInTouchMode(true);
        this.rootView.requestFocus();
        return this.rootView;
    }

    private void openLink(String link) {
        // After the fragment is detached getActivity() is null, so a late tap is ignored rather
        // than crashing.
        if (getActivity() != null) {
            BrowserLauncher.openUrl(getActivity(), link);
        }
    }

    private void openContact() {
        // Same guard as openLink: no email intent is sent once the fragment has lost its activity.
        if (getActivity() != null) {
            EmailIntents.INSTANCE.sendSupportEmail(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logEvent("show_faq_screen");
        Analytics.getInstance().setCurrentScreen(getActivity(), "faq_screen", getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set once the host activity exists, just as in AboutFragment.
        setToolbarTitle(R.string.faq);
    }
}
