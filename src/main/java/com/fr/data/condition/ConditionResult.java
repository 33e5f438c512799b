/*
 * Holds one chart data point's attributes plus a fallback object, so a condition can compare
 * whichever attribute its column name selects. getObject returns a value that is not a
 * ConditionResult unchanged. For a ConditionResult checked by a CommonCondition, the column name
 * is matched against localized labels. The match picks a series or category index or name, the
 * value, a project id or a step field, and anything else gets the fallback object.
 */
package com.fr.data.condition;

import com.fr.base.Inter;

/**
 * 根据条件的列名(如NAME,VALUE,INDEX等)从图表结果中取出对应属性的值, 用于比较
 */
public class ConditionResult {

    /**
     * Localized labels read once when the class loads; column names are compared with these exact
     * strings, and a name matching none of them gets the fallback object.
     */
    public static String SERIES_INDEX = Inter.getLocText("Chart_Series_Index");
    public static String CATEGORY_INDEX = Inter.getLocText("Chart_Category_Index");
    public static String SERIES_NAME = Inter.getLocText("ChartF-Series_Name");
    public static String CATEGORY_NAME = Inter.getLocText("CategoryName");
    public static String VALUE = Inter.getLocText("Value");
    public static String PROJECT_ID = Inter.getLocText("Chart_ProjectID");
    public static String STEP_NAME = Inter.getLocText("Chart_Step_Name");
    public static String STEP_INDEX = Inter.getLocText("Chart_Step_Index");

    private Integer categoryIndex = null;
    private Integer seriesIndex = null;
    private Double value = null;
    private String categoryName = null;
    private String seriesName = null;

    private Object object;

    public ConditionResult(Integer categoryIndex, Integer seriesIndex, Double value,
                           String categoryName, String seriesName, Object object) {
        this.categoryIndex = categoryIndex;
        this.seriesIndex = seriesIndex;
        this.value = value;
        this.categoryName = categoryName;
        this.seriesName = seriesName;
        this.object = object;
    }

    public static Object getObject(Object obj, Condition condition) {
        if (obj instanceof ConditionResult) {
            return ((ConditionResult)obj).getChartObject(condition);
        }
        return obj;
    }

    private Object getChartObject(Condition condition) {

        if (condition instanceof CommonCondition) {
            String cls = ( (CommonCondition)condition).getColumnName();
            if (cls.equals(SERIES_INDEX)) {
                return seriesIndex;
            } else if (cls.equals(CATEGORY_INDEX)) {
                return categoryIndex;
            } else if (cls.equals(SERIES_NAME)) {
                return seriesName;
            } else if (cls.equals(CATEGORY_NAME)) {
                return categoryName;
            } else if (cls.equals(VALUE)) {
                return value;
            } else if (cls.equals(PROJECT_ID)) {
                // The project id is parsed from the series name as an integer; the step labels
                // reuse the category index and name.
                return Integer.valueOf(seriesName);
            } else if (cls.equals(STEP_INDEX)) {
                return categoryIndex;
            } else if (cls.equals(STEP_NAME)) {
                return categoryName;
            } else {
                return object;
            }
        }

        // Conditions other than CommonCondition always receive the fallback object.
        return object;
    }

}
