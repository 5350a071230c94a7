/*
 * Maps each SearchError ordinal to a case number: NETWORK_ERROR gets 1 and SERVER_ERROR gets 2.
 * Every other constant keeps the default 0 of a new int array.
 */
package com.obnodex.android.progressivesearch.view;

import com.obnodex.android.progressivesearch.model.SearchError;

public final class SearchErrorSwitchMap {
    public static final int[] $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError = new int[SearchError.values().length];

    static {
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.NETWORK_ERROR.ordinal()] = 1;
        $SwitchMap$com$obnodex$android$progressivesearch$model$SearchError[SearchError.SERVER_ERROR.ordinal()] = 2;
    }
}
