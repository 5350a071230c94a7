/*
 * Holds the search id, order URL and a 0/1 uniqueness flag for one buy request. These values fill
 * both the Retrofit query and a URL built from a template, so both paths send the same values. The
 * marker comes from user identification prefs for the search source and is URL-encoded here.
 */
package ru.cyvatix.core.buy.params;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.cyvatix.core.http.api.ApiParams;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.utils.CoreDefined;

public class BuyParams extends ApiParams {

	public static final int UNIQUE_GATE_TODAY = 1;
	public static final int NOT_UNIQUE_GATE_TODAY = 0;
	private String searchId;
	private String orderUrl;
	private int unique;

	public String getSearchId() {
		return searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	/**
	 * Substitutes each angle-bracket placeholder in the configured template. For example, with
	 * unique 1, "<Unique>" becomes "1" and "<Marker>" becomes the encoded marker.
	 */
	public String generateUrl(SearchParams searchParams) {
		return CoreDefined.getBuyingReferenceTemplateUrl()
				.replace("<SearchId>", searchId)
				.replace("<OrderURL>", orderUrl)
				.replace("<Marker>", getUrlEncodedMarkerWithSource(searchParams))
				.replace("<Unique>", String.valueOf(unique));
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}

	public int getUnique() {
		return unique;
	}

	public String getUrlEncodedMarkerWithSource(SearchParams searchParams) {
		try {
			// The marker is looked up per search source, so different sources can produce
			// different markers.
			String marker = new UserIdentificationPrefs(searchParams.getContext()).getMarkerWithSource(searchParams.getSource());
			return URLEncoder.encode(marker, "UTF-8");
		} catch (
				UnsupportedEncodingException e
				)

		{
			// UTF-8 is always supported by the JVM, so in practice this branch is not reached; if
			// it were, the marker would be empty.
			return "";
		}

	}

	/**
	 * Stores the flag as an int: true becomes UNIQUE_GATE_TODAY (1), false becomes
	 * NOT_UNIQUE_GATE_TODAY (0). The int is then sent as the "unique" parameter.
	 */
	public void setUniqueness(boolean searchUniqueness) {
		if (searchUniqueness) {
			this.unique = UNIQUE_GATE_TODAY;
		} else {
			this.unique = NOT_UNIQUE_GATE_TODAY;
		}
	}
}
