package ru.cyvatix.core.search.object;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Answer to the search start request: the currency rates (roubles per unit, keyed by lowercase
 * currency code) the result prices are based on.
 */
public class SearchIdData {
    @SerializedName("currency_rates")
    private Map<String, Double> currencyRates;

    public Map<String, Double> getCurrencyRates() {
        return currencyRates;
    }
}
