/*
 * Scatter plot built on XYPlot, in which x positions come from category labels read as numbers.
 * createPlotGlyph first reshapes the data with create65Data4New. It then installs the common plot
 * settings together with the curve flag, and finally the axes, so axis ranges are computed on the
 * reshaped data. When any category label is not numeric, the first series becomes the x values and
 * the remaining series become the plotted series. isCurve is the only state added here; it is read
 * from and written to XML and takes part in equality and GUI matching.
 */
package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.ChartXMLCompatibleUtils;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.XYScatterPlotGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 散点图。
 * 没有分类轴(Category轴)只有数值轴(Value轴)
 */
public class XYScatterPlot extends XYPlot{

    private static final long serialVersionUID = 5947464168434538499L;
    /**
     * 是否曲线图
     */
	private boolean isCurve = false;

    
    /**
     * 构造函数
     */
	public XYScatterPlot() {
		
	}
	
    /**
     * 创建图表块
     * @param data 相关报表表数据数据
     * @return 图表块
     */
	public PlotGlyph createPlotGlyph(ChartData data) {
	    PlotGlyph plot = new XYScatterPlotGlyph();
	    
	    // This step must run before both installs below, so that markers and axis ranges see the
	    // reshaped data rather than the raw input.
	    data = create65Data4New(data);
			
        install4PlotGlyph((XYScatterPlotGlyph) plot, data);
	    
	    installAxisGlyph((XYScatterPlotGlyph)plot, data);
		return plot;
	}
	/**
	 * 将绘图块的公共内容安置到从一个点图上
     * @param xy x、y轴
	 * @param pl 报表数据
	 */
	public void install4PlotGlyph(XYScatterPlotGlyph xy, ChartData pl){
        super.install4PlotGlyph(xy, pl);
        xy.setCurve(isCurve);                
	}

    /**
     * 选取线标块Icon
     * @param ds  数据系列
     * @return Icon
     */
    protected LineMarkerIcon getLineMarkerIcon(DataSeries ds) {
        return getLineMarkerIcon4Line(ds);
    }

    /**
     * 分类值
     *
     * @param plotData 报表数据
     * @param i 序列
     * @return 类标签
     */
    public double getCateValue(ChartData plotData, int i) {
    	// The label text is parsed as a number, and a null or unparsable label falls back to its
    	// 1-based position. For example, label "66" gives 66, while a non-numeric label at index 2
    	// gives 3.
    	double temp = 0;
		String v = "";
		if (plotData.getCategoryLabel(i) != null) {
			v = plotData.getCategoryLabel(i).toString();
		}
		Number val = Utils.string2Number(v);
		if (val != null) {
			temp = val.doubleValue();
		} else {
			temp = i + 1;
		}
		return temp;
    }

    /**
     * 设置曲线
     *
     * @param isCurve
     *            若为true 散点图为曲线图
     */
    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }
    
    /**
     * 是否为曲线图
     *
     * @return 若为true 散点图为曲线图
     */
    public boolean isCurve() {
        return this.isCurve;
    }

    /**
     * 构造散点图数据集
     * @param data 报表数据
     * @return 散点图 数据集
     */
    public ChartData create65Data4New(ChartData data) {
        // Series count acts as columns and category count as rows; getValueAt(j, i) reads series j
        // at category i throughout this method.
        int columnCount = data.getSeriesCount();
        int rowCount = data.getCategoryLabelCount();
        boolean isXCategory = false;
        // 遍历类标签
        for (int i = 0; i < rowCount; i++) {
            Object value = data.getCategoryLabel(i);
            // Null labels are skipped, so a null label never forces the conversion below.
            if (value == null) {
                continue;
            }
            Number number = Utils.objectToNumber(value, true);
            // One non-numeric label is enough to switch to conversion, and the scan stops at the
            // first one found.
            if (number == null) {
                isXCategory = true;
                break;
            }
        }

        //若为分类类型，构建散点图数据集
		if (isXCategory) {
            //类标签
			Object categoryLabel[] = new Object[rowCount];
			for (int i = 0; i < rowCount; i++) {
				// With only one series there is none to spare for x values, so the labels become
				// 1..n. Otherwise series 0 supplies them: if series 0 holds 5 and 7, the new
				// labels are 5 and 7.
				if (columnCount == 1) {
					categoryLabel[i] = new Integer(i + 1);
				} else {//将第一个序列中的第i个值作为第i个类标签
					categoryLabel[i] = data.getValueAt(0, i);
				}
			}

            //序列
			Object seriesLabel[] = null;
			// Series 0 is dropped from the labels when it was used as x values, which leaves
			// columnCount - 1 series. A lone series is kept.
			if (columnCount == 1) {//只有一个序列
				seriesLabel = new Object[1];
				seriesLabel[0] = data.getSeriesLabel(0);
			} else {
				seriesLabel = new Object[columnCount - 1];
				for (int i = 1; i < columnCount; i++) {
					seriesLabel[i - 1] = data.getSeriesLabel(i);
				}
			}

            //遍历row[][]区数据
			List seriesList = new ArrayList();
			List cateList = new ArrayList();
			// The loop starts at series 1 when series 0 became the x values. This matches
			// seriesLabel, so the toArray call fills exactly seriesLabel.length rows.
			for (int j = columnCount == 1 ? 0 : 1; j < columnCount; j++) {
                List cateList1 = new ArrayList();
                //遍历row[]区每列数据
    			for (int i = 0; i < rowCount; i++) {
                    cateList1.add(data.getValueAt(j,i));
    			}
    			Object cal[] = cateList1.toArray();
    			seriesList.add(cal);
			}

			Object cal[][] = (Object[][]) seriesList
					.toArray(new Object[seriesLabel.length][]);
			data = new ReportChartData(categoryLabel, seriesLabel, cal, false);
		}
		// Input whose labels are all numeric or null comes back as the same object, unchanged.
		return data;
    }
    

    
    /**
     * 是否和传入的对象相等
     * @param gp 待比较的对象
     * @return 和传入的对象相等
     */
    public boolean match4GUI(Plot gp) {
        // The cast to XYScatterPlot only runs after the superclass match succeeds, because &&
        // short-circuits.
        return super.match4GUI(gp) &&
                ((XYScatterPlot)gp).isCurve == isCurve;        
    }

    ///////////////////////////////////////////////////////////////////////
	// Xml reader method
	///////////////////////////////////////////////////////////////////////

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // A showLine or showMarker value of false is applied through changeAttrNone on the
            // condition collection, with true passed for lines and false for markers. A value of
            // true, or a missing attribute, changes nothing.
            if ("XYScatterAttr".equals(tagName)) {

                String attr = null;
            	if ((attr = reader.getAttrAsString("showLine", null)) != null) {
            		boolean isShowLine = Boolean.valueOf(attr).booleanValue();
            		if (!isShowLine) {
            			ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), true);
            		}
            	}
            	
            	if ((attr = reader.getAttrAsString("showMarker", null)) != null) {
            		boolean isShowMarker = Boolean.valueOf(attr).booleanValue();
            		if (!isShowMarker) {
            			ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), false);
            		}
            	}

                // This overwrites isCurve on every XYScatterAttr tag, falling back to false when
                // Curve is absent.
                isCurve = reader.getAttrAsBoolean("Curve", false);
            }
        }
    }

	///////////////////////////////////////////////////////////////////////
	// Xml writer method
	///////////////////////////////////////////////////////////////////////

	/**
	 * 写入XML.
	 * @param writer 写入XML
	 */
    public void writeXML(XMLPrintWriter writer) {
        // The Plot tag wraps the superclass output plus an XYScatterAttr element that carries only
        // Curve; showLine and showMarker are only ever read.
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("XYScatterAttr").attr("Curve", isCurve).end();
        writer.end();
    }
    
    /**
     * 判断两者是否相等
     * @param item 判定对象
     * @return 如果对象和两者相等，返回true
     */
    public boolean equals(Object item) {
        // A non-scatter object or a differing curve flag returns false early; everything else is
        // left to the superclass comparison.
        if(!(item instanceof XYScatterPlot)) {
            return false;
        }
        XYScatterPlot plot = (XYScatterPlot)item;
        if(plot.isCurve != isCurve) {
            return false;
        }
        
        
        return super.equals(item);
    }	

}
