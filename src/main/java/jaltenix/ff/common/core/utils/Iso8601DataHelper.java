/*
 * Formats and parses dates with one fixed pattern that carries a numeric offset, in the JVM's
 * default time zone, by delegating to FlexDateTimeUtils; a null date formats to null.
 */
package jaltenix.ff.common.core.utils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

public class Iso8601DataHelper {

    public static final String DEFAULT_REST_API_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private Iso8601DataHelper() {
    }

    public static String dateToString(final Timestamp pTimestamp) {
        String output = null;
        if (pTimestamp != null) {
            // Timestamp.getTime() gives milliseconds, so any sub-millisecond nanos are dropped
            // before formatting.
            final Date d = new Date(pTimestamp.getTime());
            return dateToString(d);
        }
        return output;
    }

    public static String dateToString(final Date pDate) {
        String output = null;
        if (pDate != null) {
            output = FlexDateTimeUtils.dateToString(pDate, DEFAULT_REST_API_TIME_FORMAT, TimeZone.getDefault());
        }
        return output;
    }

    public static String currentDateTimeAsString() {
        return dateToString(new Date());
    }

    public static Date stringToDate(final String pDateString) {
        // Parsing uses the same pattern and default zone as formatting; null or malformed input is
        // left to FlexDateTimeUtils.
        return FlexDateTimeUtils.stringToDate(pDateString, DEFAULT_REST_API_TIME_FORMAT, TimeZone.getDefault());
    }
}
