package com.obnodex.android.utils;

import android.content.Context;

/**
 * Prices for display.
 */
public class PriceUtils {

    /**
     * A rouble price converted into the saved currency and formatted in it, as
     * CurrencyUtils.formatPriceForCurrency does.
     */
    public static String formatPrice(long price, Context context) {
        return CurrencyUtils.formatPriceForCurrency(price, context);
    }
}
