/*
 * Builds a default data-series attribute for a given attribute class. For classes whose default
 * depends on position, it uses the series position taken from a data point, a series or an index.
 * The class is matched by name suffix in a fixed order, the first match decides the result, and
 * unmatched classes give null.
 */
package com.fr.chart.condition;

import com.fr.base.background.ColorBackground;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.marker.MarkerFactory;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;

import java.awt.Color;

/**
 * 用来产生拥有默认值的条件属性对象.
 */
public class ConditionAttrFactory {
    
    public ConditionAttrFactory() {
        
    }
    
    /**
     * 根据所给的类型及属性所在的位置, 返加相应对象.
     * @param attrClass 对象的类型
     * @param dataObject 数据点/数据系列/系列序号, 用来确定属性所在的位置, 对于位置没多大意义的属性此参数无效
     * @return 相应的对象
     */
    public static DataSeriesCondition createConditionAttr(Class attrClass, Object dataObject) {
        // Stays -1 for any other input, including null, and that value is still passed to the
        // position-based builders.
        int position = -1;
        if(dataObject instanceof DataPoint){
            position = ((DataPoint)dataObject).getSeriesIndex();
        }else if(dataObject instanceof DataSeries){
            position = ((DataSeries)dataObject).getSeriesIndex();
        }else if(dataObject instanceof Integer){
            position = ((Integer)dataObject).intValue();
        }
        
        // Matching uses endsWith on the full class name, so any class whose name ends with one of
        // these suffixes gets that default.
        if(attrClass.getName().endsWith("AttrColor")){
            return createConditionAttrSeriesAttrColor(position);
        }
        
        if(attrClass.getName().endsWith("AttrBackground")){
            return createConditionAttrSeriesAttrBackground(position);
        }
        
        if(attrClass.getName().endsWith("AttrLineStyle")){
            // The line style, alpha, border, contents, style and axis position defaults ignore the
            // position.
            return new AttrLineStyle(1);
        }
        
        if(attrClass.getName().endsWith("AttrMarkerType")){
            return createConditionAttrSeriesAttrSeriesAttrMarkerType(position);
        }
        
        if(attrClass.getName().endsWith("AttrAlpha")){
            return new AttrAlpha();
        }
        
        if(attrClass.getName().endsWith("AttrBorder")){
            return new AttrBorder();
        }
        
        if(attrClass.getName().endsWith("AttrContents")){
            return new AttrContents();
        }
        
        if(attrClass.getName().endsWith(AttrStyle.XML_TAG)){
            return new AttrStyle();
        }
        
        if(attrClass.getName().endsWith(AttrAxisPosition.XML_TAG)){
            return new AttrAxisPosition("LEFT");
        }
        return null;
    }
    
    private static DataSeriesCondition createConditionAttrSeriesAttrColor(int position){
        // The color is picked from the chart fill color array by ChartUtils.getObject at this
        // position, so the default color depends on the series position.
        Color color = (Color)ChartUtils.getObject(position, ChartCoreConstants.CHART_FILL_COLOR_ARRAY);
        AttrColor symbolColor = new AttrColor(color);
        return symbolColor;
    }
    
        
    private static DataSeriesCondition createConditionAttrSeriesAttrBackground(int position){
        Color color = (Color)ChartUtils.getObject(position, ChartCoreConstants.CHART_FILL_COLOR_ARRAY);
        ColorBackground colorBackground = ColorBackground.getInstance(color);
        AttrBackground symbolColor = new AttrBackground(colorBackground);
        return symbolColor;
    }
    
    
    
    private static DataSeriesCondition createConditionAttrSeriesAttrSeriesAttrMarkerType(int position){
        // The marker type name is derived from the position by MarkerFactory.markerIndex2String.
        AttrMarkerType amt = new AttrMarkerType(MarkerFactory.markerIndex2String(position));
        return amt;
    }
    
}
