/*
 * A list widget that adds a header flag, a selected index and selection colors to
 * WriteUnableRepeatEditor. Only needHead goes into the page config; the colors and index are
 * carried through XML and equals. Colors are written as ARGB ints from getRGB and rebuilt with
 * alpha enabled, so a translucent color keeps its alpha. depandenceMap is only stored by its
 * accessors; it isn't serialized or compared.
 */
package com.fr.report.web.ui;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

import java.awt.Color;
import java.util.Map;

public class ListEditor extends WriteUnableRepeatEditor {
    public static final String AFTERINIT = "afterinit";
    public static final String XML_TAG = "List";
    private boolean needHead;
    /**
     * Starts at 0, and writeXML always writes it, so 0 is saved explicitly.
     */
    private int selectedIndex = 0;
    private Color selectionBG;
    private Color selectionFG;
    
    private Map depandenceMap = null;
    
    public static final String CLICK = "click";
    
    public ListEditor() {
    }

	public String getXType() {
		return "list";
	}

    public boolean isEditor() {
        return false;
    }
    
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        firePropertyChange();
    }

    public Color getSelectionBackground() {
        return selectionBG;
    }

    public void setSelectionBackground(Color selectionBG) {
        this.selectionBG = selectionBG;
        firePropertyChange();
    }

    public Color getSelectionForeground() {
        return selectionFG;
    }

    public void setSelectionForeground(Color selectionFG) {
        this.selectionFG = selectionFG;
        firePropertyChange();
    }
    
    public boolean isNeedHead() {
    	return needHead;
    }
    
    public void setNeedHead(boolean needHead) {
    	this.needHead = needHead;
    }
    
    public Map getDepandenceMap() {
		return depandenceMap;
	}

	public void setDepandenceMap(Map depandenceMap) {
		this.depandenceMap = depandenceMap;
	}
	

	public String[] supportedEvents() {
		return new String[]{CLICK, AFTERINIT};
	}
	
	/**
	 * needHead is added only when true, so false reaches the page as a missing key.
	 */
	public JSONObject createJSONConfig(Object env, Repository repository, Calculator cal) throws JSONException {
		JSONObject jo = super.createJSONConfig(env, repository, cal);
		if(needHead)
		jo.put("needHead", needHead);
		return jo;
	}
	
	/**
	 * Handles the one child tag the reader is on. The color and index setters call
	 * firePropertyChange while loading.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(tagName.equals(XML_TAG)) {
				needHead = reader.getAttrAsBoolean("needHead", false);
            } else if(tagName.equals("selectionBG")){
	            String value = reader.getAttrAsString("background",null);
	            if (value != null) {
	                // The attribute holds the signed decimal from getRGB. For example, opaque red
	                // is written as -65536 and parsed back to 0xFFFF0000 with alpha 255. A value
	                // that isn't a number throws NumberFormatException.
	                this.setSelectionBackground(new Color(Integer.parseInt(value), true));
	            } else {
	                // A selectionBG tag without a background attribute clears the color instead of
	                // leaving it as it was.
	                this.setSelectionBackground(null);
	            }
            } else if(tagName.equals("selectionFG")){
	            String value = reader.getAttrAsString("foreground", null);
	            if (value != null) {
	                this.setSelectionForeground(new Color(Integer.parseInt(value), true));
	            } else {
	                this.setSelectionForeground(null);
	            }
            } else if(tagName.equals("selectionIndex")){
                this.setSelectedIndex(reader.getAttrAsInt("index", 0));
            }
		}
	}
	
	/**
	 * Writes the parent first. The List tag appears only when needHead is true, and each color tag
	 * only when that color is set.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if(needHead)
		writer.startTAG(XML_TAG).attr("needHead", needHead).end();
		if(selectionBG != null){
			writer.startTAG("selectionBG").attr("background", selectionBG.getRGB()).end();
		}
		if(selectionFG != null){
			writer.startTAG("selectionFG").attr("foreground", selectionFG.getRGB()).end();
		}
		writer.startTAG("selectionIndex").attr("index", selectedIndex).end();
	}

	/**
	 * Compares parent state, needHead, the selected index and both colors.
	 */
	public boolean equals(Object obj) {
		return obj instanceof ListEditor &&
			   super.equals(obj) &&
			   ((ListEditor)obj).needHead == needHead &&
			   ((ListEditor)obj).selectedIndex == selectedIndex &&
			   ComparatorUtils.equals(((ListEditor)obj).selectionBG, selectionBG) &&
			   ComparatorUtils.equals(((ListEditor)obj).selectionFG, selectionFG);
	}
}
