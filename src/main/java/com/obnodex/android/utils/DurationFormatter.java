package com.obnodex.android.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Flight, transfer and route durations for display, and the language code sent with requests.
 */
public class DurationFormatter {

    /**
     * Minutes as hours and minutes, e.g. 150 gives "2h 30m", 45 gives "45m" and 120 gives "2h".
     * A negative count is shown as 0 minutes.
     */
    public static String format(Context context, int minutes) {
        int total = Math.max(0, minutes);
        int hours = total / 60;
        int rest = total % 60;
        if (hours == 0) {
            return rest + "m";
        }
        if (rest == 0) {
            return hours + "h";
        }
        return hours + "h " + rest + "m";
    }

    public static String formatDuration(Context context, int minutes) {
        return format(context, minutes);
    }

    /**
     * The device language as an ISO 639-1 code, e.g. "en". Java's old codes for Hebrew,
     * Indonesian and Yiddish ("iw", "in", "ji") are sent as "he", "id" and "yi".
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        switch (language) {
            case "iw":
                return "he";
            case "in":
                return "id";
            case "ji":
                return "yi";
            default:
                return language;
        }
    }

    /**
     * With withCountry, the language is followed by "-" and the device country, e.g. "en-US";
     * a locale without a country gives the language alone.
     */
    public static String getLanguageCode(boolean withCountry) {
        String country = Locale.getDefault().getCountry();
        if (!withCountry || country.isEmpty()) {
            return getLanguageCode();
        }
        return getLanguageCode() + "-" + country;
    }
}
