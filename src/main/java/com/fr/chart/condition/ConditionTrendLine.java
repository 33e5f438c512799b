package com.fr.chart.condition;

import com.fr.base.Inter;
import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.TrendLine;

/**
 * 记录趋势线设置信息
 *
 */
public class ConditionTrendLine implements XMLable{
	private static final long serialVersionUID = -475952327323573496L;
	public static final String XML_TAG = "ConditionTrendLine"; 
	/**
	 * A new instance starts with a non-null line, zero forward and backward, and an empty pane
	 * name.
	 */
	private TrendLine line=new TrendLine();
	private int forward=0;
	private int backward=0;
	private String paneName="";
	/**
	 * 趋势线设置
	 * @param line--趋势线
	 */
	public void setLine(TrendLine line){
		this.line=line;
	}
	/**
	 * 趋势线接口
	 * @return  趋势线
	 */
	public TrendLine getLine(){
		return this.line;
	}
	
	/**
	 * paneName
	 * @param paneName 将被设置的 paneName
	 */
	public void setPaneName(String paneName){
		this.paneName = paneName;
	}
	
	/**
	 * 获得 paneName
	 * @return 返回 paneName
	 */
	public String getPaneName(){
		return this.paneName;
	}
	/**
	 * forward
	 * @param forward 将被设置的 forward
	 */
	public void setForward(int forward) {
		this.forward = forward;
	}
	/**
	 * 获得 forward
	 * @return 返回 forward
	 */
	public int getForward() {
		return forward;
	}
	/**
	 * backward
	 * @param backward 将被设置的 backward
	 */
	public void setBackward(int backward) {
		this.backward = backward;
	}
	/**
	 * 获得 backward
	 * @return 返回 backward
	 */
	public int getBackward() {
		return backward;
	}
	/**
	 * 返回JSONObject对象
	 */
	public JSONObject toJSONObject() throws JSONException {
		// Only the line is serialized, so forward, backward and paneName are not part of the JSON;
		// a null line returns null.
		if(line!=null){			
			return line.toJSONObject();
		}
		return null;
	}	
	public void readXML(XMLableReader reader) {
		
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("TrendLine")) {
				// Replaces the current line, so a name applied earlier from an Attr element is
				// lost if a TrendLine element comes after it.
				this.line=(TrendLine)reader.readXMLObject(new TrendLine());
			}else if(tagName.equals("Attr")){
				// The name is only overwritten when the attribute is present, so the localized
				// fallback in the next line is never used.
				if(reader.getAttrAsString("name", null)!=null){
					line.setTrendLineName(reader.getAttrAsString("name", Inter.getLocText("Chart_TrendLine")));
				}
				setForward(reader.getAttrAsInt("forward", 0));
		    	setBackward(reader.getAttrAsInt("backward", 0));
		    	// A missing paneName falls back to the localized trend-line text, not to the empty
		    	// string the field starts with.
		    	setPaneName(reader.getAttrAsString("paneName", Inter.getLocText("Chart_TrendLine")));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		
        // With a null line nothing is written, not even the tag, so forward, backward and paneName
        // are dropped.
        if (this.line != null) {
        	writer.startTAG(XML_TAG);
            this.line.writeXML(writer);  
            writer.startTAG("Attr").attr("forward", forward).attr("backward", backward).attr("paneName", paneName).end();
            writer.end();
        }
	
	}
	
	/**
	 * The clone gets its own copy of the TrendLine, so changing the line through one copy does not
	 * change the other.
	 */
	public Object clone() throws CloneNotSupportedException {	
		ConditionTrendLine cloned = (ConditionTrendLine)super.clone();
		if (this.line != null) {
			cloned.line = (TrendLine)this.line.clone();
		}
		return cloned;
	}
	
}
