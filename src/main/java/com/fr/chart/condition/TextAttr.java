/*
 * Holds text styling (an optional font, a rotation and an alignment value) and carries it through
 * XML, JSON, cloning and equality. readXML restores what writeXML emits, and both numeric values
 * default to 0.
 */
package com.fr.chart.condition;

import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

public class TextAttr implements XMLable {
	private static final long serialVersionUID = -4216006140409740068L;
	public static final String XML_TAG = "TextAttr"; 
	
	/**
	 * Null means no font was set; writeXML, clone and toJSONObject skip it in that case.
	 */
	private FRFont frFont = null;
	private int rotation = 0;
	private int alignText = 0;
	public TextAttr() {
		
	}
	
	public TextAttr(FRFont fFont) {
		this.frFont = fFont;
	}
	
	public FRFont getFRFont() {
		return frFont;
	}
	
	public void setFRFont(FRFont fFont) {
		this.frFont = fFont;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public void setRotation(int r) {
		this.rotation = r;
	}
	
	public void setAlignText(int alignText){
		this.alignText = alignText;
	}
	
	public int getAlignText(){
		return this.alignText ;
	}
	
	/**
	 * All three values must match; fonts are compared through ComparatorUtils.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof TextAttr))
			return false;
		
		TextAttr cmp = (TextAttr)obj;
		if(cmp.getAlignText() != this.getAlignText())
			return false;
		
		if(cmp.getRotation() != this.getRotation())
			return false;
		
		if(!ComparatorUtils.equals(cmp.getFRFont(), this.getFRFont()))
			return false;
		
		return true;
	}
	public void readXML(XMLableReader reader) {
		
		if (reader.isChildNode()) {
			
			if ("FRFont".equals(reader.getTagName())) {
				frFont = BaseXMLUtils.readFRFont(reader);
			} else if (reader.getTagName().equals("Attr")) {
				// Missing attributes fall back to 0, the same as the field defaults, which is why
				// writeXML can leave out a zero rotation.
				setRotation(reader.getAttrAsInt("rotation", 0));
				setAlignText(reader.getAttrAsInt("alignText", 0));
			}
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		
        writer.startTAG(XML_TAG);
        
        writer.startTAG("Attr");
        // A rotation of 0 is not written and comes back as 0 on reading; alignText is always
        // written.
        if (getRotation() != 0) {
            writer.attr("rotation", getRotation());
        }
        writer.attr("alignText", getAlignText());
	    // The font is written inside the Attr element, before Attr is closed.
	    if (getFRFont() != null) {
	        BaseXMLUtils.writeFRFont(writer, getFRFont());
	    }
        writer.end();
        
    	writer.end();
	}
	
	/**
	 * The font is replaced by its own clone, so changing it on the copy does not touch the
	 * original.
	 */
	public Object clone() throws CloneNotSupportedException {	
		TextAttr attr = (TextAttr)super.clone();
		
		if(frFont != null){
			attr.frFont = (FRFont)frFont.clone();
		}
		return attr;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		
		if(frFont != null){
			jo.put("frFont",frFont.toJSONObject());			
		}
		// Unlike the XML form, alignText and rotation are always present here, even when 0.
		jo.put("alignText",alignText);
		jo.put("rotation",rotation);
		
		return jo;
	}
}
