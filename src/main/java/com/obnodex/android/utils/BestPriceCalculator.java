package com.obnodex.android.utils;

import com.obnodex.android.progressivesearch.model.pojo.Terms;

import java.util.Map;

import ru.cyvatix.core.http.exception.ApiException;

/**
 * The best (lowest) unified price among the offers the current filters leave on a ticket.
 */
public class BestPriceCalculator {

    /**
     * Throws ApiException when no filtered offer has a unified price, so the caller keeps the
     * price it had.
     */
    public static long calculate(com.obnodex.android.progressivesearch.model.pojo.Proposal proposal) throws ApiException {
        return lowestPrice(proposal.getFilteredNativePrices());
    }

    public static long calculate(ru.cyvatix.core.search.object.Proposal proposal) throws ApiException {
        return lowestPrice(proposal.getFilteredNativePrices());
    }

    /**
     * The lowest unified price of the terms; ApiException when none has one.
     */
    public static long lowestPrice(Map<String, Terms> terms) throws ApiException {
        Long lowest = null;
        if (terms != null) {
            for (Terms value : terms.values()) {
                Long price = value == null ? null : value.getUnifiedPrice();
                if (price != null && (lowest == null || price < lowest)) {
                    lowest = price;
                }
            }
        }
        if (lowest == null) {
            throw new ApiException("No price left after filtering", (String) null);
        }
        return lowest;
    }
}
