/*
 * Converts its first argument to a date through DateUtils and returns that instant as a Long count
 * of epoch milliseconds.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

import java.util.Date;

public class DATETONUMBER extends AbstractFunction {
    public DATETONUMBER () {
    }

    public Object run(Object[] arguments) {
        // Only an empty argument list is rejected; any arguments after the first are ignored.
        if (arguments.length < 1) return Primitive.ERROR_NAME;
        Date date = DateUtils.object2Date(arguments[0], false);

        return new Long(date.getTime());
    }

    public Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DATETONUMBER(date):返回自 1970 年 1 月 1 日 00:00:00 GMT 经过的毫秒数。\n示例：\nDATETONUMBER(\"2008-08-08\")等于1218124800000。";
    }

    public String getEN() {
        return "";
    }
}
