/*
 * Base for category-axis charts: it sets up a category X axis and two value axes, and derives each
 * value axis range from the chart data. installAxisGlyph builds the axis glyphs, giving the Y axis
 * the LEFT range and the optional second axis the RIGHT range, then runs the base install. The
 * range methods count only series whose AttrAxisPosition matches. They sum values per category
 * when stacked, and turn sums into shares of the category's absolute total when the Y axis is
 * percentage. The stacked flag goes through a CateAttr XML element and takes part in equals and
 * match4GUI.
 */
package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.condition.AttrAxisPosition;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.CategoryPlotGlyph;

import java.awt.Color;

public abstract class CategoryPlot extends RectanglePlot {
	
	public CategoryPlot() {
		setxAxis(new CategoryAxis());
		setyAxis(new ValueAxis());
		setSecondAxis(new ValueAxis(4));
	}
	
	public void install4PlotGlyph(CategoryPlotGlyph categoryPlotGlyph, ChartData chartData){
		super.install4PlotGlyph(categoryPlotGlyph, chartData);
		categoryPlotGlyph.setStacked(isStacked);
	}
	
	public void installAxisGlyph(CategoryPlotGlyph categoryPlotGlyph, ChartData chartData){
		
		// 坐标轴
		AxisGlyph xAxisGlyph = getxAxis().createAxisGlyph(chartData);
		categoryPlotGlyph.setxAxisGlyph(xAxisGlyph);	
		xAxisGlyph.setAxisType("xAxis");
		categoryPlotGlyph.axisExtends(xAxisGlyph);
		
		AxisGlyph yAxisGlyph = getyAxis().createAxisGlyph(chartData);
		categoryPlotGlyph.setyAxisGlyph(yAxisGlyph);
		yAxisGlyph.setAxisType("yAxis");
		yAxisGlyph.initMinMaxValue(getMinValueFromData(chartData, "LEFT", yAxisGlyph.isLog()), getMaxValueFromData(chartData, "LEFT"));
		
		if(isUseSecondAxis()){
			AxisGlyph secondAxisGlyph = getSecondAxis().createAxisGlyph(chartData);
			categoryPlotGlyph.setSecondAxisGlyph(secondAxisGlyph);
			secondAxisGlyph.setAxisType("secondAxis");
			secondAxisGlyph.initMinMaxValue(getMinValueFromData(chartData, "RIGHT", secondAxisGlyph.isLog()), getMaxValueFromData(chartData, "RIGHT"));
		}
		
        super.installAxisGlyph(categoryPlotGlyph, chartData);
	}

	public boolean isStacked() {
        return isStacked;
    }

    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

    /**
     * 取得左或右轴的最大值
     * */
    public double getMaxValueFromData(ChartData chartData, String position) {
    	// Starts at 0 and only grows, so the result is never below zero even when every value is
    	// negative.
    	double max = 0;
    	double percentMax = 0;
    	if(isStacked){
	    	for(int i=0; i<chartData.getCategoryLabelCount(); i++){
	    		//遍历出最大值
	    		double temp = 0;
				for(int j=0; j<chartData.getSeriesCount(); j++){
					Number number = chartData.getValueAt(j, i);
					AttrAxisPosition attr = (AttrAxisPosition) getConditionCollection().getConditionAttr(
					        attrAxisPositionClass == null ? attrAxisPositionClass = loadClass("com.fr.chart.condition.AttrAxisPosition") : attrAxisPositionClass, new Integer(j));
					// The stacked maximum adds only the non-negative values of series on this
					// position. LEFT values 3, -2 and -4 in one category give 3.
					if(number != null && number.doubleValue() >= 0 && attr.getAxisPosition().equals(position)){
						temp += number.doubleValue();
					}
				}
				max = (temp > max) ? temp : max;
				// getMinMaxValue leaves percentMax at 0 unless the Y axis is percentage.
				percentMax = getMinMaxValue(percentMax, i, chartData, true, temp);
	    	}
	    	// A percentage axis returns its share here, before the equal-range check below, so the
	    	// +10 widening never applies to it.
	    	if(getyAxis().isPercentage()){
		    	return percentMax;
		    }
    	} else {
    		//遍历出最大值
    		for(int i=0; i<chartData.getCategoryLabelCount(); i++){
    			for(int j=0; j<chartData.getSeriesCount(); j++){
    				Number number = chartData.getValueAt(j, i);
    				if(number != null){
    					AttrAxisPosition attr = (AttrAxisPosition) getConditionCollection().getConditionAttr(
					            attrAxisPositionClass == null ? attrAxisPositionClass = loadClass("com.fr.chart.condition.AttrAxisPosition") : attrAxisPositionClass, new Integer(j));
    					double temp = number.doubleValue();
    					max = (temp > max && attr.getAxisPosition().equals(position)) ? temp : max;
    				}
    				
    			}
    		}
    	}
    	// Equal ends would give a zero-width axis. An all-zero or empty table gives 0 and 0, so
    	// the range becomes 0 to 10.
    	if(getMinValueFromData(chartData, position, false) == max){
    		return max+10;
    	}
        return max;
    }

    /**
     *   取得左或右轴的最小值
     * */
    public double getMinValueFromData(ChartData chartData, String position, boolean isLog) {
    	double min = 0;
    	double percentMin = 0;
    	// Log axes start from Double.MAX_VALUE so that only positive values can set the minimum.
    	// Other axes start at 0, so their minimum is never above zero.
    	if(isLog){
    		min = Double.MAX_VALUE ;
    	}
    	if(isStacked){
	    	for(int i=0; i<chartData.getCategoryLabelCount(); i++){
	    		//遍历出最小值
	    		double temp = 0;
				for(int j=0; j<chartData.getSeriesCount(); j++){
					Number number = chartData.getValueAt(j, i);
					AttrAxisPosition attr = (AttrAxisPosition) getConditionCollection().getConditionAttr(
					        attrAxisPositionClass == null ? attrAxisPositionClass = loadClass("com.fr.chart.condition.AttrAxisPosition") : attrAxisPositionClass, new Integer(j));
					if(number != null && attr.getAxisPosition().equals(position)){
						// When stacked, non-positive values are summed as the downward stack. On a
						// log axis, positive values set the minimum instead. Like the maximum,
						// this path only counts series on this axis position.
						if(number.doubleValue() <= 0){
							temp += number.doubleValue();
						} else if(isLog){
							min = (number.doubleValue() < min) ? number.doubleValue() : min;
						}
					}
				}
				// The stacked non-log minimum is the most negative per-category sum; values 3, -2
				// and -4 give -6.
				if(!isLog){
					min = (temp < min) ? temp : min;
				}
				percentMin = getMinMaxValue(percentMin, i, chartData, false, temp);
	    	}
	    	if(getyAxis().isPercentage()){
		    	return percentMin;
		    }
    	} else {
    		//遍历出最小值
	    	for(int i=0; i<chartData.getCategoryLabelCount(); i++){
	    		for(int j=0; j<chartData.getSeriesCount(); j++){
	    			Number number = chartData.getValueAt(j, i);
	    			AttrAxisPosition attr = (AttrAxisPosition) getConditionCollection().getConditionAttr(
				            attrAxisPositionClass == null ? attrAxisPositionClass = loadClass("com.fr.chart.condition.AttrAxisPosition") : attrAxisPositionClass, new Integer(j));
	    			if(number != null && attr.getAxisPosition().equals(position)){
	    				if(isLog){
	        				// Non-positive values are skipped on a log axis.
	        				min = (number.doubleValue() < min && number.doubleValue() > 0) ? number.doubleValue() : min;
	        			} else {
	        				min = (number.doubleValue() < min) ? number.doubleValue() : min;
	        			}
	    			}
	    		}
	    	}
    	}
    	// A log axis with no positive value on this position falls back to 1.
    	if(min == Double.MAX_VALUE){
    		return 1;
    	}
    	return min;
    }
    
    /**
     * 百分比图形时, 按该分类各系列绝对值之和求出的比例最值
     * */
    private double getMinMaxValue(double input, int cateIndex, ChartData data, boolean max, double temp){
    	// Only percentage axes change input. The total adds the absolute values of every series in
    	// the category, whatever its axis position. Values 3, -2 and -4 give a total of 9, so the
    	// max share is 3/9 ≈ 0.33 and the min share is -6/9 ≈ -0.67. An all-zero category gives
    	// 0/0, which is NaN; it fails both comparisons and leaves input unchanged.
    	if(getyAxis().isPercentage()){
    	    double total = 0;
    	    for(int k=0; k<data.getSeriesCount(); k++){
    	    	Number num = data.getValueAt(k, cateIndex);
    	    	if(num != null){
    	    		total += Math.abs(num.doubleValue());
    	    	}
    	    }
    	    if(max){
	    	    input = (temp/total > input) ? temp/total : input;
    	    } else {
    	    	input = (temp/total < input) ? temp/total : input;
    	    }
    	}
    	return input;
    }

	public boolean match4GUI(Plot plot) {
		if(plot instanceof CategoryPlot){
			// Beyond the base match, both the stacking and the Y axis percentage setting must
			// agree.
			boolean inputBoo = ((CategoryPlot)plot).getyAxis().isPercentage();
			return super.match4GUI(plot) 
					&& this.isStacked == ((CategoryPlot)plot).isStacked
					&& getyAxis().isPercentage() == inputBoo;
		}
		return false;
	}
	
    /**
     * 判断Plot对轴的支持情况
     * 
     * @return 返回true, 否则, 返回false
     */
    public boolean isHaveAxis(){
    	return true;
    }
    
    public boolean isSurpportDataSheet() {
    	return true;
    }
	
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if(reader.isChildNode()){
        	String name = reader.getTagName();
	        if ("CateAttr".equals(name)) {
	            setStacked(reader.getAttrAsBoolean("isStacked", false));
	            // bgStagger only decides whether bgColor is read; black is used when bgColor is
	            // absent.
	            if(reader.getAttrAsBoolean("bgStagger", false)){
	            	this.setVerticalIntervalBackgroundColor(reader.getAttrAsColor("bgColor", Color.black));
	            }
	        }
    	}
    }
    
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        writer.startTAG("CateAttr")
                .attr("isStacked", isStacked);
        writer.end();
    }
    
    public Object clone() throws CloneNotSupportedException{
		return (CategoryPlot)super.clone();
	}
    
    public boolean equals(Object obj){
		if(!(obj instanceof CategoryPlot)) return false;
		
		CategoryPlot ap = (CategoryPlot)obj;
		if(ap.isStacked() != this.isStacked())
			return false;
		
		// 比较基类Plot属性和条件属性
		return super.equals(obj);		
	}
    
	static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException er) {
            throw new NoClassDefFoundError(er.getMessage());
        }
    }
    
    public static final double GAP_BETWEEN_PLOTS = 1;
    /**
     * Read by the range methods, copied to the glyph in install4PlotGlyph and written as a
     * CateAttr attribute.
     */
    protected boolean isStacked = false;
    
    static Class attrAxisPositionClass;
    /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 6344220409249871761L;
}
