/*
 * Pushes each call's data set name onto a LinkedList stored in the calculator under CUR_DSNAME,
 * resolves the call through the parent's dispatch, then pops the name. Nested calls therefore find
 * the innermost data set name at the head of the list.
 */
package com.fr.data.util.function;

import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.DatasetFunctionCall;

import java.util.LinkedList;

/**
 * 解析时把正在取数的数据集名记在计算环境里(CUR_DSNAME属性中的栈), 供嵌套的公式知道当前数据集.
 */
public abstract class CurrentContextDataSetFunction extends DataSetFunction {
    /**
     * 计算环境中当前数据集名栈(LinkedList)的属性名.
     */
    public static final String CUR_DSNAME = "CUR_DSNAME";

    protected abstract Calculator getCalculator();

    public Object resolveDatasetFunction(DatasetFunctionCall call) {
        Calculator calculator = getCalculator();
        Object stack = calculator == null ? null : calculator.getAttribute(CUR_DSNAME);
        // Without a calculator, or without a LinkedList under that attribute, the call resolves
        // without tracking names.
        if (!(stack instanceof LinkedList)) {
            return super.resolveDatasetFunction(call);
        }
        LinkedList names = (LinkedList) stack;
        names.addFirst(call.getSourceName());
        try {
            return super.resolveDatasetFunction(call);
        } finally {
            // Runs in finally, so the name is popped even when resolution throws, keeping the
            // stack balanced.
            names.removeFirst();
        }
    }
}
