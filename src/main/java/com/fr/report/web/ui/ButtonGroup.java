/*
 * Abstract base for grouped-button editors that adds a column count and an adaptive-layout flag to
 * the repeat-editor behaviour. Both settings pass through createJSONConfig, readXML and writeXML,
 * and each is emitted only when it differs from its default. The group offers a statechange event
 * next to afterinit.
 */
package com.fr.report.web.ui;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

/**
 * FR单选钮的父类
 *
 */
public abstract class ButtonGroup extends WriteUnableRepeatEditor {
    /**
     * supportedEvents lists this event together with afterinit.
     */
    public static final String STATECHANGE = "statechange";

    // 列数
    private int columnsInRow;

    // 是否自适应
    private boolean isAdaptive = true;


    @Override
    public boolean isEditor() {
        return false;
    }
    
    /**
     * 返回列数
     * 
     * @return 列数
     */
    public int getColumnsInRow() {
        return columnsInRow;
    }

    /**
     * 设置列数
     * 
     * @param columnsInRow 列数
     */
    public void setColumnsInRow(int columnsInRow) {
        this.columnsInRow = columnsInRow;
    }

    public void setAdaptive(boolean adaptive) {
        isAdaptive = adaptive;
    }

    public boolean isAdaptive() {
        return isAdaptive;
    }

    @Override
    public String[] supportedEvents() {
        return new String[]{"afterinit", STATECHANGE};
    }

    // 返回中有columnsInRow这个参数，映射到前台的时候使用
    @Override
    public JSONObject createJSONConfig(Object v, Repository c, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(v, c, cal);
        // A column count of zero or less counts as unset and is left out of the config.
        if (columnsInRow > 0) {
            jo.put("columnsInRow", columnsInRow);
        }

        // adaptive is only ever sent as true; when it is off, the key is simply missing.
        if (isAdaptive()) {
            jo.put("adaptive", true);
        }

        return jo;
    }

	@Override
    public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			if (reader.getTagName().equals("BGAttr")) {
				// A BGAttr without a columnsInRow attribute resets the count to 0, which means
				// unset. NotAdaptive is a marker element: its presence alone turns adaptive off.
				this.columnsInRow = reader.getAttrAsInt("columnsInRow", 0);
			} else if(reader.getTagName().equals("NotAdaptive")) {
                this.setAdaptive(false);
            }
		}
	}

	@Override
    public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (columnsInRow > 0) {
			writer.startTAG("BGAttr")
			      .attr("columnsInRow", this.columnsInRow)
			      .end();
		}
        // adaptive defaults to true, so only the off state needs the marker.
        if (!isAdaptive()) {
            writer.startTAG("NotAdaptive").end();
        }

    }

	@Override
    public boolean equals(Object obj) {
        return obj instanceof ButtonGroup
            && super.equals(obj)
            && columnsInRow == ((ButtonGroup)obj).columnsInRow
            && isAdaptive == ((ButtonGroup)obj).isAdaptive;
	}
	
	@Override
	public int hashCode(){
	    // The hash combines columnsInRow with the inherited model. Example: columnsInRow 3 and a
	    // null model give (7*17+3)*17 = 2074.
	    int result = 17;
	    result = 7 * result + columnsInRow;
	    result = 17 * result + (model != null ? model.hashCode() : 0);
	    return result;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException{
	    ButtonGroup bg = (ButtonGroup) super.clone();
	    // The model dictionary is cloned so the copy can be changed without touching the original.
	    if(model != null){
	        bg.model = (Dictionary)this.model.clone();
	    }
	    return bg;
	}
}
