package com.obnodex.android.utils;

import java.util.Currency;
import java.util.Locale;

/**
 * Currency of the device locale, used until the user saves one.
 */
public class LocaleCurrency {

    /**
     * The ISO 4217 code of the default locale's country, e.g. "EUR" for de_DE. A locale without a
     * country, or one with no currency, gives "USD".
     */
    public static String getDefaultCurrencyCode() {
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            if (currency != null) {
                return currency.getCurrencyCode();
            }
        } catch (IllegalArgumentException ignored) {
            // The locale has no country, so it has no currency either.
        }
        return "USD";
    }
}
