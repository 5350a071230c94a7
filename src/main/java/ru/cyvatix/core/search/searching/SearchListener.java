package ru.cyvatix.core.search.searching;

import ru.cyvatix.core.search.object.SearchData;

/**
 * App-facing search callbacks, set with CyvatixSDK.setOnTicketsSearchListener. They run on the
 * main thread.
 */
public interface SearchListener {

	void onSuccess(SearchData searchData);

	/**
	 * progress runs from 0 to 1000.
	 */
	void onProgressUpdate(int progress);

	/**
	 * code is the internal error code (34 API, 35 connection, 36 signature, 37 no results, 43
	 * server, 44 bad data), status the HTTP code or -1, description the search id or "".
	 */
	void onError(int code, int status, String description);

	void onCanceled();
}
