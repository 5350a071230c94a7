/*
 * Converts ruble amounts into other currencies using rates from the SDK's search data and formats
 * them as currency strings. The user's chosen code is kept in shared preferences under
 * currency_code. formatPriceForCurrency ties these together: the saved code and the current rates
 * go through formatConverted, which converts and then formats.
 */
package com.obnodex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import com.obnodex.core.AppPreferences;

import ru.cyvatix.core.CyvatixSDK;

public class CurrencyUtils {

    public static Map<String, Double> getCurrencies() {
        // Without search data the map is empty, so conversions leave values in rubles.
        if (CyvatixSDK.getInstance().getSearchData() == null) return new HashMap<>();
        else return CyvatixSDK.getInstance().getSearchData().getCurrencies();
    }

    public static long convertFromRub(long value, String targetCurrency, Map<String, Double> currencyRates) {
        if (currencyRates == null) {
            return 0;
        } else if (!targetCurrency.equalsIgnoreCase("RUB") && currencyRates.get(targetCurrency.toLowerCase()) != null) {
            if (currencyRates.get(targetCurrency.toLowerCase()) == 0)
                return 0;
            else
                return Math.round(value / currencyRates.get(targetCurrency.toLowerCase()));
        }
        return value;
    }


    private static String formatWithSavedCurrency(Context activity, double value) {
        return CurrencyUtils.formatCurrency(value, CurrencyUtils.getSavedCurrencyCode(activity));
    }

    public static String formatCurrency(double value, String currency) {
        NumberFormat numberFormatter = NumberFormat.getCurrencyInstance();
        // Whole amounts are shown without fractional digits, so 100.0 prints with no decimals;
        // fractional amounts keep the formatter's default digits.
        if (value % 1 == 0)
            numberFormatter.setMaximumFractionDigits(0);
        // Currency.getInstance throws IllegalArgumentException for a code it does not recognise.
        numberFormatter.setCurrency(Currency.getInstance(currency));
        return numberFormatter.format(value);
    }

    public static String getSavedCurrencyCode(Context activity) {
        SharedPreferences sp = Utils.getPreferences(activity);
        // Falls back to LocaleCurrency's default code when no code has been saved.
        String code = LocaleCurrency.getDefaultCurrencyCode();

        return sp.getString("currency_code",code);
    }

    public static String formatConverted(long value, String currencyCode, Map<String, Double> currencies) {
        long converted;
        // Without rates, the value is formatted unconverted in the saved currency, found through
        // AppPreferences' context, and currencyCode is ignored.
        if (currencies == null)
            return formatWithSavedCurrency(AppPreferences.getContext(), value);

        // The converted amount is formatted with currencyCode, the currency it was converted into.
        // formatPriceForCurrency passes the saved code.
        converted = convertFromRub(value, currencyCode, currencies);
        return CurrencyUtils.formatCurrency(converted, currencyCode);
    }

    public static String formatPriceForCurrency(long value, Context context) {
        return formatConverted(value, getSavedCurrencyCode(context), getCurrencies());
    }

    public static void saveCurrencyCode(String code, Context activity) {
        SharedPreferences sp = Utils.getPreferences(activity);
        sp.edit().putString("currency_code", code).apply();
    }

    // Names some callers use for the methods above.

    public static String getAppCurrency(Context context) {
        return getSavedCurrencyCode(context);
    }

    public static String getCurrencyCode(Context context) {
        return getSavedCurrencyCode(context);
    }

    public static Map<String, Double> getCurrencyRates() {
        return getCurrencies();
    }

    public static String formatPrice(long value, Context context) {
        return formatPriceForCurrency(value, context);
    }

    public static String formatPrice(long value, String currencyCode, Map<String, Double> currencies) {
        return formatConverted(value, currencyCode, currencies);
    }

    public static String formatConvertedPrice(long value, String currencyCode, Map<String, Double> currencies) {
        return formatConverted(value, currencyCode, currencies);
    }
}
