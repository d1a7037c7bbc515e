/*
 * Checks FlexDateTimeUtils' getters, adders, setters and conversions on one instant parsed in UTC.
 * The zone is passed explicitly each time, so the JVM default does not matter, except in the ISO
 * 8601 test, which sets the default itself and restores it in finally. Results are compared as
 * strings formatted for New York, so one assertion covers every field at once. The adders and
 * setters change the Date they are given, which is why each block starts from a fresh instant().
 */
package jaltenix.ff.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils.Day;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils.Month;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Date helpers on a fixed instant, 2024-02-29 13:45:30.250 UTC (08:45:30.250 in New York), in explicit
 * time zones.
 */
class FlexDateTimeUtilsTest
{
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final TimeZone NY = TimeZone.getTimeZone("America/New_York");
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static Date instant()
    {
        return FlexDateTimeUtils.stringToDate("2024-02-29 13:45:30.250", FORMAT, UTC);
    }

    private static String inNewYork(Date pDate)
    {
        return FlexDateTimeUtils.dateToString(pDate, FORMAT, NY);
    }

    @Test
    void componentsInATimeZone()
    {
        Date d = instant();
        assertEquals(2024, FlexDateTimeUtils.getYear(d, NY));
        assertEquals(Month.FEBRUARY, FlexDateTimeUtils.getMonth(d, NY));
        assertEquals(29, FlexDateTimeUtils.getDate(d, NY));
        assertEquals(Day.THURSDAY, FlexDateTimeUtils.getDayOfWeek(d, NY));
        // February 1, 2024 is a Thursday, so with weeks starting on Sunday the month runs 1-3,
        // 4-10, 11-17, 18-24 and 25-29, putting the 29th in week 5.
        assertEquals(5, FlexDateTimeUtils.getWeekOfMonth(d, NY));
        assertEquals(8, FlexDateTimeUtils.getHour24(d, NY));
        assertEquals(13, FlexDateTimeUtils.getHour24(d, UTC));
        // 13:00 in twelve-hour form is 1.
        assertEquals(1, FlexDateTimeUtils.getHour12(d, UTC));
        assertEquals(45, FlexDateTimeUtils.getMinutes(d, NY));
        assertEquals(250, FlexDateTimeUtils.getValue(d, FlexDateTimeUtils.DateTimeComponent.MILLISECOND, NY));

        Date t = instant();
        // 2025 has no February 29, so adding a year clamps to February 28 and keeps the New York
        // wall time.
        FlexDateTimeUtils.addYears(t, 1, NY);
        assertEquals("2025-02-28 08:45:30.250", inNewYork(t));
        FlexDateTimeUtils.addMonths(t, 1, NY);
        FlexDateTimeUtils.addDays(t, 1, NY);
        FlexDateTimeUtils.addWeeks(t, -1, NY);
        // February 28 plus one month is March 28, plus one day is March 29, minus one week is
        // March 22. The wall time stays 08:45 across the daylight-saving change because the
        // arithmetic runs in the New York zone.
        assertEquals("2025-03-22 08:45:30.250", inNewYork(t));
        FlexDateTimeUtils.addHours(t, 16, NY);
        FlexDateTimeUtils.addMinutes(t, -45, NY);
        FlexDateTimeUtils.addMilliSeconds(t, 750, NY);
        // March 22 08:45:30.250 plus 16 hours is March 23 00:45:30.250, minus 45 minutes is
        // 00:00:30.250, and plus 750 ms is 00:00:31.000.
        assertEquals("2025-03-23 00:00:31.000", inNewYork(t));

        Date s = instant();
        FlexDateTimeUtils.setYear(s, 2028, NY);
        FlexDateTimeUtils.setMonth(s, Month.MARCH, NY);
        FlexDateTimeUtils.setDate(s, 31, NY);
        FlexDateTimeUtils.setHour24(s, 23, NY);
        FlexDateTimeUtils.setHour12(s, 10, NY);
        FlexDateTimeUtils.setMinute(s, 5, NY);
        // 2028 is a leap year, so February 29 survives the year change; then March 29, March 31,
        // 23:45, then twelve-hour 10 keeps PM to give 22:45, then 22:05.
        assertEquals("2028-03-31 22:05:30.250", inNewYork(s));
        // s is now on the 31st, and April has no 31st, so the setter throws instead of rolling
        // into May.
        assertThrows(IllegalArgumentException.class, () -> FlexDateTimeUtils.setMonth(s, Month.APRIL, NY));
        // instant() is in 2024, where February has only 29 days.
        assertThrows(IllegalArgumentException.class, () -> FlexDateTimeUtils.setDate(instant(), 30, NY));
        // 12 is rejected as a twelve-hour value instead of being read as noon or midnight.
        assertThrows(IllegalArgumentException.class, () -> FlexDateTimeUtils.setHour12(instant(), 12, NY));
        assertThrows(IllegalArgumentException.class, () -> FlexDateTimeUtils.setMinute(instant(), 60, NY));

        assertEquals(Day.SATURDAY, Day.fromCalendarDay(Calendar.SATURDAY));
        assertTrue(Day.SUNDAY.isWeekend());
        assertTrue(Day.MONDAY.isWeekday());
        assertEquals(Calendar.FRIDAY, Day.FRIDAY.toCalendarDay());
        assertEquals(Month.DECEMBER, Month.fromCalendarMonth(Calendar.DECEMBER));
        assertEquals(Calendar.JULY, Month.JULY.toCalendarMonth());
        // Calendar numbers its days of the week 1 to 7, so 8 matches no Day.
        assertThrows(FlexRuntimeException.class, () -> Day.fromCalendarDay(8));
        // UNDECIMBER is Calendar's thirteenth month, for which Month has no constant.
        assertThrows(FlexRuntimeException.class, () -> Month.fromCalendarMonth(Calendar.UNDECIMBER));
    }

    @Test
    void conversions() throws Exception
    {
        Date d = instant();
        assertEquals("2024-02-29 08:45:30.250", inNewYork(d));
        // Parsing the New York wall time gives back the same instant that was parsed in UTC.
        assertEquals(d, FlexDateTimeUtils.stringToDate("2024-02-29 08:45:30.250", FORMAT, NY));
        // Month 13 is rejected instead of rolling into the next year.
        assertThrows(FlexRuntimeException.class, () -> FlexDateTimeUtils.stringToDate("2024-13-01 00:00:00.000", FORMAT, NY));

        // 08:45 in New York in February, at UTC-5, is 13:45 UTC; the calendar keeps the zone it
        // was parsed in.
        Calendar calendar = FlexDateTimeUtils.stringToCalendar("2024-02-29 08:45", "yyyy-MM-dd HH:mm", NY);
        assertEquals(NY, calendar.getTimeZone());
        assertEquals(13, FlexDateTimeUtils.getHour24(calendar.getTime(), UTC));
        // calendarToString appends the calendar's zone ID after the formatted text.
        assertEquals("2024-02-29 08:45 America/New_York", FlexDateTimeUtils.calendarToString(calendar, "yyyy-MM-dd HH:mm"));
        assertThrows(RuntimeException.class, () -> FlexDateTimeUtils.stringToCalendar("nope", "yyyy-MM-dd HH:mm", NY));

        // The round trip through XMLGregorianCalendar keeps the milliseconds, so the Dates compare
        // equal.
        assertEquals(d, FlexDateTimeUtils.toUtilDate(FlexDateTimeUtils.toXMLGregorianCalendar(d)));
        assertEquals("2024-02-29 13:45:30.250",
                FlexDateTimeUtils.dateToString(FlexDateTimeUtils.toXMLGregorianCalendar(d), FORMAT, UTC));
        long now = System.currentTimeMillis();
        long current = FlexDateTimeUtils.toUtilDate(FlexDateTimeUtils.currentXMLGregorianCalendar()).getTime();
        // The result must not be earlier than the time read just before, and 5 seconds leaves room
        // for slow machines.
        assertTrue(current >= now && current - now < 5000);

        Date later = new Date(d.getTime() + TimeUnit.MINUTES.toMillis(112));
        // 112 minutes is 1 hour 52 minutes, so the hour count truncates to 1, and swapping the
        // arguments flips the sign.
        assertEquals(1, FlexDateTimeUtils.diff(d, later, TimeUnit.HOURS));
        assertEquals(112, FlexDateTimeUtils.diff(d, later, TimeUnit.MINUTES));
        assertEquals(-1, FlexDateTimeUtils.diff(later, d, TimeUnit.HOURS));
        // A minute ahead stays in the future for the few milliseconds the checks take.
        Date future = new Date(FlexDateTimeUtils.currentUtilDate().getTime() + 60_000);
        assertTrue(FlexDateTimeUtils.inFuture(future));
        assertFalse(FlexDateTimeUtils.inPast(future));
        assertTrue(FlexDateTimeUtils.inPast(d));
        assertFalse(FlexDateTimeUtils.inFuture(d));
    }

    @Test
    void iso8601Helper()
    {
        // The default zone is JVM-wide, so it is saved here and restored in finally for other
        // tests.
        TimeZone original = TimeZone.getDefault();
        try
        {
            TimeZone.setDefault(NY);
            Date d = instant();
            // The helper formats in the default zone, to whole seconds, with a numeric offset,
            // which is -05:00 for New York in February.
            assertEquals("2024-02-29T08:45:30-05:00", Iso8601DataHelper.dateToString(d));
            assertEquals("2024-02-29T08:45:30-05:00", Iso8601DataHelper.dateToString(new Timestamp(d.getTime())));
            assertNull(Iso8601DataHelper.dateToString((Date) null));
            assertNull(Iso8601DataHelper.dateToString((Timestamp) null));
            // The parsed text carries no milliseconds, so the result is 250 ms before d.
            assertEquals(d.getTime() - 250, Iso8601DataHelper.stringToDate("2024-02-29T13:45:30Z").getTime());
            TimeZone.setDefault(UTC);
            // With UTC as the default, the offset is written as Z.
            assertEquals("2024-02-29T13:45:30Z", Iso8601DataHelper.dateToString(d));
            long now = System.currentTimeMillis();
            long current = Iso8601DataHelper.stringToDate(Iso8601DataHelper.currentDateTimeAsString()).getTime();
            assertTrue(Math.abs(current - now) < 5000);
        }
        finally
        {
            TimeZone.setDefault(original);
        }
    }
}
