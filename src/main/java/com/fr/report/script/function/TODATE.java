package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * TODATE(value), TODATE(text, format), TODATE(year, month, day): turns its arguments into a date.
 */
public class TODATE extends AbstractFunction {

    public Object run(Object[] args) {
        // No argument at all gives ERROR_NAME here, even though arguments2Date would map it to
        // now.
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Date date = arguments2Date(args);
        return date == null ? (Object) Primitive.ERROR_VALUE : date;
    }

    /**
     * The date the arguments stand for: no argument is now; a date is itself; a number is
     * milliseconds since 1970; a text is read as a date, or with the format given second; three
     * numbers are year, month (from 1) and day. Null when they stand for none.
     */
    public static Date arguments2Date(Object[] args) {
        // A missing, null or NULL first argument means the current time.
        if (args == null || args.length == 0 || args[0] == null || args[0] == Primitive.NULL) {
            return new Date();
        }
        Object value = args[0];
        // Three numbers are checked before the single-number case, so TODATE(2008,8,8) is not read
        // as milliseconds. Each part is truncated by intValue.
        if (args.length >= 3 && value instanceof Number && args[1] instanceof Number
                && args[2] instanceof Number) {
            // The month is shifted to the calendar's 0-based month: 8 becomes 7. The calendar is
            // lenient by default, so month 13 rolls into the next year.
            return new GregorianCalendar(((Number) value).intValue(), ((Number) args[1]).intValue() - 1,
                    ((Number) args[2]).intValue()).getTime();
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            // A fraction is dropped by longValue: 1500.7 gives 1500 ms. A number with a format
            // given still takes this path.
            return new Date(((Number) value).longValue());
        }
        // The format is used only when a second argument is given and is not NULL.
        if (args.length >= 2 && args[1] != null && args[1] != Primitive.NULL) {
            try {
                return new SimpleDateFormat(args[1].toString()).parse(value.toString());
            } catch (ParseException e) {
                // Unreadable text, or an invalid pattern (IllegalArgumentException from
                // SimpleDateFormat), gives null and so ERROR_VALUE.
                return null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return DateUtils.object2Date(value, false);
    }

    public Function.Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "TODATE(date):将文本或数字转换成日期。\nTODATE(text, format):按格式format将文本text转换成日期。\nTODATE(year, month, day):返回年月日对应的日期。\n示例：\nTODATE(\"2008-08-08\")等于2008-08-08。\nTODATE(2008, 8, 8)等于2008-08-08。";
    }

    public String getEN() {
        return "TODATE(date): converts a text or a number into a date.\nTODATE(text, format): converts the text into a date with the given format.\nTODATE(year, month, day): returns the date of the year, month and day.\nExample:\nTODATE(\"2008-08-08\") = 2008-08-08.\nTODATE(2008, 8, 8) = 2008-08-08.";
    }
}
