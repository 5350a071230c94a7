package com.obnodex.android.ui.search;

import com.obnodex.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import ru.cyvatix.core.search_airports.object.PlaceData;

/**
 * One leg of a multi-city search: two places and a date. The date is kept as a yyyy-MM-dd string,
 * the form the search and the links use.
 */
public class ComplexSearchSegment {
	private PlaceData origin;
	private PlaceData destination;
	private String date;

	public ComplexSearchSegment() {
	}

	public ComplexSearchSegment(PlaceData origin, PlaceData destination, String date) {
		this.origin = origin;
		this.destination = destination;
		this.date = date;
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

	/**
	 * The date as yyyy-MM-dd, or null when none is picked.
	 */
	public String getStringDate() {
		return date;
	}

	public void setStringDate(String value) {
		date = value;
	}

	public Date getDate() {
		return date == null ? null : DateUtils.parse(date);
	}

	public void setDate(Date value) {
		date = value == null ? null : DateUtils.format(DateUtils.toCalendar(value));
	}

	public void setDate(Calendar calendar) {
		date = calendar == null ? null : DateUtils.format(calendar);
	}

	/**
	 * The date as shown in the form, e.g. "Mon, 02 Mar"; null when none is picked.
	 */
	public String getDisplayDate() {
		Date value = getDate();
		return value == null ? null : DateUtils.format(value, "EEE, dd MMM");
	}

	/**
	 * Empties the segment: no places and no date.
	 */
	public void reset() {
		origin = null;
		destination = null;
		date = null;
	}
}
