package ru.cyvatix.core.utils;

import java.util.List;
import java.util.Map;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.legacy.search.object.TicketData;
import ru.cyvatix.core.search.object.GateData;

public final class CoreCyvatixUtils {

    private CoreCyvatixUtils() {
    }

    /**
     * The lowest of the ticket's gate prices in roubles. Each native price is in its gate's
     * currency and is multiplied by that currency's rate (rates are keyed by lowercase code, RUB
     * counts as 1). Gates that are unknown or whose currency has no rate are skipped; if no price
     * remains, ApiException is thrown. Example: 100 EUR at rate 90 and 8500 RUB give 8500.
     */
    public static long calculateMinimalPriceForTicket(TicketData ticket, List<GateData> gates, Map<String, Double> currencyRates) throws ApiException {
        if (ticket == null || ticket.getNativePrices() == null || gates == null || currencyRates == null) {
            throw new ApiException();
        }
        double minimal = Double.MAX_VALUE;
        for (Map.Entry<String, Double> price : ticket.getNativePrices().entrySet()) {
            if (price.getValue() == null) {
                continue;
            }
            GateData gate = findGate(gates, price.getKey());
            if (gate == null || gate.getCurrencyCode() == null) {
                continue;
            }
            String currency = gate.getCurrencyCode().toLowerCase();
            Double rate = currency.equals("rub") ? Double.valueOf(1d) : currencyRates.get(currency);
            if (rate == null) {
                continue;
            }
            minimal = Math.min(minimal, price.getValue() * rate);
        }
        if (minimal == Double.MAX_VALUE) {
            throw new ApiException();
        }
        return Math.round(minimal);
    }

    private static GateData findGate(List<GateData> gates, String gateId) {
        for (GateData gate : gates) {
            if (gate.getId() != null && gate.getId().equals(gateId)) {
                return gate;
            }
        }
        return null;
    }
}
