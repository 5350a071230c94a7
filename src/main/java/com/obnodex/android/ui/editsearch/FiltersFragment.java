/*
 * Lets the user narrow the legacy results by airline and agency. The choice lists edit a copy of
 * the shared FilterManager filter, so nothing changes until Apply. Apply filters the proposals
 * asynchronously, then stores the copy as the filter along with the filtered proposals. Reset
 * instead clears the shared filter in place and filters again. Both end by going back to the
 * results screen, which stays on the back stack under the ResultsFragmentFactory name.
 */
package com.obnodex.android.ui.editsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obnodex.android.R;
import com.obnodex.android.filter.ProposalFilter;
import com.obnodex.android.filter.ProposalFilter2;
import com.obnodex.android.search.filter.FilterManager;
import com.obnodex.android.ui.adapters.AgencyFilterAdapter;
import com.obnodex.android.ui.adapters.AirlineFilterAdapter;
import com.obnodex.core.Analytics;
import com.toolbar.style.ToolbarStyler;

import java.util.ArrayList;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.filter.view.ExpandableFilterGroup;

/**
 * Filters of the legacy results: shows whether filters are on, lets the user pick airlines and
 * agencies on a copy of the filter, and applies or clears it. Applying or clearing filters the
 * proposals again and goes back to the results.
 */
public class FiltersFragment extends BaseFragment {

	private TextView stateView;
	/**
	 * The copy of the results' filter that the choices on this screen change; null without results.
	 */
	private ProposalFilter2 editedFilter;

	public static FiltersFragment newInstance() {
		return new FiltersFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_legacy_filters, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
		ToolbarStyler.INSTANCE.apply(requireActivity(), toolbar);
		stateView = view.findViewById(R.id.tvFiltersState);
		view.findViewById(R.id.btResetFilters).setOnClickListener(v -> resetFilters());
		view.findViewById(R.id.btApplyFilters).setOnClickListener(v -> applyFilters());
		showState();
		bindChoices(view);
	}

	private void bindChoices(View view) {
		// Choices are bound only for a ProposalFilter2 with search data and gate info; otherwise
		// the lists stay empty and editedFilter stays null.
		ProposalFilter filter = FilterManager.getInstance().getFilter();
		SearchData searchData = CyvatixSDK.getInstance().getSearchData();
		if (!(filter instanceof ProposalFilter2) || searchData == null || searchData.getGatesInfo() == null) {
			return;
		}
		editedFilter = (ProposalFilter2) filter.copy(requireContext());
		// The copy is refreshed with the gates of the current search, so the agency list offers
		// this search's agencies.
		editedFilter.getGateFilter().updateGates(new ArrayList<>(searchData.getGatesInfo().values()));
		((ExpandableFilterGroup) view.findViewById(R.id.filterAirlines)).setAdapter(
				new AirlineFilterAdapter(requireContext(), editedFilter.getValidatingCarrierFilter().getAirlines(), true));
		((ExpandableFilterGroup) view.findViewById(R.id.filterAgencies)).setAdapter(
				new AgencyFilterAdapter(requireContext(), editedFilter.getGateFilter().getAgencies(), true));
	}

	private void applyFilters() {
		final ProposalFilter2 filter = editedFilter;
		final SearchData searchData = CyvatixSDK.getInstance().getSearchData();
		// With no copy or no search data there is nothing to filter, so Apply only goes back to
		// the results.
		if (filter == null || searchData == null) {
			popBackStackTo(ResultsFragmentFactory.class.getSimpleName());
			return;
		}
		Analytics.getInstance().logSelectContentButton("flight_search_results_filters_apply");
		// The callback stores the filter and proposals even if the screen has gone, so the results
		// still get them, but it navigates only while the screen is added.
		FilterManager.getInstance().filterAsync(filter, searchData, proposals -> {
			FilterManager.getInstance().setFilter(filter);
			FilterManager.getInstance().setProposals(proposals);
			if (isAdded()) {
				popBackStackTo(ResultsFragmentFactory.class.getSimpleName());
			}
		});
	}

	private void showState() {
		ProposalFilter filter = FilterManager.getInstance().getFilter();
		// The state shown is that of the shared filter, not of the copy being edited.
		stateView.setText(filter != null && filter.isActive() ? R.string.legacy_filters_active : R.string.legacy_filters_inactive);
	}

	private void resetFilters() {
		final ProposalFilter filter = FilterManager.getInstance().getFilter();
		final SearchData searchData = CyvatixSDK.getInstance().getSearchData();
		if (filter == null || searchData == null) {
			popBackStackTo(ResultsFragmentFactory.class.getSimpleName());
			return;
		}
		Analytics.getInstance().logSelectContentButton("flight_search_results_filters_reset");
		// Unlike Apply, Reset changes the shared filter itself, and any choices made on the copy
		// are dropped.
		filter.reset();
		FilterManager.getInstance().filterAsync(filter, searchData, proposals -> {
			FilterManager.getInstance().setProposals(proposals);
			if (isAdded()) {
				popBackStackTo(ResultsFragmentFactory.class.getSimpleName());
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so the activity toolbar and tabs are hidden again whenever the
		// screen comes back.
		hideActivityChrome();
		Analytics.getInstance().setCurrentScreen(getActivity(), "flight_search_filters", getClass().getSimpleName());
	}
}
