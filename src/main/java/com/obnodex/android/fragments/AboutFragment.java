/*
 * Builds the about screen and routes each tap on it to one outside action. onCreateView inflates
 * the layout, and bindViews fills the version label and wires six rows to onClick, each with a
 * leading icon. onClick matches the tapped view's id against the stored rows and logs a
 * select-content analytics event with a fixed key. It then calls one helper: the app store, a grid
 * dialog of social links, a plain-text share, the FAQ screen in SubActivity, or a Remote Config
 * URL shown in a browser tab. The toolbar title is set once the activity exists, and a screen-view
 * event is logged on every resume.
 */
package com.obnodex.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnodex.android.R;
import com.obnodex.android.SubActivity;
import com.obnodex.android.adapter.ShareAdapter;
import com.obnodex.android.utils.BrowserLauncher;
import com.obnodex.android.utils.Utils;
import com.obnodex.core.Analytics;

/**
 * The view fields are assigned only in bindViews, so onClick depends on onCreateView having run
 * before any click arrives.
 */
public class AboutFragment extends SubActivityFragment implements View.OnClickListener {
    private TextView rateView;
    private TextView recommendView;
    private View rootView;
    private TextView shareView;
    private TextView faqView;
    private TextView versionView;
    private TextView privacyView;
    private TextView termsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        this.rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // Making the root focusable in touch mode lets it actually take the focus requested on the
        // next line.
        this.rootView.setFocusableInTouchMode(true);
        this.rootView.requestFocus();
        bindViews(this.rootView);
        return this.rootView;
    }

    private void bindViews(View v) {
        this.versionView = v.findViewById(R.id.version);
        this.versionView.setText(R.string.version);

        // The version resource is a format string, and this branch only picks the text put into
        // it: a plain number when Utils.isSupported() is true, or the number with a release suffix
        // otherwise.
        if (Utils.isSupported()) {
            versionView.setText(String.format(getString(R.string.version), "1.4.0"));
        } else {
            versionView.setText(String.format(getString(R.string.version), "1.4.0 (release)"));
        }
        this.rateView = v.findViewById(R.id.rate);
        // AppCompatResources loads the drawable through the support library so vector icons
        // resolve on older platforms. The icon goes in the left slot at its intrinsic size.
        this.rateView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.about_rate), null, null, null);
        this.rateView.setOnClickListener(this);
        this.shareView = v.findViewById(R.id.share);
        this.shareView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.about_social), null, null, null);
        this.shareView.setOnClickListener(this);
        this.recommendView = v.findViewById(R.id.recommend);
        this.recommendView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.about_share), null, null, null);
        this.recommendView.setOnClickListener(this);
        this.faqView = v.findViewById(R.id.faq);
        this.faqView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.about_faq), null, null, null);
        this.faqView.setOnClickListener(this);
        this.privacyView = v.findViewById(R.id.privacy);
        this.privacyView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.about_privacy), null, null, null);
        this.privacyView.setOnClickListener(this);
        this.termsView = v.findViewById(R.id.terms);
        this.termsView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.about_terms), null, null, null);
        this.termsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are told apart by view id, so each row needs a distinct id in the layout. If two
        // ids ever matched, the earlier branch would win.
        if (v.getId() == this.rateView.getId()) {
            Analytics.getInstance().logSelectContentButton("rate_app");
            openAppStore();
        } else if (v.getId() == this.shareView.getId()) {
            Analytics.getInstance().logSelectContentButton("social_network");
            showShareDialog();
        } else if (v.getId() == this.recommendView.getId()) {
            Analytics.getInstance().logSelectContentButton("recommend_network");
            shareApp();
        } else if (v.getId() == this.faqView.getId()) {
            Analytics.getInstance().logSelectContentButton("faq");
            openFaq();
        } else if (v.getId() == this.privacyView.getId()) {
            Analytics.getInstance().logSelectContentButton("privacy_policy");
            // The URL is read from Remote Config at click time, so a newly activated value applies
            // without rebuilding the view.
            openInternalLink(FirebaseRemoteConfig.getInstance().getString("privacy_url"), getString(R.string.privacy_policy));
        } else if (v.getId() == this.termsView.getId()) {
            Analytics.getInstance().logSelectContentButton("terms_and_conditions");
            openInternalLink(FirebaseRemoteConfig.getInstance().getString("terms_url"), getString(R.string.terms_and_conditions));
        }
    }

    private void openAppStore() {
        Utils.openPlayStore(getActivity());
    }

    /**
     * Any exception from the launcher is caught and only logged, so a link that can't open leaves
     * the screen as it was.
     */
    private void openInternalLink(String link, String title) {
        try {
            BrowserLauncher.openInChromeTab(getActivity(), link, title);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Failed to openInternalLink: " + link);
        }
    }

    private void showShareDialog() {
        ShareAdapter md = new ShareAdapter(getContext(), true);
        // The grid holder lays the adapter's items out in three columns. Because the dialog is not
        // cancelable, the item click handler is what closes it.
        DialogPlus.newDialog(getContext()).setAdapter(md).setGravity(80).setContentHolder(new GridHolder(3)).setCancelable(false)
                .setOnItemClickListener((dialog, item, view, position) -> onShareItemSelected(dialog, item, view, position)).create().show();
    }

    /**
     * Positions 0, 1 and 2 each open one fixed link. Any other position opens nothing, but the
     * dialog is dismissed in every case.
     */
    private void onShareItemSelected(DialogPlus dialog, Object item, View view, int position) {
        switch (position) {
            case 0:
                openUrl("links.example/facebook");
                break;
            case 1:
                openUrl("links.example/twitter");
                break;
            case 2:
                openUrl("links.example/instagram");
                break;
        }
        dialog.dismiss();
    }

    private void openUrl(String url) {
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "https://" + url;
        }
        getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    private void openFaq() {
        // An explicit intent to SubActivity, with R.id.faq packed into its extras by createArgs.
        Intent intent = new Intent(getActivity(), SubActivity.class);
        intent.putExtras(SubActivity.Companion.createArgs(R.id.faq));
        startActivity(intent);
    }

    private void shareApp() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction("android.intent.action.SEND");
        // share_string gets the app name as its first argument and the share link as its second.
        // The array fills String.format's varargs directly.
        sharingIntent.putExtra("android.intent.extra.TEXT", String.format(getString(R.string.share_string), new Object[]{getString(R.string.app_name), "https://links.example/share"}));
        sharingIntent.setType("text/plain");
        // A plain-text ACTION_SEND is started without a chooser wrapper, so the system decides how
        // the user picks the receiving app.
        startActivity(sharingIntent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here rather than in onCreateView so that the host activity is attached
        // when setToolbarTitle runs.
        setToolbarTitle(R.string.about_us);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the browser, the store or a share logs the
        // screen again.
        Analytics.getInstance().logEvent("show_about_screen");
        Analytics.getInstance().setCurrentScreen(getActivity(), "about_screen", getClass().getSimpleName());
    }
}
