/*
 * Script function that turns one date-like argument into its day of the week, an integer from 0
 * (Sunday) to 6 (Saturday). run converts the argument with DateUtils.object2Date and reads the
 * day-of-week field of a default-zone GregorianCalendar. getType files the function under
 * DATETIME, and getCN and getEN return its help text.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

import java.util.Date;
import java.util.GregorianCalendar;

public  class WEEKDAY extends AbstractFunction
{

    public Object run(Object args[])
    {
        // Only the first argument is read and any extra ones are ignored. With no argument at all
        // the function returns Primitive.ERROR_NAME rather than throwing.
        if(args.length < 1)
            return Primitive.ERROR_NAME;
        Date serial_number = DateUtils.object2Date(args[0], false);
        // A no-argument GregorianCalendar uses the JVM default time zone and locale, so the
        // weekday is the one for that date in that zone.
        GregorianCalendar date = new GregorianCalendar();
        date.setTime(serial_number);
        // Field 7 is Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
        // Subtracting one gives the 0-based range: a Saturday gives 7 - 1 = 6 and a Sunday gives 1
        // - 1 = 0.
        return new Integer(date.get(7) - 1);
    }

    public com.fr.report.script.Function.Type getType()
    {
        return DATETIME;
    }

    public String getCN()
    {
        return "WEEKDAY(Serial_number):\u83B7\u53D6\u65E5\u671F\u5E76\u8FD4\u56DE\u661F\u671F\u6570\u3002\u8FD4\u56DE\u503C\u4E3A\u4ECB\u4E8E0\u52306\u4E4B\u95F4\u7684\u67D0\u4E00\u6574\u6570\uFF0C\u5206\u522B\u4EE3\u8868\u661F\u671F\u4E2D\u7684\u67D0\u4E00\u5929\uFF08\u4ECE\u661F\u671F\u65E5\u5230\u661F\u671F\u516D\uFF09\u3002\nSerial_number:\u8F93\u5165\u7684\u65E5\u671F\n\u5907\u6CE8:\nFineReport\u5C06\u65E5\u671F\u4FDD\u5B58\u4E3A\u7CFB\u5217\u6570\uFF0C\u4E00\u4E2A\u7CFB\u5217\u6570\u4EE3\u8868\u4E00\u4E2A\u4E0E\u4E4B\u5339\u914D\u7684\u65E5\u671F\uFF0C\u4EE5\u65B9\u4FBF\u7528\u6237\u5BF9\u65E5\u671F\u8FDB\u884C\u6570\u503C\u5F0F\u8BA1\u7B97\u3002\n\u57281900\u5E74\u65E5\u671F\u7CFB\u7EDF\u4E2D\uFF0CFineReport\u7535\u5B50\u8868\u683C\u5C061900\u5E741\u67081\u65E5\u4FDD\u5B58\u4E3A\u7CFB\u5217\u65702\uFF0C\u5C061900\u5E741\u67082\u65E5\u4FDD\u5B58\u4E3A\u7CFB\u5217\u65703\uFF0C\n\u5C061900\u5E741\u67083\u65E5\u4FDD\u5B58\u4E3A\u7CFB\u5217\u65704\u2026\u2026\u4F9D\u6B64\u7C7B\u63A8\u3002\u5982\u57281900\u5E74\u65E5\u671F\u7CFB\u7EDF\uFF0C1998\u5E741\u67081\u65E5\u5B58\u4E3A\u7CFB\u5217\u657035796\u3002\n\u4E3E\u4F8B:\nWEEKDAY(\"2005/9/10\")\u7B49\u4E8E6\uFF08\u661F\u671F\u516D\uFF09\u3002\nWEEKDAY(\"2005/9/11\")\u7B49\u4E8E0\uFF08\u661F\u671F\u65E5\uFF09\u3002\nWEEKDAY(35796)\u7B49\u4E8E4\uFF08\u661F\u671F\u56DB\uFF09\u3002\n";
    }

    public String getEN()
    {
        return "WEEKDAY(Serial_number):Returns the day of the week corresponding to a date. The day is given as an integer, ranging from 0(Sunday) to 6 (Saturday), by default.\nSerial_number is a sequential number that represents the date of the day you are trying to find.\n\nRemarks:\nFineReport stores dates as sequential serial numbers so they can be used in calculations.\nFineReport stores January 1, 1900 as serial number 2\uFF0CJanuary 2, 1900 as 3\uFF0C\nJanuary 3, 1900 as 4, and so on, so January 1, 1998 as serial number 35796.\n\nExample:\n   WEEKDAY(\"2005/9/10\") = 6 (Saturday)\n   WEEKDAY(\"2005/9/11\") = 0 (Sunday)\n   WEEKDAY(35796) = 4 (Thursday)\n";
    }
}
