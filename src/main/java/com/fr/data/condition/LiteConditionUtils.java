/*
 * Walks a condition tree to gather the parameters used as compare values. It descends through list
 * conditions and reads the Compare of common and object conditions; other condition types add
 * nothing.
 */
package com.fr.data.condition;

import com.fr.base.Parameter;
import com.fr.data.core.Compare;

import java.util.List;

/**
 * 条件的辅助方法.
 */
public class LiteConditionUtils {

    private LiteConditionUtils() {
    }

    /**
     * 把条件(含列表条件里的各项)中作为比较值的参数都放进collector.
     */
    public static void getAllParameters(Condition condition, List collector) {
        // A null condition or a null collector leaves the collector unchanged.
        if (condition == null || collector == null) {
            return;
        }
        if (condition instanceof ListCondition) {
            ListCondition lc = (ListCondition) condition;
            for (int i = 0; i < lc.getJoinConditionCount(); i++) {
                JoinCondition jc = lc.getJoinCondition(i);
                if (jc != null) {
                    // Recursion covers list conditions nested inside other lists, to any depth.
                    getAllParameters(jc.getCondition(), collector);
                }
            }
        } else if (condition instanceof CommonCondition) {
            addParameter(((CommonCondition) condition).getCompare(), collector);
        } else if (condition instanceof ObjectCondition) {
            addParameter(((ObjectCondition) condition).getCompare(), collector);
        }
    }

    private static void addParameter(Compare compare, List collector) {
        // Only Parameter values count, and a parameter already in the list (by equals) is not
        // added again, so a parameter used in two branches appears once.
        if (compare != null && compare.getValue() instanceof Parameter && !collector.contains(compare.getValue())) {
            collector.add(compare.getValue());
        }
    }
}
