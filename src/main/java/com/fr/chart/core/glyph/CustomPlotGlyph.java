/*
 * Draws a combination plot in which each data series picks its own renderer by a numeric code
 * stored in its condition attributes. Code 1 goes to the plain bar helper and 3 to the stacked bar
 * helper. Code 2 goes to the plain line helper, 5 to the stacked line helper, 4 to the plain area
 * helper and 6 to the stacked area helper. layoutDataSeriesGlyph counts bars, then hands each
 * series to its helper with a shared path. The getPreSum methods give stacked renderers the
 * running total of earlier series with the same code on the same axis side. getDrawSequence orders
 * series so larger shapes come first and lines last.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.chart.condition.AttrAxisPosition;
import com.fr.chart.plot.CustomAttr;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.DataSeries4Area;

import java.awt.geom.GeneralPath;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 自定义图表绘制.
 *
 */
public class CustomPlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = -717908304255012814L;

    /**
     * Six renderer helpers are held, one per renderer code; each is used only when a series
     * carries its code.
     */
    private Bar2DPlotGlyph bar2DPlotGlyph;
    private Bar2DPlotGlyph bar2DPlotGlyphStack;

    private LinePlotGlyph linePlotGlyph;
    private LinePlotGlyph linePlotGlyphStack;

    private AreaPlotGlyph areaPlotGlyph;
    private AreaPlotGlyph areaPlotGlyphStack;

    public void layoutAxisGlyph(double width, int resolution) {
        // Without the licence CustomPlot installs no axes, and the empty glyph has none to lay out.
        if (getxAxisGlyph() == null) {
            return;
        }
        // The x axis, primary y axis and secondary axis are laid out together across the given
        // width.
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(),getSecondAxisGlyph(), width, resolution);
        return;
    }

    public void layoutDataSeriesGlyph(int resolution) {

        // Without the advanced chart licence, no series shapes are built.
        if (!LicenseManager.ADVANCED_CHART.isSupported()) {
            return;
        }

        // A first pass counts bars so each bar knows how many slots share a category. Plain bars
        // share one count across both axes. Stacked bars are counted per side, LEFT versus any
        // other position. Example: codes [1, 3 LEFT, 3 RIGHT, 1] give barCount 2, left 1, right 1.
        int barCount = 0;
        int barCountStackLeft = 0;
        int barCountStackRight = 0;

        AttrAxisPosition attrAxisPosition = null;
        for (int i = 0; i < getSeriesSize(); i++) {
            CustomAttr attrCustom = (CustomAttr) this.getConditionCollection().getAttr(getSeries(i));
            attrAxisPosition =  (AttrAxisPosition) getConditionCollection().getConditionAttr(attrAxisPositionClass==null ?  attrAxisPositionClass = loadClass("com.fr.chart.condition.AttrAxisPosition") : attrAxisPositionClass, new Integer(i));
            if (attrCustom.getRenderer() == 1) {
                barCount++;
            } else if (attrCustom.getRenderer() == 3) {
                if (attrAxisPosition.getAxisPosition().equals("LEFT")) {
                    barCountStackLeft++;
                } else {
                    barCountStackRight++;
                }
            }
        }

        // A second pass gives each bar its slot index within the count from the first pass; the
        // indexes advance in series order.
        int barIndex = 0;
        int barIndexStackLeft = 0;
        int barIndexStackRight = 0;

        // A single path is passed to every renderer call below for the whole plot.
        GeneralPath path = new GeneralPath();

        for (int i = 0; i < getSeriesSize(); i++) {

            DataSeries dataSeries = getSeries(i);
            AxisGlyph sa = getSeriesAxisGlyph(i);// 取得现在数据序列应该和什么样的坐标轴结合

            attrAxisPosition =  (AttrAxisPosition) getConditionCollection().getConditionAttr(attrAxisPositionClass==null ?  attrAxisPositionClass = loadClass("com.fr.chart.condition.AttrAxisPosition") : attrAxisPositionClass, new Integer(i));

            int rendererType = ((CustomAttr) getConditionCollection().getAttr(dataSeries)).getRenderer();

            if (rendererType == 1) {
                bar2DPlotGlyph.dealShape4Bar(dataSeries, this, getxAxisGlyph(), sa, barCount, barIndex, path, resolution);
                barIndex++;
            } else if (rendererType == 3) {
                if(attrAxisPosition.getAxisPosition().equals("LEFT")) {
                    bar2DPlotGlyphStack.dealShape4Bar(dataSeries, this, getxAxisGlyph(), sa, barCountStackLeft, barIndexStackLeft, path, resolution);
                    barIndexStackLeft++;
                } else {
                    bar2DPlotGlyphStack.dealShape4Bar(dataSeries, this, getxAxisGlyph(), sa, barCountStackRight, barIndexStackRight, path, resolution);
                    barIndexStackRight++;
                }
            } else if (rendererType == 4) {
                // Codes 4 and 6 cast the series to DataSeries4Area, so a series with those codes
                // must be of that type or a ClassCastException follows; unknown codes are skipped.
                areaPlotGlyph.dealAreaShape4PlotGlyph((DataSeries4Area) dataSeries, this, getxAxisGlyph(), sa, path, resolution);
            } else if (rendererType == 2) {
                linePlotGlyph.dealLine4PlotGlyph(dataSeries, this, getxAxisGlyph(), sa, path, resolution);
            } else if (rendererType == 5) {
                linePlotGlyphStack.dealLine4PlotGlyph(dataSeries, this, getxAxisGlyph(), sa, path, resolution);
            } else if (rendererType == 6) {
                areaPlotGlyphStack.dealAreaShape4PlotGlyph((DataSeries4Area) dataSeries, this, getxAxisGlyph(), sa, path, resolution);
            }
        }
        // Label bounds are settled only after every series has produced its shapes.
        dealLabelBoundsInOrder();

        return;
    }

    /**
     * 计算指定类型的之前该位置的所有累积
     *
     * @param seriesIndex
     * @param dataPointIndex
     * @param type
     * @return 返回指定类型的之前该位置的所有累积
     */
    private double getPreType(int seriesIndex, int dataPointIndex, int type) {

        CustomAttr attrCustom = (CustomAttr) this.getConditionCollection().getAttr(getSeries(seriesIndex));

        AttrAxisPosition attrAxisPositionSelf = (AttrAxisPosition) getConditionCollection().getConditionAttr(attrAxisPositionClass==null ?  attrAxisPositionClass = loadClass("com.fr.chart.condition.AttrAxisPosition") : attrAxisPositionClass, new Integer(seriesIndex));

        // The sum covers only series before seriesIndex whose renderer equals type and whose axis
        // position string equals this series' own. Example: earlier matching series with percent
        // values 0.2 and 0.3 give 0.5, and series at index 0 always gets 0.
        double preSum = 0;

        for (int i = seriesIndex - 1; i >= 0; i--) {

            CustomAttr attrCustomCurr = (CustomAttr) this.getConditionCollection().getAttr(getSeries(i));

            AttrAxisPosition attrAxisPositionCurr = (AttrAxisPosition) getConditionCollection().getConditionAttr(attrAxisPositionClass==null ?  attrAxisPositionClass = loadClass("com.fr.chart.condition.AttrAxisPosition") : attrAxisPositionClass, new Integer(i));

            if ((attrCustomCurr.getRenderer() == type) && (attrAxisPositionSelf.getAxisPosition().equals(attrAxisPositionCurr.getAxisPosition()))) {
                preSum += getDataPointPercentValue(i, dataPointIndex);
            }
        }

        return preSum;
    }

    /**
     * Uses the running total of earlier series with code 6, the code routed to the stacked area
     * helper.
     */
    public double getPreSum4Area(int seriesIndex, int dataPointIndex) {
        return getPreType(seriesIndex, dataPointIndex, 6);
    }

    /**
     * Uses the running total of earlier series with code 5, the code routed to the stacked line
     * helper.
     */
    public double getPreSum4Line(int seriesIndex, int dataPointIndex) {
        return getPreType(seriesIndex, dataPointIndex, 5);
    }

    /**
     * 取得指定序列和数据点索引的之前序列的数据点累积和
     *
     * @param seriesIndex    指定的序列在序列集合中的索引值
     * @param dataPointIndex 指定数据点的索引值
     */
    public double getPreSum4Bar(int seriesIndex, int dataPointIndex, boolean isLeftAxis) {
        // Earlier stacked bars (code 3) on the same axis side are summed into separate positive
        // and negative totals. Example: values 3, -2 and 5 give 8 and -2. The negative total is
        // returned when isLeftAxis is true, the positive one otherwise.
        double preSumPos = 0, preSumNeg = 0;

        String selfPosition = ((AttrAxisPosition) getConditionCollection().getConditionAttr(attrAxisPositionClass==null ?  attrAxisPositionClass = loadClass("com.fr.chart.condition.AttrAxisPosition") : attrAxisPositionClass, new Integer(seriesIndex))).getAxisPosition();
        for (int i = seriesIndex - 1; i >= 0; i--) {
            double value = getDataPointPercentValue(i, dataPointIndex);
            int type = ((CustomAttr) getConditionCollection().getAttr(getSeries(i))).getRenderer();
            AttrAxisPosition attrAxisPosition = (AttrAxisPosition) getConditionCollection().getConditionAttr(attrAxisPositionClass==null ?  attrAxisPositionClass = loadClass("com.fr.chart.condition.AttrAxisPosition") : attrAxisPositionClass, new Integer(i));
            if ((type == 3) && (selfPosition.equals(attrAxisPosition.getAxisPosition()))) {
                if (value > 0) {
                    preSumPos += value;
                } else {
                    preSumNeg += value;
                }
            }

        }

        return isLeftAxis ? preSumNeg : preSumPos;

    }

    /**
     * 得到各个数据序列的最大值, 以及最后的绘制顺序
     */
    public int[] getDrawSequence() {

        // Each series starts at Double.MIN_VALUE, the smallest positive double, which stays as a
        // marker when no point beats it. Series with only null or zero values keep it.
        Integer[] indexes = new Integer[getSeriesSize()];
        final double[] values = new double[this.getSeriesSize()];
        final int[] types = new int[this.getSeriesSize()];
        double percentStackValue = 0.;

        for (int i = 0; i < getSeriesSize(); i++) {
            indexes[i] = new Integer(i);
            values[i] = Double.MIN_VALUE;

            DataSeries dataSeries = getSeries(i);
            types[i] = ((CustomAttr) getConditionCollection().getAttr(dataSeries)).getRenderer();
            for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                if (!dataSeries.getDataPoint(j).isValueIsNull()) {
                    if (Math.abs(dataSeries.getDataPoint(j).getValue()) > values[i]) {
                        values[i] = Math.abs(dataSeries.getDataPoint(j).getValue());
                    }
                }
            }

            // Maxima of code-6 series that have data are added into one total.
            if (types[i] == 6 && values[i] != Double.MIN_VALUE) {
                percentStackValue += values[i];
            }
        }

        // Every code-6 series with data is then given that total, so the stacked areas sort as one
        // block. Example: maxima 4 and 6 both become 10.
        for (int i = 0; i < getSeriesSize(); i++) {
            if (types[i] == 6 && values[i] != Double.MIN_VALUE) {
                values[i] = percentStackValue;
            }
        }

        // The comparator puts line series (codes 2 and 5) after the rest. Other series are ordered
        // by descending magnitude so taller shapes come earlier in the sequence.
        Arrays.sort(indexes, new Comparator() {
            public int compare(Object o1, Object o2) {
                Integer index1 = (Integer) o1;
                Integer index2 = (Integer) o2;

                if (types[index1.intValue()] == 2 || types[index1.intValue()] == 5) {
                    return 1;
                } else if (types[index2.intValue()] == 2 || types[index2.intValue()] == 5) {
                    return -1;
                }

                return (values[index1.intValue()] > values[index2.intValue()] ? -1 :
                        ((values[index1.intValue()] < values[index2.intValue()]) ? 1 : 0));
            }
        });

        // The sorted boxed indexes are unboxed into the returned array of series indexes.
        int[] drawSequence = new int[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            drawSequence[i] = ((Integer) indexes[i]).intValue();
        }

        return drawSequence;
    }

    /**
     * 设置柱形图类。
     *
     * @param b 柱形图类。
     */
    public void setBar2DPlotGlyph(Bar2DPlotGlyph b) {
        this.bar2DPlotGlyph = b;
    }

    /**
     * 返回柱形图类。
     *
     * @return 柱形图类。
     */
    public Bar2DPlotGlyph getBar2DPlotGlyph() {
        return bar2DPlotGlyph;
    }

    /**
     * 设置堆积柱形图类。
     *
     * @param b 堆积柱形图类。
     */
    public void setBar2DPlotGlyphStack(Bar2DPlotGlyph b) {
        this.bar2DPlotGlyphStack = b;
    }

    /**
     * 返回堆积柱形图类。
     *
     * @return 堆积柱形图类。
     */
    public Bar2DPlotGlyph getBar2DPlotGlyphStack() {
        return bar2DPlotGlyphStack;
    }

    /**
     * 设置是混合图的一种。
     *
     * @param l 混合图的一种。
     */
    public void setLinePlotGlyph(LinePlotGlyph l) {
        linePlotGlyph = l;
    }

    /**
     * 返回是混合图的一种。
     *
     * @return 混合图的一种。
     */
    public LinePlotGlyph getLinePlotGlyph() {
        return linePlotGlyph;
    }

    /**
     * 设置百分比折线图。
     *
     * @param l 百分比折线图。
     */
    public void setLinePlotGlyphStack(LinePlotGlyph l) {
        linePlotGlyphStack = l;
    }

    /**
     * 返回百分比折线图。
     *
     * @return 百分比折线图。
     */
    public LinePlotGlyph getLinePlotGlyphStack() {
        return linePlotGlyphStack;
    }

    /**
     * 设置是混合图表的一种。
     *
     * @param a 混合图表的一种。
     */
    public void setAreaPlotGlyph(AreaPlotGlyph a) {
        areaPlotGlyph = a;
    }

    /**
     * 返回是混合图表的一种。
     *
     * @return 混合图表的一种。
     */
    public AreaPlotGlyph getAreaPlotGlyph() {
        return areaPlotGlyph;
    }

    /**
     * 设置百分比积累面积图。
     *
     * @param a 百分比积累面积图。
     */
    public void setAreaPlotGlyphStack(AreaPlotGlyph a) {
        areaPlotGlyphStack = a;
    }

    /**
     * 返回百分比积累面积图。
     *
     * @return 百分比积累面积图。
     */
    public AreaPlotGlyph getAreaPlotGlyphStack() {
        return areaPlotGlyphStack;
    }

    /**
     * Equality is delegated wholly to the parent class; the six renderer helpers are not compared
     * here.
     */
    public boolean equals(Object o) {
        if (!(o instanceof CustomPlotGlyph)) {
            return false;
        }
        CustomPlotGlyph customPlotGlyph = (CustomPlotGlyph) o;

        return super.equals(customPlotGlyph);

    }

    /**
     * Beyond the parent's clone, nothing is copied here, so the renderer helper fields are not
     * cloned by this method.
     */
    public Object clone() throws CloneNotSupportedException {
        CustomPlotGlyph customPlotGlyph = (CustomPlotGlyph) super.clone();
        return customPlotGlyph;
    }
    
    /**
     * Each present renderer helper is added under its own key on top of the parent's JSON.
     */
    public JSONObject toJSONObject() throws JSONException{
    	JSONObject json = super.toJSONObject();
    	
    	if(bar2DPlotGlyph != null){
    		json.put("bar2DPlotGlyph", bar2DPlotGlyph.toJSONObject());
    	}
    	
    	if(bar2DPlotGlyphStack != null){
    		json.put("bar2DPlotGlyphStack", bar2DPlotGlyphStack.toJSONObject());
    	}
    	
    	if(this.areaPlotGlyph != null){
    		json.put("areaPlotGlyph", this.areaPlotGlyph.toJSONObject());
    	}
    	
    	if(this.areaPlotGlyphStack != null){
    		json.put("areaPlotGlyphStack", this.areaPlotGlyphStack.toJSONObject());
    	}
    	
    	if(this.linePlotGlyph != null){
    		json.put("linePlotGlyph", this.linePlotGlyph.toJSONObject());
    	}
    	
    	if(this.linePlotGlyphStack != null){
    		json.put("linePlotGlyphStack", this.linePlotGlyphStack.toJSONObject());
    	}
    	
    	return json;
    }

    /**
     * ChartGlyph writes this name under its plotType key.
     */
    public String getPlotGlyphType() {
        return "CustomPlotGlyph";
    }

	/**
	 * The axis-position attribute class is loaded by name on first use and cached here; a missing
	 * class becomes NoClassDefFoundError.
	 */
	static Class attrAxisPositionClass;
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
