package com.obnodex.android.ui.editsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.R;
import com.obnodex.android.managers.ProposalManager;
import com.obnodex.android.ui.adapters.ProposalsAdapter;
import com.obnodex.android.ui.dialog.BottomSheetDialogBase;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.view.SearchInfoView;

/**
 * Bottom sheet with every agency's price for the ticket of the legacy search. Choosing one hands
 * its buy button to the listener (its tag is the agency key) and closes the sheet.
 */
public class TicketsDialogFragment extends BottomSheetDialogBase {

	private ProposalManager proposalManager;
	private TicketDetailsFragment.ViewToggleListener buyListener;
	private SearchFormData searchFormData;

	/**
	 * The manager, listener and form are kept in fields, like the other sheets of the flow.
	 */
	public static TicketsDialogFragment newInstance(ProposalManager proposalManager, TicketDetailsFragment.ViewToggleListener buyListener, SearchFormData searchFormData) {
		TicketsDialogFragment fragment = new TicketsDialogFragment();
		fragment.proposalManager = proposalManager;
		fragment.buyListener = buyListener;
		fragment.searchFormData = searchFormData;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tickets_dialog, container, false);
		// A sheet recreated without its manager has nothing to show.
		if (proposalManager == null) {
			dismissAllowingStateLoss();
			return view;
		}
		if (searchFormData != null) {
			((TextView) view.findViewById(R.id.tvTitle)).setText(searchFormData.getTitle());
			((SearchInfoView) view.findViewById(R.id.searchInfoView)).setData(searchFormData);
		}
		RecyclerView list = view.findViewById(R.id.rvTickets);
		list.setLayoutManager(new LinearLayoutManager(view.getContext()));
		list.setAdapter(new ProposalsAdapter(proposalManager, this::onBuyClick));
		return view;
	}

	private void onBuyClick(View v, boolean toggled) {
		if (buyListener != null) {
			buyListener.onClick(v, toggled);
		}
		dismissDialog();
	}

	@Override
	public String getFragmentTag() {
		return "TicketsBottomSheetDialogFragment";
	}
}
