package com.obnodex.android.utils;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date rules shared by the search forms, calendars, results and flight status screens.
 *
 * Form and server dates are "yyyy-MM-dd" strings. Patterns ending in a quoted 'Z' (e.g.
 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") hold UTC times: they are parsed in UTC, so the Date is the
 * real instant. Every other pattern is read in the device time zone. Reformatting a string
 * writes it in the same zone it was read in, so the clock time is never shifted, unless a
 * method takes an explicit time zone.
 *
 * Search dates are selectable from today up to one year ahead. Parse helpers return null, and
 * format helpers "", when the input is null or does not match its pattern.
 */
public class DateUtils {

    /**
     * Form and server date pattern.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    // ---------------------------------------------------------------------------------------
    // Parsing and formatting

    /**
     * A pattern whose last part is the quoted designator 'Z' describes a UTC time.
     */
    private static TimeZone zoneOf(String pattern) {
        return pattern != null && pattern.endsWith("'Z'") ? UTC : TimeZone.getDefault();
    }

    private static SimpleDateFormat newFormat(String pattern, Locale locale, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(zone);
        return format;
    }

    /**
     * Formats a calendar as "yyyy-MM-dd"; null gives null.
     */
    public static String format(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        SimpleDateFormat format = newFormat(DATE_PATTERN, Locale.US, calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * Formats a date for display with the given pattern in the device locale.
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Parses a "yyyy-MM-dd" string into the start of that day.
     */
    public static Date parse(String date) {
        return parse(DATE_PATTERN, date);
    }

    /**
     * Parses value with pattern; null when it does not start with a match (text after the match is ignored).
     */
    public static Date parse(String pattern, String value) {
        if (pattern == null || value == null) {
            return null;
        }
        SimpleDateFormat format = newFormat(pattern, Locale.US, zoneOf(pattern));
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String pattern, String value) {
        return parse(pattern, value);
    }

    /**
     * Rewrites a machine date from one pattern into another, e.g. "20240501" with "yyyyMMdd" into
     * "2024-05-01" with "yyyy-MM-dd". Both sides use Locale.US, so the digits stay ASCII.
     */
    public static String reformat(String value, String fromPattern, String toPattern) {
        Date date = parse(fromPattern, value);
        if (date == null) {
            return "";
        }
        return newFormat(toPattern, Locale.US, zoneOf(fromPattern)).format(date);
    }

    /**
     * Rewrites value with the caller's formats, which carry their own locale and time zone.
     */
    public static String reformat(String value, SimpleDateFormat from, SimpleDateFormat to) {
        if (value == null) {
            return "";
        }
        try {
            return to.format(from.parse(value));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Rewrites a date string for display: read with inPattern, written with outPattern in the
     * device locale and in the zone it was read in.
     */
    public static String formatDate(String value, String inPattern, String outPattern) {
        Date date = parse(inPattern, value);
        if (date == null) {
            return "";
        }
        return newFormat(outPattern, Locale.getDefault(), zoneOf(inPattern)).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String reformatDate(String value, String inPattern, String outPattern) {
        return formatDate(value, inPattern, outPattern);
    }

    public static String formatDateTime(String value, String inPattern, String outPattern) {
        return formatDate(value, inPattern, outPattern);
    }

    /**
     * Same as reformat with the caller's formats; used for clock times such as "14:05".
     */
    public static String formatTime(String time, SimpleDateFormat in, SimpleDateFormat out) {
        return reformat(time, in, out);
    }

    public static String getDayString(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String convertAndGet(Date date, String pattern) {
        return format(date, pattern);
    }

    /**
     * Reads a UTC value and writes it as the local time of timeZoneId, e.g. "2024-05-01T12:05:00.000Z"
     * in "Europe/Paris" with "H:mm" gives "14:05". An unknown zone id means UTC.
     */
    public static String formatDateInTimeZone(String value, String inPattern, String outPattern, String timeZoneId) {
        Date date = parse(inPattern, value);
        if (date == null) {
            return "";
        }
        TimeZone zone = timeZoneId == null ? UTC : TimeZone.getTimeZone(timeZoneId);
        return newFormat(outPattern, Locale.getDefault(), zone).format(date);
    }

    public static String convertTime(String value, String inPattern, String outPattern, String timeZoneId) {
        return formatDateInTimeZone(value, inPattern, outPattern, timeZoneId);
    }

    public static String convertDateFormat(String value, String inPattern, String outPattern, String timeZoneId) {
        return formatDateInTimeZone(value, inPattern, outPattern, timeZoneId);
    }

    // ---------------------------------------------------------------------------------------
    // Locale

    /**
     * The first locale of the context's configuration, or the device default without a context.
     */
    public static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Symbols of the device locale with the markers "AM" and "PM", so 12-hour times read the
     * same in every language.
     */
    public static DateFormatSymbols getDateFormatSymbols() {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.getDefault());
        symbols.setAmPmStrings(new String[]{"AM", "PM"});
        return symbols;
    }

    // ---------------------------------------------------------------------------------------
    // Calendars and days

    public static Calendar toCalendar(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * A "yyyy-MM-dd" string as a calendar at the start of that day; null when it does not parse.
     */
    public static Calendar toCalendar(String date) {
        return toCalendar(parse(date));
    }

    public static Calendar convertToCalendar(Date date) {
        return toCalendar(date);
    }

    /**
     * The same day at 00:00:00.000 in the device time zone.
     */
    public static Date startOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = toCalendar(date);
        clearTime(calendar);
        return calendar.getTime();
    }

    public static Date truncateToDay(Date date) {
        return startOfDay(date);
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The current moment.
     */
    public static Date now() {
        return new Date();
    }

    /**
     * Today at 00:00, so any time today is not before it.
     */
    public static Date getCurrentDate() {
        return startOfDay(now());
    }

    /**
     * Today at 00:00, as a calendar.
     */
    public static Calendar getToday() {
        return toCalendar(getCurrentDate());
    }

    /**
     * The current moment, as a calendar.
     */
    public static Calendar getTodayCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Today's date in GMT-11, the last zone where a day begins, at 00:00 local time. Early in
     * the morning east of GMT-11 this is still yesterday, so a search can start on a day that
     * has not ended everywhere.
     */
    public static Date getCurrentDateInGMTMinus11Timezone() {
        Calendar there = Calendar.getInstance(TimeZone.getTimeZone("GMT-11:00"));
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(there.get(Calendar.YEAR), there.get(Calendar.MONTH), there.get(Calendar.DAY_OF_MONTH));
        return local.getTime();
    }

    /**
     * The earliest date a search or its first leg can start on.
     */
    public static Date getFirstSegmentMinDate() {
        return getCurrentDateInGMTMinus11Timezone();
    }

    /**
     * The earliest selectable date: today at 00:00.
     */
    public static Date getMinDate() {
        return getCurrentDate();
    }

    /**
     * The end of the selectable range: one year after today, at 00:00.
     */
    public static Calendar getMaxCalendar() {
        Calendar calendar = getToday();
        calendar.add(Calendar.YEAR, 1);
        return calendar;
    }

    public static Calendar maxCalendar() {
        return getMaxCalendar();
    }

    public static Calendar getMaxCalendarDate() {
        return getMaxCalendar();
    }

    public static Calendar getMaxDate() {
        return getMaxCalendar();
    }

    /**
     * The first day a stored date can be shown on in the calendar: today.
     */
    public static Calendar getSafeMinDate() {
        return getToday();
    }

    /**
     * The last day a stored date can be shown on in the calendar, which stops the day before
     * getMaxCalendar.
     */
    public static Calendar getSafeMaxDate() {
        return getDaysAdjusted(getMaxCalendar(), -1);
    }

    /**
     * True when the "yyyy-MM-dd" date lies before today. An unparsable date is not past.
     */
    public static boolean isPast(String date) {
        Date value = parse(date);
        return value != null && value.before(getCurrentDate());
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = toCalendar(first);
        Calendar b = toCalendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * A copy of calendar moved by days; the calendar itself is left as it is.
     */
    public static Calendar getDaysAdjusted(Calendar calendar, int days) {
        Calendar adjusted = (Calendar) calendar.clone();
        adjusted.add(Calendar.DAY_OF_MONTH, days);
        return adjusted;
    }

    /**
     * Whole calendar days from one date to the other, ignoring the time of day: the 1st to the
     * 4th gives 3, and an earlier "to" gives a negative count. A null date gives 0.
     */
    public static int daysBetween(Date from, Date to) {
        if (from == null || to == null) {
            return 0;
        }
        Calendar start = toCalendar(startOfDay(from));
        Calendar end = toCalendar(startOfDay(to));
        // Both are at local midnight, so adding the zone offsets removes daylight-saving hours.
        long startMillis = start.getTimeInMillis() + start.get(Calendar.ZONE_OFFSET) + start.get(Calendar.DST_OFFSET);
        long endMillis = end.getTimeInMillis() + end.get(Calendar.ZONE_OFFSET) + end.get(Calendar.DST_OFFSET);
        return (int) Math.round((endMillis - startMillis) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Nights of a stay from check-in to check-out, the same count as daysBetween.
     */
    public static int nightsBetween(Date from, Date to) {
        return daysBetween(from, to);
    }

    // ---------------------------------------------------------------------------------------
    // Durations and texts

    /**
     * A duration in milliseconds as hours and minutes, e.g. 5,400,000 gives "1h 30m" and
     * 2,700,000 gives "45m". Seconds are dropped and a negative duration counts as 0.
     */
    public static String formatDuration(long millis) {
        long minutes = Math.max(0, TimeUnit.MILLISECONDS.toMinutes(millis));
        long hours = minutes / 60;
        long rest = minutes % 60;
        if (hours == 0) {
            return rest + "m";
        }
        if (rest == 0) {
            return hours + "h";
        }
        return hours + "h " + rest + "m";
    }

    /**
     * The time from one date to a later one, as formatDuration writes it.
     */
    public static String getDurationText(Date from, Date to) {
        if (from == null || to == null) {
            return "";
        }
        return formatDuration(to.getTime() - from.getTime());
    }

    /**
     * The time left from now until target in hours, minutes and seconds, e.g. "1h 05m 09s",
     * "5m 09s" or "9s", for a countdown refreshed each second. A target already passed gives "0s".
     */
    public static String getTimeRemaining(Date now, Date target) {
        if (now == null || target == null) {
            return "";
        }
        long seconds = Math.max(0, TimeUnit.MILLISECONDS.toSeconds(target.getTime() - now.getTime()));
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%dh %02dm %02ds", hours, minutes, rest);
        }
        if (minutes > 0) {
            return String.format(Locale.US, "%dm %02ds", minutes, rest);
        }
        return rest + "s";
    }

    /**
     * Offer expiry as shown on an offer card, e.g. "Valid till 31 Dec 2024". The server sends
     * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'" or "yyyy-MM-dd"; any other
     * value is shown as it came.
     */
    public static String formatExpiresAt(Context context, String expiresAt) {
        if (expiresAt == null || expiresAt.isEmpty()) {
            return "";
        }
        Date date = parse("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", expiresAt);
        if (date == null) {
            date = parse("yyyy-MM-dd'T'HH:mm:ss'Z'", expiresAt);
        }
        if (date == null) {
            date = parse(expiresAt);
        }
        if (date == null) {
            return expiresAt;
        }
        return "Valid till " + new SimpleDateFormat("d MMM yyyy", getLocale(context)).format(date);
    }

    /**
     * Offer expiry on the offer details screen, the same text as on the card.
     */
    public static String getValidityText(Context context, String expiresAt) {
        return formatExpiresAt(context, expiresAt);
    }
}
