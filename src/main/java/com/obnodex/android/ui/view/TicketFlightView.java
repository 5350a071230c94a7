/*
 * Renders one leg of a ticket as a vertical run of flight segment views, with a transfer view
 * between each pair of consecutive flights. There are two entry points: bindSearchData takes core
 * search objects and bindModels takes progressive-search pojos. Each stores its airport, airline
 * and flight collections in fields and then renders from them into segmentContainer. The two sets
 * of fields are independent, and each render appends children without removing earlier ones.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obnodex.android.R;
import com.obnodex.android.utils.DelayFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.Flight;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;

public class TicketFlightView extends FrameLayout {

	private LinearLayout segmentContainer;
	private Map<String, AirportData> airports;
	private Map<String, AirlineData> airlines;
	private List<Flight> flights;


	private List<com.obnodex.android.progressivesearch.model.pojo.Flight> modelFlights;

	private HashMap<String, com.obnodex.android.progressivesearch.model.pojo.Airline> modelAirlines;
	private HashMap<String, com.obnodex.android.progressivesearch.model.pojo.Airport> modelAirports;

	public TicketFlightView(Context context) {
		super(context);
		setupViews(context);
	}

	public TicketFlightView(Context context , AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	public TicketFlightView(Context context , AttributeSet attrs , int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupViews(context);
	}


	private void setupViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ticket_flight_view_layout, this, true);
		segmentContainer = (LinearLayout) findViewById(R.id.container);
	}

	/**
	 * num selects which of the proposal's segments to render, through getSegmentFlights(num).
	 */
	public void bindSearchData(SearchData searchData , Proposal proposal , int num) {
		airports = searchData.getAirports();
		airlines = searchData.getAirlines();
		flights = proposal.getSegmentFlights(num);
		renderSearchSegments();
	}

	public void bindModels(List<com.obnodex.android.progressivesearch.model.pojo.Flight> flights, HashMap<String,
			com.obnodex.android.progressivesearch.model.pojo.Airline> airlines,
						   HashMap<String, com.obnodex.android.progressivesearch.model.pojo.Airport> airports) {
		modelAirports = airports;
		modelAirlines = airlines;
		modelFlights = flights;
		renderModelSegments();
	}

	/**
	 * For flights A, B, C this adds segment A, transfer, segment B, transfer, segment C, giving
	 * three segments and two transfers. An empty list adds nothing.
	 */
	private void renderSearchSegments() {
		Flight previous = null;
		for (Flight current : flights) {

			// a transfer item goes between consecutive flights
			if(previous != null) {
				TicketTransferView transferItem =
						(TicketTransferView) LayoutInflater.from(getContext()).inflate(R.layout.ticket_transfer_item, this, false);
				segmentContainer.addView(transferItem);
				// Binding is skipped in the layout editor's preview, where only the unbound
				// layouts are drawn.
				if(!isInEditMode()) {
					// The layover is described by the later flight of the pair, using its delay
					// and its departure airport.
					transferItem.showFlightLayover(current, airports);
				}
			}
			TicketFlightSegmentView segmentView =
					(TicketFlightSegmentView) LayoutInflater.from(getContext()).inflate(R.layout.ticket_flight_segment, this, false);
			segmentContainer.addView(segmentView);
			if(!isInEditMode()) {
				segmentView.bind(airlines, airports, current);
			}
			previous = current;
		}
	}

	private void renderModelSegments() {
		com.obnodex.android.progressivesearch.model.pojo.Flight previous = null;
		for (com.obnodex.android.progressivesearch.model.pojo.Flight current : modelFlights) {

			if(previous != null) {
				TicketTransferView transferItem =
						(TicketTransferView) LayoutInflater.from(getContext()).inflate(R.layout.ticket_transfer_item, this, false);
				segmentContainer.addView(transferItem);
				// Unlike the search path, a null flight or a departure missing from modelAirports
				// leaves the transfer text unset instead of falling back to the code.
				if (!isInEditMode() && current != null) {
					com.obnodex.android.progressivesearch.model.pojo.Airport airport = modelAirports.get(current.getDeparture());
					if (airport != null) {
						// DelayFormatter.Parser.parse turns the flight's delay into the int
						// duration that showLayover formats.
						transferItem.showLayover(DelayFormatter.Parser.parse(current.getDelay()), airport.getCity());
					}
				}
			}
			TicketFlightSegmentView segmentView =
					(TicketFlightSegmentView) LayoutInflater.from(getContext()).inflate(R.layout.ticket_flight_segment, this, false);
			segmentContainer.addView(segmentView);
			if(!isInEditMode()) {
				segmentView.bindProgressive(modelAirlines, modelAirports, current);
			}
			previous = current;
		}
	}

}
