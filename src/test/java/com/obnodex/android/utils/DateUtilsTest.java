/*
 * Tests DateUtils under chosen default time zones. @Before saves the zone and locale and pins
 * Locale.US, and @After restores both, so the zone each test sets does not leak into others. The
 * zones are chosen for their edges: Tokyo ahead of UTC, New York and Paris for UTC conversion,
 * Kiritimati at UTC+14 for the search window, and Berlin across both daylight saving changes.
 * Durations and countdowns are checked as fixed millisecond values.
 */
package com.obnodex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The date rules the search forms, calendars, deep links, nomad trips and flight status rest on. */
public class DateUtilsTest {

    /**
     * The Z is quoted as a literal, so the pattern itself carries no zone.
     */
    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private TimeZone zone;
    private Locale locale;

    @Before
    public void keepDefaults() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // A fixed locale keeps the formatted strings the same on any machine.
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreDefaults() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void formDatesAreWholeYearMonthDayValues() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Calendar day = DateUtils.toCalendar("2024-05-01");
        // A form date is midnight local time even in a zone ahead of UTC.
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY));
        assertEquals("2024-05-01", DateUtils.format(day));
        // February 30 is refused rather than rolled over into March, and a dotted day-first date
        // is refused too.
        assertNull(DateUtils.parse("2024-02-30"));
        assertNull(DateUtils.parse("01.05.2024"));
        // Deep links carry yyyyMMdd and are rewritten both ways.
        assertEquals("2024-05-01", DateUtils.reformat("20240501", "yyyyMMdd", "yyyy-MM-dd"));
        assertEquals("20240501", DateUtils.reformat("2024-05-01", "yyyy-MM-dd", "yyyyMMdd"));
        // Input that does not fit the source pattern gives an empty string, not null.
        assertEquals("", DateUtils.reformat("2024-5", "yyyyMMdd", "yyyy-MM-dd"));
    }

    @Test
    public void serverUtcTimesAreShownInTheAirportsZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        String utc = "2024-05-01T22:05:00.000Z";
        // 1714601100000 ms is 2024-05-01 22:05 UTC, so the string is read as UTC even with New
        // York as the default zone.
        assertEquals(1714601100000L, DateUtils.parseDate(UTC_PATTERN, utc).getTime());
        // Paris is UTC+2 in May, so 22:05 UTC becomes 0:05 on the next day, 2024-05-02.
        assertEquals("0:05", DateUtils.formatDateInTimeZone(utc, UTC_PATTERN, "H:mm", "Europe/Paris"));
        assertEquals("2024-05-02", DateUtils.formatDateInTimeZone(utc, UTC_PATTERN, "yyyy-MM-dd", "Europe/Paris"));
    }

    @Test
    public void searchDatesRunFromTodayToOneYearAhead() {
        // Kiritimati is UTC+14, one of the earliest zones, which pushes today's date ahead of most
        // of the world.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The minimum search date is today at 00:00:00.000 local time.
        assertEquals(today.getTime(), DateUtils.getMinDate());

        Calendar max = (Calendar) today.clone();
        max.add(Calendar.YEAR, 1);
        // The calendar maximum is exactly one year ahead, and the safe maximum is one day short of
        // it.
        assertEquals(max.getTime(), DateUtils.getMaxCalendar().getTime());
        max.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(max.getTime(), DateUtils.getSafeMaxDate().getTime());

        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Only days before today count as past; today itself does not.
        assertTrue(DateUtils.isPast(DateUtils.format(yesterday)));
        assertFalse(DateUtils.isPast(DateUtils.format(today)));

        // GMT-11 is 25 hours behind this zone, so its day has always begun earlier: the first leg
        // may start on a local date before today.
        Date firstLegMin = DateUtils.getFirstSegmentMinDate();
        assertTrue(firstLegMin.before(DateUtils.getMinDate()));
        // The first leg's minimum is also a local midnight.
        assertEquals(firstLegMin, DateUtils.startOfDay(firstLegMin));
    }

    @Test
    public void nightsAreCalendarDaysEvenAcrossDaylightSaving() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Berlin springs forward on 2024-03-31, so these two days span 47 hours yet count as 2
        // nights.
        assertEquals(2, DateUtils.nightsBetween(DateUtils.parse("2024-03-30"), DateUtils.parse("2024-04-01")));
        Date lateEvening = DateUtils.parseDate("yyyy-MM-dd HH:mm", "2024-10-26 23:30");
        Date nextMorning = DateUtils.parseDate("yyyy-MM-dd HH:mm", "2024-10-27 00:10");
        // Only 40 minutes pass, but the date changes on the day Berlin falls back, so it counts as
        // 1 day.
        assertEquals(1, DateUtils.daysBetween(lateEvening, nextMorning));
        // The count is negative when the second date is earlier: 1 May back from 4 May is -3.
        assertEquals(-3, DateUtils.daysBetween(DateUtils.parse("2024-05-04"), DateUtils.parse("2024-05-01")));
        // Adding a day across the 23-hour 31 March still lands on 1 April.
        assertEquals("2024-04-01", DateUtils.format(DateUtils.toCalendar(DateUtils.addDays(DateUtils.parse("2024-03-31"), 1))));
    }

    @Test
    public void durationsAndCountdownsAreHoursMinutesSeconds() {
        // 5,400,000 ms is 90 minutes, so "1h 30m"; 45 minutes drops the hours, and two whole hours
        // drops the minutes.
        assertEquals("1h 30m", DateUtils.formatDuration(5_400_000L));
        assertEquals("45m", DateUtils.formatDuration(2_700_000L));
        assertEquals("2h", DateUtils.formatDuration(7_200_000L));
        // 3,909,000 ms is 3909 s, which is 1 h 5 min 9 s, with minutes and seconds padded to two
        // digits.
        assertEquals("1h 05m 09s", DateUtils.getTimeRemaining(new Date(0), new Date(3_909_000L)));
        // An end before the start gives "0s" rather than a negative countdown.
        assertEquals("0s", DateUtils.getTimeRemaining(new Date(10_000L), new Date(0)));
    }
}
