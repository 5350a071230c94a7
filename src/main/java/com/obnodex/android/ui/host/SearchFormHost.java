package com.obnodex.android.ui.host;

import com.obnodex.android.ui.search.SearchFormData;

/**
 * The parent of the search form: it owns the form data that the form edits and stores it.
 */
public interface SearchFormHost {

	SearchFormData getSearchFormData();

	void saveSearchFormData();
}
