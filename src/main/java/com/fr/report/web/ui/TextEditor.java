/*
 * Configures a text input with an optional validation regular expression, a watermark, an initial
 * text and the inherited allow-blank flag. createJSONConfig adds these to the client config and
 * always sets render to true. writeXML stores allow-blank in TextAttr, the regex in Reg, and the
 * watermark and text in their own elements. readXML also accepts an Attributes element and a
 * Regexp element holding a plain pattern. The widget reports its own five editing events instead
 * of the inherited ones.
 */
package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.reg.CustomReg;
import com.fr.report.web.ui.reg.RegExp;
import com.fr.web.Repository;

public class TextEditor extends FieldEditor implements WaterMark {

	private RegExp regex;// 单元格的校验正则式
	private String waterMark;
	private String text;

	private boolean autoVerify;

	public String getXType() {
		return "text";
	}

	public RegExp getRegex() {
		return regex;
	}

	public void setRegex(RegExp regex) {
		this.regex = regex;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		this.firePropertyChange();
	}

	public String getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(String waterMark) {
		String oldWaterMark = this.waterMark;
		this.waterMark = waterMark;
	}

	public boolean isAutoVerify() {
		return autoVerify;
	}

	public void setAutoVerify(boolean autoVerify) {
		boolean oldAutoVerify = this.autoVerify;
		this.autoVerify = autoVerify;
	}

	public String[] supportedEvents() {
		String[] events = { "afterinit", "beforeedit", "afteredit", "stopedit", "change" };
		// super.supportedEvents() is not merged in, so callers see only these five events.
		return events;
	}

	public JSONObject createJSONConfig(Object model, Repository repository,Calculator ca) throws JSONException {
		JSONObject jo = super.createJSONConfig(model, repository, ca);
		jo.put("render", true);

		if (this.regex != null) {
			jo.put("regex", getRegex().toRegText());
		}
		if(StringUtils.isNotEmpty(this.text)){
			// The text passes through text2Config with the repository before reaching the client.
			// An empty text is not sent.
			jo.put("text", text2Config(this.text, repository));
		}
		// Only a null watermark is skipped here, whereas writeXML also drops a blank one.
		if (this.waterMark != null) {
			jo.put("watermark", this.waterMark);
		}
		return jo;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// TextAttr and Attributes are read the same way; allowBlank changes only when the
			// attribute is present.
			if (tagName.equals("TextAttr") || "Attributes".equals(tagName)) {
				String temp = null;
				if ((temp = reader.getAttrAsString("allowBlank", null)) != null) {
					setAllowBlank(Boolean.valueOf(temp));
				}
			} else if (tagName.equals("Reg")) {
				this.regex = ReportXMLUtils.readXMLReg(reader);
			} else if (tagName.equals("Regexp")) {
				// A raw pattern string is wrapped in a CustomReg; writeXML always stores the regex
				// as Reg.
				setRegex(new CustomReg(reader.getElementValue()));
			} else if ("watermark".equals(tagName)) {
				setWaterMark(reader.getElementValue());
			}else if("text".equals(tagName)){
				this.text = reader.getElementValue();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("TextAttr");
		// allowBlank is written only when false, so an absent attribute leaves the inherited
		// default when read back.
		if (!isAllowBlank()) {
			writer.attr("allowBlank", isAllowBlank());
		}
		writer.end();
		if (this.regex != null) {
			BaseXMLUtils.writeXMLable(writer, this.regex, "Reg");
		}
		if(StringUtils.isNotBlank(waterMark)){
			writer.startTAG("watermark").textNode(waterMark).end();
		}
		// isNotBlank drops a text made only of whitespace, although createJSONConfig would send
		// such a text.
		if(StringUtils.isNotBlank(text)){
			writer.startTAG("text").textNode(text).end();
		}
	}

	public boolean equals(Object obj) {
		// The watermark and autoVerify fields are not compared.
		return obj instanceof TextEditor && super.equals(obj)
				&& ComparatorUtils.equals(this.regex, ((TextEditor) obj).regex)
				&& ComparatorUtils.equals(this.text, ((TextEditor) obj).text);
	}
}
