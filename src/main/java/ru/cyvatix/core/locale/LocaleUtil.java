package ru.cyvatix.core.locale;

import java.util.Locale;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * The device locale as language and country joined by "_", e.g. "en_US", or the language
     * alone when no country is set.
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if (country == null || country.length() == 0) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + country;
    }
}
