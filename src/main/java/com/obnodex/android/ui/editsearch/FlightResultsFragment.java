/*
 * Shows flight search results held in shared singletons (the SDK's search data and FilterManager's
 * proposals) in a RecyclerView with sort, filter and share controls. onCreate saves the search to
 * history and logs it once per instance, and onCreateView binds views only when the SDK has search
 * data. onResume then checks that search data, params and the activity exist, and otherwise shows
 * a toast and closes the screen. onPause and onResume share a static item count, so the list
 * scrolls back to the top when the number of results changed while the screen was away.
 */
package com.obnodex.android.ui.editsearch;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.res.ToolbarBuilder;
import com.crashlytics.android.Crashlytics;
import com.obnodex.android.R;
import com.obnodex.android.history.model.HistoryQuery;
import com.obnodex.android.history.viewmodel.HistoryViewModel;
import com.obnodex.android.managers.ProposalManager;
import com.obnodex.android.roomdatabase.entities.HistoryItem;
import com.obnodex.android.search.filter.FilterManager;
import com.obnodex.android.ui.adapters.ResultsAdapter;
import com.obnodex.android.ui.dialog.SortDialogFragment;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.view.SearchInfoView;
import com.obnodex.android.utils.CurrencyUtils;
import com.obnodex.android.utils.LoadingUtils;
import com.obnodex.android.utils.Utils;
import com.obnodex.core.Analytics;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.SearchParams;

public class FlightResultsFragment extends BaseFragment {

    /**
     * Tag that onFragmentTagResult matches to reopen the sort dialog; any other tag is ignored.
     */
    private static final String FRAGMENT_TAG_RESULTS_SORTING_DIALOG = "fragment.ResultsSortingDialog";

    /**
     * Static, so it is shared by every instance. It holds the adapter's item count at the last
     * pause, or -1 when no comparison is pending. Example: paused with 40 results and resumed with
     * 35, so the list scrolls to top and the value resets to -1.
     */
    private static int lastSortType = -1;

    private ResultsAdapter adapter;
    private RecyclerView resultsList;
    private TextView sortButton;
    private TextView filtersButton;
    private View bottomBar;
    private SearchInfoView searchInfoView;
    private Toolbar toolbar;
    private TextView toolbarTitleView;
    private View rootView;

    @Override
    protected void onFragmentTagResult(String tag) {
        if (tag.equals(FRAGMENT_TAG_RESULTS_SORTING_DIALOG)) {
            showSortDialog();
        }
    }

    public static FlightResultsFragment newInstance() {
        return new FlightResultsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not recreated on configuration change, so onCreate, with its
        // history save and analytics event, does not run again on rotation.
        setRetainInstance(true);

        // Runs before any view exists, so it depends only on the SDK, FilterManager and parent
        // fragment state.
        saveSearchToHistory();
        logFlightSearched();
    }

    private void logFlightSearched() {
        Analytics.getInstance().logEvent("flight_searched");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews looks up every child view through it.
        rootView = inflater.inflate(R.layout.results_fragment, container, false);

        initState();

        // Without search data the layout comes back unbound, and adapter and resultsList stay
        // null. onResume's refreshOrExit then closes the fragment.
        if (getSearchData() != null) {
            initViews();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter makes the next onCreateView build a fresh one for the new
        // RecyclerView. Null also makes onSortButtonClick show its invalid-state toast.
        adapter = null;
        super.onDestroyView();
    }

    private void initState() {
        setMenuVisibility(false);
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbarTitleView = rootView.findViewById(R.id.toolbarTitle);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        // 16dp is converted to pixels because setElevation takes pixels.
        ViewCompat.setElevation(bottomBar, (float) Utils.dpToPx(getContext(), 16.0F));

        searchInfoView = rootView.findViewById(R.id.searchInfoView);

        resultsList = rootView.findViewById(R.id.lv_results);
        // Attaches the adapter and applies the stored sort type before the layout manager is set.
        setupAdapter(resultsList);
        resultsList.setHasFixedSize(true);
        resultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // slide the bottom bar away while the list is dragged
                switch (newState) {
                    // Idle returns the bar to its resting place. Settling matches no case and
                    // leaves the bar where it is.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        bottomBar.animate().translationY(0);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Shifts the bar down by its own height dimension, moving it below the
                        // list's visible edge.
                        bottomBar.animate().translationY(getResources().getDimension(R.dimen.search_results_bottom_action_bar_height));
                        break;
                }
            }
        });

        sortButton = rootView.findViewById(R.id.tvSort);
        Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ff_sort);
        sortButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        rootView.findViewById(R.id.sort).setOnClickListener(this::onSortClick);

        filtersButton = rootView.findViewById(R.id.tvFilters);
        Drawable filterDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ff_filter);
        filtersButton.setCompoundDrawablesWithIntrinsicBounds(filterDrawable, null, null, null);

        rootView.findViewById(R.id.filters).setOnClickListener(this::onFilterClick);

        setupToolbar();
        // The menu is inflated on the toolbar itself, after ToolbarBuilder has set it up in
        // setupToolbar.
        toolbar.inflateMenu(R.menu.flight_results_fragment_menu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
    }

    private void onSortClick(View v) {
        onSortButtonClick();
    }

    private void onFilterClick(View v) {
        onFilterButtonClick();
    }

    /**
     * Returns true only for the share item. Null or any other item returns false, so the click is
     * reported as unhandled.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem == null) {
            return false;
        }

        if (menuItem.getItemId() == R.id.share) {
            Analytics.getInstance().logSelectContentButton("flight_results_share_button");
            // just to hide menu item immediately
            menuItem.setVisible(false);
            // The item becomes visible again through the callback handed to share.
            share(() -> showMenuItem(menuItem));
        } else {
            return false;
        }

        return true;
    }

    private static void showMenuItem(MenuItem item) {
        item.setVisible(true);
    }

    private void saveSearchToHistory() {
        try {
            if (getSearchData() == null) {
                return;
            }

            // History is only written when there are proposals and the parent is an
            // CyvatixFragment; otherwise nothing is saved.
            if (!CollectionUtils.isEmpty(FilterManager.getInstance().getProposals()) && getParentFragment() instanceof CyvatixFragment) {
                SearchFormData searchData = ((CyvatixFragment) getParentFragment()).getSearchFormData();
                // intValue drops any fraction (12345.9 becomes 12345). The value is treated as
                // rubles and converted into the user's saved currency.
                long minPrice = getSearchData().getMinPrice().intValue();
                String currency = CurrencyUtils.getSavedCurrencyCode(getContext());
                long minPriceFromRub = CurrencyUtils.convertFromRub(minPrice, currency, CurrencyUtils.getCurrencies());

                HistoryItem historyItem = new HistoryItem(
                        HistoryQuery.Companion.fromSearchFormData(searchData),
                        Calendar.getInstance().getTime(),
                        searchData,
                        searchData.getDepartureDate(),
                        null,
                        false,
                        Double.valueOf(minPriceFromRub),
                        currency
                );

                // The ViewModel is scoped to this fragment, and submitHistory receives the fully
                // built item.
                ViewModelProviders
                        .of(FlightResultsFragment.this)
                        .get(HistoryViewModel.class)
                        .submitHistory(historyItem);
            }
        } catch (Throwable e) {
            // Every Throwable is only logged, not rethrown, so a failed history save never stops
            // the results screen from opening.
            Crashlytics.logException(e);
        }
    }

    private void setupToolbar() {
        // Assumes the parent is an CyvatixFragment. Unlike saveSearchToHistory, there is no type
        // check here, so any other type throws ClassCastException.
        SearchFormData searchFormData = ((CyvatixFragment) getParentFragment()).getSearchFormData();

        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        toolbarTitleView.setText(searchFormData.getTitle());

        // ToolbarBuilder setup runs after the navigation listener and title are set.
        ToolbarBuilder.Companion.setup(getActivity(), toolbar);
        searchInfoView.setData(searchFormData);
        // Logs the search title each time views are built, so again after every view recreation.
        Analytics.getInstance().logSearchResults(searchFormData.getTitle());
    }

    private void onNavigationClick(View v) {
        getActivity().onBackPressed();
    }

    private void setupAdapter(RecyclerView target) {
        ResultsAdapter adapt = getOrCreateAdapter();
        target.setAdapter(adapt);
        adapt.setOnResultClickListener(this::onProposalClick);
        // Sorting uses the type stored in LoadingUtils, the same value later passed to the sort
        // dialog.
        adapt.sortResults(LoadingUtils.getSortType());
    }

    private void onProposalClick(Proposal proposal, int position) {
        // Clicks are ignored when getActivity() returns null.
        if (getActivity() == null) {
            return;
        }

        openProposal(proposal);
    }

    /**
     * The first call builds the adapter from the current proposals and the search's complex flag.
     * Later calls push the current proposals and sort type into the existing adapter.
     */
    private ResultsAdapter getOrCreateAdapter() {
        List<Proposal> search = FilterManager.getInstance().getProposals();

        if (adapter == null) {
            // getSearchData() is non-null here because initViews only runs after onCreateView
            // checks it.
            adapter = new ResultsAdapter(getActivity(), search, getSearchData().isComplexSearch());
        } else {
            adapter.updateResults(search, LoadingUtils.getSortType());
        }

        return adapter;
    }

    private SearchData getSearchData() {
        return CyvatixSDK.getInstance().getSearchData();
    }

    private void openProposal(Proposal proposal) {
        // The proposal, gates info and last search params are stored in ProposalManager before the
        // details fragment is pushed with showFragment.
        ProposalManager.getInstance().setProposal(proposal, getSearchData().getGatesInfo(),
                CyvatixSDK.getInstance().getSearchParamsOfLastSearch());
        showFragment(
                TicketDetailsFragment.newInstance(),
                true
        );
    }

    private void refreshOrExit() {
        // Any one missing value closes the screen, using the class's simple name as the tag. When
        // none is missing, only the existing adapter is refreshed.
        if (getActivity() == null
                || getSearchData() == null
                || getSearchParams() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_no_search_results), Toast.LENGTH_SHORT).show();
            closeFragment(FlightResultsFragment.class.getSimpleName());
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onSortButtonClick() {
        Analytics.getInstance().logSelectContentButton("flight_search_results_sort_button_click");
        // Both are null when initViews never ran because search data was missing, and a sort is
        // then refused with a toast.
        if (adapter != null && resultsList != null) {
            showSortDialog();
        } else {
            Toast.makeText(getContext(), R.string.sort_invalid_state, Toast.LENGTH_SHORT).show();
        }
    }

    private void onFilterButtonClick() {
        Analytics.getInstance().logSelectContentButton("flight_search_results_filter_button_click");
        showFragment(
                FiltersFragment.newInstance(),
                true
        );
    }

    private void showSortDialog() {
        if (getSearchData() == null) {
            return;
        }

        // The second argument is true when the last search had fewer than two segments or was
        // complex. Example: a non-complex search with two segments passes false, then false.
        showDialog(SortDialogFragment.newInstance(LoadingUtils.getSortType(),
                CyvatixSDK.getInstance().getSearchParamsOfLastSearch().getSegments().size() < 2
                        || CyvatixSDK.getInstance().getSearchParamsOfLastSearch().isComplexSearch(),
                CyvatixSDK.getInstance().getSearchParamsOfLastSearch().isComplexSearch(),
                new SortDialogFragment.SortListener() {
                    @Override
                    public void onSortSelected(int type) {
                        Analytics.getInstance().logSelectContentButton("flight_search_results_sort_type_selected");
                        // Re-sets the same adapter on the list before sorting by the chosen type,
                        // then closes the dialog.
                        resultsList.setAdapter(adapter);
                        adapter.sortResults(type);
                        dismissDialog();
                    }

                    @Override
                    public void onDismissed() {
                        dismissDialog();
                    }
                })
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOrExit();

        // scroll back to the top when the results changed while the screen was paused
        if (adapter != null && lastSortType != -1 && lastSortType != adapter.getItemCount()) {
            resultsList.scrollToPosition(0);
            lastSortType = -1;
        }
    }

    protected SearchParams getSearchParams() {
        // Same source as the params read in showSortDialog and openProposal.
        return CyvatixSDK.getInstance().getSearchParamsOfLastSearch();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only delegates and saves nothing extra. Results live in the SDK and FilterManager
        // singletons.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Stored for onResume to compare against the item count after returning.
            lastSortType = adapter.getItemCount();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the activity chrome is hidden again whenever this screen returns
        // to the foreground.
        hideActivityChrome();
        Analytics.getInstance().logEvent("show_flight_search_results");
        Analytics.getInstance().setCurrentScreen(getActivity(), "flight_search_results", getClass().getSimpleName());
    }

}
