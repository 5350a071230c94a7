/*
 * Holds two lookup tables, one for SearchError and one for FlightSearchingStatus. Each is indexed
 * by the constant's ordinal and gives the case number that switching code tests for, with 0 for
 * constants left unlisted.
 */
package com.obnodex.android.progressivesearch.view;

import com.obnodex.android.progressivesearch.model.FlightSearchingStatus;
import com.obnodex.android.progressivesearch.model.SearchError;

public final class SearchStatusSwitchMap {
    /**
     * This table is separate from the one in SearchErrorSwitchMap. SERVER_ERROR is 6 here but 2
     * there, so a case number only means something against the array it was read from.
     */
    public static final int[] $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError = new int[SearchError.values().length];
    /**
     * The field is final and has no initializer, so the static block must assign it exactly once
     * before anyone can read it.
     */
    public static final int[] $SwitchMap$com$obnodex$android$progressivesearch$model$FlightSearchingStatus;

    static {
        // Ten SearchError constants get numbers 1 through 10 in order, and any constant not listed
        // reads as 0.
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.FAILED_TO_GET_SEARCH_ID.ordinal()] = 1;
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.NO_SEARCH_ID_FOUND.ordinal()] = 2;
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.UN_CAUGHT_ERROR.ordinal()] = 3;
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.TIME_OUT.ordinal()] = 4;
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.WRONG_SIGNATURE.ordinal()] = 5;
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.SERVER_ERROR.ordinal()] = 6;
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.SEARCH_PARAMS_NOT_FOUND.ordinal()] = 7;
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.NO_DATA_FOUND.ordinal()] = 8;
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.NETWORK_TIME_OUT.ordinal()] = 9;
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.NETWORK_ERROR.ordinal()] = 10;
        $SwitchMap$com$obnodex$android$progressivesearch$model$FlightSearchingStatus = new int[FlightSearchingStatus.values().length];
        // Only SEARCHING and READY_TO_PARTIALLY_DISPLAY are numbered, as 1 and 2, and any other
        // status reads as 0.
        $SwitchMap$com$obnodex$android$progressivesearch$model$FlightSearchingStatus[FlightSearchingStatus.SEARCHING.ordinal()] = 1;
        $SwitchMap$com$obnodex$android$progressivesearch$model$FlightSearchingStatus[FlightSearchingStatus.READY_TO_PARTIALLY_DISPLAY.ordinal()] = 2;
    }
}
