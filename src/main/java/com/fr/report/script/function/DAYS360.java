/*
 * Counts the days between two dates on a 360-day calendar of twelve 30-day months. Each argument
 * becomes a Date: text goes through DateUtils, a Date is copied, and a number is read as a day
 * serial. The Dates are then loaded into GregorianCalendars, and the optional third argument picks
 * which end-of-month rules shift them by a day. The count comes from the calendars' year, month
 * and day fields, so each calendar must be reloaded after every shift.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

import java.util.Date;
import java.util.GregorianCalendar;

public class DAYS360 extends AbstractFunction {
    public DAYS360 () {
    }

    public Object run(Object[] arguments) {
        // Fewer than two arguments yields the name error; a third argument is read only in the
        // else branch below.
        if (arguments.length < 2) return Primitive.ERROR_NAME;

        Object[] tmp_Arguments = new Object[]{null, null, null};
        tmp_Arguments[0] = arguments[0];
        tmp_Arguments[1] = arguments[1];
        // 取开始日期起始日.
        Date date_start = new Date();
        // 取截至日期截至日.
        Date date_end = new Date();
        // 设置开始日期是一个月的第几天.
        GregorianCalendar ca_start = new GregorianCalendar();
        // 设置截至日期是一个月的第几天.
        GregorianCalendar ca_end = new GregorianCalendar();
        // 转换开始日期.
        if (tmp_Arguments[0] instanceof String) {
            // Arguments that are neither String, Date nor Number leave the date at the current time.
            date_start = DateUtils.object2Date(tmp_Arguments[0], false);
        } else if (tmp_Arguments[0] instanceof Date) {
            // Copying keeps the setTime calls below from changing the caller's Date object.
            date_start = new Date(((Date) tmp_Arguments[0]).getTime());
        }
        // 转换截至日期
        if (tmp_Arguments[1] instanceof String) {
            date_end = DateUtils.object2Date(tmp_Arguments[1], false);
        } else if (tmp_Arguments[1] instanceof Date) {
            date_end = new Date(((Date) tmp_Arguments[1]).getTime());
        }
        // 转换开始日期为series number月零日.
        if (tmp_Arguments[0] instanceof Number) {
            // (n - 25569) days of 86,400,000 ms each are counted from the epoch, so 25570 becomes
            // 1970-01-02 00:00 UTC and values below 25569 fall before 1970.
            date_start.setTime((((((Number) tmp_Arguments[0]).longValue() -
                    25569) * 1000) * 24) * 60 * 60);
        }
        // 转换截至日期为系列月零日.
        if (tmp_Arguments[1] instanceof Number) {
            date_end.setTime((((((Number) tmp_Arguments[1]).longValue() -
                    25569) * 1000) * 24) * 60 * 60);
        }
        // 设置开始日期是一个月的第几天.
        ca_start.setTime(date_start);
        // 设置截至日期是一个月的第几天.
        ca_end.setTime(date_end);

        // The U.S. rules below must run start first, because the end-date rules test the start day
        // after its own shift.
        if (arguments.length < 3) {
            // 开始日为31时减去一天.
            if (ca_start.get(GregorianCalendar.DAY_OF_MONTH) == 31) {
                // The calendar is reloaded after each shift, because the later conditions read its
                // fields rather than the Date.
                date_start.setTime(date_start.getTime() - 86400000);
                ca_start.setTime(date_start);
            }
            // 截至日期为31，且开始日小于30时加一天，使其为下月一号.
            if ((ca_end.get(GregorianCalendar.DAY_OF_MONTH) == 31) &&
                    (ca_start.get(GregorianCalendar.DAY_OF_MONTH) < 30)) {
                // Jan 15 to Jan 31 is thus counted from Jan 15 to Feb 1: 30 * (1 - 0) + (1 - 15) =
                // 16.
                date_end.setTime(date_end.getTime() + 86400000);
                ca_end.setTime(date_end);
            }
            // 截至日期为31 并且开始日期为30时，截至日期减去一天
            if ((ca_end.get(GregorianCalendar.DAY_OF_MONTH) == 31) &&
                    (ca_start.get(GregorianCalendar.DAY_OF_MONTH) == 30)) {
                // Reached only when the start is the 30th, possibly just moved from the 31st,
                // since the branch above already turned any other end 31st into a 1st; Jan 31 to
                // Mar 31 is counted as 60.
                date_end.setTime(date_end.getTime() - 86400000);
                ca_end.setTime(date_end);
            }
        } else {
            // The method is FALSE or TRUE, a logical value or its text in any case; any other
            // value skips every adjustment.
            tmp_Arguments[2] = arguments[2];
            // 美国方法，同无第三个参数.
            if (String.valueOf(tmp_Arguments[2]).equalsIgnoreCase("FALSE")) {
                if (ca_start.get(GregorianCalendar.DAY_OF_MONTH) == 31) {
                    date_start.setTime(date_start.getTime() - 86400000);
                    ca_start.setTime(date_start);
                }
                if ((ca_end.get(GregorianCalendar.DAY_OF_MONTH) == 31) &&
                        (ca_start.get(GregorianCalendar.DAY_OF_MONTH) < 30)) {
                    date_end.setTime(date_end.getTime() + 86400000);
                    ca_end.setTime(date_end);
                }
                if ((ca_end.get(GregorianCalendar.DAY_OF_MONTH) == 31) &&
                        (ca_start.get(GregorianCalendar.DAY_OF_MONTH) == 30)) {
                    date_end.setTime(date_end.getTime() - 86400000);
                    ca_end.setTime(date_end);
                }
            }
            // 欧洲方法.终止日和开始日均为31依然等于30号
            if (String.valueOf(tmp_Arguments[2]).equalsIgnoreCase("TRUE")) {
                // Unlike the U.S. branch, an end 31st never moves into the next month: Jan 15 to
                // Jan 31 counts 15 here, not 16.
                if (ca_start.get(GregorianCalendar.DAY_OF_MONTH) == 31) {
                    date_start.setTime(date_start.getTime() - 86400000);
                    ca_start.setTime(date_start);
                }
                if (ca_end.get(GregorianCalendar.DAY_OF_MONTH) == 31) {
                    date_end.setTime(date_end.getTime() - 86400000);
                    ca_end.setTime(date_end);
                }
            }
        }

        // Month indexes are zero-based but only their difference is used; the result is negative
        // when the end precedes the start.
        int days = (360 * (ca_end.get(GregorianCalendar.YEAR) -
                ca_start.get(GregorianCalendar.YEAR))) +
                (30 * (ca_end.get(GregorianCalendar.MONTH) -
                ca_start.get(GregorianCalendar.MONTH))) +
                (ca_end.get(GregorianCalendar.DAY_OF_MONTH) -
                ca_start.get(GregorianCalendar.DAY_OF_MONTH));

        return new Integer(days);
    }

    public Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DAYS360(start_date,end_date,method):按照一年 360 天的算法（每个月以 30 天计，一年共计 12 个月），\n返回两日期间相差的天数，这在会计计算中将会用到。如果财务系统是基于一年 12 个月，每月 30 天，\n可用此函数帮助计算支付款项。\nStart_date 和 end_date :是用于计算期间天数的起止日期。\nMethod : 它指定了在计算中是采用欧洲方法还是美国方法。\nMethod 定义 :\nFALSE或忽略    美国方法 (NASD)。如果起始日期是一个月的 31 号，则等于同月的 30 号。如果终止日期是一个月的\n31号，并且起始日期早于 30 号，则终止日期等于下一个月的 1 号，否则，终止日期等于本月的 30 号。\nTRUE           欧洲方法。无论是起始日期还是终止日期为一个月的 31 号，都将等于本月的 30 号。\n备注:\nFineReport将日期保存为系列数，一个系列数代表一个与之匹配的日期，以方便用户对日期进行数值式计算。\n在1900年日期系统中，FineReport电子表格将1900年1月1日保存为系列数2，将1900年1月2日保存为系列数3，\n将1900年1月3日保存为系列数4……依此类推。如在1900年日期系统，1998年1月1日存为系列数35796。\n示例:\nDAYS360(\"1998/1/30\", \"1998/2/1\") 等于 1";
    }

    public String getEN() {
        return "DAYS360(start_date,end_date,method): Returns the number of days between two dates based on a 360-day year (twelve 30-day months), which is used in some accounting calculations. Use this function to help compute payments if your accounting system is based on twelve 30-day months.\nStart_date and end_date are the two dates between which you want to know the number of days.\nMethod is a logical value that specifies whether to use the U.S. or European method in the calculation.\n\nMethod Definition:\nFALSE or omitted: U.S. (NASD) method. If the starting date is the 31st of a month, it becomes equal to the 30th of the same month. If the ending date is the 31st of a month and the starting date is earlier than the 30th of a month, the ending date becomes equal to the 1st of the next month; otherwise the ending date becomes equal to the 30th of the same month.\nTRUE: European method. Starting dates and ending dates that occur on the 31st of a month become equal to the 30th of the same month.\n\nRemarks:\n   FineReport stores dates as sequential serial numbers so they can be used in calculations. FineReport stores January 1, 1900 as serial number 2，January 2, 1900 as 3，\nJanuary 3, 1900 as 4, and so on, so January 1, 1998 as serial number 35796.\n\nExample:\n   DAYS360(\"1998/1/30\", \"1998/2/1\") = 1";
   }
}
