/*
 * Converts between Date values and calendar fields, parses textual timestamps made of
 * space-separated tokens, and formats dates as zero-padded month/day/year hour:minute text. Each
 * method builds its own Calendar, so no calendar state is shared between calls. The field getters
 * and formatDate use the default time zone, while parseDate takes its zone from the last token of
 * the input. parseDate relies on the private name lookups, and the getters and formatDate rely on
 * toOneBasedMonth.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static utilities class for date related functions. The class provides parsing, formatting and utility functions.
 *
 */
public final class DateUtils {
    /**
     * Captured once when the class loads, so it keeps that instant rather than tracking the
     * current time.
     */
    public static Date now = new Date();

    static {
        getYear(now);
        getMonth(now);
        getDayOfMonth(now);
    }

    /**
     * Returns an epoch easily.
     *
     * @return epoch
     */
    public static Date getEpoch() {
        // Only day, month and year are overwritten; hour, minute, second and millisecond keep the
        // current moment's values in the default zone, so the result is the first day of 1970 at
        // today's clock time rather than at midnight.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.YEAR, 1970);
        return cal.getTime();
    }

    private static int getYear(Date date) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    private static int getMonth(Date date) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        // Calendar months are zero-based; the value returned here is in the range 1 to 12.
        return toOneBasedMonth(month);
    }

    private static int getDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(Date date) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTime(date);
        return cal.get(Calendar.MINUTE);
    }

    /**
     * Parses date, well.
     *
     * @param timestring String to parse.
     * @return Parsed date.
     */
    public static Date parseDate(final String timestring) {
        // Expects at least six space-separated tokens in this order: weekday, day of month, month
        // name, year, hour:minute:second, and a time zone ID.
        Date date = null;
        if (timestring != null && !timestring.equals("")) {
            try {
                String[] parts = TextUtil.splitToArray(timestring, " ");
                // The zone is always taken from the last token, whatever the token count is.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(parts[parts.length - 1]));
                // A weekday written with a trailing comma has the comma stripped before the name
                // lookup.
                if (parts[0].endsWith(",")) {
                    parts[0] = parts[0].substring(0, parts[0].length() - 1);
                }
                cal.set(Calendar.DAY_OF_WEEK, DateUtils.dayOfWeekFromName(parts[0]));
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1]));
                // Month and weekday names are matched by prefix, so abbreviations such as "Jun"
                // resolve.
                cal.set(Calendar.MONTH, DateUtils.monthFromName(parts[2]));
                cal.set(Calendar.YEAR, Integer.parseInt(parts[3]));
                String[] hms = TextUtil.splitToArray(parts[4], ":");
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
                cal.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
                cal.set(Calendar.SECOND, Integer.parseInt(hms[2]));
                // Milliseconds are not set, so they keep the value from the moment the calendar
                // was created.
                date = cal.getTime();
            } catch (Exception ex) {
                date = new Date();
            }
        } else {
            date = new Date();
        }
        return date;
    }

    /**
     * Formats date as MM/dd/yyyy HH:mm.
     *
     * @param d Date to format.
     * @return Date as represented as a formatted string.
     */
    public static String formatDate(final Date d) {
        Calendar cal = Calendar.getInstance();
        if (d != null) {
            cal.setTime(d);
        }
        StringBuffer buf = new StringBuffer();
        int t = 0;
        // Example: month index 2 becomes 3 and is written as "03", day 15 stays "15", hour 9
        // becomes "09", giving the shape MM/dd/yyyy HH:mm; a null input formats the current time.
        if ((t = toOneBasedMonth(cal.get(Calendar.MONTH))) < 10) {
            buf.append("0" + t);
        } else {
            buf.append(t);
        }
        buf.append("/");
        if ((t = cal.get(Calendar.DAY_OF_MONTH)) < 10) {
            buf.append("0" + t);
        } else {
            buf.append(t);
        }
        buf.append("/");
        buf.append(cal.get(Calendar.YEAR));
        buf.append(" ");
        if ((t = cal.get(Calendar.HOUR_OF_DAY)) < 10) {
            buf.append("0" + t);
        } else {
            buf.append(t);
        }
        buf.append(":");
        if ((t = cal.get(Calendar.MINUTE)) < 10) {
            buf.append("0" + t);
        } else {
            buf.append(t);
        }
        return buf.toString();
    }

    private static int toOneBasedMonth(final int month) {
        // Any value outside 0 to 11 falls through and yields 1.
        int result = 1;
        if (month == 0) {
            result = 1;
        } else if (month == 1) {
            result = 2;
        } else if (month == 2) {
            result = 3;
        } else if (month == 3) {
            result = 4;
        } else if (month == 4) {
            result = 5;
        } else if (month == 5) {
            result = 6;
        } else if (month == 6) {
            result = 7;
        } else if (month == 7) {
            result = 8;
        } else if (month == 8) {
            result = 9;
        } else if (month == 9) {
            result = 10;
        } else if (month == 10) {
            result = 11;
        } else if (month == 11) {
            result = 12;
        }
        return result;
    }

    private static int dayOfWeekFromName(final String s) {
        // The input is upper-cased and tested as a prefix of each full name in Sunday-first order,
        // and the first match wins; an empty string and an unmatched name both yield Sunday.
        int result = Calendar.SUNDAY;
        if ("SUNDAY".startsWith(s.toUpperCase())) {
            result = Calendar.SUNDAY;
        } else if ("MONDAY".startsWith(s.toUpperCase())) {
            result = Calendar.MONDAY;
        } else if ("TUESDAY".startsWith(s.toUpperCase())) {
            result = Calendar.TUESDAY;
        } else if ("WEDNESDAY".startsWith(s.toUpperCase())) {
            result = Calendar.WEDNESDAY;
        } else if ("THURSDAY".startsWith(s.toUpperCase())) {
            result = Calendar.THURSDAY;
        } else if ("FRIDAY".startsWith(s.toUpperCase())) {
            result = Calendar.FRIDAY;
        } else if ("SATURDAY".startsWith(s.toUpperCase())) {
            result = Calendar.SATURDAY;
        }
        return result;
    }

    private static int monthFromName(final String s) {
        // Prefix tests run in calendar order and stop at the first hit, so "MA" gives March before
        // May and "JU" gives June before July; an unknown or empty name gives 0, January.
        int result = 0;
        if ("JANUARY".startsWith(s.toUpperCase())) {
            result = 0;
        } else if ("FEBRUARY".startsWith(s.toUpperCase())) {
            result = 1;
        } else if ("MARCH".startsWith(s.toUpperCase())) {
            result = 2;
        } else if ("APRIL".startsWith(s.toUpperCase())) {
            result = 3;
        } else if ("MAY".startsWith(s.toUpperCase())) {
            result = 4;
        } else if ("JUNE".startsWith(s.toUpperCase())) {
            result = 5;
        } else if ("JULY".startsWith(s.toUpperCase())) {
            result = 6;
        } else if ("AUGUST".startsWith(s.toUpperCase())) {
            result = 7;
        } else if ("SEPTEMBER".startsWith(s.toUpperCase())) {
            result = 8;
        } else if ("OCTOBER".startsWith(s.toUpperCase())) {
            result = 9;
        } else if ("NOVEMBER".startsWith(s.toUpperCase())) {
            result = 10;
        } else if ("DECEMBER".startsWith(s.toUpperCase())) {
            result = 11;
        }
        return result;
    }

}
