/*
 * Bottom sheet listing the ways to order results. newInstance stores the current sort value, the
 * trip type flags and a SortListener in fields, then onCreateView wires seven options to the
 * values 0 to 6. The current option is tinted, return-leg options are hidden for one-way trips,
 * and outbound ones are hidden when asked. A tap reports its value to the listener without closing
 * the sheet, and cancelling reports onDismissed.
 */
package com.obnodex.android.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obnodex.android.R;

public class SortDialogFragment extends BottomSheetDialogBase {

	private SortListener sortListener;
	/**
	 * Compared against the values 0 to 6 passed to setupSortOption; a value outside that range
	 * highlights no option.
	 */
	private int sortType;
	private boolean oneWay;
	private boolean hideOutbound;

	public static SortDialogFragment newInstance(int sortType, boolean isOneWay, boolean hideOutbound, SortListener sortListener) {
        SortDialogFragment sortDialogFragment = new SortDialogFragment();
		sortDialogFragment.setSortListener(sortListener);
		sortDialogFragment.setSortType(sortType);
		sortDialogFragment.setOneWay(isOneWay);
		sortDialogFragment.setHideOutbound(hideOutbound);
		return sortDialogFragment;
	}

	private void setHideOutbound(boolean hideOutbound) {
		this.hideOutbound = hideOutbound;
	}
	
	public void setOneWay(boolean oneWay) {
		this.oneWay = oneWay;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup sortView = (ViewGroup) inflater.inflate(R.layout.results_sorting_dialog, container);

		// Each view id is paired with its sort value here, so changing a value also changes what
		// the listener receives.
		setupSortOption(sortView, R.id.tv_sort_by_price, 0);
		setupSortOption(sortView, R.id.tv_sort_by_departure, 1);
		setupSortOption(sortView, R.id.tv_sort_by_arrival, 2);
		setupSortOption(sortView, R.id.tv_sort_by_departure_on_way_back, 3);
		setupSortOption(sortView, R.id.tv_sort_by_arrival_on_way_back, 4);
		setupSortOption(sortView, R.id.tv_sort_by_duration, 5);
		setupSortOption(sortView, R.id.tv_sort_by_rating, 6);

		// Values 3 and 4 stay wired even when hidden, so they can't be picked only because their
		// views are gone.
		if (isOneWay()) {
			sortView.findViewById(R.id.tv_sort_by_departure_on_way_back).setVisibility(View.GONE);
			sortView.findViewById(R.id.tv_sort_by_arrival_on_way_back).setVisibility(View.GONE);
		}

		if (shouldHideOutbound()) {
			sortView.findViewById(R.id.tv_sort_by_departure).setVisibility(View.GONE);
			sortView.findViewById(R.id.tv_sort_by_arrival).setVisibility(View.GONE);
		}

		return sortView;
    }
	
	private boolean shouldHideOutbound() {
		return hideOutbound;
	}

	private void setupSortOption(ViewGroup sortView, int viewId, final int sortValue) {
		TextView sortOption = (TextView) sortView.findViewById(viewId);
		// Only the option matching sortType is recolored; e.g. sortType 5 tints the duration
		// option.
		if (sortValue == sortType){
			sortOption.setTextColor(ContextCompat.getColor(getContext(), R.color.code_color_default));
		}
		sortOption.setOnClickListener(v -> onSortOptionClicked(sortValue, v));
	}

	private void onSortOptionClicked(int sortValue, View v) {
		// The listener may be null, in which case a tap does nothing; the sheet is not dismissed
		// here in either case.
		if (sortListener != null) {
			sortListener.onSortSelected(sortValue);
		}
	}

	public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }
	
	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	/**
	 * sortListener, when set, is notified before the
	 * base onCancel runs.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (sortListener != null) {
			sortListener.onDismissed();
		}
		super.onCancel(dialog);
	}

	private boolean isOneWay() {
		return oneWay;
	}

	public interface SortListener {
		void onSortSelected(int sortType);

		void onDismissed();
	}

	@Override
	public String getFragmentTag() {
		return "fragment.ResultsSortingDialog";
	}
}
