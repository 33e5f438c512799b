/*
 * Returns the current date and time as text, formatted by DateUtils.DATETIMEFORMAT2.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;

import java.util.Date;

public class DATETIME extends AbstractFunction {
    public DATETIME () {
    }

    public Object run(Object[] arguments) {
        // Arguments are ignored and a new Date is read on every call, so the result is a String
        // that changes between evaluations.
        return DateUtils.DATETIMEFORMAT2.format(new Date());
    }

    public Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DATETIME():获取当前日期和时间。\n示例：\n如果系统时间是2005年9月10日 15点18分38秒\n则DATETIME()等于2005-9-10 15:18:36。";
    }

    public String getEN() {
        return "DATETIME(): Returns the serial number of the current date and time. \n\nExample:\n   If the system date is at 15:18:36 on September 10, 2005, then DATETIME() = 2005-9-10 15:18:36.";
    }
}
