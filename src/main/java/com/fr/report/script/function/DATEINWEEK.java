/*
 * Resolves a date to another day of its Monday-to-Sunday week. The findDate override does the
 * calendar arithmetic, while getType and the two description methods report the result type and
 * the help text.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DATEINWEEK extends DateFinder {
    protected Date findDate(Date date, int n) {
        GregorianCalendar ca = new GregorianCalendar();
        ca.setTime(date);
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int day = ca.get(Calendar.DAY_OF_MONTH);

        //以周日为一周的最后一天
        int week;
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; this remaps it to Monday=1 through
        // Sunday=7, so Thursday (5) becomes 4.
        if (ca.get(Calendar.DAY_OF_WEEK) == 1) {
            week = 7;
        } else {
            week = ca.get(Calendar.DAY_OF_WEEK) - 1;
        }

        // 对 n == -1的特殊处理，表示那一个的最后一天
        if (n == -1) {
            return DateUtils.createDate(year, month + 1, day + 7 - week);
        } else if (n == 0) {
            return DateUtils.createDate(year, month + 1, day);
        } else {
            //将日期定位到那个起始日
            return DateUtils.createDate(year, month + 1, day + n - week);
        }
    }

    public Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DATEINWEEK(date, number):函数返回在某一个星期当中第几天的日期。\n示例：\ndateInWeek(\"2008-08-28\", 2)等于2008-08-26。\ndateInWeek(\"2008-08-28\", -1)等于2008-08-31。\n如果最后一个参数为-1，返回该日期所在星期的最后一天\n";
    }

    public String getEN() {
        return "DATEINWEEK(date, number):return the date of one day in a week.\nExample：\ndateInWeek(\"2008-08-28\", 2)=2008-08-26。\ndateInWeek(\"2008-08-28\", -1)=2008-08-31。";
    }
}
