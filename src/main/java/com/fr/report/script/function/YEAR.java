/*
 * Script function that returns the calendar year of a date as an Integer. All argument handling is
 * left to TODATE.arguments2Date, so YEAR accepts the same argument forms as that helper. The
 * resulting Date is then read through a default-zone GregorianCalendar, getType places the
 * function in DATETIME, and the two help strings document the call.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class YEAR extends AbstractFunction {

    public Object run(Object[] vals) {
        Date date = TODATE.arguments2Date(vals);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        // The year is read in the JVM default time zone. An instant close to a year boundary can
        // therefore give different years on servers set to different zones.
        return new Integer(gc.get(Calendar.YEAR));
    }

    public Type getType() {
        return DATETIME;
    }

    public String getCN() {
        return "YEAR:(serial_number)返回日期中的年。Year是介于1900和9999之间的一个数。\nSerial_number:含有所求的年的日期.\n备注:\nFineReport将日期保存为系列数，一个系列数代表一个与之匹配的日期，以方便用户对日期进行数值式计算。\n在1900年日期系统中，FineReport电子表格将1900年1月1日保存为系列数2，将1900年1月2日保存为系列数3，\n将1900年1月3日保存为系列数4……依此类推。如在1900年日期系统，1998年1月1日存为系列数35796。\n示例:\nYEAR(\"2000/1/1\")等于2000。\nYEAR(\"2006/05/05\")等于2006。\nYEAR(\"1997/04/20\")等于1997。\nYEAR(\"2000-1-1\", \"yyyy-MM-dd\")等于2000。\nYEAR(\"2006-05-05\", \"yyyy-MM-dd\")等于2006。\nYEAR(\"1997-04-20\", \"yyyy-MM-dd\")等于1997。\nYEAR(35796)等于1998。";
    }

    public String getEN() {
        return "YEAR:(serial_number): Returns the year corresponding to a date. The year is returned as an integer in the range 1900-9999.\nSerial_number is the date of the year you want to find.\n\nRemarks:\nFineReport stores dates as sequential serial numbers so they can be used in calculations.\nFineReport stores January 1, 1900 as serial number 2\uFF0CJanuary 2, 1900 as 3\uFF0C\nJanuary 3, 1900 as 4, and so on, so January 1, 1998 as serial number 35796.\n\nExample:\n   YEAR(\"2000/1/1\") = 2000\n   YEAR(\"2006/05/05\") = 2006\n   YEAR(\"1997/04/20\") = 1997\n   YEAR(\"2000-1-1\", \"yyyy-MM-dd\") = 2000\n   YEAR(\"2006-05-05\", \"yyyy-MM-dd\") = 2006\n   YEAR(\"1997-04-20\", \"yyyy-MM-dd\") = 1997\n   YEAR(35796) = 1998";
    }
}
