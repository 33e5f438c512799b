/*
 * Returns the day of the month, from 1 to 31, of a date built from the arguments. All argument
 * parsing is left to TODATE.arguments2Date, so DAY accepts exactly the forms that method does.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;

import java.util.Date;
import java.util.GregorianCalendar;

public class DAY extends AbstractFunction {
    public DAY () {
    }

    public Object run(Object[] arguments) {
        // The whole array is passed, not just the first element, so any extra arguments reach the
        // converter unchanged.
        Date date = TODATE.arguments2Date(arguments);

        // The calendar uses the default time zone, so the day returned is the local calendar day
        // of the instant.
        GregorianCalendar ca = new GregorianCalendar();
        ca.setTime(date);
        // DAY_OF_MONTH counts from 1, so the first of a month yields 1.
        return new Integer(ca.get(GregorianCalendar.DAY_OF_MONTH));
    }

    public Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DAY:(serial_number)返回日期中的日。DAY是介于1和31之间的一个数。\nSerial_number:含有所求的年的日期.\n备注:\nFineReport将日期保存为系列数，一个系列数代表一个与之匹配的日期，以方便用户对日期进行数值式计算。\n在1900年日期系统中，FineReport电子表格将1900年1月1日保存为系列数2，将1900年1月2日保存为系列数3，\n将1900年1月3日保存为系列数4……依此类推。如在1900年日期系统，1998年1月1日存为系列数35796。\n示例:\nDAY(\"2000/1/1\")等于1。\nDAY(\"2006/05/05\")等于5。\nDAY(\"1997/04/20\")等于20。\nDAY(\"2000-1-1\", \"yyyy-MM-dd\")等于1。\nDAY(\"2006-05-05\", \"yyyy-MM-dd\")等于5。\nDAY(\"1997-04-20\", \"yyyy-MM-dd\")等于20。\nDAY(35796)等于1。";
    }

    public String getEN() {
        return "DAY(serial_number): Returns the day of a date, represented by a serial number. The day is given as an integer ranging from 1 to 31.\nSerial_number is the date of the day you are trying to find. \n\nRemarks:\nFineReport stores dates as sequential serial numbers so they can be used in calculations.\nFineReport stores January 1, 1900 as serial number 2，January 2, 1900 as 3，\nJanuary 3, 1900 as 4, and so on, so January 1, 1998 as serial number 35796.\n\nExample:\n   DAY(\"2000/1/1\") = 1\n   DAY(\"2006/05/05\") = 5\n   DAY(\"1997/04/20\") = 20\n   DAY(\"2000-1-1\", \"yyyy-MM-dd\") = 1\n   DAY(\"2006-05-05\", \"yyyy-MM-dd\") = 5\n   DAY(\"1997-04-20\", \"yyyy-MM-dd\") = 20   \n   DAY(35796) = 1";
    }
}
