/*
 * Holds the settings of one chart trend line: the fitting type (one of the int constants below,
 * polynomial by default), a polynomial degree kept in square, a moving-average period, a display
 * name and a line style. createTrendLineGlyph copies these settings into a TrendLineGlyph for
 * drawing, while readXML, writeXML and toJSONObject persist them. readXML is called once per child
 * tag, so the Attr and LineStyleInfo children are read in separate calls.
 */
package com.fr.chart.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.LineStyleInfo;
import com.fr.chart.core.glyph.TrendLineGlyph;

/**
 * <P> 图表的趋势线. </P>
 */
public class TrendLine implements XMLReadable {

 
	private static final long serialVersionUID = -993509754275088848L;

	/**
	 * Fitting-type codes kept in equation and passed unchanged to the glyph, the XML Attr tag and
	 * the JSON output.
	 */
	public static int LINEAR = 0;

	public static int POLYNOMIAL = 1;

	public static int LOG = 2;

	public static int EXPONENT = 3;

	public static int POWER = 4;

	public static int MA = 5;
	
	/**
	 * Period used for the moving-average type; the value 2 matches the fallback that readXML uses.
	 */
	private int moveAverage = 2;

	private int equation = TrendLine.POLYNOMIAL;

	/**
	 * Degree of the polynomial fit; with no setter, it changes only through readXML or clone.
	 */
	private int square = 6;

	private LineStyleInfo lineStyleInfo = new LineStyleInfo();
	
	private String trendLineName;

	public TrendLine() {
		// The default name is the localized text for the Chart_TrendLine key.
		this.trendLineName = Inter.getLocText("Chart_TrendLine");
	}

	public TrendLine(int equation) {
		this.trendLineName = Inter.getLocText("Chart_TrendLine");
		setEquation(equation);
	}

	public void setEquation(int equation) {
		this.equation = equation;
	}

	public int getEquation() {
		return this.equation;
	}

	public int getSquare() {
		return this.square;
	}
	
	public void setMoveAverage(int moveAverage){
		this.moveAverage = moveAverage;
	}
	
	public int getMoveAverage(){
		return this.moveAverage;
	}
	
	public void setTrendLineName(String trendLineName){
		this.trendLineName = trendLineName;
	}
	
	public String getTrendLineName(){
		return this.trendLineName;
	}

	public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
		this.lineStyleInfo = lineStyleInfo;
	}

	public LineStyleInfo getLineStyleInfo() {
		return this.lineStyleInfo;
	}

	public TrendLineGlyph createTrendLineGlyph() {
		TrendLineGlyph tlg = new TrendLineGlyph();
		tlg.setEquation(this.equation);
		tlg.setSquare(this.square);
		tlg.setAverage(this.moveAverage);

		try {
		    // The glyph gets its own copy of the line style, so later edits to this trend line
		    // leave a glyph that was already built unchanged; if cloning fails, the error is
		    // logged and the glyph is returned without a style being set.
		    tlg.setLineStyleInfo((LineStyleInfo) this.lineStyleInfo.clone());
		} catch (CloneNotSupportedException ex) {
		    FRContext.getLogger().error(ex.getMessage(), ex);
		}

		return tlg;
	}

	/**
	 * clone
	 */
	public Object clone() {
		TrendLine trendLine = new TrendLine(this.equation);
		trendLine.square = this.square;
		trendLine.setMoveAverage(this.moveAverage);
		trendLine.setTrendLineName(this.trendLineName);
		trendLine.setLineStyleInfo(this.getLineStyleInfo());
		
		return trendLine;
	}

	/**
	 * 读取xml标签
	 * 
	 * @param reader
	 *            xml流
	 */
	public void readXML(XMLableReader reader) {
		// Only child elements of the TrendLine element carry data, so the call for the element
		// itself does nothing.
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();

		if (tagName.equals("LineStyleInfo")) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.getTagName().equals("LineStyleInfo")) {
						setLineStyleInfo((LineStyleInfo) reader.readXMLObject(new LineStyleInfo()));
					}
				}
			});
		} else if (tagName.equals("Attr")) {
		    // Missing attributes fall back to the same values as the field defaults: degree 6,
		    // POLYNOMIAL and period 2.
		    this.square = reader.getAttrAsInt("square", 6);

		    this.equation = reader.getAttrAsInt("equation", POLYNOMIAL);
		    
		    setMoveAverage(reader.getAttrAsInt("moveAverage", 2));
		    
		    // The name is replaced only when the attribute is present, so a file without it keeps
		    // the localized default set by the constructor.
		    if(reader.getAttrAsString("trendLineName", null) != null){
		    	setTrendLineName(reader.getAttrAsString("trendLineName", Inter.getLocText("Chart_TrendLine")));
		    }
		}

	}

	/**
	 * 输出xml标签
	 * 
	 * @param writer xml流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("TrendLine");

		// Writes the four scalar settings as attributes of one Attr child, the tag readXML looks
		// for, followed by the line style as a nested element.
		writer.startTAG("Attr").attr("equation", this.equation).attr(
				"square", this.square).attr("trendLineName", this.trendLineName).attr("moveAverage", getMoveAverage()).end();

		// 写入线型图案.
		getLineStyleInfo().writeXML(writer);

		writer.end();
	}
	
	/**
     * Creates a json object which represents the chart trend line.
     * @return The json object.
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException{
        JSONObject jo = new JSONObject();
        
        jo.put("equation", this.equation);
        jo.put("square", this.square);
        jo.put("moveAverage", this.getMoveAverage());
        jo.put("trendLineName", this.trendLineName);
        
        // The line style is written only when one is set; a null style simply leaves the key out.
        if (this.lineStyleInfo != null) {
            jo.put("lineStyleInfo", this.lineStyleInfo.toJSONObject());
        }
        
        return jo;
    }
}
