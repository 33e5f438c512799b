/*
 * Turns the values that formula calculation produces into plain cell values. A single cell yields
 * its stored value or its formula result. An array of cells collapses to one value or to an
 * FArray, and an FArray is converted element by element through recursion. result2Value passes
 * false for setr_re, so formulas are replaced by their results. Anything else passes through
 * unchanged.
 */
package com.fr.report;

import com.fr.base.Formula;
import com.fr.report.core.PageCalRelationRuntimeException;
import com.fr.report.script.Calculator;
import com.fr.report.script.PageCalObj;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

public class CellElementValueConverter implements Calculator.ValueConverter {

    public Object result2Value(Object object) {
        return cellElement2CellValue(object);
    }

    /**
     * 将cellElement格式化为cellValue
     */
    public static Object cellElement2CellValue(Object obj) {
        return cv_of_ce_array(obj, false);
    }

    /**
     * 将CellElement类型的变量转换为具体类型比如Number,String,Boolean,Date
     */
    public static Object cv_of_ce_array(Object cs, boolean setr_re) {
        // Null input maps to Primitive.NULL instead of null.
        if (cs == null) {
            return Primitive.NULL;
        } else if (cs instanceof FArray) {
            FArray ka = (FArray) cs;
            Object[] rt = new Object[ka.length()];
            for (int i = 0; i < ka.length(); i++) {
                rt[i] = cv_of_ce_array(ka.elementAt(i), setr_re);
            }
            return new FArray(rt);
        } else if (cs instanceof CellElement) {
            return cv_of_ce((CellElement) cs, setr_re);
        } else if (cs instanceof CellElement[]) {
            CellElement[] cs_a = (CellElement[]) cs;
            // An empty array gives Primitive.NULL and one cell is unwrapped, so a single cell
            // holding 5 gives 5 and not an FArray of one. Two or more cells give an FArray in the
            // same order.
            switch (cs_a.length) {
                case 0:
                    return Primitive.NULL;
                case 1:
                    return cv_of_ce(cs_a[0], setr_re);
                default:
                    Object[] rt = new Object[cs_a.length];
                    for (int i = 0; i < rt.length; i++) {
                        rt[i] = cv_of_ce(cs_a[i], setr_re);
                    }
                    return new FArray(rt);
            }
        } else {
            return cs;
        }
    }

    private static Object cv_of_ce(CellElement ce, boolean setr_re) {
        Object value = ce.getValue();
        // Formulas are unwrapped before the null check, so a formula with a null result also
        // becomes Primitive.NULL. With setr_re true, the Formula object itself is returned.
        if (!setr_re && value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        if (value == null) {
            value = Primitive.NULL;
        }
        // The check runs after unwrapping, so a formula result that is a PageCalObj also throws.
        if (value instanceof PageCalObj) {
            // 分页计算对象不能作为单元格值使用
            throw new PageCalRelationRuntimeException();
        }

        return value;
    }
}
