/*
 * Base for plots whose horizontal and vertical axes are both value axes, with an optional second
 * value axis. The constructor installs three ValueAxis models. installAxisGlyph later turns each
 * model into an AxisGlyph for a given ChartData. The x range is scanned from category labels
 * through the subclass hook getCateValue, while the y and second axis ranges come from the
 * inherited helpers for the LEFT and RIGHT sides. A shared static ReportChartData built from fixed
 * string tables serves as default data, and readXML adds axis and background-stripe settings on
 * top of what the superclass reads.
 */
package com.fr.chart.plot;

import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.XYPlotGlyph;

/**
 * XY图
 * x 轴和 y 轴均为数值轴(Value轴)，可使用副轴
 */
public abstract class XYPlot extends RectanglePlot {

    private static final long serialVersionUID = -7820354209332093183L;
    
	/**
	 * XY图的默认的序列名
	 */
	private static final String[] xySeriesName = { "N", "S" };
	
	/**
	 * The default category labels are numeric strings, so a subclass that parses labels as
	 * numbers, such as XYScatterPlot, gets real x positions from them.
	 */
	private static final String[] xyCategoryName = { "10", "20", "30", "50", "60",
		"66", "70", "74", "83", "96", "114", "130"};
	
	/**
	 * One row per entry of xySeriesName, and each row holds one value per category label: 12
	 * values for 12 labels.
	 */
	private static final String[][] xyValue = {
			{ "12", "15", "20", "17", "12",
			"14", "17", "10", "14", "20", "12", "8" },
			{ "3", "26", "10", "28", "27", "6", "27",
			"18", "9", "10", "21", "5" } };

	/**
	 * XY图的默认的报表数据
	 */
	public static final ReportChartData xyPlotChartData = new ReportChartData(
			xyCategoryName, xySeriesName, xyValue);

    /**
     * 构造函数
     */
    public XYPlot() {
		setxAxis(new ValueAxis(3));
		setyAxis(new ValueAxis(2));
        //副轴
		setSecondAxis(new ValueAxis(4));
	}
    

	/**
	 * Each axis glyph is built from its model, tagged with its type name and attached to the plot
	 * glyph before its range is seeded. The min calls need the glyph's isLog flag, so the glyph
	 * must exist before its range is computed. The y axis uses series on the LEFT side and the
	 * second axis uses the RIGHT side.
	 */
	public void installAxisGlyph(XYPlotGlyph xy, ChartData pl) {
        //配置x轴
        AxisGlyph xAxisGlyph = getxAxis().createAxisGlyph(pl);
        xAxisGlyph.setAxisType("xAxis");
        xy.setxAxisGlyph(xAxisGlyph);
        xAxisGlyph.initMinMaxValue(getMinValue4XValue(pl, xAxisGlyph.isLog()),getMaxValue4XValue(pl));

        //配置y轴，Value轴
        AxisGlyph yAxisGlyph = getyAxis().createAxisGlyph(pl);
        yAxisGlyph.setAxisType("yAxis");
        xy.setyAxisGlyph(yAxisGlyph);
        yAxisGlyph.initMinMaxValue(getMinValueFromData(pl, yAxisGlyph.isLog(),"LEFT"),getMaxValueFromData(pl, "LEFT"));
        
        // When isUseSecondAxis is false, no second axis glyph is created and setSecondAxisGlyph is
        // not called.
        if(isUseSecondAxis() ){//配置副轴，Value轴
	        AxisGlyph secondAxisGlyph = getSecondAxis().createAxisGlyph(pl);
	        xy.setSecondAxisGlyph(secondAxisGlyph);
        	secondAxisGlyph.setAxisType("secondAxis");
        	secondAxisGlyph.initMinMaxValue(getMinValueFromData(pl, secondAxisGlyph.isLog(),"RIGHT"),getMaxValueFromData(pl, "RIGHT"));
	     }
		
		//X轴需向Y轴延伸
		xy.axisExtends(xAxisGlyph);
    }

    /**
     * X值的最大值
     * @param pl  报表数据
     * @return 最大值
     */
    protected double getMaxValue4XValue(ChartData pl) {
        // The 0 is only a placeholder that the first category's value replaces, so data with only
        // negative values still yields a negative max. With no categories the result is 0. For the
        // default labels 10 through 130 the result is 130.
        double d = 0;
        for (int i = 0; i < pl.getCategoryLabelCount(); i++) {
            double temp = getCateValue(pl, i);
            if (i == 0) {
                d = temp;
            } else {
                d = Math.max(d, temp);
            }
        }
        return d;
    }

    /**
     * 分类值
     * @param plotData 报表数据
     * @param i 序列
     * @return 类标签
     */
    protected abstract double getCateValue(ChartData plotData, int i);

    /**
     * X值的最小值
     * @param data 报表数据
     * @param isLog 是否是log坐标
     * @return 最小值
     */
    public double getMinValue4XValue(ChartData data, boolean isLog) {
        // On a log axis only positive values count, so -5, 0, 3, 8 gives 3. On a linear axis the
        // first value seeds the min, so -5, 0, 3 gives -5. A linear axis with no categories gives
        // 0.
        double d = 0;
        if(isLog){//对数坐标只取正值中的最小值
            d = Double.MAX_VALUE;
        }
        for (int i = 0; i < data.getCategoryLabelCount(); i++) {
            double temp = getCateValue(data, i);
            if (isLog) {
                if (temp > 0 && temp < d) {
                    d = temp;
                }
            } else if (i == 0) {
                d = temp;
            } else {
				d = Math.min(d, temp);
            }
        }
        //对数坐标没有正值时，最小值取1
        if(isLog && d == Double.MAX_VALUE  ){
           d = 1;
        }
        return d;
    }

    /**
     * 是否有坐标轴
     *
     * @return 有坐标轴
     */
    public boolean isHaveAxis() {
        return true;
    }


    /**
     * 返回默认的报表数据.
     * @return 报表数据
     */
    public ChartData defaultChartData() {
        // Returns the one shared static instance, so every caller of any XYPlot receives the same
        // object and would see any change made to it.
        return xyPlotChartData;
    }



    ///////////////////////////////////////////////////////////////////////
	// Xml reader method
	///////////////////////////////////////////////////////////////////////


    /**
     * 读取XML
     *
     * @param reader 读取XML
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads first. Only child nodes tagged XAxis, YAxis or XYAttr are handled
        // here, and other tags are ignored at this level.
        super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("XAxis".equals(tagName)) {
			    // Each axis tag replaces the axis model set by the constructor with a freshly read
			    // ValueAxis.
			    ValueAxis va = (ValueAxis) reader.readXMLObject(new ValueAxis());
				setxAxis(va);
			} else if ("YAxis".equals(tagName)) {
				ValueAxis va = (ValueAxis) reader.readXMLObject(new ValueAxis());
				setyAxis(va);
			} else if (tagName.equals("XYAttr")) {
                 boolean bgStagger = false;  //默认背景间隔显示 boolean值
                 String  staggerStr = null;  
				// bgStagger stays false when the attribute is absent. The colour is applied only
				// when staggering is on and bgColor is present.
				if ((staggerStr = reader.getAttrAsString("bgStagger", null)) != null) {
					bgStagger = Boolean.valueOf(staggerStr);
				}
				if (bgStagger) {
					String colorStr = null; //背景间隔显示的颜色
					if((colorStr = reader.getAttrAsString("bgColor", null)) != null){
					    setHorizontalIntervalBackgroundColor(reader.getAttrAsColor("bgColor", null));					    
					}
				}			
			}
		}
		
	 }

}
