/*
 * A multi-select form of ComboBox that controls how selected values are returned: as an array, or
 * as one string joined by a delimiter and wrapped in optional start and end symbols.
 * createJSONConfig passes these settings to the client. They are stored in one RAAttr element,
 * which is written only when array mode is off.
 */
package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

/**
 * 复选下拉框组件
 * 
 */
public class ComboCheckBox extends ComboBox {

	/**
	 * The default delimiter is a comma. writeXML saves it only when it differs, and readXML keeps
	 * the current value when the attribute is missing.
	 */
	private String delimiter = ",";

	// 支持返回数组形式，默认支持
	private boolean returnArray = true;

	// 字符串的前开始标识
	private String startSymbol = "";
	// 字符串的后结束标识
	private String endSymbol = "";

	/**
	 * 返回分割符
	 * 
	 * @return 分割符
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * 设置分割符
	 * 
	 * @param delimiter
	 *            分割符
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	/**
	 * 返回字符串的前开始标识.
	 * 
	 * @return 前开始标识
	 */
	public String getStartSymbol() {
		return startSymbol;
	}

	/**
	 * 设置返回字符串的前开始标识.
	 * 
	 * @param startSymbol
	 *            前开始标识
	 */
	public void setStartSymbol(String startSymbol) {
		this.startSymbol = startSymbol;
	}

	/**
	 * 返回字符串的后结束标识.
	 * 
	 * @return 后结束标识
	 */
	public String getEndSymbol() {
		return endSymbol;
	}

	/**
	 * 设置返回字符串的后结束标识.
	 * 
	 * @param endSymbol
	 *            后结束标识
	 */
	public void setEndSymbol(String endSymbol) {
		this.endSymbol = endSymbol;
	}

	/**
	 * 返回是否返回数组形式
	 * 
	 * @return 是否支持返回数组形式
	 */
	public boolean isReturnArray() {
		return returnArray;
	}

	/**
	 * 设置是否支持返回数组形式
	 * 
	 * @param returnArray
	 *            是否返回数组
	 */
	public void setReturnArray(boolean returnArray) {
		this.returnArray = returnArray;
	}

	/**
	 * 获取控件类型
	 * 
	 * @return 控件类型
	 */
	@Override
    public String getXType() {
		return "combocheckbox";
	}

	@Override
    public JSONObject createJSONConfig(Object o, Repository controller,
                                       Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(o, controller, calculator);

		// 分割符号
		if (!StringUtils.isEmpty(delimiter)) {
		    // An empty delimiter or symbol is left out, and returnArray is only ever sent as true.
		    jo.put("delimiter", delimiter);
		}
		// 返回数组形式
		if (returnArray) {
			jo.put("returnArray", true);
		}
		// 返回字符串前开始标识
		if (!StringUtils.isEmpty(startSymbol)) {
			jo.put("startSymbol", startSymbol);
		}
		// 返回字符串后结束标识
		if (!StringUtils.isEmpty(endSymbol)) {
			jo.put("endSymbol", endSymbol);
		}
		return jo;
    }

	@Override
    public void readXML(XMLableReader reader) {
		super.readXML(reader);

		// 读取不返回数组形式时的属性
		if (reader.isChildNode() && reader.getTagName().equals("RAAttr")) {
			returnArray = false;
			if (reader.getAttrAsString("delimiter", null) != null) {
				delimiter = reader.getAttrAsString("delimiter", null);
			}
			if (reader.getAttrAsString("start", null) != null) {
				startSymbol = reader.getAttrAsString("start", null);
			}
			if (reader.getAttrAsString("end", null) != null) {
				endSymbol = reader.getAttrAsString("end", null);
			}
		}
	}

	@Override
    public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		if (!returnArray) {
			// 不支持返回数组形式
			writer.startTAG("RAAttr").attr("isArray", returnArray);
			// Example: delimiter ";" with start and end set to a quote writes delimiter, start and
			// end attributes as well as isArray="false".
			if (!",".equals(delimiter)) {
				writer.attr("delimiter", delimiter);
			}
			if (!StringUtils.isEmpty(startSymbol)) {
				writer.attr("start", startSymbol);
			}
			if (!StringUtils.isEmpty(endSymbol)) {
				writer.attr("end", endSymbol);
			}
			writer.end();
		}
	}

	@Override
    public boolean equals(Object obj) {
		// Delimiter and returnArray are compared here; everything else is left to ComboBox.equals.
		return obj instanceof ComboCheckBox
		       && ComparatorUtils.equals(delimiter, ((ComboCheckBox) obj).delimiter)
		       && returnArray == ((ComboCheckBox) obj).returnArray
			   && super.equals(obj);
	}

}
