package com.obnodex.android.ui.editsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnodex.android.R;
import com.obnodex.android.history.view.HistoryFragment;
import com.obnodex.android.ui.host.SearchFormHost;
import com.obnodex.android.ui.search.ComplexSearchSegment;
import com.obnodex.android.ui.search.SearchFormData;

import ru.cyvatix.core.search_airports.object.PlaceData;

/**
 * Host of the flights tab: it owns the search form data and holds the screens of the flow in its
 * container, the search form (or, for history, the list of past searches) first, then the legacy
 * searching, results and ticket screens on its back stack.
 */
public class CyvatixFragment extends BaseFragment implements SearchFormHost {

	private static final String ARG_HISTORY = "history";
	/**
	 * Search type of the airport search for an origin; any other type is a destination.
	 */
	private static final int SEARCH_TYPE_ORIGIN = 302;

	private SearchFormData searchFormData;

	private final FragmentManager.OnBackStackChangedListener backStackListener = this::onBackStackChanged;

	/**
	 * The flights host; with history set it starts on the list of past searches instead of the
	 * search form.
	 */
	public static Fragment create(boolean history) {
		CyvatixFragment fragment = new CyvatixFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_HISTORY, history);
		fragment.setArguments(args);
		return fragment;
	}

	public static Fragment newInstance(boolean history) {
		return create(history);
	}

	private boolean isHistory() {
		return getArguments() != null && getArguments().getBoolean(ARG_HISTORY, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cyvatix, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentManager fragmentManager = getChildFragmentManager();
		if (fragmentManager.findFragmentById(R.id.cyvatix_container) == null) {
			Fragment first = isHistory() ? HistoryFragment.Companion.create() : SearchFormFragment.newInstance();
			fragmentManager.beginTransaction()
					.replace(R.id.cyvatix_container, first, first.getClass().getSimpleName())
					.commit();
		}
		fragmentManager.addOnBackStackChangedListener(backStackListener);
	}

	@Override
	public void onDestroyView() {
		getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
		super.onDestroyView();
	}

	private void onBackStackChanged() {
		setTabsVisible(false);
	}

	/**
	 * The tabs of the main screen show while the drawer is open (enabled) and on the first screen
	 * of the flow; the later screens fill the window.
	 */
	@Override
	public void setTabsVisible(boolean enabled) {
		super.setTabsVisible(enabled || (isAdded() && getChildFragmentManager().getBackStackEntryCount() == 0));
	}

	/**
	 * Gives back to the screen showing, then goes back a screen; false on the first screen when
	 * it did not handle back.
	 */
	public boolean handleBackPressed() {
		if (!isAdded()) {
			return false;
		}
		FragmentManager fragmentManager = getChildFragmentManager();
		Fragment current = fragmentManager.findFragmentById(R.id.cyvatix_container);
		if (current instanceof BaseFragment && ((BaseFragment) current).handleBackPress()) {
			return true;
		}
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
			return true;
		}
		return false;
	}

	@Override
	public SearchFormData getSearchFormData() {
		if (searchFormData == null) {
			searchFormData = SearchFormData.load(requireContext());
		}
		return searchFormData;
	}

	public void setSearchFormData(SearchFormData searchFormData) {
		this.searchFormData = searchFormData;
		saveSearchFormData();
	}

	@Override
	public void saveSearchFormData() {
		if (searchFormData != null && getContext() != null) {
			searchFormData.save(getContext());
		}
	}

	/**
	 * Puts a place picked in the airport search into the form: into the leg of this number for a
	 * multi-city search, otherwise into the itinerary.
	 */
	public void onPlaceSelected(PlaceData placeData, int searchType, int segment, boolean isComplexSearch) {
		SearchFormData formData = getSearchFormData();
		boolean origin = searchType == SEARCH_TYPE_ORIGIN;
		if (isComplexSearch && segment >= 0 && segment < formData.getSegments().size()) {
			ComplexSearchSegment complexSegment = formData.getSegments().get(segment);
			if (origin) {
				complexSegment.setOrigin(placeData);
			} else {
				complexSegment.setDestination(placeData);
			}
		} else if (origin) {
			formData.getItinerary().setOrigin(placeData);
		} else {
			formData.getItinerary().setDestination(placeData);
		}
		saveSearchFormData();
	}
}
