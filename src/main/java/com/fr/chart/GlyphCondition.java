package com.fr.chart;

import com.fr.chart.condition.ConditionCollection;

/**
 * A glyph setting that takes its attributes from a condition collection for one series, data
 * point or series index.
 */
public interface GlyphCondition {

    /**
     * Replaces the attributes with those the collection resolves for the object.
     *
     * @param conditionCollection 条件属性表
     * @param object DataPoint, DataSeries or Integer series index
     */
    public void dealCondition(ConditionCollection conditionCollection, Object object);
}
