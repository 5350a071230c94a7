/*
 * Shows the details of the selected flight proposal and runs its purchase flow. onViewCreated
 * takes the selected proposal and, when the SDK holds search data, builds ticket, toolbar and buy
 * views, each bound once for display and once for the copy under the SS ids. Tapping a buy tag
 * leads to startBuy, which shows the update dialog instead when results are older than
 * getResultsTimeout(). Otherwise it starts the SDK buy process behind a loader, and
 * buyProcessListener then opens the internal browser or shows an error toast. Open dialogs are
 * brought back after recreation through restoreDialogTag and restoreDialog. The buy start time
 * stored in preferences is reported as a duration in onStart.
 */
package com.obnodex.android.ui.editsearch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.res.ToolbarBuilder;
import com.crashlytics.android.Crashlytics;
import com.obnodex.android.R;
import com.obnodex.android.managers.ProposalManager;
import com.obnodex.android.ui.dialog.TicketBuyDialog;
import com.obnodex.android.ui.search.ComplexSearchSegment;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.view.BuyTicketExpandableView;
import com.obnodex.android.ui.view.BuyTicketView;
import com.obnodex.android.ui.view.TicketDetailsToolbarView;
import com.obnodex.android.ui.view.TicketView;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.android.utils.BrowserLauncher;
import com.obnodex.android.utils.DateUtils;
import com.obnodex.android.utils.PriceUtils;
import com.obnodex.android.utils.Utils;
import com.obnodex.core.Analytics;
import com.obnodex.core.AppPreferences;

import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

import kotlin.Unit;
import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import com.obnodex.android.progressivesearch.model.pojo.Terms;
import ru.cyvatix.core.search.params.SearchParams;
import com.obnodex.android.progressivesearch.model.pojo.Segment;
import ru.cyvatix.core.utils.CoreDefined;

/**
 * The instance is retained across activity recreation, so fields such as currentAgencyKey and
 * buyProcessListener keep their values.
 */
public class TicketDetailsFragment extends BaseFragment {
    private View scrollContainer;
    private TicketView ticketView;
    private Proposal proposal;
    private AlertDialog updateDialog;
    /**
     * Key of the agency whose buy was last started, taken from the tag of the tapped buy view; it
     * is saved and restored under "current_agency_key".
     */
    private String currentAgencyKey;
    private BuyTicketExpandableView buyTicketView;
    /**
     * One constant shared by onPause and restoreDialog, so the tag written on pause matches the
     * one checked on restore.
     */
    private final String updateDialogTag = "update_dialog_tag";
    /**
     * Kept in a field so restoreDialog can re-register this same listener with the SDK after the
     * fragment is recreated. Every callback dismisses the loader before the getActivity() null
     * check, so the loader is closed even when the fragment is detached.
     */
    private BuyProcessListener buyProcessListener = new BuyProcessListener() {
        @Override
        public void onSuccess(BuyData buyData, String url) {
            dismissLoaderDialog();
            if (getActivity() == null) {
                return;
            }
            try {
                // A null URL is turned into an exception so that it takes the same catch path as
                // any other failure.
                String buyUrl = buyData.generateBuyUrl();
                if(buyUrl == null) {
                    throw new RuntimeException("Buy URL is null");
                }

                // The second argument of onSuccess is used as the gate id, for the gate name,
                // price and browser title label.
                openInternalBrowser(buyUrl, url);
            } catch(Throwable t) {
                // Any failure, in URL generation or while opening the browser, is logged and
                // reported as a server error toast instead of crashing.
                Crashlytics.logException(t);
                Toast.makeText(getActivity(), R.string.agency_adapter_server_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(int i) {
            dismissLoaderDialog();
            if (getActivity() == null) {
                return;
            }
            // 34: API error, 35: connection error
            switch (i) {
                case 34:
                    Toast.makeText(getActivity(), getResources().getText(R.string.toast_error_api), Toast.LENGTH_SHORT).show();
                    break;
                case 35:
                    Toast.makeText(getActivity(), getResources().getText(R.string.toast_error_connection), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getActivity(), getResources().getText(R.string.toast_error_unknown), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onCanceled() {
            // Cancelling only closes the loader; no message is shown.
            dismissLoaderDialog();
        }
    };

    public static TicketDetailsFragment newInstance() {
        return new TicketDetailsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the instance is retained, onCreate and trackDetailsScreen run once per instance,
        // not on each rotation.
        setRetainInstance(true);

        trackDetailsScreen();
    }

    private void trackDetailsScreen() {
        // The counter name depends on a remote config flag and is logged once per fragment
        // creation.
        String screenName = AppRemoteConfig.Companion.isSkyscannerEnabled()
                ? "skyscanner_details_screen"
                : "kayak_details_screen";
        Analytics.getInstance().logCountersSelected(screenName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; views are found and bound in onViewCreated, which depends on search data
        // being present.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.ticket_fragment, container, false);
        return root;
    }

    private void initViews(View view) {
        scrollContainer = view.findViewById(R.id.ll_scroll_container_ss);

        setupTicketViews(view);
        setupToolbar(view);
        setupBuyTicketViews(view);
    }

    private void setupToolbar(View root) {
        setupStatusBar(root);
        // Requires the parent fragment to be a CyvatixFragment; any other parent makes this cast
        // throw.
        SearchFormData extras = ((CyvatixFragment)getParentFragment()).getSearchFormData();
        final TicketDetailsToolbarView toolbarSection = (TicketDetailsToolbarView)root.findViewById(R.id.toolbarSection);
        toolbarSection.getToolbar().setNavigationOnClickListener(v -> onBackClick(v));
        toolbarSection.bind(extras, this::onShareClick);

        // A second toolbar copy is bound without a share callback and with its buttons hidden.
        TicketDetailsToolbarView tdtv = (TicketDetailsToolbarView) root.findViewById(R.id.toolbarSectionScreenshot);
        tdtv.bind(extras, null);
        tdtv.setButtonsVisible(false);
        // Logged each time the views are built, so also after the view is recreated.
        logPurchaseEvent(extras);
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    private void onShareClick() {
        shareTicket();
    }

    private void setupTicketViews(View root) {
        ticketView = (TicketView)root.findViewById(R.id.ticket);
        ticketView.populate(getActivity(), proposal, getSearchParams(), getSearchData());

        // The SS copy gets exactly the same proposal and search data as the displayed ticket.
        TicketView ssTicketView = (TicketView) root.findViewById(R.id.ticketSS);
        ssTicketView.populate(getActivity(), proposal, getSearchParams(), getSearchData());
    }

    public String getGateLabel(String gateId) {
        // Requires the id to be present in getGatesInfo(), since findGateById returns null when it
        // is not.
        return findGateById(gateId).getLabel();
    }

    public GateData findGateById(String id) {
        // Scans the map values and compares each gate's getId(), not the map key; the first match
        // is returned, and null when none match.
        Collection<GateData> values = getGatesInfo().values();
        for (GateData gateData : values) {
            if (gateData.getId().equals(id)) {
                return gateData;
            }
        }
        return null;
    }

    /**
     * The expiry check comes first: if results are too old, the update dialog is shown and no buy
     * starts. The key is stored before the buy starts so onSaveInstanceState() can save it while
     * the loader is up.
     */
    public void startBuy(String url) {
        if (checkSearchExpired()) {
            return;
        }
        currentAgencyKey = url;
        // The listener is registered with the buy process before the loader appears.
        CyvatixSDK.getInstance().startBuyProcess(proposal, currentAgencyKey, buyProcessListener);
        showBuyLoader();
    }

    private void showBuyLoader() {
        TicketBuyDialog dialog = TicketBuyDialog.Factory.create();
        // The loader cannot be cancelled by the user; only the listener callbacks close it.
        dialog.setCancelable(false);
        showDialog(dialog);
    }

    protected void openInternalBrowser(String url, String gateID) {
        SearchFormData searchCase = ((CyvatixFragment)getParentFragment()).getSearchFormData();
        String gate = ProposalManager.getInstance().getGateName(gateID);
        String shareSign = searchCase.getShareSign();
        String price = PriceUtils.formatPrice((ProposalManager.getInstance().getPrice(gateID)), getContext());
        String route = searchCase.getRoute();
        logTicketSelection(gateID, searchCase);
        Calendar calendar = Calendar.getInstance();
        // Paired with reportBuyDuration, which onStart() calls when the user returns from the
        // browser.
        AppPreferences.setTicketBuyStartTime(calendar.getTimeInMillis());
        // The title uses the label from the search gates info, while the name passed separately
        // comes from ProposalManager.
        BrowserLauncher.openInBrowser(
                getActivity(),
                url,
                String.format(getString(R.string.browser_title), getGateLabel(gateID)),
                getHostName(),
                true,
                gate,
                shareSign,
                price,
                route,
                AppRemoteConfig.Companion.getBrowserMode()
        );
    }

    private String getHostName() {
        // Every occurrence of ".sdk" is removed from the host, not only the first.
        return CoreDefined.getHost(getActivity())
                .replace(".sdk", "");
    }

    private boolean checkSearchExpired() {
        int timeout = getResultsTimeout();
        // With the 900000 ms timeout, results completed 960000 ms ago give 960000 > 900000, so the
        // dialog is shown; exactly 900000 ms does not count as expired.
        if (System.currentTimeMillis() - this.getSearchCompletionTime() > timeout) {
            this.showOldResultsDialog();
            return true;
        } else {
            return false;
        }
    }

    private void showOldResultsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(this.getString(R.string.ticket_alert_results_old))
                .setPositiveButton(getString(R.string.ticket_alert_update), this.getPositiveListener())
                .setNegativeButton(getString(R.string.ticket_alert_return), this.getNegativeListener());
        // Kept in a field so onPause() can see whether it is still showing.
        this.updateDialog = builder.create();
        this.updateDialog.show();
    }

    protected DialogInterface.OnClickListener getNegativeListener() {
        return (dialogInterface, i) -> onReturnClicked(dialogInterface, i);
    }

    private void onReturnClicked(DialogInterface dialog, int which) {
        // Returns to the results screen, found by the simple class name of ResultsFragmentFactory.
        this.popBackStackTo(ResultsFragmentFactory.class.getSimpleName());
        dialog.dismiss();
    }

    protected DialogInterface.OnClickListener getPositiveListener() {
        return (dialog, which) -> onUpdateClicked(dialog, which);
    }

    private void onUpdateClicked(DialogInterface dialog, int which) {
        // With no activity, no search or navigation can run, so the dialog is just closed.
        if (this.getActivity() == null) {
            dialog.dismiss();
            return;
        }

        // Only the first segment's date is checked; if it has passed, repeating the search is
        // pointless and the user is sent to a new search form.
        if (DateUtils.isPast(((Segment)this.getSearchParams().getSegments().get(0)).getDate())) {
            Toast.makeText(this.getActivity(), this.getString(R.string.ticket_refresh_dates_passed), Toast.LENGTH_SHORT)
                    .show();
            replaceFragment(SearchFormFragment.newInstance(), true);
        } else {
            // Without a network the method returns before any search or navigation starts.
            if (!Utils.isNetworkAvailable(this.getActivity())) {
                Toast.makeText(
                        this.getActivity(),
                        this.getString(R.string.no_internet_connection_available),
                        Toast.LENGTH_LONG
                )
                        .show();
                return;
            }

            // The last search is re-run with the same parameters; popping back to results first
            // puts the searching screen directly above it.
            startSearch(CyvatixSDK.getInstance().getSearchParamsOfLastSearch());
            this.popBackStackTo(ResultsFragmentFactory.class.getSimpleName());
            replaceFragment(SearchingFragment.newInstance(), true);
        }

        dialog.dismiss();
    }

    /**
     * The tag is set before super.onPause() runs. restoreDialog later matches it against
     * updateDialogTag to reopen the dialog.
     */
    @Override
    public void onPause() {

        if (this.updateDialog != null && this.updateDialog.isShowing()) {
            this.restoreDialogTag = updateDialogTag;
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dismissed with the view to avoid a leaked window; onPause has already stored its tag for
        // restoring.
        if (this.updateDialog != null && this.updateDialog.isShowing()) {
            this.updateDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().logEvent("show_flight_search_details");
        Analytics.getInstance().setCurrentScreen(getActivity(), "flight_search_details", getClass().getSimpleName());
        // Runs on every start, but logs only when a buy start time was stored.
        reportBuyDuration("buy_ticket_via_internal_browser");
    }

    protected long getSearchCompletionTime() {
        return getSearchData().getSearchCompletionTime();
    }

    protected Map<String, GateData> getGatesInfo() {
        return getSearchData().getGatesInfo();
    }

    protected SearchData getSearchData() {
        return CyvatixSDK.getInstance().getSearchData();
    }

    protected Proposal getProposal() {
        return ProposalManager.getInstance().getSelectedProposal();
    }

    protected SearchParams getSearchParams() {
        return CyvatixSDK.getInstance().getSearchParamsOfLastSearch();
    }

    @Override
    public boolean handleBackPress() {
        if (buyTicketView != null) {
            // The back press is consumed only when the buy view actually collapses; without a buy
            // view the normal back handling runs.
            return buyTicketView.collapseIfExpanded();
        } else {
            return false;
        }
    }

    @Override
    protected void restoreDialog(String tag) {
        if (tag.equals("TicketBuyLoaderDialog")) {
            // The loader is shown again and buyProcessListener is registered again, so the buy
            // started before recreation reports to this fragment.
            showBuyLoader();
            CyvatixSDK.getInstance().setOnBuyProcessListener(buyProcessListener, true);
        } else if (tag.equals(updateDialogTag)) {
            showOldResultsDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onViewCreated() only when search data exists.
        outState.putString("current_agency_key", currentAgencyKey);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so missing search data or params send the user back to results.
        this.checkSearchResults();
    }

    public static void reportBuyDuration(String eventName) {
        long start = AppPreferences.getTicketBuyStartTime();
        // A stored value of -1 means no buy is pending; for example, a start of 1000 and a current
        // time of 46000 log a duration of 45000 ms.
        if (start > -1) {
            Calendar now = Calendar.getInstance();
            long nowMls = now.getTimeInMillis();
            long diff = nowMls - start;
            // A negative difference, as after a clock change, is skipped.
            if (diff > -1) {
                Bundle b = new Bundle();
                b.putLong("ticket_buy_duration", diff);
                Analytics.getInstance().logEventWithParams(eventName, b);
            }
        }

        // The value is reset in every case, so each start time is reported at most once.
        AppPreferences.setTicketBuyStartTime(-1);
    }

    private void checkSearchResults() {
        // Any missing piece (activity, search data or params) leads to the toast and a return to
        // the results screen.
        if (this.getActivity() == null || this.getSearchData() == null || this.getSearchParams() == null) {
            Toast.makeText(
                    this.getActivity(),
                    this.getResources().getString(R.string.toast_no_search_results),
                    Toast.LENGTH_SHORT
            )
                    .show();
            this.popBackStackTo(ResultsFragmentFactory.class.getSimpleName());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base toolbar is hidden because this layout has its own toolbar section.
        setToolbarVisible(false);
        // Views are built only when search data exists. Otherwise ticketView and buyTicketView
        // stay null, which applyBottomPadding and handleBackPress allow for.
        if (CyvatixSDK.getInstance().getSearchData() != null) {
            if (savedInstanceState != null) {
                currentAgencyKey = savedInstanceState.getString("current_agency_key");
            }
            proposal = getProposal();
            initViews(view);
        }
    }

    private void shareTicket() {
        Analytics.getInstance().logSelectContentButton("flight_ticket_details_share_button");
        // The capture is as wide as the screen and as tall as the container's current height.
        shareScreenshot(scrollContainer, null, true, Utils.getScreenWidth(getActivity()), scrollContainer.getHeight());
    }

    private void setupStatusBar(View view) {
        View sb = view.findViewById(R.id.statusBarBg);
        if(sb != null) {
            ToolbarBuilder.Companion.applyTopInset(view.getContext(), sb, (h) -> setStatusBarHeight(sb, h));
        }
    }

    /**
     * Called with the top inset as a Float and truncated by intValue(), so 24.7 becomes 24; it
     * does nothing unless the view sits in a RelativeLayout. It returns Unit for the Kotlin
     * callback.
     */
    private static Unit setStatusBarHeight(View sb, Float h) {
        if(sb.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) sb.getLayoutParams();
            tmp.height = h.intValue();
            sb.setLayoutParams(tmp);
        }
        return null;
    }

    private void setupBuyTicketViews(View view) {
        // One listener is shared by both buy views, so a tap on either starts the same buy.
        ViewToggleListener toggleListener = (v, toggled)->{
            TicketDetailsFragment.this.onTicketTagClicked(v, toggled);
        };
        SearchFormData extras = ((CyvatixFragment)getParentFragment()).getSearchFormData();

        buyTicketView = ((BuyTicketExpandableView) view.findViewById(R.id.buyTicketView));
        buyTicketView.bind(
                ProposalManager.getInstance(),
                toggleListener,
                getChildFragmentManager(),
                extras,
                (size)->applyBottomPadding(size)
        );

        ((BuyTicketView) view.findViewById(R.id.buyTicketViewSS))
                .bindProposalManager(
                        ProposalManager.getInstance(),
                        toggleListener,
                        getChildFragmentManager(),
                        extras
                );
    }

    private void onTicketTagClicked(View v, boolean toggled) {
        if(getActivity() == null) {
            return;
        }
        // The view tag must be a String; it becomes the agency key for startBuy. The toggled flag
        // is ignored here.
        startBuy((String) v.getTag());
    }

    /**
     * Adds the content padding dimension, in pixels, before truncating: a height of 150 plus 16.0
     * gives 166.
     */
    private void applyBottomPadding(int height) {
        if (ticketView != null) {
            ticketView.setPadding(
                    ticketView.getPaddingLeft(),
                    ticketView.getPaddingTop(),
                    ticketView.getPaddingRight(),
                    (int) (height + buyTicketView.getResources().getDimension(R.dimen.flight_ticket_details_content_padding)));
        }
    }

    private void logPurchaseEvent(SearchFormData extras) {
        // Nothing is logged when extras or the proposal is missing, or when the selected gate has
        // no terms.
        if(extras == null || proposal == null) {
            return;
        }

        ProposalManager pm = ProposalManager.getInstance();
        String gateId = pm.getSelectedGateId();
        Map<String, Terms> terms = proposal.getTerms();
        Terms t = terms.get(gateId);
        if(t == null) {
            return;
        }
        String posKey = proposal.getSign();
        // The item label is the route and the search label joined by " : ".
        String sr = extras.getRoute()
                + " : "
                + pm.getSearchLabel();
        Double price = t.getPrice();
        String currency = t.getCurrency().toUpperCase();

        // The number of the first flight in the first segment identifies the ticket.
        String ticketNumber = proposal.getSegmentFlights(0).get(0).getNumber();

        Bundle b = buildAnalyticsBundle(extras);
        Analytics.getInstance().logViewItem(
                b,
                posKey,
                sr,
                price,
                currency,
                ticketNumber
        );
    }

    public static Bundle buildAnalyticsBundle(SearchFormData extras) {
        Bundle b;
        // For a complex search, the origin and date come from the first segment and the
        // destination from the last. The last segment's date fills the slot that a simple search
        // uses for the return date, and null fills the round-trip slot. For segments A to B and B
        // to C, the bundle holds cities A and C.
        if(extras.isComplexSearch()) {
            ComplexSearchSegment b1 = (ComplexSearchSegment)extras.getComplexSegments().get(0);
            ComplexSearchSegment e1 = (ComplexSearchSegment)
                    extras
                            .getComplexSegments()
                            .get(extras.getComplexSegments().size() - 1);

            b = Analytics.buildSearchBundle(
                    extras.getRoute(),
                    extras.getPassengers().getPassengersCount(),
                    extras.getTripClass(),
                    b1.getStringDate(),
                    b1.getOrigin().getCityName(),
                    e1.getDestination().getCityName(),
                    e1.getStringDate(),
                    null,
                    extras.isComplexSearch()
            );
        } else {
            b = Analytics.buildSearchBundle(
                    extras.getRoute(),
                    extras.getPassengers().getPassengersCount(),
                    extras.getTripClass(),
                    extras.getSimpleSearchParams().getDepartDate(),
                    extras.getSimpleSearchParams().getOrigin().getCityName(),
                    extras.getSimpleSearchParams().getDestination().getCityName(),
                    extras.getSimpleSearchParams().isRoundTrip() ? extras.getSimpleSearchParams().getReturnDate() : null,
                    extras.getSimpleSearchParams().isRoundTrip(),
                    extras.isComplexSearch()
            );
        }
        return b;
    }

    private void logTicketSelection(String gate, SearchFormData extras) {
        if(
                extras == null
                        || getSearchData() == null
                        || proposal == null
                        || gate == null
                ) {
            return;
        }

        // Looks up terms by the gate id that openInternalBrowser received, not by
        // ProposalManager's selected gate.
        Map<String, Terms> terms = proposal.getTerms();
        Terms t = terms.get(gate);
        if(t == null) {
            return;
        }
        Bundle b = buildAnalyticsBundle(extras);
        // The checkout id is the search id, "#", and the terms URL.
        Analytics.getInstance().logBeginCheckout(
                b,
                t.getPrice(),
                t.getCurrency().toUpperCase(),
                getSearchData().getSearchId()
                        + "#"
                        + t.getUrl().toString(),
                proposal.getSegmentFlights(0).get(0).getNumber()
        );
    }

    protected int getResultsTimeout() {
        // 900000 ms is 15 minutes; checkSearchExpired compares the age of the results against this
        // value.
        return 900000;
    }

    /**
     * Callback for taps on buy entries, with the tapped view and a toggled flag.
     */
    public interface ViewToggleListener {
        void onClick(View v, boolean toggled);
    }
}
