package com.obnodex.android.utils;

/**
 * Reads the minute counts (flight delays, durations) and ids that arrive as text or as nullable
 * numbers.
 */
public class DelayFormatter {

    public static final Parser parser = new Parser();

    public static class Parser {

        /**
         * Decimal text, surrounding spaces allowed, e.g. " 45" gives 45. Null, empty or
         * non-numeric text gives 0.
         */
        public static int parse(String value) {
            if (value == null) {
                return 0;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * A missing value counts as 0.
         */
        public static int parse(Integer value) {
            return value == null ? 0 : value;
        }

        public static int toInt(Integer value) {
            return parse(value);
        }

        public int parseInt(String value) {
            return parse(value);
        }
    }
}
