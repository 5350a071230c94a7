/*
 * Holds a one-way or round-trip flight search: origin and destination places, departure and return
 * dates as strings, passengers and a direct-only flag. The package-private constructor fills it
 * from segment and airport lists. toSegments and toProgressiveSegments turn it back into one leg,
 * or two when roundTrip is set, the second leg reversing the endpoints and carrying returnDate.
 * Date strings are parsed to Date only on request, with the yyyy-MM-dd pattern. syncReturnDate
 * keeps the return date from falling before departure.
 */
package com.obnodex.android.ui.search;

import com.obnodex.android.history.model.pojo.Airport;
import com.obnodex.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.cyvatix.core.http.utils.CoreDateUtils;
import com.obnodex.android.progressivesearch.model.pojo.Passengers;
import com.obnodex.android.progressivesearch.model.pojo.Segment;
import ru.cyvatix.core.search_airports.object.PlaceData;

public class SearchItinerary {
	private PlaceData origin;
	private PlaceData destination;
	private String departureDate;
	private String returnDate;
	private boolean roundTrip;
	private Passengers passengers;
	private boolean direct;

	public SearchItinerary() {
	}

	/**
	 * A null segment list leaves every field at its default. Otherwise the list must hold at least
	 * one segment, or get(0) throws. Only the first segment's endpoints become origin and
	 * destination. A second segment always sets returnDate, but roundTrip is set only when that
	 * segment ends where the first began: for legs A to B and then B to A it is true, and for A to
	 * B then B to C it is false.
	 */
	SearchItinerary(List<Segment> segments, List<Airport> airports) {
		if (segments == null) return ;
		this.departureDate = segments.get(0).getDate();
		if (segments.size() == 2) {
			// StringUtils.equals is null-safe, so two missing codes also count as a match.
			this.roundTrip = org.apache.commons.lang3.StringUtils.equals(segments.get(0).getOrigin(), segments.get(1).getDestination());
			this.returnDate = segments.get(1).getDate();
		}
		this.origin = new PlaceData();
		this.origin.setIata(segments.get(0).getOrigin());

		this.destination = new PlaceData();
		this.destination.setIata(segments.get(0).getDestination());

		// Without airports, origin and destination keep only their IATA codes and have no names.
		if (airports == null) return;

		fillCityNames(segments.get(0), airports, origin, destination);
	}

	/**
	 * Scans airports for the segment's origin and destination codes and copies each match's city
	 * name onto the given places. Entries without a code are skipped. Because of the else-if, an
	 * airport whose code equals both ends names only the origin. The scan stops after two matches.
	 * The counter counts matches, not distinct ends, so two entries carrying the origin code end
	 * the scan, and the later one's name wins.
	 */
	public static void fillCityNames(Segment segment, List<Airport> airports, PlaceData origin, PlaceData destination) {
		int namesFound = 0;
		for (Airport airport : airports) {
			if (airport.getIata() == null) {
				continue;
			}
			if (airport.getIata()
					   .equals(segment.getOrigin())) {
				origin.setName(airport.getCityName());
				++namesFound;
			} else if (airport.getIata()
							  .equals(segment.getDestination())) {
				destination.setName(airport.getCityName());
				++namesFound;
			}
			if (namesFound == 2) break;
		}
	}

	public PlaceData getOrigin() {
		return origin;
	}

	public void setOrigin(PlaceData value) {
		origin = value;
	}

	public PlaceData getDestination() {
		return destination;
	}

	public void setDestination(PlaceData value) {
		destination = value;
	}

	public String getDepartureDate() {
		return departureDate;
	}
	/**
	 * Returns null when no departure date is set. Otherwise CoreDateUtils parses the string with
	 * the yyyy-MM-dd pattern.
	 */
	public Date getDepartureDateAsDate() {
		return parseDate(departureDate);
	}

	public void setDepartureDate(String value) {
		departureDate = value;
	}

	public void setDepartureDate(Calendar calendar) {
		departureDate = DateUtils.format(calendar);
	}

	public String getReturnDate() {
		return returnDate;
	}
	public Date getReturnDateAsDate() {
		return parseDate(returnDate);
	}

	public void setReturnDate(String value) {
		returnDate = value;
	}

	public void setReturnDate(Calendar calendar) {
		returnDate = DateUtils.format(calendar);
	}

	/**
	 * The departure date under the names the form and the links use: the same yyyy-MM-dd value
	 * as departureDate.
	 */
	public String getDepartDate() {
		return departureDate;
	}

	public void setDepartDate(String value) {
		departureDate = value;
	}

	public void setDepartDate(Calendar calendar) {
		departureDate = DateUtils.format(calendar);
	}

	public String getDepartDateString() {
		return departureDate;
	}

	public String getReturnDateString() {
		return returnDate;
	}

	/**
	 * True for a round trip that has a return date.
	 */
	public boolean getHasReturn() {
		// Both conditions are needed: a return date kept from an earlier round trip does not count
		// once roundTrip is cleared.
		return roundTrip && returnDate != null;
	}

	public void clearReturnDate() {
		returnDate = null;
	}

	public Passengers getPassengers() {
		return passengers;
	}

	public void setPassengers(Passengers value) {
		passengers = value;
	}

	/**
	 * Direct flights only.
	 */
	public boolean isDirect() {
		return direct;
	}

	public void setIsDirect(boolean value) {
		direct = value;
	}

	public boolean isRoundTrip() {
		return roundTrip;
	}

	public void setRoundTrip(boolean value) {
		roundTrip = value;
	}

	/**
	 * Origin and destination must be non-null, so check isIncomplete first. A one-way trip gives
	 * one segment. A round trip from A to B adds B to A dated returnDate, which may still be null.
	 */
	public List<Segment> toSegments() {
		List<Segment> result = new ArrayList<>();
		Segment segment = new Segment();
		segment.setOrigin(origin.getIata());
		segment.setDestination(destination.getIata());
		segment.setDate(departureDate);
		result.add(segment);
		if (isRoundTrip()) {
			segment = new Segment();
			segment.setOrigin(destination.getIata());
			segment.setDestination(origin.getIata());
			segment.setDate(returnDate);
			result.add(segment);
		}
		return result;
	}

	public List<com.obnodex.android.progressivesearch.model.pojo.Segment> toProgressiveSegments() {
		List<com.obnodex.android.progressivesearch.model.pojo.Segment> result = new ArrayList<>();
		com.obnodex.android.progressivesearch.model.pojo.Segment segment = new com.obnodex.android.progressivesearch.model.pojo.Segment();
		segment.setOrigin(origin.getIata());
		segment.setDestination(destination.getIata());
		segment.setDate(departureDate);
		result.add(segment);
		if (isRoundTrip()) {
			segment = new com.obnodex.android.progressivesearch.model.pojo.Segment();
			segment.setOrigin(destination.getIata());
			segment.setDestination(origin.getIata());
			segment.setDate(returnDate);
			result.add(segment);
		}
		return result;
	}

	/**
	 * Every Date getter goes through this, so they all share the null check and the pattern.
	 */
	private Date parseDate(String date) {
		if (date == null) return null;
		return CoreDateUtils.parseDateString(date, "yyyy-MM-dd");
	}

	/**
	 * Checks only the places. Dates and passengers may still be missing.
	 */
	public boolean isIncomplete() {
		return origin == null || destination == null;
	}

	/**
	 * Codes match only when origin has one. Equal city names also count when origin has a
	 * non-null name.
	 */
	public boolean hasSameEndpoints() {
		// Both places must be non-null, or this throws.
		return (origin.getIata() != null && origin.getIata()
												  .equals(destination.getIata())) ||
				hasSameCityNames();
	}

	public boolean hasSameCityNames() {
		// A null origin name gives false even when the destination name is also null.
		return origin.getName() != null && origin.getName()
					 .equals(destination.getName());
	}

	/**
	 * Sets the return date to the departure date when it is missing or earlier. Equal dates are
	 * left alone. departureDate must be set for the comparison.
	 */
	public void syncReturnDate() {
		if (returnDate == null || DateUtils.parse(departureDate)
										   .compareTo(DateUtils.parse(returnDate)) > 0) {
			returnDate = departureDate;
		}
	}

}
