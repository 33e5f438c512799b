/*
 * Converts two arguments to dates and returns their difference as a Long, in the unit named by a
 * third, text argument. Both the conversion and the subtraction are delegated to DateUtils.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

import java.util.Date;

public class DATESUBDATE extends AbstractFunction {
    public DATESUBDATE () {

    }

    public Object run(Object[] arguments) {
        // Exactly three arguments are required; any other count yields the name error instead of
        // an exception.
        if (arguments.length != 3) return Primitive.ERROR_NAME;
        Object date1 = arguments[0], date2 = arguments[1];
        Date d1, d2;
        Object op = arguments[2];
        Object seconds = null;
        d1 = DateUtils.object2Date(date1, false);
        d2 = DateUtils.object2Date(date2, false);
        long l = 0;

        // A unit that is not a String, such as a number, also yields the name error.
        if(op instanceof String) {
            String s = (String) op;
            l = DateUtils.subtractDate(d1, d2, s);
            return new Long(l);
        } else {
            return Primitive.ERROR_NAME;
        }
    }

    public Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DATESUBDATE(date1, date2, op):返回两个日期之间的时间差。\nop表示返回的时间单位：\n\"s\"，以秒为单位。\n\"m\"，以分钟为单位。\n\"h\"，以小时为单位。\n\"d\"，以天为单位。\n\"w\"，以周为单位。\n示例：\nDATESUBDATE(\"2008-08-08\", \"2008-06-06\",\"h\")等于1512。";
    }

    public String getEN() {
        return "";
    }
}
