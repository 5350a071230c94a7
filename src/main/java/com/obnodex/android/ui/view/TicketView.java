/*
 * Builds a ticket's body from a proposal by adding a header view and a TicketFlightView for each
 * segment. populate works from core search objects and only appends. populateFrom works from
 * progressive-search pojos and rebuilds from empty.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obnodex.android.R;
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData;
import com.obnodex.android.progressivesearch.model.pojo.SegmentX;

import java.util.ArrayList;
import java.util.List;

import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.SearchParams;

/**
 * Vertical list of a ticket's segments, each shown as a header followed by its flight rows.
 * flightViews keeps the flight views currently added.
 */
public class TicketView extends LinearLayout {


	/**
	 * Set by populate from the search params. It decides whether the second segment's header gets
	 * the true flag.
	 */
	private boolean complexSearch;


	private final List<TicketFlightView> flightViews;

	public TicketView(Context context) {
		super(context);
		flightViews = new ArrayList<>();
	}

	public TicketView(Context context , AttributeSet attrs) {
		super(context, attrs);
		flightViews = new ArrayList<>();
	}

	public TicketView(Context context , AttributeSet attrs , int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		flightViews = new ArrayList<>();
	}

	/**
	 * Nothing is removed first, so calling this twice on the same view duplicates every segment's
	 * header and flight rows.
	 */
	public void populate(Context context , Proposal proposal , SearchParams searchParams , SearchData searchData) {
		setOrientation(LinearLayout.VERTICAL);
		complexSearch = searchParams.isComplexSearch();

		if(proposal != null) {
			for(int i = 0; i < proposal.getSegments().size(); i += 1) {

				TicketFlightHeaderView flightHeaderView =
						(TicketFlightHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.ticket_flight_header, this, false);
				flightHeaderView.bindSearchData(proposal.getSegmentFlights(i), proposal.getSegmentDurations().get(i),
						searchData, !complexSearch && i == 1);
				addView(flightHeaderView);

				// Inflated with the context argument, while the header above uses getContext().
				TicketFlightView flightView = (TicketFlightView) LayoutInflater.from(context).inflate(R.layout.ticket_flight, this, false);
				flightView.bindSearchData(searchData, proposal, i);
				addView(flightView);

				flightViews.add(flightView);
			}
		}
	}

	public void populateFrom(com.obnodex.android.progressivesearch.model.pojo.Proposal proposal , FlightSearchData flightSearchData) {
		setOrientation(LinearLayout.VERTICAL);
		// Children and flightViews are cleared before rebuilding.
		removeAllViews();
		flightViews.clear();

		// Any missing piece leaves the view empty, since the children were already removed above.
		// flightSearchData itself is not checked.
		if (proposal == null || proposal.getSegments() == null || proposal.getSegmentDurations() == null) {
			return;
		}

		for (int i = 0; i < proposal.getSegments().size(); i++) {
			TicketFlightHeaderView flightHeaderView =
					(TicketFlightHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.ticket_flight_header, this, false);
			// Each segment entry is cast to SegmentX. The header and the flight view get the same
			// flight list from it, and durations come from getSegmentDurationSafely(i).
			flightHeaderView.bindProgressiveSearchData(((SegmentX) proposal.getSegments().get(i)).getFlight(), proposal.getSegmentDurationSafely(i),
					flightSearchData);
			addView(flightHeaderView);

			TicketFlightView flightView = (TicketFlightView) LayoutInflater.from(getContext()).inflate(R.layout.ticket_flight, this, false);
			flightView.bindModels(((SegmentX) proposal.getSegments().get(i)).getFlight(), flightSearchData.getAirlines(), flightSearchData.getAirports());
			addView(flightView);

			flightViews.add(flightView);
		}

	}

}
