package com.fr.base.core;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date helpers of the formulas, charts and editors.
 * <p>
 * A number stands for a date as a serial day number: day 1 is 1899-12-31, so 1900-01-01 is 2 and
 * 1998-01-01 is 35796, and the fraction is the time of day. Numbers too large to be day numbers
 * are milliseconds since 1970.
 */
public class DateUtils {
    /**
     * A date: 2008-08-08.
     */
    public static final DateFormat DATEFORMAT1 = new SharedDateFormat("yyyy-MM-dd");
    /**
     * A date with its time, for passing dates on as text: 2008-08-08 12:30:00.
     */
    public static final DateFormat DATEFORMAT2 = new SharedDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * A date and time as the date-time editor and DATETIME() show it.
     */
    public static final DateFormat DATETIMEFORMAT2 = new SharedDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The serial day number of 1970-01-01.
     */
    private static final long SERIAL_OF_1970 = 25569;
    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000.
     */
    private static final long DAY_MILLIS = 86400000L;
    /**
     * Serial numbers stop at 9999-12-31; a number above this counts as milliseconds.
     */
    private static final double MAX_SERIAL = 2958466;

    /**
     * The patterns text dates are tried with, the longest first.
     */
    private static final String[] PATTERNS = new String[]{
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy.MM.dd",
            "yyyyMMddHHmmss", "yyyyMMdd", "yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日", "yyyy-MM", "yyyy/MM",
            "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy", "HH:mm:ss", "HH:mm",
            "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    private DateUtils() {
    }

    /**
     * A SimpleDateFormat that several threads may share.
     */
    private static class SharedDateFormat extends SimpleDateFormat {
        private static final long serialVersionUID = 1L;

        SharedDateFormat(String pattern) {
            super(pattern);
        }

        /**
         * Only format and parse are locked. DateFormat's format(Date) and parse(String) go through
         * these two, so those calls are locked too. Setters such as setTimeZone or setLenient are
         * not locked, and a change there reaches every thread.
         */
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    }

    /**
     * The date at 00:00 of the day; month is 1 to 12, and a day or month past its end rolls on
     * into the next month or year.
     */
    public static Date createDate(int year, int month, int day) {
        // The calendar is lenient. Starting on the 1st and adding day - 1 lets a day roll over:
        // (2008, 2, 30) gives 2008-03-01 and (2008, 1, 0) gives 2007-12-31.
        Calendar c = new GregorianCalendar(year, month - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, day - 1);
        return c.getTime();
    }

    /**
     * The date and time down to the millisecond as digits only, such as 20080808123000123, for
     * names of files.
     */
    public static String getDate2AllIncludeSSS(Date date) {
        // A new format on each call, as a plain SimpleDateFormat must not be used by two threads
        // at once.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
    }

    /**
     * Turns a date, a Calendar, a number or a text into a date.
     *
     * @param returnNull what an object that is no date answers: null when true, the current
     *                   date when false
     */
    public static Date object2Date(Object obj, boolean returnNull) {
        Date date = null;
        if (obj instanceof Date) {
            date = (Date) obj;
        } else if (obj instanceof Calendar) {
            date = ((Calendar) obj).getTime();
        } else if (obj instanceof Number) {
            date = number2Date(((Number) obj).doubleValue());
        } else if (obj != null) {
            String text = obj.toString().trim();
            // Date forms are tried before numbers, so "20080808" reads as 2008-08-08 and not as a
            // serial. "35796" fits no form and becomes 1998-01-01.
            date = string2Date(text, true);
            if (date == null) {
                try {
                    date = number2Date(Double.parseDouble(text));
                } catch (NumberFormatException e) {
                    // no number either
                }
            }
        }
        if (date == null && !returnNull) {
            return new Date();
        }
        return date;
    }

    private static Date number2Date(double value) {
        // Beyond 9999-12-31 the value counts as milliseconds since 1970, negative values too, with
        // any fraction cut off.
        if (Math.abs(value) > MAX_SERIAL) {
            return new Date((long) value);
        }
        // Floor, not truncation, keeps the fraction positive for negatives: -0.25 is day -1 at
        // 18:00. Example: 25569.5 is 1970-01-01 12:00 local time.
        long days = (long) Math.floor(value);
        long millisOfDay = Math.round((value - days) * DAY_MILLIS);
        // The serial counts local days: the local calendar is moved by whole days from 1970-01-01.
        Calendar c = new GregorianCalendar(1970, 0, 1);
        c.add(Calendar.DAY_OF_MONTH, (int) (days - SERIAL_OF_1970));
        c.add(Calendar.MILLISECOND, (int) millisOfDay);
        return c.getTime();
    }

    /**
     * Reads a text in one of the usual date forms (2008-08-08, 2008/08/08 12:00, 20080808, ...).
     *
     * @param returnNull what a text in no date form answers: null when true, the current date
     *                   when false
     */
    public static Date string2Date(String text, boolean returnNull) {
        if (text != null) {
            String s = text.trim();
            for (int i = 0; i < PATTERNS.length && s.length() > 0; i++) {
                // A new format for each try, as SimpleDateFormat keeps state between calls.
                SimpleDateFormat f = new SimpleDateFormat(PATTERNS[i]);
                // Not lenient, so 2008-02-30 or month 13 is rejected and does not roll over.
                f.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                Date d = f.parse(s, pos);
                // A pattern that reads only the start of the text is passed over; the whole text
                // must be used.
                if (d != null && pos.getIndex() == s.length()) {
                    return d;
                }
            }
        }
        // A null or empty text also ends here.
        return returnNull ? null : new Date();
    }

    /**
     * date1 minus date2 in the unit: "s" seconds, "m" minutes, "h" hours, "d" days, "w" weeks;
     * any other unit gives milliseconds. The count is cut to whole units.
     */
    public static long subtractDate(Date date1, Date date2, String unit) {
        // A null date throws NullPointerException. Results are cut toward zero, so -90 seconds is
        // -1 minute.
        long diff = date1.getTime() - date2.getTime();
        String u = unit == null ? "" : unit.trim().toLowerCase();
        if ("s".equals(u)) {
            return diff / 1000L;
        } else if ("m".equals(u)) {
            return diff / (60L * 1000L);
        } else if ("h".equals(u)) {
            return diff / (3600L * 1000L);
        }
        // Days and weeks are counted on the local calendar, so a change to or from summer time
        // in between does not cut a day short.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Example: local midnight to the next local midnight across the spring change is 23 hours.
        // Adding the 1 hour between the offsets gives 24 hours, one whole day.
        long localDiff = diff + zone.getOffset(date1.getTime()) - zone.getOffset(date2.getTime());
        if ("d".equals(u)) {
            return localDiff / DAY_MILLIS;
        } else if ("w".equals(u)) {
            return localDiff / (7L * DAY_MILLIS);
        }
        return diff;
    }
}
