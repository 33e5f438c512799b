/*
 * Turns a chart data point, data series or series number into a ConditionResult, which condition
 * classes then evaluate.
 */
package com.fr.chart.condition;

import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.data.condition.ConditionResult;

/**
 * 把DataPoint/DataSeries中的值转换成条件过滤所用的对象
 */
public class ChartCondition  {

    private static final long serialVersionUID = 7449717236856837945L;

    public ChartCondition() {

    }
    /**
     * 得到图表对象,就是用来接收参数传递给条件过滤类
     * object   null/dataPoint/dataseries/number
     **/
    public static Object getChartObject(Object object){
        // Fields the input cannot supply stay null. A null input or any other type yields a result
        // with every field null except the original object.
        Integer categoryIndex = null;
        Integer seriesIndex = null;
        Double value = null;
        String categoryName = null;
        String seriesName = null;
        if(object instanceof DataPoint){
            DataPoint tObject = (DataPoint)object;
            // Indices become one-based. A point at category 0 of series 2 is passed on as category
            // 1 and series 3, and a Number 4 becomes series 5.
            categoryIndex = new Integer(tObject.getCategoryIndex() + 1);
            seriesIndex = new Integer(tObject.getSeriesIndex() + 1);
            value = new Double(tObject.getValue());
            categoryName = tObject.getCategoryName();
            seriesName = tObject.getSeriesName();
        }else if(object instanceof DataSeries){
            DataSeries tObject = (DataSeries)object;
            seriesIndex = new Integer(tObject.getSeriesIndex() + 1);
            seriesName = tObject.getSeriesName();
        }else if(object instanceof Number) {
            seriesIndex = new Integer(((Number)object).intValue() + 1);
        }
        return new ConditionResult(categoryIndex, seriesIndex, value, categoryName, seriesName, object);
    }
}
