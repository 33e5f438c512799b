package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Base of the functions that find the n-th day of a period around a date (DATEINWEEK,
 * DATEINYEAR): FUNC(date, n). The date may be a date, a text read as a date, or a number of
 * four digits or less read as a year (its first day).
 */
public abstract class DateFinder extends AbstractFunction {

    public Object run(Object[] args) {
        // A missing argument, a null date or a non-number n gives ERROR_NAME. A date that cannot
        // be read gives ERROR_VALUE instead.
        if (args.length < 2 || args[0] == null || !(args[1] instanceof Number)) {
            return Primitive.ERROR_NAME;
        }
        Date date;
        Object d = args[0];
        if (d instanceof Date) {
            date = (Date) d;
        } else if (d instanceof Number && ((Number) d).intValue() > 0 && ((Number) d).intValue() <= 9999
                && ((Number) d).doubleValue() == ((Number) d).intValue()) {
            // Only whole numbers from 1 to 9999 are taken as a year. 12.5 or 10000 go to DateUtils
            // instead.
            date = new GregorianCalendar(((Number) d).intValue(), 0, 1).getTime();
        } else {
            date = DateUtils.object2Date(d, false);
        }
        if (date == null) {
            return Primitive.ERROR_VALUE;
        }
        // n is truncated by intValue, so 2.9 asks for day 2.
        return findDate(date, ((Number) args[1]).intValue());
    }

    /**
     * The n-th day of the period of the date; -1 is its last day.
     */
    protected abstract Date findDate(Date date, int n);
}
