package com.obnodex.android.ui.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obnodex.android.R;
import com.obnodex.android.history.model.pojo.Airport;
import com.obnodex.android.history.model.pojo.FlightHistory;
import com.obnodex.android.nomad.model.pojo.Location;
import com.obnodex.android.utils.CurrencyUtils;
import com.obnodex.core.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.obnodex.android.progressivesearch.model.pojo.Passengers;
import ru.cyvatix.core.search.params.SearchParams;
import com.obnodex.android.progressivesearch.model.pojo.Segment;
import ru.cyvatix.core.search_airports.object.PlaceData;
import ru.cyvatix.core.utils.CoreDefined;

/**
 * The flight search form: a one-way or round-trip itinerary, the legs of a multi-city search, the
 * passengers and the trip class, plus which of the two searches is chosen. It is stored as JSON in
 * its own preferences file; the passenger counts are also stored on their own, so that the nomad
 * form shares them.
 */
public class SearchFormData {

	private static final String PREFERENCES_NAME = "search_form";
	private static final String KEY_FORM = "search_form_data";
	private static final String KEY_ADULTS = "passengers_adults";
	private static final String KEY_CHILDREN = "passengers_children";
	private static final String KEY_INFANTS = "passengers_infants";

	private static final String TRIP_CLASS_ECONOMY = "Y";
	private static final String TRIP_CLASS_PREMIUM_ECONOMY = "W";
	private static final String TRIP_CLASS_BUSINESS = "C";
	private static final String TRIP_CLASS_FIRST = "F";

	private SearchItinerary itinerary;
	private List<ComplexSearchSegment> segments;
	private String tripClass;
	private Passengers passengers;
	private boolean complexSearch;
	/**
	 * Set when the form was edited since it was last searched; not stored.
	 */
	private transient boolean changed;

	/**
	 * An empty form (also what Gson and Room start from).
	 */
	public SearchFormData() {
		itinerary = new SearchItinerary();
		itinerary.setRoundTrip(true);
		segments = newEmptySegments();
		tripClass = TRIP_CLASS_ECONOMY;
		passengers = new Passengers(1, 0, 0);
	}

	/**
	 * An empty form with the passenger counts last chosen.
	 */
	public SearchFormData(Context context) {
		this();
		com.obnodex.android.nomad.model.pojo.Passengers saved = loadPassengers(context);
		passengers = new Passengers(saved.getAdults(), saved.getChildren(), saved.getInfants());
	}

	/**
	 * The form of a stored flight history entry; the airports give the city names of its codes.
	 */
	public SearchFormData(Context context, FlightHistory history, List<Airport> airports) {
		this();
		List<Segment> historySegments = history.getSegments();
		complexSearch = history.getComplex();
		if (history.getTripClass() != null) {
			tripClass = history.getTripClass();
		}
		if (history.getPassengers() != null) {
			passengers = history.getPassengers();
		}
		if (complexSearch && historySegments != null) {
			segments = new ArrayList<>();
			for (Segment segment : historySegments) {
				PlaceData origin = new PlaceData();
				origin.setIata(segment.getOrigin());
				PlaceData destination = new PlaceData();
				destination.setIata(segment.getDestination());
				if (airports != null) {
					SearchItinerary.fillCityNames(segment, airports, origin, destination);
				}
				segments.add(new ComplexSearchSegment(origin, destination, segment.getDate()));
			}
		} else {
			itinerary = new SearchItinerary(historySegments, airports);
		}
		itinerary.setPassengers(passengers);
	}

	public SearchFormData(SearchItinerary itinerary, List<ComplexSearchSegment> segments, String cabinClass, Passengers passengers, boolean isComplexSearch) {
		this.itinerary = itinerary != null ? itinerary : new SearchItinerary();
		this.segments = segments != null ? segments : newEmptySegments();
		this.tripClass = cabinClass;
		this.passengers = passengers;
		this.complexSearch = isComplexSearch;
	}

	private static List<ComplexSearchSegment> newEmptySegments() {
		List<ComplexSearchSegment> result = new ArrayList<>();
		result.add(new ComplexSearchSegment());
		result.add(new ComplexSearchSegment());
		return result;
	}

	// region storage

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Run once at start: a stored form whose dates have passed gets those dates cleared, so the form
	 * never opens on a past date.
	 */
	public static void initialize(Context context) {
		SearchFormData stored = readStored(context);
		if (stored != null && stored.clearPastDates()) {
			stored.save(context);
		}
	}

	/**
	 * The form last stored, or an empty one with the last passenger counts.
	 */
	public static SearchFormData load(Context context) {
		SearchFormData stored = readStored(context);
		return stored != null ? stored : new SearchFormData(context);
	}

	private static SearchFormData readStored(Context context) {
		String json = getPreferences(context).getString(KEY_FORM, null);
		if (json == null) {
			return null;
		}
		try {
			SearchFormData stored = new Gson().fromJson(json, SearchFormData.class);
			if (stored != null) {
				stored.fillGaps();
			}
			return stored;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * A form read from JSON has no itinerary, segments or passengers when the JSON lacked them.
	 */
	private void fillGaps() {
		if (itinerary == null) {
			itinerary = new SearchItinerary();
		}
		if (segments == null || segments.isEmpty()) {
			segments = newEmptySegments();
		}
		if (tripClass == null) {
			tripClass = TRIP_CLASS_ECONOMY;
		}
		if (passengers == null) {
			passengers = new Passengers(1, 0, 0);
		}
	}

	public void save(Context context) {
		if (context == null) {
			return;
		}
		getPreferences(context).edit().putString(KEY_FORM, new Gson().toJson(this)).apply();
		if (passengers != null) {
			savePassengers(context, new com.obnodex.android.nomad.model.pojo.Passengers(
					passengers.getAdults(), passengers.getChildren(), passengers.getInfants()));
		}
		changed = false;
	}

	public void saveToPreferences(Context context) {
		save(context);
	}

	/**
	 * Stores the form as the search about to start, with the kind of search chosen.
	 */
	public void saveSearch(boolean isComplexSearch) {
		complexSearch = isComplexSearch;
		save(AppPreferences.getContext());
	}

	public static com.obnodex.android.nomad.model.pojo.Passengers loadPassengers(Context context) {
		SharedPreferences preferences = getPreferences(context);
		return new com.obnodex.android.nomad.model.pojo.Passengers(
				preferences.getInt(KEY_ADULTS, 1),
				preferences.getInt(KEY_CHILDREN, 0),
				preferences.getInt(KEY_INFANTS, 0));
	}

	public static void savePassengers(Context context, com.obnodex.android.nomad.model.pojo.Passengers passengers) {
		if (passengers == null) {
			return;
		}
		getPreferences(context).edit()
				.putInt(KEY_ADULTS, passengers.getAdults())
				.putInt(KEY_CHILDREN, passengers.getChildren())
				.putInt(KEY_INFANTS, passengers.getInfants())
				.apply();
	}

	/**
	 * The origin of the stored flight form as a nomad location, or null when none is stored.
	 */
	public static Location loadDefaultAirport(Context context) {
		SearchFormData stored = readStored(context);
		if (stored == null) {
			return null;
		}
		PlaceData origin = stored.isComplexSearch() ? stored.segments.get(0).getOrigin() : stored.itinerary.getOrigin();
		if (origin == null || origin.getIata() == null) {
			return null;
		}
		JsonObject city = new JsonObject();
		city.addProperty("name", placeName(origin));
		JsonObject location = new JsonObject();
		location.addProperty("code", origin.getIata());
		location.addProperty("name", origin.getAirportName() != null ? origin.getAirportName() : placeName(origin));
		location.addProperty("type", "airport");
		location.add("city", city);
		return new Gson().fromJson(location, Location.class);
	}

	// endregion

	// region form values

	public SearchItinerary getItinerary() {
		return itinerary;
	}

	public SearchItinerary getSimpleSearchParams() {
		return itinerary;
	}

	public SearchItinerary getTravelDates() {
		return itinerary;
	}

	public List<ComplexSearchSegment> getSegments() {
		return segments;
	}

	public void setSegments(List<ComplexSearchSegment> value) {
		segments = value;
	}

	public List<ComplexSearchSegment> getComplexSegments() {
		return segments;
	}

	public List<ComplexSearchSegment> getComplexSearchSegments() {
		return segments;
	}

	public void setComplexSearchSegments(List<ComplexSearchSegment> value) {
		segments = value;
	}

	public boolean isComplexSearch() {
		return complexSearch;
	}

	public void setIsComplexSearch(boolean value) {
		complexSearch = value;
	}

	public boolean isComplex() {
		return complexSearch;
	}

	public void setComplex(boolean value) {
		complexSearch = value;
	}

	public boolean isMultiCity() {
		return complexSearch;
	}

	public void setMultiCity(boolean value) {
		complexSearch = value;
	}

	public boolean isRoundTrip() {
		return !complexSearch && itinerary.isRoundTrip();
	}

	public Passengers getPassengers() {
		return passengers;
	}

	public void setPassengers(Passengers value) {
		passengers = value;
	}

	/**
	 * Hands the form's passengers to the itinerary after the counts were changed in place.
	 */
	public void refreshPassengers() {
		itinerary.setPassengers(passengers);
	}

	public String getTripClass() {
		return tripClass;
	}

	public void setTripClass(String value) {
		tripClass = value;
	}

	public String getCabinClass() {
		return tripClass;
	}

	public void setCabinClass(String value) {
		tripClass = value;
	}

	public void markChanged(boolean value) {
		changed = value;
	}

	/**
	 * Checks the legs after one got a new date: a later leg dated before an earlier one loses its
	 * date. The form is then marked as changed or not.
	 */
	public void updateSegments(boolean markChanged) {
		Date previous = null;
		for (ComplexSearchSegment segment : segments) {
			Date date = segment.getDate();
			if (date == null) {
				continue;
			}
			if (previous != null && date.before(previous)) {
				segment.setStringDate(null);
			} else {
				previous = date;
			}
		}
		changed = markChanged;
	}

	/**
	 * Presets of the multi-city form (form, dates, passengers, trip class); each gives the form with
	 * its legs checked by {@link #updateSegments(boolean)}.
	 */
	public SearchFormData firstOption(boolean enableDefault) {
		return withCheckedSegments(enableDefault);
	}

	public SearchFormData secondOption(boolean enableDefault) {
		return withCheckedSegments(enableDefault);
	}

	public SearchFormData thirdOption(boolean enableDefault) {
		return withCheckedSegments(enableDefault);
	}

	public SearchFormData fourthOption(boolean enableDefault) {
		return withCheckedSegments(enableDefault);
	}

	private SearchFormData withCheckedSegments(boolean markChanged) {
		updateSegments(markChanged);
		return this;
	}

	/**
	 * Fills what a link left empty from the form the user last used: places and dates of the
	 * itinerary, or of the legs at the same positions.
	 */
	public void prepare(Context context) {
		SearchFormData stored = readStored(context);
		if (stored != null) {
			SearchItinerary last = stored.itinerary;
			if (itinerary.getOrigin() == null) itinerary.setOrigin(last.getOrigin());
			if (itinerary.getDestination() == null) itinerary.setDestination(last.getDestination());
			if (itinerary.getDepartureDate() == null) itinerary.setDepartureDate(last.getDepartureDate());
			if (itinerary.getReturnDate() == null) itinerary.setReturnDate(last.getReturnDate());
			for (int i = 0; i < segments.size() && i < stored.segments.size(); i++) {
				ComplexSearchSegment segment = segments.get(i);
				ComplexSearchSegment lastSegment = stored.segments.get(i);
				if (segment.getOrigin() == null) segment.setOrigin(lastSegment.getOrigin());
				if (segment.getDestination() == null) segment.setDestination(lastSegment.getDestination());
				if (segment.getStringDate() == null) segment.setStringDate(lastSegment.getStringDate());
			}
		}
		clearPastDates();
		refreshPassengers();
	}

	/**
	 * Clears every date before today. Returns whether any was cleared.
	 */
	private boolean clearPastDates() {
		boolean cleared = false;
		Date today = startOfToday().getTime();
		Date depart = itinerary.getDepartureDateAsDate();
		if (depart != null && depart.before(today)) {
			itinerary.setDepartureDate((String) null);
			cleared = true;
		}
		Date back = itinerary.getReturnDateAsDate();
		if (back != null && back.before(today)) {
			itinerary.setReturnDate((String) null);
			cleared = true;
		}
		for (ComplexSearchSegment segment : segments) {
			Date date = segment.getDate();
			if (date != null && date.before(today)) {
				segment.setStringDate(null);
				cleared = true;
			}
		}
		return cleared;
	}

	// endregion

	// region validation (see SearchFormFragment.validateSearch)

	public boolean isDestinationMissing(boolean isComplexSearch) {
		if (!isComplexSearch) {
			return itinerary.isIncomplete();
		}
		return indexOfLegWithoutPlaces() >= 0;
	}

	/** The first leg without both places, or -1. */
	public int indexOfLegWithoutPlaces() {
		for (int i = 0; i < segments.size(); i++) {
			if (segments.get(i).getOrigin() == null || segments.get(i).getDestination() == null) {
				return i;
			}
		}
		return -1;
	}

	public boolean isDestinationEmpty(boolean isComplexSearch) {
		return isDestinationMissing(isComplexSearch);
	}

	public boolean areDestinationsEqual(boolean isComplexSearch) {
		if (!isComplexSearch) {
			return itinerary.hasSameEndpoints();
		}
		return indexOfLegWithSamePlaces() >= 0;
	}

	/** The first leg that flies from a place to itself, or -1. */
	public int indexOfLegWithSamePlaces() {
		for (int i = 0; i < segments.size(); i++) {
			ComplexSearchSegment segment = segments.get(i);
			if (segment.getOrigin() != null && segment.getDestination() != null
					&& segment.getOrigin().getIata() != null
					&& segment.getOrigin().getIata().equals(segment.getDestination().getIata())) {
				return i;
			}
		}
		return -1;
	}

	public boolean isDestinationsEqual(boolean isComplexSearch) {
		return areDestinationsEqual(isComplexSearch);
	}

	public boolean isDepartDateMissing(boolean isComplexSearch) {
		if (!isComplexSearch) {
			return itinerary.getDepartureDate() == null;
		}
		return indexOfLegWithoutDate() >= 0;
	}

	/** The first leg without a date, or -1. */
	public int indexOfLegWithoutDate() {
		for (int i = 0; i < segments.size(); i++) {
			if (segments.get(i).getStringDate() == null) {
				return i;
			}
		}
		return -1;
	}

	public boolean isDepartDateEmpty(boolean isComplexSearch) {
		return isDepartDateMissing(isComplexSearch);
	}

	/**
	 * A departure before today or more than a year ahead; for legs also one before the leg ahead.
	 */
	public boolean isDepartDateWrong(boolean isComplexSearch) {
		if (!isComplexSearch) {
			return isOutOfRange(itinerary.getDepartureDateAsDate());
		}
		return indexOfLegWithWrongDate() >= 0;
	}

	/** The first leg dated before today, more than a year ahead or before the leg ahead of it, or -1. */
	public int indexOfLegWithWrongDate() {
		Date previous = null;
		for (int i = 0; i < segments.size(); i++) {
			Date date = segments.get(i).getDate();
			if (isOutOfRange(date) || (previous != null && date != null && date.before(previous))) {
				return i;
			}
			if (date != null) {
				previous = date;
			}
		}
		return -1;
	}

	public boolean isReturnDateMissing() {
		return itinerary.getReturnDate() == null;
	}

	public boolean isReturnDateEmpty() {
		return isReturnDateMissing();
	}

	public boolean isReturnDateWrong() {
		return isOutOfRange(itinerary.getReturnDateAsDate());
	}

	public boolean isReturnBeforeDepart() {
		Date depart = itinerary.getDepartureDateAsDate();
		Date back = itinerary.getReturnDateAsDate();
		return depart != null && back != null && back.before(depart);
	}

	/**
	 * The return lies more than a year after the departure.
	 */
	public boolean isRangeOverOneYear() {
		Date depart = itinerary.getDepartureDateAsDate();
		Date back = itinerary.getReturnDateAsDate();
		if (depart == null || back == null) {
			return false;
		}
		Calendar limit = Calendar.getInstance();
		limit.setTime(depart);
		limit.add(Calendar.YEAR, 1);
		return back.after(limit.getTime());
	}

	public boolean isDatesMoreThanYear() {
		return isRangeOverOneYear();
	}

	private static boolean isOutOfRange(Date date) {
		if (date == null) {
			return false;
		}
		Calendar today = startOfToday();
		Calendar max = startOfToday();
		max.add(Calendar.YEAR, 1);
		return date.before(today.getTime()) || date.after(max.getTime());
	}

	private static Calendar startOfToday() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today;
	}

	// endregion

	// region texts

	private static String placeName(PlaceData place) {
		if (place == null) {
			return "";
		}
		if (place.getCityName() != null && !place.getCityName().isEmpty()) {
			return place.getCityName();
		}
		if (place.getName() != null && !place.getName().isEmpty()) {
			return place.getName();
		}
		return place.getIata() != null ? place.getIata() : "";
	}

	private static String iata(PlaceData place) {
		return place != null && place.getIata() != null ? place.getIata() : "";
	}

	/**
	 * The places of the search in travel order: origin and destination, or the origin of the first
	 * leg followed by the destination of each leg (and a leg's origin where it differs from the
	 * destination before it).
	 */
	private List<PlaceData> getPlacesInOrder() {
		List<PlaceData> places = new ArrayList<>();
		if (!complexSearch) {
			places.add(itinerary.getOrigin());
			places.add(itinerary.getDestination());
			return places;
		}
		String lastIata = null;
		for (ComplexSearchSegment segment : segments) {
			if (segment.getOrigin() != null && !iata(segment.getOrigin()).equals(lastIata)) {
				places.add(segment.getOrigin());
			}
			if (segment.getDestination() != null) {
				places.add(segment.getDestination());
				lastIata = iata(segment.getDestination());
			} else {
				lastIata = null;
			}
		}
		return places;
	}

	private PlaceData getFirstOrigin() {
		return complexSearch ? segments.get(0).getOrigin() : itinerary.getOrigin();
	}

	private PlaceData getLastDestination() {
		if (!complexSearch) {
			return itinerary.getDestination();
		}
		for (int i = segments.size() - 1; i >= 0; i--) {
			if (segments.get(i).getDestination() != null) {
				return segments.get(i).getDestination();
			}
		}
		return null;
	}

	/**
	 * The city names in travel order, e.g. "Moscow – London".
	 */
	public String getTitle() {
		StringBuilder title = new StringBuilder();
		for (PlaceData place : getPlacesInOrder()) {
			if (title.length() > 0) {
				title.append(" – ");
			}
			title.append(placeName(place));
		}
		return title.toString();
	}

	public String getRouteTitle() {
		return getTitle();
	}

	/**
	 * Every city of the search once, in travel order, e.g. "Moscow, London".
	 */
	public String getUniquePlaces() {
		Set<String> names = new LinkedHashSet<>();
		for (PlaceData place : getPlacesInOrder()) {
			names.add(placeName(place));
		}
		StringBuilder result = new StringBuilder();
		for (String name : names) {
			if (result.length() > 0) {
				result.append(", ");
			}
			result.append(name);
		}
		return result.toString();
	}

	/**
	 * The codes of the route, e.g. "MOW-LON"; legs of a multi-city search are joined by ", ".
	 */
	public String getRoute() {
		if (!complexSearch) {
			return iata(itinerary.getOrigin()) + "-" + iata(itinerary.getDestination());
		}
		StringBuilder route = new StringBuilder();
		for (ComplexSearchSegment segment : segments) {
			if (route.length() > 0) {
				route.append(", ");
			}
			route.append(iata(segment.getOrigin())).append("-").append(iata(segment.getDestination()));
		}
		return route.toString();
	}

	public String getOrigin() {
		PlaceData origin = getFirstOrigin();
		return origin != null ? origin.getIata() : null;
	}

	public String getDestination() {
		PlaceData destination = getLastDestination();
		return destination != null ? destination.getIata() : null;
	}

	public String getOriginName() {
		return placeName(getFirstOrigin());
	}

	public String getDestinationName() {
		return placeName(getLastDestination());
	}

	/**
	 * The code of the destination city, used to pick its picture.
	 */
	public String getCityCode() {
		return getDestination();
	}

	/**
	 * The first departure as yyyy-MM-dd.
	 */
	public String getDepartDate() {
		return complexSearch ? segments.get(0).getStringDate() : itinerary.getDepartureDate();
	}

	/**
	 * The return as yyyy-MM-dd for a round trip, the last leg's date for a multi-city search, and
	 * null for a one-way search.
	 */
	public String getReturnDate() {
		if (complexSearch) {
			return segments.size() > 1 ? segments.get(segments.size() - 1).getStringDate() : null;
		}
		return itinerary.isRoundTrip() ? itinerary.getReturnDate() : null;
	}

	public Date getDepartureDate() {
		return complexSearch ? segments.get(0).getDate() : itinerary.getDepartureDateAsDate();
	}

	/**
	 * The dates as shown in the form, e.g. "02 Mar – 09 Mar" or "02 Mar" for one way.
	 */
	public String getFormattedDates() {
		SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.getDefault());
		Date first = getDepartureDate();
		Date last = null;
		if (complexSearch) {
			last = segments.size() > 1 ? segments.get(segments.size() - 1).getDate() : null;
		} else if (itinerary.isRoundTrip()) {
			last = itinerary.getReturnDateAsDate();
		}
		String text = first != null ? format.format(first) : "";
		if (last != null) {
			text += " – " + format.format(last);
		}
		return text;
	}

	public String getDatesText() {
		return getFormattedDates();
	}

	/**
	 * The travel dates as shared with the booking page and shown while redirecting to it.
	 */
	public String getShareSign() {
		return getFormattedDates();
	}

	public String getDirection() {
		return getFormattedDates();
	}

	public String getPassengersText(Resources resources) {
		int count = passengers != null ? passengers.getPassengersCount() : 0;
		if (resources == null) {
			return String.valueOf(count);
		}
		return resources.getQuantityString(R.plurals.passengers, count, count);
	}

	public static String getTripClassName(Context context, String tripClass) {
		if (TRIP_CLASS_BUSINESS.equals(tripClass)) {
			return context.getString(R.string.trip_class_business);
		}
		if (TRIP_CLASS_PREMIUM_ECONOMY.equals(tripClass)) {
			return context.getString(R.string.trip_class_premium_economy);
		}
		if (TRIP_CLASS_FIRST.equals(tripClass)) {
			return context.getString(R.string.trip_class_first);
		}
		return context.getString(R.string.trip_class_economy);
	}

	public String getTripClassName(Context context) {
		return getTripClassName(context, tripClass);
	}

	public String getTripClassText(Context context) {
		return getTripClassName(context, tripClass);
	}

	public String getTripClassTitle(Context context) {
		return getTripClassName(context, tripClass);
	}

	/**
	 * The trip class of an item of the trip class menu, or null for any other item.
	 */
	public static String getTripClassForMenuItem(int itemId) {
		if (itemId == R.id.trip_class_economy) {
			return TRIP_CLASS_ECONOMY;
		}
		if (itemId == R.id.trip_class_business) {
			return TRIP_CLASS_BUSINESS;
		}
		return null;
	}

	public static String tripClassForMenuItem(int itemId) {
		return getTripClassForMenuItem(itemId);
	}

	/**
	 * The city name of each code of the search, to show codes by name.
	 */
	public Map<String, String> getFormParams() {
		Map<String, String> params = new LinkedHashMap<>();
		for (PlaceData place : getPlacesInOrder()) {
			if (place != null && place.getIata() != null) {
				params.put(place.getIata(), placeName(place));
			}
		}
		return params;
	}

	// endregion

	// region conversions

	/**
	 * The legs of the search as request segments: the itinerary's one or two legs, or every leg of
	 * a multi-city search.
	 */
	private List<Segment> toSegments(boolean isComplexSearch) {
		if (!isComplexSearch) {
			return itinerary.toSegments();
		}
		List<Segment> result = new ArrayList<>();
		for (ComplexSearchSegment complexSegment : segments) {
			Segment segment = new Segment();
			segment.setOrigin(iata(complexSegment.getOrigin()));
			segment.setDestination(iata(complexSegment.getDestination()));
			segment.setDate(complexSegment.getStringDate());
			result.add(segment);
		}
		return result;
	}

	/**
	 * The legs of the search as the progressive search sends them.
	 */
	public List<Segment> toProgressiveSegments() {
		return toSegments(complexSearch);
	}

	/**
	 * The parameters of the legacy search for this form.
	 */
	public SearchParams toSearchParams(Context context, boolean isComplexSearch) {
		SearchParams params = new SearchParams(context);
		params.setSegments(toSegments(isComplexSearch));
		params.setPassengers(new Passengers(passengers.getAdults(), passengers.getChildren(), passengers.getInfants()));
		params.setTripClass(tripClass);
		params.setCurrency(CurrencyUtils.getSavedCurrencyCode(context));
		params.setComplexSearch(isComplexSearch);
		return params;
	}

	public SearchParams getSearchParams() {
		return toSearchParams(AppPreferences.getContext(), complexSearch);
	}

	/**
	 * The form as a flight history entry.
	 */
	public FlightHistory toFlightHistory(Context context, Double minPrice, String currency) {
		return new FlightHistory(
				null,
				toSegments(complexSearch),
				passengers,
				tripClass,
				currency,
				Locale.getDefault().getLanguage(),
				CoreDefined.getHost(context),
				"android",
				complexSearch,
				minPrice);
	}

	// endregion
}
