/*
 * Holds one Dictionary for a tree node and stores it as XML. dependence passes straight to the
 * dictionary, so it needs the dictionary to be set. readXML accepts a Dictionary or an MVList
 * child tag, and writeXML writes the dictionary only when it is present. Two instances are equal
 * when ComparatorUtils finds their dictionaries equal.
 */
package com.fr.data.impl;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;

import java.io.Serializable;

public class TreeNodeAttr implements XMLable, Serializable {
	
	public final static String XML_TAG = "TreeNodeAttr";
			
	private Dictionary dict;
    
    public TreeNodeAttr() {
        
    }

    public void setDictionary(Dictionary v) {
    	dict = v;
    }
    
    public Dictionary getDictionary() {
    	return dict;
    }
    
	public String[] dependence(Calculator c) {
		return dict.getDependence(c);
	}
    
    /**
     * 读取
     */
    public void readXML(XMLableReader reader) {
    	if (reader.isChildNode()) {
    		String tmpstr = reader.getTagName();
    		// Both tag names are read the same way into the dictionary.
    		if (tmpstr.equals("Dictionary") || tmpstr.equals("MVList")) {//兼容以前
    			dict = DataXMLUtils.readXMLDictionary(reader);
    		}
    	}
    }

    /**
     * 输出XML
     */
    public void writeXML(XMLPrintWriter writer) {
    	if (dict != null) {
    		BaseXMLUtils.writeXMLable(writer, dict, "Dictionary");
    	}
    }

    /**
     * 等于.
     */
    public boolean equals(Object obj) {
        return obj instanceof TreeNodeAttr && ComparatorUtils.equals(this.dict, ((TreeNodeAttr) obj).dict);
    }

    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException {
    	TreeNodeAttr cloned = (TreeNodeAttr) super.clone();
    	// The clone and the original share one Dictionary instance, so a change made through one
    	// shows in the other.
    	if(this.dict!=null){
    		cloned.dict = this.dict;
    	}

        return cloned;
    }
    
}
