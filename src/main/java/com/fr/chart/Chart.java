/*
 * Holds a chart as an optional title, a plot and a flag for drawing with JavaScript, on top of the
 * shared properties kept by GeneralInfo. createGlyph turns chart data into a ChartGlyph in four
 * steps: title, plot, then legend and data sheet. Each failing step is logged and skipped, so a
 * glyph is still returned. dealFormula and modFormulaString pass the calculator or the row and
 * column change to the title first, then to the plot. readXML and writeXML map the chart to a
 * "Chart" element with "ChartAttr", "Title" and "Plot" children, and clone copies the title and
 * plot along with the chart.
 */
package com.fr.chart;

import com.fr.base.FRContext;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.plot.LinePlot;
import com.fr.chart.plot.Plot;
import com.fr.report.script.Calculator;
import com.fr.web.NameJavaScriptGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：
 * 一个Chart就是我们在chart tag中看到的一个chart。 <br>
 * 从技术角度来说，它由三部分组成 <br>
 *  1. Property. 这个是Chart的总属性, 位于GeneralInfo中. <br>
 *  2. Title. 它就是Chart的标题. <br>
 *  3. Plot. 这是Chart的绘图. <br>
 */
public class Chart extends GeneralInfo {

	private static final long serialVersionUID = -2818043793300636874L;
	public static final String XML_TAG = "Chart";

    private Title title;
    private Plot plot;
    
    // 图表生成后是否JavaScript画图
    private boolean isJSDraw = true;

    public Chart() {
        // The plot stays null until setPlot, switchPlot or readXML supplies one.
        this(null);
    }

    public Chart(Plot plot) {
        this.plot = plot;
    }

    /**
     * 返回图表的标题
     * @return 图表的标题
     */
    public Title getTitle() {
        return title;
    }

    /** 
     * 设置图表的标题
     * @param title  设置图表的标题
     */
    public void setTitle(Title title) {
        this.title = title;
    }

    /**
     * 返回图表的绘图
     * @return 图表的绘图
     */
    public Plot getPlot() {
        return plot;
    }

    /**
     * 设置图表的绘图
     * @param plot  设置图表的绘图
     */
    public void setPlot(Plot plot) {
        this.plot = plot;
    }
    
    public void setJSDraw(boolean isJSDraw){
    	this.isJSDraw = isJSDraw;
    }
    
    public boolean isJSDraw(){
    	return isJSDraw;
    }
    
    public List getChartHyperlink() {
    	// With no plot, a new empty list is returned instead of null, so
    	// ChartCollection.getChartHyperlink can addAll each chart's result without checking.
    	if(plot != null) {
    		return plot.getChartHyperlink();
    	}    	
    	return new ArrayList();
    }

    /**
     * 根据图表数据生成ChartGlyph
     * @param data 图表数据
     * @return 样式数据
     */
    public ChartGlyph createGlyph(ChartData data) {
        ChartGlyph _result = new ChartGlyph();
        _result.setInfo(this);
        _result.setJSDraw(this.isJSDraw());
        if (title != null) {
            try {
                // If building the title glyph throws, an empty TextGlyph takes its place and only
                // the exception message is logged, not the stack trace.
                _result.setTitleGlyph(title.createGlyph());
            } catch (Exception e) {
                _result.setTitleGlyph(new TextGlyph());
                StringBuffer sb = new StringBuffer();
                sb.append("Error happens at Chart Title.\nerror message is ");
                sb.append(e.getMessage());
                String msg = sb.toString();
                FRContext.getLogger().error(msg);
            }
        }
        // Declared outside the try so the legend and data-sheet step below can use it. It stays
        // null when the plot step throws, and that null is then passed to createLegendGlyph and
        // createDataSheetGlyph.
        PlotGlyph plotGlyph = null;
        try {
        	plotGlyph = plot.createPlotGlyph(data);
            _result.setPlotGlyph(plotGlyph);
        } catch (Exception e) {
            _result.setPlotGlyph(null);
            StringBuffer sb = new StringBuffer();
            sb.append("Error happens at Chart Plot.\nerror message is ");
            sb.append(e.getMessage());
            String msg = sb.toString();
            FRContext.getLogger().error(msg);
        }
        try {
        	// Legend and data sheet share one try block, so if the legend throws, the data sheet
        	// glyph is never set.
        	_result.setLegendGlyph(plot.createLegendGlyph(plotGlyph));
        	_result.setDataSheetGlyph(plot.createDataSheetGlyph(plotGlyph));
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("Error happens at Chart Legend or DataSheet.\nerror message is ");
            sb.append(e.getMessage());
            String msg = sb.toString();
            FRContext.getLogger().error(msg);
        }
        return _result;
    }

    /**
     * 处理公式
     * @param cal 计算器
     */
    public void dealFormula(Calculator cal) {
        if (title != null) {
            title.dealFormula(cal);
        }
        if (plot != null) {
            plot.dealFormula(cal);
        }
    }

    /**
     * 根据插入、删除的行列号修改表达式里面的单元格
     *
     * @param mcr 行列信息
     */
    public void modFormulaString(MOD_COLUMN_ROW mcr) {
        if (title != null) {
            title.modFormulaString(mcr);
        }
        if (plot != null) {
            plot.modFormulaString(mcr);
        }
    }

    /**
     * 转换图表
     * @param newPlot 图表
     */
    public void switchPlot(Plot newPlot) {
        // A null plot is ignored and the current plot is kept.
        if (newPlot == null) {
            return;
        }
        // Must run before setPlot, because afterwards getPlot would return the new plot and the
        // old plot's settings could no longer be passed on.
        newPlot.resetSwitchAttr(getPlot());
        setPlot(newPlot);
    }

    /**
     * 读取xml
     * 
     * @param reader 解析xml
     */
    public void readXML(XMLableReader reader) {
        // The superclass handles its own tags first; this method then looks only at child
        // elements.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Title")) {
                this.title = new Title();
                reader.readXMLObject(this.title);
            } else if (tagName.equals("Plot")) {
            	String clsName = reader.getAttrAsString("class", null);
            	// A "Plot" element whose class name ends in "Line3DPlot" is read into a LinePlot.
            	// Any other class is created through BaseXMLUtils.readXMLable from the element
            	// itself.
            	if(clsName != null && clsName.endsWith("Line3DPlot")) {//兼容老的为过时定义的Line3DPlot
            		plot = (Plot)reader.readXMLObject(new LinePlot());
            	} else {
            		plot = (Plot)BaseXMLUtils.readXMLable(reader);
            	}
            } else if ("NameJavaScriptGroup".equals(tagName) 
            		|| "NameHyperlinks".equals(tagName)
            		|| "HyperlinkMap".equals(tagName)){ //向下兼容老版本中的热点属性
           		// These older hyperlink tags are attached to the plot, so they depend on the
           		// "Plot" element having appeared earlier in the same chart element; plot is
           		// dereferenced here.
           		this.plot.setHotHyperLink((NameJavaScriptGroup)reader.readXMLObject(new NameJavaScriptGroup()));
           	}else if(tagName.equals("ChartAttr")){
           		setJSDraw(reader.getAttrAsBoolean("isJSDraw", true));
           	}
        }
    }

    /**
     * 写出xml
     * 
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The runtime class name is written as the "class" attribute. ChartAttr is written before
        // the title and plot, and the plot is wrapped in a "Plot" element that readXML reads back
        // with BaseXMLUtils.readXMLable.
        writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("ChartAttr").attr("isJSDraw",isJSDraw).end();
        if (this.title != null) {
            this.title.writeXML(writer);
        }
        if (this.plot != null) {
            BaseXMLUtils.writeXMLable(writer, this.plot, "Plot");
        }
        writer.end();
    }

    /**
     * 复制
     * 
     * @return 对象
     */
    public Object clone() throws CloneNotSupportedException {
    	// The title and plot references taken over from super.clone are replaced with clones of
    	// their own, so editing one chart's title or plot does not touch the other chart.
    	Chart chart = (Chart)super.clone();
        if(title != null) {
        	chart.title = (Title)title.clone();
        }
        if(plot != null) {
        	chart.plot = (Plot)plot.clone();
        }
        
        return chart;
    }

    /**
     * 是否相等
     * 
     * @param obj 对象
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Chart)) {
            return false;
        }
        Chart chart = (Chart) obj;
        // Two charts are equal only when plot, title and JavaScript flag all match and the
        // GeneralInfo state compares equal.
        return (ComparatorUtils.equals(chart.getPlot(), this.getPlot())
                        && ComparatorUtils.equals(chart.getTitle(), this.getTitle())
                        && chart.isJSDraw == this.isJSDraw
                ) && super.equals(chart);
    }

}
