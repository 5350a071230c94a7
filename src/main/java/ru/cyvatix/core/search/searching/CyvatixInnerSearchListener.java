package ru.cyvatix.core.search.searching;

import java.util.Map;

import ru.cyvatix.core.search.object.SearchData;

/**
 * Callbacks between the search worker and the SDK. onCanceled, onMagicFareLoaded and onError end a
 * search; onSuccess delivers the displayable result while magic fare parts may still follow.
 */
public interface CyvatixInnerSearchListener {

	void onSuccess(SearchData searchData);

	/**
	 * progress runs from 0 to UpdateProgressRunnable.PROGRESS_MAX_VALUE (1000).
	 */
	void onProgressUpdate(int progress);

	void onCanceled();

	void onMagicFareLoaded(SearchData searchData, boolean isGates);

	void onTicketCountChanged(int ticketCount, int minPrice, Map<String, Double> currencyRates, boolean finished);

	/**
	 * errorCode is the internal code (see ErrorRunnable), respCode the HTTP code or -1, and
	 * statusCode the search id of the failed search, or "".
	 */
	void onError(int errorCode, int respCode, String statusCode);
}
