/*
 * Static helpers for plots; dateToNumber turns a Date or date text into epoch milliseconds.
 */
package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.chart.chartdata.ChartData;

import java.text.ParseException;
import java.util.Date;

/**
 *
 * 图表块的工具函数。
 */
public class PlotUtils {
    /**
     * Returns true for any data, including null.
     */
    public static boolean isNonDateType(ChartData data) {
        return true;
    }

    /**
     * 把时间型转化为长整型
     * @param obj 时间对象
     * @return 长整型值
     */
    public static Number dateToNumber(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Date) {
            return new Long(((Date)obj).getTime());
        }
        // Other values are parsed as text with the default date format, and text that does not
        // parse gives null.
        try {
            return new Long(FRContext.getDefaultValues().getDateFormat().parse("" + obj).getTime());
        } catch (ParseException e) {
            return null;
        }
    }
}
