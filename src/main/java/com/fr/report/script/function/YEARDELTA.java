/*
 * Script function that moves a date by a whole number of years and returns the new Date. The first
 * argument is the date and the second is the year count; with fewer than two arguments it returns
 * Primitive.ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class YEARDELTA extends AbstractFunction
{

    public Object run(Object args[])
    {
        if(args.length < 2)
            return Primitive.ERROR_NAME;
        Object value = args[0];
        Date serial_number = null;
        int delta = Utils.objectToNumber(args[1], false).intValue();
        if(value instanceof Date)
            serial_number = (Date)value;
        else
            serial_number = DateUtils.object2Date(value, false);
        Calendar date = new GregorianCalendar();
        date.setTime(serial_number);
        // Field 1 is Calendar.YEAR. add keeps the month and day but clamps a day that no longer
        // exists, so 2008-10-10 plus 10 gives 2018-10-10 and 2008-02-29 plus 1 gives 2009-02-28. A
        // negative delta moves the date back.
        date.add(1, delta);
        return date.getTime();
    }

    public com.fr.report.script.Function.Type getType()
    {
        return DATETIME;
    }

    public String getCN()
    {
        return "YEARDELTA(date, delta):\u8FD4\u56DE\u6307\u5B9A\u65E5\u671F\u540Edelta\u5E74\u7684\u65E5\u671F\u3002\n\u793A\u4F8B\uFF1A\nYEARDELTA(\"2008-10-10\",10)\u7B49\u4E8E2018-10-10\u3002";
    }

    public String getEN()
    {
        return "";
    }
}
