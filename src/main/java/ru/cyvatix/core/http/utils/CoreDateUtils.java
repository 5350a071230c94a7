package ru.cyvatix.core.http.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CoreDateUtils {

    private CoreDateUtils() {
    }

    /**
     * Parses value with the SimpleDateFormat pattern in the default time zone, e.g. "2024-05-01"
     * with "yyyy-MM-dd". Returns null when value is null or does not match.
     */
    public static Date parseDateString(String value, String format) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
