package com.obnodex.android.utils;

import java.util.Locale;

/**
 * Text helpers for requests to the app's servers.
 */
public class StringUtils {

    /**
     * The device locale as the servers read it: the ISO 639-1 language, "_" and the country,
     * e.g. "en_US", or the language alone when no country is set.
     */
    public static String getServerSupportedLocale() {
        return getServerSupportedLocale(false);
    }

    /**
     * With languageOnly, only the language is returned, e.g. "en".
     */
    public static String getServerSupportedLocale(boolean languageOnly) {
        String language = DurationFormatter.getLanguageCode();
        String country = Locale.getDefault().getCountry();
        if (languageOnly || country.isEmpty()) {
            return language;
        }
        return language + "_" + country;
    }
}
