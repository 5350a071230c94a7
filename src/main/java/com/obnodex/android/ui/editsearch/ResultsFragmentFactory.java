package com.obnodex.android.ui.editsearch;

/**
 * Names the results screen of the legacy search: every results screen is kept in the back stack
 * under this class's simple name (see BaseFragment), so later screens can go back to the results.
 */
public final class ResultsFragmentFactory {

	private ResultsFragmentFactory() {
	}
}
