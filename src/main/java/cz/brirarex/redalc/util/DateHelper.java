package cz.brirarex.redalc.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of dates as they are stored in the database and the preferences, and day arithmetic
 * in the default time zone. Dates and times are stored so that their text sorts like the values.
 */
public final class DateHelper {

    /**
     * Zero-padded, largest field first, e.g. 5 March 2014 is stored as 2014-03-05.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Hour and minute only: parseHour gives that time on 1 January 1970 in the default zone.
     */
    private static final String HOUR_FORMAT = "HH:mm";

    private DateHelper() {
    }

    public static String formatDate(Date date) {
        return format(DATE_FORMAT, date);
    }

    /**
     * Returns null for a null text, so a missing preference reads as no date.
     */
    public static Date parseDate(String date) {
        return parse(DATE_FORMAT, date);
    }

    public static String formatDateTime(Date date) {
        return format(DATE_TIME_FORMAT, date);
    }

    public static Date parseDateTime(String dateTime) {
        return parse(DATE_TIME_FORMAT, dateTime);
    }

    public static String formatHour(Date date) {
        return format(HOUR_FORMAT, date);
    }

    public static Date parseHour(String hour) {
        return parse(HOUR_FORMAT, hour);
    }

    public static int getHours(Date date) {
        return toCalendar(date).get(Calendar.HOUR_OF_DAY);
    }

    public static Date plusDays(int days, Date date) {
        Calendar cal = toCalendar(date);
        // Adds calendar days, so the wall-clock time stays the same across a daylight-saving
        // change, unlike adding 24 hours.
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static Date plusHours(int hours, Date date) {
        Calendar cal = toCalendar(date);
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return cal.getTime();
    }

    /**
     * The same day at the given full hour.
     */
    public static Date withHours(Date date, int hours) {
        Calendar cal = toCalendar(date);
        // Calendar is lenient by default: 24 rolls over to 00:00 of the next day instead of
        // failing.
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static boolean isSameDay(Date date1, Date date2) {
        return isSameDay(toCalendar(date1), date2);
    }

    public static boolean isSameDay(Calendar calendar, Date date) {
        Calendar other = toCalendar(date);
        // Compared in the default time zone, so two instants can be the same day here and not in
        // another zone.
        return calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Monday 00:00 of the week the date falls in.
     */
    public static Calendar getStartCalendarOfWeek(Date date) {
        // Midnight first, so the result is Monday 00:00. DAY_OF_WEEK runs from Sunday 1 to
        // Saturday 7: a Sunday steps back (1 + 5) % 7 = 6 days, a Monday (2) steps back 0.
        Calendar cal = toCalendar(withHours(date, 0));
        // Monday is 0, as in the start amount columns.
        cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return cal;
    }

    private static Calendar toCalendar(Date date) {
        // Uses the default zone and locale, so the results follow TimeZone.setDefault, which the
        // tests rely on.
        Calendar cal = Calendar.getInstance();
        // Monday-first weeks whatever the device locale.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        return cal;
    }

    private static String format(String pattern, Date date) {
        return createFormat(pattern).format(date);
    }

    private static Date parse(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            return createFormat(pattern).parse(text);
        } catch (ParseException e) {
            // Unchecked, so callers need no try. DateFormat.parse(String) ignores trailing text,
            // and leniency turns 2014-02-30 into 2 March.
            throw new IllegalArgumentException("'" + text + "' does not match " + pattern, e);
        }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale, so stored text stays parseable.
     */
    private static DateFormat createFormat(String pattern) {
        // SimpleDateFormat is not thread safe, and the data sources run on background threads.
        return new SimpleDateFormat(pattern, Locale.US);
    }
}
