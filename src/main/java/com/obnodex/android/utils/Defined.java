package com.obnodex.android.utils;

/**
 * Fixed values of the app.
 */
public class Defined {

    /**
     * The currency used where a country's own one is unknown or not supported.
     */
    public static String getDefaultCurrency() {
        return "USD";
    }
}
