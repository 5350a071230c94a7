/*
 * Bottom-sheet picker for the number of adults, children and infants in a search. The constructor
 * checks the starting counts; onCreateView then binds three picker views that share one change
 * listener. Each change updates the counts, re-enables or disables each picker's plus and minus
 * buttons against isValidCombination, and may show a toast. The confirm button passes the counts
 * to the ResultListener and closes the sheet, while cancelling calls onDismissed. The counts and
 * listener are held only in fields given to the constructor, so a sheet created through the empty
 * constructor closes itself in onCreate.
 */
package com.obnodex.android.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnodex.android.R;
import com.obnodex.android.ui.common.DialogLifecycle;
import com.obnodex.android.ui.view.PassengersPickerView;
import com.obnodex.core.ToastUtils;

import com.obnodex.android.progressivesearch.model.pojo.Passengers;

public class PassengersDialogFragment extends BottomSheetDialogBase implements DialogLifecycle {

	private PassengersPickerView adultsPicker;
	private PassengersPickerView childrenPicker;
	private PassengersPickerView infantsPicker;

	private int adults;
	private int children;
	private int infants;

	ResultListener resultListener;

	/**
	 * The switch matches the ids that onCreateView gives the pickers (100, 101, 102); any other id
	 * leaves all counts unchanged but still refreshes the buttons. wasTransfer is true only when
	 * the infant count went up.
	 */
	private PassengersPickerView.ChangeListener pickerListener = new PassengersPickerView.ChangeListener() {
		@Override
		public void onCountChanged(int change, int id) {
			boolean wasTransfer = false;
			int oldCount = adults + children + infants;
			switch (id) {
				case 100: { // adults
					adults = change;
					break;
				}
				case 101: { // children
					children = change;
					break;
				}
				case 102: { // infants
					wasTransfer = change > infants;
					infants = change;
					break;
				}
			}
			updateButtons();
			// The limit toast needs the total to be 9 both before and after this change; otherwise
			// the infant toast shows when the infants picker reported a count not above the old
			// one and infants now equals adults.
			if ((adults + children + infants) == 9 && oldCount == 9) {
				ToastUtils.showToast(getActivity(), getString(R.string.you_may_search_for_up_to));
			} else if (id == 102 && !wasTransfer && infants == adults) {
				ToastUtils.showToast(getActivity(), getString(R.string.search_toast_infants_regulations));
			}
		}
	};
	public interface ResultListener {
		void onPassengersChanged(Passengers passengers);

		void onDismissed();
	}

	public interface SelectionListener {
		void onPassengersSelected(com.obnodex.android.nomad.model.pojo.Passengers passengers);
	}

	public PassengersDialogFragment() {
	}

	/**
	 * Copies the counts from the other Passengers type into this class's type and back again on
	 * confirm; onDismissed does nothing on this path.
	 */
	public static PassengersDialogFragment newInstance(com.obnodex.android.nomad.model.pojo.Passengers passengers, final SelectionListener listener) {
		Passengers initial = new Passengers(passengers.getAdults(), passengers.getChildren(), passengers.getInfants());
		return new PassengersDialogFragment(initial, new ResultListener() {
			@Override
			public void onPassengersChanged(Passengers passengers) {
				if (listener != null) {
					com.obnodex.android.nomad.model.pojo.Passengers selection = new com.obnodex.android.nomad.model.pojo.Passengers(
							passengers.getAdults(), passengers.getChildren(), passengers.getInfants());
					listener.onPassengersSelected(selection);
				}
			}

			@Override
			public void onDismissed() {
				// no op for this adapter path
			}
		});
	}

	public PassengersDialogFragment(Passengers passengers, ResultListener listener) {
		int adults = passengers.getAdults();
		int children = passengers.getChildren();
		int infants = passengers.getInfants();

		// Any invalid start falls back to 1 adult and no others, e.g. 2 adults with 3 infants
		// fails adults >= infants.
		if (isValidCombination(adults, children, infants)) {
			this.adults = adults;
			this.children = children;
			this.infants = infants;
		} else {
			this.adults = 1;
			this.children = 0;
			this.infants = 0;
		}
		this.resultListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system through the empty constructor, the sheet has neither its listener
		// nor its counts, so it closes; the screen that opened it may show it again.
		if (resultListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.passangers_picker_fragment, container, false);

		adultsPicker = (PassengersPickerView) view.findViewById(R.id.pp_adults);
		childrenPicker = (PassengersPickerView) view.findViewById(R.id.pp_children);
		infantsPicker = (PassengersPickerView) view.findViewById(R.id.pp_infants);

		adultsPicker.setDefaultNumber(adults);
		childrenPicker.setDefaultNumber(children);
		infantsPicker.setDefaultNumber(infants);

		// The ids must be set before the listener is attached, because onCountChanged picks the
		// count to update by id.
		adultsPicker.setId(100);
		childrenPicker.setId(101);
		infantsPicker.setId(102);

		adultsPicker.setOnChangeListener(pickerListener);
		childrenPicker.setOnChangeListener(pickerListener);
		infantsPicker.setOnChangeListener(pickerListener);

		view.findViewById(R.id.bt_positive_btn).setOnClickListener(v -> confirmSelection(v));

		updateButtons();

		return view;
	}

	private void confirmSelection(View v) {
		resultListener.onPassengersChanged(new Passengers(adults, children, infants));
		dismissDialog();
	}

	private void updateButtons() {
		// A button stays enabled only if one more or one fewer would still pass
		// isValidCombination. With 2 adults and 2 infants, infants+1 = 3 exceeds adults, so the
		// infants plus button is off.
		setButtonsEnabled(adultsPicker, canDecreaseAdults(adults), isValidAdults(adults+1));
		setButtonsEnabled(childrenPicker, isValidChildren(children-1), isValidChildren(children+1));
		setButtonsEnabled(infantsPicker, isValidInfants(infants-1), isValidInfants(infants+1));
	}

	/**
	 * Besides answering whether adults may drop, this also lowers infants by one when adults fell
	 * below them. For example, adults going from 3 to 2 with 3 infants drops infants to 2, both in
	 * the field and on the picker.
	 */
	private boolean canDecreaseAdults(int count) {
		// infants may not outnumber adults
		if (count < infants){
			infantsPicker.decrementCount();
			infants--;
		}
		return count > 1;
	}

	private boolean isValidAdults(int count){
		return isValidCombination(count, children, infants);
	}

	private boolean isValidChildren(int count) {
		return isValidCombination(adults, count, infants);
	}

	private boolean isValidInfants(int count) {
		return isValidCombination(adults, children, count);
	}

	private void setButtonsEnabled(PassengersPickerView view, boolean minus, boolean plus) {
		view.setDecreaseEnabled(minus);
		view.setIncreaseEnabled(plus);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The listener hears about the cancel before the base class handles it.
		resultListener.onDismissed();
		super.onCancel(dialog);
	}

	private boolean isValidCombination(int adults, int children, int infants) {
		// For example, 5 adults, 3 children and 2 infants fails because the total of 10 is over 9.
		return (adults >= 1 && children >= 0 && infants >= 0) // no valid search without any adults
				&& (adults <= 9)
				&& (children <= 8)
				&& (infants <= 6)
				&& ((adults + children + infants) <= 9)
				&& (adults >= infants)
		;
	}

	@Override
	public String getFragmentTag() {
		return "fragment.PassengersDialogFragment";
	}
}
