package com.obnodex.android.filter;

import com.obnodex.android.progressivesearch.model.pojo.Terms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.filter.view.FilterItem;

/**
 * Filters offers by the currency the agency charges in. One item per currency code (upper case)
 * of the gates; an offer whose gate currency is unchecked is removed from the proposal's
 * filtered prices. Active while any currency is unchecked.
 */
public class CurrencyFilter implements Serializable {

    private final List<FilterItem> currencies = new ArrayList<>();
    /**
     * Gate currency by gate id with every "-" removed.
     */
    private final Map<String, String> gateCurrencies = new HashMap<>();

    public CurrencyFilter() {
    }

    public CurrencyFilter(CurrencyFilter other) {
        for (FilterItem item : other.currencies) {
            currencies.add(new FilterItem(item));
        }
        gateCurrencies.putAll(other.gateCurrencies);
    }

    /**
     * gates are keyed by gate id with every "-" removed.
     */
    public void setGates(Map<String, GateData> gates) {
        currencies.clear();
        gateCurrencies.clear();
        for (Map.Entry<String, GateData> gate : gates.entrySet()) {
            String code = gate.getValue() == null ? null : gate.getValue().getCurrencyCode();
            if (code == null || code.length() == 0) {
                continue;
            }
            code = code.toUpperCase();
            gateCurrencies.put(gate.getKey(), code);
            if (find(code) == null) {
                currencies.add(new FilterItem(code));
            }
        }
    }

    public boolean isActive() {
        for (FilterItem item : currencies) {
            if (!Boolean.TRUE.equals(item.getChecked())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes from the proposal's filtered prices the offers in an unchecked currency. The
     * currency is the gate's, or the offer's own when the gate is unknown.
     */
    public void filterPrices(Proposal proposal) {
        Map<String, Terms> filtered = new HashMap<>(proposal.getFilteredNativePrices());
        for (Map.Entry<String, Terms> offer : proposal.getFilteredNativePrices().entrySet()) {
            String code = gateCurrencies.get(offer.getKey().replace("-", ""));
            if (code == null && offer.getValue() != null && offer.getValue().getCurrency() != null) {
                code = offer.getValue().getCurrency().toUpperCase();
            }
            FilterItem item = code == null ? null : find(code);
            if (item != null && !Boolean.TRUE.equals(item.getChecked())) {
                filtered.remove(offer.getKey());
            }
        }
        proposal.setFilteredNativePrices(filtered);
    }

    /**
     * True when the proposal still has an offer after filterPrices.
     */
    public boolean matches(Proposal proposal) {
        return !proposal.getFilteredNativePrices().isEmpty();
    }

    private FilterItem find(String code) {
        for (FilterItem item : currencies) {
            if (code.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    public void reset() {
        for (FilterItem item : currencies) {
            item.setChecked(true);
        }
    }
}
