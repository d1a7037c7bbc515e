package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <b>FlexDateTimeUtils</b> class to represent generic utilities needed to handle
 * dates and times.
 * 
 */
public class FlexDateTimeUtils {
  /** Enum for representing the different aspects of a date and time. */
  public enum DateTimeComponent {
    /** AD or BC. */
    ERA(Calendar.ERA),

    /** Current year. */
    YEAR(Calendar.YEAR),

    /** Current month in current year. January is 0. */
    MONTH(Calendar.MONTH),

    /** Weeks of the current year. */
    WEEK_OF_YEAR(Calendar.WEEK_OF_YEAR),

    /** Weeks of the current month. */
    WEEK_OF_MONTH(Calendar.WEEK_OF_MONTH),

    /** Days of the current month. */
    DATE(Calendar.DATE),

    /** Days of the current year. */
    DAY_OF_YEAR(Calendar.DAY_OF_YEAR),

    /** Days of the current week. Sunday is the first day. */
    DAY_OF_WEEK(Calendar.DAY_OF_WEEK),

    /** AM or PM. */
    AM_PM(Calendar.AM_PM),

    /** Hours in 12 hour format. */
    HOUR12(Calendar.HOUR),

    /** Hours in 24 hour format. */
    HOUR24(Calendar.HOUR_OF_DAY),

    /** Minutes in time. */
    MINUTE(Calendar.MINUTE),

    /** Seconds in time. */
    SECOND(Calendar.SECOND),

    /** Integer milliseconds in time. */
    MILLISECOND(Calendar.MILLISECOND);

    /**
     * Each value is the matching java.util.Calendar field number: YEAR is Calendar.YEAR (1),
     * HOUR12 is Calendar.HOUR (10) and HOUR24 is Calendar.HOUR_OF_DAY (11). getValue, addValue and
     * setValue pass it straight to Calendar, so these numbers must not change.
     */
    private final int mValue;

    private DateTimeComponent(int val) {
      mValue = val;
    }

    public int getValue() {
      return mValue;
    }
  } // End of enum DateTimeComponent

  /** Enum for representing the day of a week. */
  public enum Day {
    // CHECKSTYLE:OFF Magic numbers are okay for constants.
    /** Sunday. */
    SUNDAY(Calendar.SUNDAY),

    /** Monday. */
    MONDAY(Calendar.MONDAY),

    /** Tuesday. */
    TUESDAY(Calendar.TUESDAY),

    /** Wednesday. */
    WEDNESDAY(Calendar.WEDNESDAY),

    /** Thursday. */
    THURSDAY(Calendar.THURSDAY),

    /** Friday. */
    FRIDAY(Calendar.FRIDAY),

    /** Saturday. */
    SATURDAY(Calendar.SATURDAY);

    // CHECKSTYLE:ON
    private final int mDay;

    private Day(int day) {
      mDay = day;
    }

    /**
     * Checks if this is a weekend day.
     * 
     * @return boolean true if this is Saturday or Sunday; false, otherwise
     */
    public boolean isWeekend() {
      return (mDay == Calendar.SUNDAY) || (mDay == Calendar.SATURDAY);
    }

    /**
     * Checks if this is a weekday.
     * 
     * @return boolean true if it is neither Saturday nor Sunday; false,
     *         otherwise
     */
    public boolean isWeekday() {
      return !isWeekend();
    }

    /**
     * Sunday = 1, Monday = 2, Tuesday = 3, Wednesday = 4, Thursday = 5, Friday
     * = 6, Saturday = 7. This is consistent with int value of
     * java.util.GregorianCalendar
     * 
     * @return int day
     */
    public int toCalendarDay() {
      return mDay;
    }

    /**
     * Maps java.util.GregorianCalendar day of the week to Day the enum.
     * <ul>
     * <li>java.util.GregorianCalendar.SUNDAY = Day.SUNDAY</li>
     * <li>java.util.GregorianCalendar.MONDAY = Day.MONDAY</li>
     * <li>java.util.GregorianCalendar.TUESDAY = Day.TUESDAY</li>
     * <li>java.util.GregorianCalendar.WEDNESDAY = Day.WEDNESDAY</li>
     * <li>java.util.GregorianCalendar.THURSDAY = Day.THURSDAY</li>
     * <li>java.util.GregorianCalendar.FRIDAY = Day.FRIDAY</li>
     * <li>java.util.GregorianCalendar.SATURDAY = Day.SATURDAY</li>
     * </ul>
     * 
     * @param calDay
     *          java.util.GregorianCalendar.SUNDAY through
     *          java.util.GregorianCalendar.SATURDAY
     * 
     * @return Day
     */
    public static Day fromCalendarDay(int calDay) {
      // CHECKSTYLE:OFF Java calendar does it with magic numbers too.
      Day day = null;

      // Only 1 through 7 are accepted. Any other value throws instead of returning null.
      switch (calDay) {
        case Calendar.SUNDAY:
          day = Day.SUNDAY;
          break;

        case Calendar.MONDAY:
          day = Day.MONDAY;
          break;

        case Calendar.TUESDAY:
          day = Day.TUESDAY;
          break;

        case Calendar.WEDNESDAY:
          day = Day.WEDNESDAY;
          break;

        case Calendar.THURSDAY:
          day = Day.THURSDAY;
          break;

        case Calendar.FRIDAY:
          day = Day.FRIDAY;
          break;

        case Calendar.SATURDAY:
          day = Day.SATURDAY;
          break;

        default:
          throw new FlexRuntimeException("Invalid calendar day " + calDay);
      }
      // CHECKSTYLE:ON

      return (day);
    } // end fromCalendarDay
  } // End of enum Day.

  /** Enum for representing the calendar month, zero based for the year. */
  public enum Month {
    // CHECKSTYLE:OFF
    /** January. */
    JANUARY(Calendar.JANUARY),

    /** February. */
    FEBRUARY(Calendar.FEBRUARY),

    /** March. */
    MARCH(Calendar.MARCH),

    /** April. */
    APRIL(Calendar.APRIL),

    /** May. */
    MAY(Calendar.MAY),

    /** June. */
    JUNE(Calendar.JUNE),

    /** July. */
    JULY(Calendar.JULY),

    /** August. */
    AUGUST(Calendar.AUGUST),

    /** September. */
    SEPTEMBER(Calendar.SEPTEMBER),

    /** October. */
    OCTOBER(Calendar.OCTOBER),

    /** November. */
    NOVEMBER(Calendar.NOVEMBER),

    /** December. */
    DECEMBER(Calendar.DECEMBER);

    // CHECKSTYLE:ON
    private final int mMonth;

    private Month(int month) {
      mMonth = month;
    }

    /**
     * Returns the Calendar constant for this month.
     * 
     * @return int 0 = Calendar.JANUARY etc
     */
    public int toCalendarMonth() {
      return (mMonth);
    } // end toCalendarMonth

    /**
     * Maps a zero-based Calendar month (0 = January, 11 = December) to the enum. Any other value
     * throws FlexRuntimeException, including Calendar.UNDECIMBER (12).
     */
    public static Month fromCalendarMonth(int calMonth) {
      // CHECKSTYLE:OFF Java calendar does it using magic numbers
      Month month = null;

      switch (calMonth) {
        case Calendar.JANUARY:
          month = Month.JANUARY;
          break;

        case Calendar.FEBRUARY:
          month = Month.FEBRUARY;
          break;

        case Calendar.MARCH:
          month = Month.MARCH;
          break;

        case Calendar.APRIL:
          month = Month.APRIL;
          break;

        case Calendar.MAY:
          month = Month.MAY;
          break;

        case Calendar.JUNE:
          month = Month.JUNE;
          break;

        case Calendar.JULY:
          month = Month.JULY;
          break;

        case Calendar.AUGUST:
          month = Month.AUGUST;
          break;

        case Calendar.SEPTEMBER:
          month = Month.SEPTEMBER;
          break;

        case Calendar.OCTOBER:
          month = Month.OCTOBER;
          break;

        case Calendar.NOVEMBER:
          month = Month.NOVEMBER;
          break;

        case Calendar.DECEMBER:
          month = Month.DECEMBER;
          break;

        default:
          throw new FlexRuntimeException("Invalid calendar month " + calMonth);
      }
      // CHECKSTYLE:ON
      return month;
    } // end fromCalendarMonth
  } // End of enum Month.

  /*
   * --------------------------------------------------------------- GENERIC
   * DATE AND TIME UTILITIES ---------------------------------------------------------------
   */

  /**
   * Returns the current date and time. Basically an alias for
   * <code>new Date(System.currentTimeMillis())</code>
   * 
   * @return java.util.Date - current date and time
   */
  public static java.util.Date currentUtilDate() {
    return (new java.util.Date(System.currentTimeMillis()));
  } // end currentUtilDate

  /**
   * Returns true if the date/time passed in is in the future.
   * 
   * @param pDate
   *          the date to test
   * 
   * @return boolean true if the date is in the future; false otherwise
   */
  public static boolean inFuture(java.util.Date pDate) {
    // The comparison is strict: a date equal to the current millisecond is neither in the future
    // nor in the past.
    return (new java.util.Date()).before(pDate);
  } // end inFuture

  /**
   * Returns true if the date/time passed in is in the past.
   * 
   * @param pDate
   *          the date to test
   * 
   * @return boolean true if the date is in the past; false otherwise
   */
  public static boolean inPast(java.util.Date pDate) {
    return pDate.before(new java.util.Date());
  } // end inPast

  /**
   * Get the value of the specific date and time component of the given date in
   * the given time zone.
   * 
   * @param pDate
   *          the date to test
   * @param pType
   *          the type of component, e.g. YEAR, DAY, or TIME
   * @param pTimeZone
   *          the time zone to apply for the operation
   * 
   * @return the value of the component in the instant the date was specified
   *         using int
   */
  public static int getValue(java.util.Date pDate, DateTimeComponent pType, TimeZone pTimeZone) {
    // The calendar is a fresh non-lenient one in pTimeZone, so the fields are those seen in that
    // zone. The raw Calendar value is returned: MONTH starts at 0 and DAY_OF_WEEK has Sunday as 1.
    GregorianCalendar gc = new GregorianCalendar();
    gc.setLenient(false);
    gc.setTimeZone(pTimeZone);
    gc.setTime(pDate);

    return (gc.get(pType.getValue()));
  } // end getValue

  /**
   * Adds to the specific date and time component of the given date in the given
   * time zone.
   * 
   * @param pDate
   *          the date to test
   * @param pType
   *          the type of component, e.g. YEAR, DAY, or TIME
   * @param pAmount
   *          number of units to add to specified component; must be positive to
   *          go to a later date
   * @param pTimeZone
   *          the time zone to apply for the operation
   * 
   */
  public static void addValue(java.util.Date pDate, DateTimeComponent pType, int pAmount,
    TimeZone pTimeZone) {
    // Changes pDate in place and returns nothing. A negative amount moves back. Calendar.add
    // carries into larger fields and keeps the day in range: one month added to the 31st of a
    // month ends on the last day of the next month when that month is shorter.
    GregorianCalendar gc = new GregorianCalendar();
    gc.setLenient(false);
    gc.setTimeZone(pTimeZone);
    gc.setTime(pDate);

    gc.add(pType.getValue(), pAmount);

    pDate.setTime(gc.getTimeInMillis());
  } // end addValue

  /**
   * Sets the value of the specific date and time component of the given date in
   * the given time zone.
   * 
   * @param pDate
   *          the date to test
   * @param pType
   *          the type of component, e.g. YEAR, DAY, or TIME
   * @param pValue
   *          value to set for specified component;
   * @param pTimeZone
   *          the time zone to apply for the operation
   * 
   */
  public static void setValue(java.util.Date pDate, DateTimeComponent pType, int pValue,
    TimeZone pTimeZone) {
    // Changes pDate in place. The calendar is non-lenient, so a value outside the field's range
    // makes getTimeInMillis throw IllegalArgumentException. Examples are MONTH 12, or DATE 31
    // while the month has 30 days.
    GregorianCalendar gc = new GregorianCalendar();
    gc.setLenient(false);
    gc.setTimeZone(pTimeZone);
    gc.setTime(pDate);

    gc.set(pType.getValue(), pValue);

    pDate.setTime(gc.getTimeInMillis());
 }

  /**
   * Returns a XMLGregorianCalendar object representing the date and time passed
   * in, based on the default timezone.
   * 
   * @param pDate
   *          Date
   * 
   * @return XMLGregorianCalendar object derived from date
   */
  public static XMLGregorianCalendar toXMLGregorianCalendar(java.util.Date pDate) {
    // A new GregorianCalendar uses the JVM default time zone, so the result carries that zone's
    // offset. A factory configuration failure is rethrown unchecked.
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTimeInMillis(pDate.getTime());

    DatatypeFactory factory;

    try {
      factory = DatatypeFactory.newInstance();
    } catch (DatatypeConfigurationException e) {
      throw new FlexRuntimeException(
                                     "Failed to get instance of javax.xml.datatype.DatatypeFactory",
                                     e);
    }

    return (factory.newXMLGregorianCalendar(gc));
  } // end toXMLGregorianCalendar

  /**
   * Returns a java.util.Date object representing the date and time of the
   * XMLGregorianCalendar passed in.
   * 
   * @param pXCal
   *          XMLGregorianCalendar
   * 
   * @return java.util.Date object derived from the calendar
   */
  public static java.util.Date toUtilDate(XMLGregorianCalendar pXCal) {
    // Keeps the instant only. The zone of the XML value is lost because Date holds none.
    return (pXCal.toGregorianCalendar().getTime());
  } // end toUtilDate

  /**
   * Returns a XMLGregorianCalendar object representing the the current date and
   * time. Relies on default timezone.
   * 
   * @return XMLGregorianCalendar current date and time
   */
  public static XMLGregorianCalendar currentXMLGregorianCalendar() {
    return (toXMLGregorianCalendar(new java.util.Date()));
  } // end currentXMLGregorianCalendar

  /**
   * Returns a date converted to string format.
   * 
   * @param pXCal
   *          a date to convert
   * @param pFormat
   *          the desired format of the resulting string
   * @param pTimeZone
   *          the time zone to use
   * 
   * @return the converted date as a string
   */
  public static String dateToString(XMLGregorianCalendar pXCal, String pFormat, TimeZone pTimeZone) {
    return (dateToString(toUtilDate(pXCal), pFormat, pTimeZone));
  } // end dateToString

  /**
   * Returns a date converted to string format.
   * 
   * @param pDate
   *          a date to convert
   * @param pFormat
   *          the desired format of the resulting string
   * @param pTimeZone
   *          the time zone to use
   * 
   * @return the converted date as a string
   */
  public static String dateToString(java.util.Date pDate, String pFormat, TimeZone pTimeZone) {
    // A new formatter is made on every call because SimpleDateFormat is not safe to share between
    // threads.
    SimpleDateFormat df = new SimpleDateFormat();

    df.setLenient(false);
    df.applyPattern(pFormat);
    df.setTimeZone(pTimeZone);

    return (df.format(pDate));
  } // end dateToString

  /**
   * Returns a string converted to date format.
   * 
   * @param pDate
   *          a string to convert
   * @param pFormat
   *          the format of the string being converted
   * @param pTimeZone
   *          the time zone to use
   * 
   * @return the converted date
   */
  public static java.util.Date stringToDate(String pDate, String pFormat, TimeZone pTimeZone) {
    // Parsing is non-lenient, so out-of-range fields such as a 13th month fail.
    // DateFormat.parse(String) may stop before the end of the text, so trailing characters are not
    // rejected. On failure the thrown exception names the input, pattern and zone but carries no
    // cause.
    java.util.Date date;
    SimpleDateFormat df = new SimpleDateFormat();

    df.setLenient(false);
    df.setTimeZone(pTimeZone);
    //CHECKSTYLE:OFF
    df.applyPattern(pFormat);

    // CHECKSTYLE:ON
    try {
      date = df.parse(pDate);
    } catch (ParseException e) {
      // CHECKSTYLE:OFF
      throw new FlexRuntimeException("Parse Exception " + pDate + " : " + pFormat + " : "
        + pTimeZone);
      // CHECKSTYLE:ON
    }

    return (date);
  } // end stringToDate

  /**
   * Converts a string date/time to a calendar object. Useful when time zone
   * offsets are a component. Will be interpreted in the given time zone.
   * <ul>
   * <li>time zone offset PST: "MMddyyyyHHmmss z"</li>
   * </ul>
   * 
   * @param pDate
   *          a string to convert
   * @param pFormat
   *          the format of the string being converted
   * @param pTimeZone
   *          the time zone to determine the calendar instance to use
   * 
   * @return the converted date as a calendar
   */
  public static Calendar stringToCalendar(String pDate, String pFormat, TimeZone pTimeZone) {
    // Unlike stringToDate, a parse failure is wrapped in a plain RuntimeException with the
    // ParseException as cause. The calendar is in pTimeZone. If the text carries its own zone
    // (pattern letter z), the instant honours it, but the calendar fields show pTimeZone.
    java.util.Date date;
    SimpleDateFormat sdf = new SimpleDateFormat(pFormat);
    sdf.setTimeZone(pTimeZone);
    sdf.setLenient(false);

    try {
      date = sdf.parse(pDate);
    } catch (ParseException pE) {
      //CHECKSTYLE:OFF
      throw new RuntimeException(pE);
      //CHECKSTYLE:ON
    }

    Calendar calendar = Calendar.getInstance(pTimeZone);
    calendar.setTime(date);
    return (calendar);
  } // end stringToCalendar

  /**
   * Converts a calendar to a string.
   * 
   * @param pCal
   *          the calendar to convert
   * @param pFormat
   *          the format to use (see formatting conventions on
   *          java.text.SimpleDateFormat)
   * 
   * @return the converted date as a string
   */
  public static String calendarToString(Calendar pCal, String pFormat) {
    // The result is the formatted text in the calendar's own zone, followed by a space and the
    // zone ID, for example "... UTC".
    SimpleDateFormat sdf = new SimpleDateFormat(pFormat);
    sdf.setTimeZone(pCal.getTimeZone());

    return (sdf.format(pCal.getTime()) + " " + pCal.getTimeZone().getID());
  } // end calendarToString

  /*
   * --------------------------------------------------------------- DATE
   * DIFFERENCE UTILITIES ---------------------------------------------------------------
   */

  /**
   * Returns the number of time component units of difference between the two
   * dates specified. Example: the difference between 3/21/2013 9:15 and
   * 3/21/2013 11:07 in hours is 1, in minutes is 112. Up until the unit of time
   * specified, fractional parts are dropped.
   * 
   * @param pFirstDate
   *          java.util.Date first date
   * @param pSecondDate
   *          java.util.Date second date
   * @param pTimeUnit
   *          the unit of time to compute the difference
   * 
   * @return long difference between the two dates in terms of the time unit
   *         specified
   */
  public static long diff(java.util.Date pFirstDate, java.util.Date pSecondDate, TimeUnit pTimeUnit) {
    // Second minus first, so the result is negative when the second date is earlier.
    // TimeUnit.convert truncates toward zero: 112 minutes in HOURS is 1, and -112 minutes is -1.
    long millis = pSecondDate.getTime() - pFirstDate.getTime();

    return (pTimeUnit.convert(millis, TimeUnit.MILLISECONDS));
  } // end diff

  /**
   * Gets the year of the date passed in, using the specified time zone.
   * 
   * @param pDate
   *          java.util.Date the date
   * @param pTimeZone
   *          TimeZone
   * 
   * @return int the year
   */
  public static int getYear(java.util.Date pDate, TimeZone pTimeZone) {
    return (getValue(pDate, DateTimeComponent.YEAR, pTimeZone));
  } // end getYear

  /**
   * Adds the specified number of years to the date passed in, using the
   * specified time zone.
   * 
   * @param pDate
   *          java.util.Date the starting date to add the time to
   * @param pYears
   *          int number of years to add; must be positive to go to a later date
   * @param pTimeZone
   *          TimeZone
   */
  public static void addYears(java.util.Date pDate, int pYears, TimeZone pTimeZone) {
    addValue(pDate, DateTimeComponent.YEAR, pYears, pTimeZone);
  } // end addYears
  
  /**
   * Only the year itself is checked: setting a non-leap year on a date that falls on February 29
   * moves it to March 1.
   */
  public static void setYear(java.util.Date pDate, int pValue, TimeZone pTimeZone) {
    setValue(pDate, DateTimeComponent.YEAR, pValue, pTimeZone);
  } // end setYear
  
  /**
   * Retrieves the month.
   * 
   * @param pDate
   *          java.util.Date the date
   * @param pTimeZone
   *          TimeZone
   * 
   * @return Month
   */
  public static Month getMonth(java.util.Date pDate, TimeZone pTimeZone) {
    int month = getValue(pDate, DateTimeComponent.MONTH, pTimeZone);

    return (Month.fromCalendarMonth(month));
  } // end getMonth

  /**
   * Adds the specified number of months to the date passed in, using the
   * specified time zone.
   * 
   * @param pDate
   *          java.util.Date the starting date to add the time to
   * @param pMonths
   *          int number of months to add; must be positive to go to a later
   *          date
   * @param pTimeZone
   *          TimeZone
   */
  public static void addMonths(java.util.Date pDate, int pMonths, TimeZone pTimeZone) {
    addValue(pDate, DateTimeComponent.MONTH, pMonths, pTimeZone);
  } // end addMonths

  /**
   * Non-lenient: the current day must exist in the new month. Day 30 with FEBRUARY throws
   * IllegalArgumentException.
   */
  public static void setMonth(java.util.Date pDate, Month pValue, TimeZone pTimeZone) {
    setValue(pDate, DateTimeComponent.MONTH, pValue.toCalendarMonth(), pTimeZone);
  } // end setMonth

  /**
   * Gets the day of the month.
   * 
   * @param pDate
   *           the date
   * @param pTimeZone
   *          TimeZone
   * 
   * @return int day of the month
   */
  public static int getDate(java.util.Date pDate, TimeZone pTimeZone) {
    return (getValue(pDate, DateTimeComponent.DATE, pTimeZone));
  } // end getDate

  /**
   * The day of month starts at 1. A value past the month's last day, or 0, throws
   * IllegalArgumentException.
   */
  public static void setDate(java.util.Date pDate, int pValue, TimeZone pTimeZone) {
    setValue(pDate, DateTimeComponent.DATE, pValue, pTimeZone);
  } // end setDate

  /**
   * Gets the day of the week.
   * 
   * @param pDate
   *           the date
   * @param pTimeZone
   *          TimeZone
   * 
   * @return Day day of the week
   */
  public static Day getDayOfWeek(java.util.Date pDate, TimeZone pTimeZone) {
    int dayOfWeek = getValue(pDate, DateTimeComponent.DAY_OF_WEEK, pTimeZone);

    return (Day.fromCalendarDay(dayOfWeek));
  } // end getDayOfWeek

  /**
   * Adds the specified number of days to the date passed in, using the
   * specified time zone.
   * 
   * @param pDate
   *          java.util.Date the starting date to add the time to
   * @param pDays
   *          int number of days to add; must be positive to go to a later date
   * @param pTimeZone
   *          TimeZone
   */
  public static void addDays(java.util.Date pDate, int pDays, TimeZone pTimeZone) {
    // Adding to DATE carries across month and year ends. For example, 3 days after the 30th of a
    // 30-day month is the 3rd of the next month.
    addValue(pDate, DateTimeComponent.DATE, pDays, pTimeZone);
  } // end addDays

  /**
   * Gets the week of the month.
   * 
   * @param pDate
   *          java.util.Date the date
   * @param pTimeZone
   *          TimeZone
   * 
   * @return int week of the month
   */
  public static int getWeekOfMonth(java.util.Date pDate, TimeZone pTimeZone) {
    return (getValue(pDate, DateTimeComponent.WEEK_OF_MONTH, pTimeZone));
  } // end getWeekOfMonth

  /**
   * Adds the specified number of weeks to the date passed in, using the
   * specified time zone.
   * 
   * @param pDate
   *          java.util.Date the starting date to add the time to
   * @param pWeeks
   *          int number of weeks to add; must be positive to go to a later date
   * @param pTimeZone
   *          TimeZone
   */
  public static void addWeeks(java.util.Date pDate, int pWeeks, TimeZone pTimeZone) {
    // Adding to WEEK_OF_YEAR moves the date by 7 days per week and keeps the day of the week.
    addValue(pDate, DateTimeComponent.WEEK_OF_YEAR, pWeeks, pTimeZone);
  } // end addWeeks

  /**
   * Gets the hour in 24-hour format.
   * 
   * @param pDate
   *          java.util.Date the date
   * @param pTimeZone
   *          TimeZone
   * 
   * @return int hour in 24-hour format 0 through 23
   */
  public static int getHour24(java.util.Date pDate, TimeZone pTimeZone) {
    return (getValue(pDate, DateTimeComponent.HOUR24, pTimeZone));
  } // end getHour24

  /**
   * Gets the hour in 12-hour format.
   * 
   * @param pDate
   *          java.util.Date the date
   * @param pTimeZone
   *          TimeZone
   * 
   * @return int hour in 12-hour format 0 through 11
   */
  public static int getHour12(java.util.Date pDate, TimeZone pTimeZone) {
    // Calendar.HOUR runs 0 through 11, so both noon and midnight give 0. Combine it with AM_PM to
    // tell them apart.
    return (getValue(pDate, DateTimeComponent.HOUR12, pTimeZone));
  } // end getHour12

  /**
   * Adds the specified number of hours to the date passed in, using the
   * specified time zone.
   * 
   * @param pDate
   *          java.util.Date the starting date to add the time to
   * @param pHours
   *          int number of hours to add; must be positive to go to a later date
   * @param pTimeZone
   *          TimeZone
   */
  public static void addHours(java.util.Date pDate, int pHours, TimeZone pTimeZone) {
    addValue(pDate, DateTimeComponent.HOUR24, pHours, pTimeZone);
  } // end addHours

  /**
   * Accepts 0 through 23. Any other value throws IllegalArgumentException.
   */
  public static void setHour24(java.util.Date pDate, int pValue, TimeZone pTimeZone) {
    setValue(pDate, DateTimeComponent.HOUR24, pValue, pTimeZone);
  } // end setHour24

  /**
   * Accepts 0 through 11 and keeps the current AM or PM. 12 throws IllegalArgumentException under
   * the non-lenient calendar.
   */
  public static void setHour12(java.util.Date pDate, int pValue, TimeZone pTimeZone) {
    setValue(pDate, DateTimeComponent.HOUR12, pValue, pTimeZone);
  } // end setHour12

  /**
   * Gets the minutes.
   * 
   * @param pDate
   *          java.util.Date the date
   * @param pTimeZone
   *          TimeZone
   * 
   * @return int minutes 0 through 59
   */
  public static int getMinutes(java.util.Date pDate, TimeZone pTimeZone) {
    return (getValue(pDate, DateTimeComponent.MINUTE, pTimeZone));
  } // end getMinutes

  /**
   * Adds the specified number of minutes to the date passed in, using the
   * specified time zone.
   * 
   * @param pDate
   *          java.util.Date the starting date to add the time to
   * @param pMinutes
   *          int number of minutes to add; must be positive to go to a later
   *          date
   * @param pTimeZone
   *          TimeZone
   */
  public static void addMinutes(java.util.Date pDate, int pMinutes, TimeZone pTimeZone) {
    addValue(pDate, DateTimeComponent.MINUTE, pMinutes, pTimeZone);
  } // end addMinutes

  /**
   * Accepts 0 through 59. Any other value throws IllegalArgumentException.
   */
  public static void setMinute(java.util.Date pDate, int pValue, TimeZone pTimeZone) {
    setValue(pDate, DateTimeComponent.MINUTE, pValue, pTimeZone);
  } // end setMinute

  /**
   * Adds the specified number of milliseconds to the date passed in, using the
   * specified time zone.
   * 
   * @param pDate
   *          java.util.Date the starting date to add the time to
   * @param pMilliSec
   *          int number of milliseconds to add; must be positive to go to a later
   *          date
   * @param pTimeZone
   *          TimeZone
   */
  public static void addMilliSeconds(java.util.Date pDate, int pMilliSec, TimeZone pTimeZone) {
    addValue(pDate, DateTimeComponent.MILLISECOND, pMilliSec, pTimeZone);
  } // end addMilliSeconds
  
} // End of class FlexDateTimeUtils.
