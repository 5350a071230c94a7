/*
 * Full-screen progress dialog shown while redirecting to a booking site. newInstance puts the
 * brand, date, price and airport code strings into the arguments bundle. onViewCreated reads them,
 * binds the toolbar and container, and fills both through refreshContent, which also runs again on
 * configuration changes. The back key and the toolbar's navigation button both go to
 * onBackPressed, which only notifies an optional BackPressListener, so the dialog never closes
 * itself on back.
 */
package com.obnodex.android.ui.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.obnodex.android.R;
import com.obnodex.android.ui.view.RedirectToOtaView;
import com.toolbar.style.ToolbarStyler;

public class RedirectionProgressDialog extends DialogFragmentBase {

    /**
     * Set by bindViews; stays null if the layout has no such view, which populateRedirection
     * checks for.
     */
    private FrameLayout redirectionContainer;
    private String brandName, date, price, iatas;
    /**
     * Held only in a field set through setBackListener, not in the arguments bundle.
     */
    private BackPressListener backListener;
    private Toolbar toolbar;

    /**
     * The four strings go into the bundle under the same keys that readArguments reads back from
     * getArguments().
     */
    public static RedirectionProgressDialog newInstance(String brandName,
                                                        String date,
                                                        String price,
                                                        String iatas) {
        RedirectionProgressDialog dialog = new RedirectionProgressDialog();

        Bundle args = new Bundle();
        args.putString("brandName", brandName);
        args.putString("date", date);
        args.putString("price", price);
        args.putString("iatas", iatas);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.destination_progress_dialog, container);

        // Back key releases go to onBackPressed, which always returns true, and presses are consumed
        // as well. The key is therefore consumed and never reaches the dialog's default handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> RedirectionProgressDialog.this.onKey(dialog, keyCode, event));

        return view;
    }


    private boolean onKey(DialogInterface screen, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            return onBackPressed();
        }
        // Keys other than back return false, so the dialog handles them as usual.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: the strings must be read before populateRedirection uses them, and
        // bindViews must find the toolbar before setupToolbar sets its title.
        readArguments();
        bindViews(view);
        refreshContent();
    }

    private void readArguments(){
        Bundle args = getArguments();
        if (args != null) {
            brandName = args.getString("brandName");
            date = args.getString("date");
            price =  args.getString("price");
            iatas = args.getString("iatas");
        }
    }

    private void refreshContent(){
        setupToolbar();
        populateRedirection();
    }

    private void populateRedirection(){
        androidx.fragment.app.FragmentActivity activity = getActivity();
        FrameLayout container = redirectionContainer;
        // Skips the booking view when getActivity() returns null or bindViews found no container.
        if (activity != null && container != null) {
            // Clearing first keeps a rerun from onConfigurationChanged from stacking a second
            // booking view on the first.
            container.removeAllViews();
            RedirectToOtaView redirectToOtaView = new RedirectToOtaView(activity);
            redirectToOtaView.showBookingDetails(brandName, date, price, iatas);
            container.addView(redirectToOtaView);
        }
    }

    private void setupToolbar() {
        // The title and navigation listener are set on every refresh; the styler is applied only
        // when an activity is present.
        toolbar.setTitle(R.string.redirecting);
        toolbar.setNavigationOnClickListener(v -> RedirectionProgressDialog.this.onNavigationClicked(v));
        if (getActivity() != null) {
            ToolbarStyler.INSTANCE.apply(getActivity(), toolbar);
        }
    }

    private void onNavigationClicked(View v) {
        onBackPressed();
    }

    private void bindViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        redirectionContainer = (FrameLayout) view.findViewById(R.id.flRedirectionData);
    }

    /**
     * Returns true whether or not a listener is set, so the back event is always consumed.
     */
    private boolean onBackPressed() {
        BackPressListener listener = this.backListener;
        if (listener != null) {
            listener.onDialogBackButtonPressed();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Keep the dialog from sending its dismiss message
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        // Clears the dismiss message of a retained dialog before the base teardown, like the
        // parent classes.
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        applyStatusBarStyle();
    }

    public void setBackListener(BackPressListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the toolbar and the booking view with the same stored strings after the
        // configuration changes.
        refreshContent();
    }

    @Override
    public String getFragmentTag() {
        return "fragment.ProgressDialogWindow";
    }

    public interface BackPressListener {
        void onDialogBackButtonPressed();
    }
}
