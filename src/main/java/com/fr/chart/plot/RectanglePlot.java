/*
 * Serves as the base for plots drawn in a rectangular x/y frame, holding an x axis, a y axis, an
 * optional second y axis, an axis-tooltip flag and background colors for horizontal and vertical
 * intervals. install4PlotGlyph copies the flag and the colors into a RectanglePlotGlyph, while
 * installAxisGlyph is an empty hook for subclasses. Formula evaluation, cell-reference updates,
 * cloning and equality pass through to each axis. readXML accepts both the wrapped-axis tags and
 * older per-class axis tags, and writeXML emits only the wrapped form.
 */
package com.fr.chart.plot;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartXMLUtils;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.DateAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.core.glyph.RectanglePlotGlyph;
import com.fr.report.script.Calculator;

import java.awt.Color;

public abstract class RectanglePlot extends Plot {
    
	private static final long serialVersionUID = -8131636357726026781L;

	// 是否响应坐标轴，用于工具条
    protected boolean interactiveAxisTooltip = false;

    /**
     * Each axis may be null; the formula, write and clone code skip an axis that is not set.
     */
    private Axis xAxis;
    private Axis yAxis;
    
    private Axis secondAxis;//yAxis2
    
    // 添加水平轴间隔段背景色 
	private Color horizontalIntervalBackgroundColor = null;
	// 垂直轴间隔段背景色
	private Color verticalIntervalBackgroundColor = null;
	
	/**
	 * Install PlotGlyph
	 */
	public void install4PlotGlyph(RectanglePlotGlyph rectanglePlotGlyph, ChartData chartData) {
		// The flag and both colors are copied after the inherited settings, so the glyph gets the
		// values current at install time.
		super.install4PlotGlyph(rectanglePlotGlyph, chartData);
		rectanglePlotGlyph.setInteractiveAxisTooltip(interactiveAxisTooltip);
		rectanglePlotGlyph.setHorizontalIntervalBackgroundColor(this.horizontalIntervalBackgroundColor);
		rectanglePlotGlyph.setVerticalIntervalBackgroundColor(this.verticalIntervalBackgroundColor);
	}
	
	/**
	 * 创建xyAxis的Glyph
	 */
	public void installAxisGlyph(RectanglePlotGlyph rectanglePlotGlyph, ChartData chartData) {
	}
	
	/*
	 * 是否响应坐标轴，用于工具条
	 */
	public void setInteractiveAxisTooltip(boolean is) {
		this.interactiveAxisTooltip = is;
	}
	
	public boolean isInteractiveAxisTooltip() {
		return this.interactiveAxisTooltip;
	}

    //xAxis
	public void setxAxis(Axis axis) {
		this.xAxis = axis;
	}
	
	public Axis getxAxis() {
		return this.xAxis;
	}
    
	//yAxis
	public void setyAxis(Axis axis) {
		this.yAxis = axis;
	}
	
	public Axis getyAxis() {
		return this.yAxis;
	}
	
	//yAxis2
	public void setSecondAxis(Axis axis) {
		this.secondAxis = axis;		
	}
	
	public Axis getSecondAxis() {
		return this.secondAxis;
	}
	
	/**
	 * 设置水平轴间隔段背景色 
	 */
	public void setHorizontalIntervalBackgroundColor(Color color) {
		this.horizontalIntervalBackgroundColor = color;
	}

	/**
	 * 获取水平轴间隔段背景色 
	 */
	public Color getHorizontalIntervalBackgroundColor() {
		return this.horizontalIntervalBackgroundColor;
	}

	/**
	 * 设置垂直轴间隔段背景色 
	 */
	public void setVerticalIntervalBackgroundColor(Color color) {
		this.verticalIntervalBackgroundColor = color;
	}

	/**
	 * 获取垂直轴间隔段背景色 
	 */
	public Color getVerticalIntervalBackgroundColor() {
		return this.verticalIntervalBackgroundColor;
	}
	
	//公式
    public void dealFormula(Calculator c) {
    	 // Runs the inherited formula step first, then each axis that is set, in x, y, second
    	 // order.
    	 super.dealFormula(c);
         
         if (this.xAxis != null) {
        	this.xAxis.dealFormula(c);
         }
         
         if (this.yAxis != null) {
        	this.yAxis.dealFormula(c);
         }

         if(this.secondAxis != null) {
        	 this.secondAxis.dealFormula(c);
         }
    }
    
    //单元格公式
    public void modFormulaString(MOD_COLUMN_ROW mod) {
    	// Same order as dealFormula: inherited references first, then the x, y and second axis.
    	super.modFormulaString(mod);
    	
    	if (this.xAxis != null) {
    		this.xAxis.modFormulaString(mod);
    	}
    	
    	if (this.yAxis != null) {
    		this.yAxis.modFormulaString(mod);
    	}
    	
    	if (this.secondAxis != null) {
    		this.secondAxis.modFormulaString(mod);
    	}
    }
    
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	if (reader.isChildNode()) {
	    	String tagName = reader.getTagName();        
	        // A missing attribute resets the flag to false and the colors to null rather than
	        // keeping earlier values.
	        if (tagName.equals("RectanglePlotAttr")) {
	        	this.interactiveAxisTooltip = reader.getAttrAsBoolean("interactiveAxisTooltip", false);
	     		this.verticalIntervalBackgroundColor 
	            	= reader.getAttrAsColor("verticalIntervalBackgroundColor", null);
	     		this.horizontalIntervalBackgroundColor 
	            	= reader.getAttrAsColor("horizontalIntervalBackgroundColor", null);
	        } else if(tagName.equals("Attr")) {
	        	// Older attribute tag that carries only the tooltip flag.
	        	this.interactiveAxisTooltip = reader.getAttrAsBoolean("interactiveAxisTooltip", false);
	        } else if(tagName.equals("xAxis")) {
	        	// The axis itself is read inside the wrapper element by ChartXMLUtils.readAxis.
	        	reader.readXMLObject(new XMLReadable() {
	        		public void readXML(XMLableReader reader) {
	        			xAxis = ChartXMLUtils.readAxis(reader);
	        		}
	            });
	        } else if(tagName.equals("yAxis")) {
	        	reader.readXMLObject(new XMLReadable() {
	        		public void readXML(XMLableReader reader) {
	        			yAxis = ChartXMLUtils.readAxis(reader);
	        		}
	            });
	        } else if(tagName.equals("secondAxis")) {
	        	reader.readXMLObject(new XMLReadable() {
	        		public void readXML(XMLableReader reader) {
	        			secondAxis = ChartXMLUtils.readAxis(reader);
	        		}
	            });
	        } else if("CategoryAxis".equals(tagName) || "ValueAxis".equals(tagName) || "Axis".equals(tagName)) {
	        	//兼容老的格式
	        	String class_name = null;
	        	// Legacy axis tags need a class attribute; without it the tag is skipped and no
	        	// axis changes.
	        	if ((class_name = reader.getAttrAsString("class", null)) == null) {
	        		return;
	        	}
	        	
				// The class suffix decides the slot: .CategoryAxis fills the x axis and .ValueAxis
				// the y axis, and other suffixes are ignored.
				if (class_name.endsWith(".CategoryAxis")) {
					xAxis = (CategoryAxis)reader.readXMLObject(new CategoryAxis());
				}
				if (class_name.endsWith(".ValueAxis")) {
					// Expects a y axis to be set already, whose percentage flag is carried over so
					// the setting survives replacing the axis with the newly read one.
					boolean percent = yAxis.isPercentage();
					yAxis = (ValueAxis)reader.readXMLObject(new ValueAxis());
					if (percent) {
						((ValueAxis)yAxis).setPercentage(true);
					}
				}
			}else if("DateAxis".equals(tagName)){
				String class_name = null;
	        	if ((class_name = reader.getAttrAsString("class", null)) == null) {
	        		return;
	        	}
	        	// A legacy DateAxis tag is read as a DateAxis whether its class attribute ends
	        	// with .CategoryAxis or .DateAxis.
	        	if(class_name.endsWith(".CategoryAxis") || class_name.endsWith(".DateAxis")){
	        		xAxis = (DateAxis)reader.readXMLObject(new DateAxis());
	        	}
			}
		}

    }
    
    public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);
    	
        // Attributes are added to RectanglePlotAttr before end() closes it, and the axes follow as
        // xAxis, yAxis and secondAxis wrapper elements that readXML matches by name.
        writer.startTAG("RectanglePlotAttr")
			.attr("interactiveAxisTooltip", interactiveAxisTooltip);
        
        if(this.horizontalIntervalBackgroundColor != null){
			writer.attr("horizontalIntervalBackgroundColor", this.horizontalIntervalBackgroundColor.getRGB());
		}
		if(this.verticalIntervalBackgroundColor != null){
			writer.attr("verticalIntervalBackgroundColor", this.verticalIntervalBackgroundColor.getRGB());
		}
		writer.end();
		
		if (this.xAxis != null) {
            writer.startTAG("xAxis");
            xAxis.writeXML(writer);
            writer.end();
        }
        if (this.yAxis != null) {
            writer.startTAG("yAxis");
            yAxis.writeXML(writer);
            writer.end();
        }
        
        if (this.secondAxis != null) {
            writer.startTAG("secondAxis");
            secondAxis.writeXML(writer);
            writer.end();
        }
    }
    
    public boolean equals(Object obj) {
    	if(!(obj instanceof RectanglePlot)) {
    		return false;
    	}
    	
    	RectanglePlot rp = (RectanglePlot)obj;
    	
    	// The three axes and both interval colors must match before the inherited comparison runs.
    	if(!(ComparatorUtils.equals(this.xAxis, rp.xAxis) && 
    		ComparatorUtils.equals(this.secondAxis, rp.secondAxis) && 
			ComparatorUtils.equals(rp.verticalIntervalBackgroundColor, verticalIntervalBackgroundColor) &&
			ComparatorUtils.equals(rp.horizontalIntervalBackgroundColor, horizontalIntervalBackgroundColor) &&
    		ComparatorUtils.equals(this.yAxis, rp.yAxis))) {
    		return false;
    	}
    	
    	return super.equals(obj);
    }
    
    public Object clone() throws CloneNotSupportedException{
    	// Each axis that is set is cloned, so the copy can change its axes without affecting this
    	// plot.
    	RectanglePlot rectanglePlot = (RectanglePlot)super.clone();
    	if(xAxis != null) {
    		rectanglePlot.xAxis = (Axis)this.xAxis.clone();
    	}
    	if(yAxis != null) {
    		rectanglePlot.yAxis = (Axis)this.yAxis.clone();
    	}
    	if(secondAxis != null) {
    		rectanglePlot.secondAxis = (Axis)this.secondAxis.clone();
    	}
    	
    	return rectanglePlot;
    }
    
    
}
