/*
 * Pairs a widget with a numeric index and a clickShow flag, and uses the index as its name. The
 * index is kept as given but sent to the page as a zero-based "columnIndex", so index 1 becomes
 * column 0. XML wraps the widget in an IndexWidget tag that carries index and clickShow
 * attributes.
 */
package com.fr.report.web.ui;

import com.fr.base.Nameable;
import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;
import com.fr.web.Repository;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IndexWidget 表格控件编辑
 *
 */
public class IndexWidget implements XMLable, Nameable {
	public static final String XML_TAG = "IndexWidget";
	private int index;
	private boolean clickShow = false;
	private Widget widget;
	/**
	 * Starts at index 0 with a new TextEditor, so widget is non-null by default.
	 */
	public IndexWidget() {
		this(0, new TextEditor());
	}
	public IndexWidget(int index, Widget widget) {
		this.index = index;
		this.widget = widget;
	}
	/**
	 * 返回指定唯一ID
	 * @return 返回指定唯一ID。
	 */
	public String getName() {
		// The name is the index in decimal, e.g. index 7 gives "7".
		return index + "";
	}
	public void setName(String name){
		// Leading zeros are stripped before parsing. The pattern matches zeros followed by one
		// non-dot character, and substring(m.end()-1) keeps that character onward. So "007"
		// becomes "7", "000" becomes "0", and "0.5" doesn't match and stays as is.
		Pattern p = Pattern.compile("^0+[^\\.]");
        Matcher m = p.matcher(name);
        if(m.find()){
            name = name.substring(m.end()-1);
        }
		Number number = Utils.string2Number(name);
		// If the string doesn't parse, the index is left unchanged. A fractional number is cut by
		// intValue, so 2.9 becomes 2.
		if(number != null){
			setIndex(number.intValue());
		}
	}
	
	/**
	 * Returns null when there is no widget. Otherwise it returns the widget's own config with the
	 * two extra keys added.
	 */
	public JSONObject createJSONConfig(Object o, Repository repository, Calculator cal) throws JSONException{
		if(widget == null){
			return null;
		}
		JSONObject jo = widget.createJSONConfig(o, repository, cal);
		jo.put("clickShow", clickShow);
		jo.put("columnIndex", index - 1);
		return jo;
	}
	
	public boolean isClickShow() {
		return clickShow;
	}
	public void setClickShow(boolean clickShow) {
		this.clickShow = clickShow;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public Widget getWidget() {
		return widget;
	}
	public void setWidget(Widget widget) {
		this.widget = widget;
	}
	/**
	 * 读取组件
	 * @param reader 读取类
	 */
	public void readXML(XMLableReader reader) {
		// Attributes are read on every call, with 0 and false as defaults. The child widget is
		// read only when the reader is on a Widget tag.
		this.setIndex(reader.getAttrAsInt("index", 0));
		this.setClickShow(reader.getAttrAsBoolean("clickShow", false));
		
		if(reader.isChildNode() && "Widget".equals(reader.getTagName())){
			this.setWidget(ReportXMLUtils.readWidget(reader));
		}
	}
	/**
	 * 输出编辑信息
	 * @param writer 输出类
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("index", index).attr("clickShow", clickShow);
		BaseXMLUtils.writeXMLable(writer,widget, "Widget");
		writer.end();
	}
	
	/**
	 * 两个控件比较是否相等.
	 * @param obj 需要比较的对象
	 * @return 相等返回true, 否则返回false
	 */
	public boolean equals(Object obj) {
		return obj instanceof IndexWidget && this.index == ((IndexWidget)obj).index
				&& this.clickShow == ((IndexWidget)obj).clickShow
				&& this.widget.equals(((IndexWidget)obj).widget);
	}
	
	/**
	 * super.clone already copies index and clickShow; the setters reassign the same values. The
	 * widget is cloned so the copy doesn't share it.
	 */
	public Object clone() throws CloneNotSupportedException {
		IndexWidget iw = (IndexWidget)super.clone();
		iw.setIndex(this.index);
		iw.setClickShow(this.clickShow);
		iw.setWidget((Widget)this.widget.clone());
		return iw;
	}
}
