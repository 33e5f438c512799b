/*
 * Configures a file-upload widget that adds an optional accept string and a maximum length to the
 * inherited field-editor settings. Both values go into the client JSON config, are written to a
 * FileAttr XML element and are read back from it. A length of -1 and an empty accept both mean
 * "not set" and are left out of every output. The widget also adds a callback event to the
 * inherited event list.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

public class MultiFileEditor extends FieldEditor {
	public static final String EVENT_UPLOAD_CALLBACK = "callback";
	/**
	 * -1 is the "no limit" marker; createJSONConfig and writeXML both skip the value when it holds
	 * -1.
	 */
	private int maxLength = -1;
	private String accept;

	@Override
	public boolean isEditor() {
		return true;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public String getAccept() {
		return accept;
	}

	/**
	 * 返回此Widget的类型。
	 *
	 * @return Widget的xtype。
	 */
	public String getXType() {
		return "multifile";
	}

	public String[] supportedEvents() {
		String[] events = {EVENT_UPLOAD_CALLBACK};
		// The callback event is appended after the superclass events, so callers see the inherited
		// events first.
		return (String[]) ArrayUtils.addAll(super.supportedEvents(), events);
	}

	public JSONObject createJSONConfig(Object model, Repository repository, Calculator ca) throws JSONException {
		 JSONObject jo = super.createJSONConfig(model, repository, ca);

		if (!StringUtils.isEmpty(getAccept())){
			jo.put("accept", getAccept());
		}
        if(maxLength!=-1){
            jo.put("maxlength", maxLength);
        }

		return jo;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// A FileAttr element without maxlength resets the length to -1. accept is replaced only
		// when the attribute is present, so an earlier value survives a FileAttr that lacks it.
		if (reader.isChildNode() && reader.getTagName().equals("FileAttr")) {
			String temp = null;
			setMaxLength(reader.getAttrAsInt("maxlength", -1));
			if ((temp = reader.getAttrAsString("accept", null)) != null) {
				setAccept(temp);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// FileAttr is started even when both values are unset, which produces an empty element.
		writer.startTAG("FileAttr");

		if(maxLength!=-1){
            writer.attr("maxlength",maxLength);
        }
		if (!StringUtils.isEmpty(getAccept())){ //accept存在,writer accept.
			writer.attr("accept", getAccept());
		}

		writer.end();
	}

	public boolean equals(Object obj) {
		// accept and maxLength are compared along with the state held by the superclass.
		if (!(obj instanceof MultiFileEditor)) return false;
		return super.equals(obj)
				&& ComparatorUtils.equals(((MultiFileEditor) obj).accept, this.accept)
				&& this.maxLength == ((MultiFileEditor) obj).maxLength;
	}
}
