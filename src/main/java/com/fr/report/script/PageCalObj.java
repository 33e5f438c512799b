/*
 * Holds a formula string and evaluates it on demand. The string is parsed with the given
 * Calculator on the first resolve, and the parsed Expression is cached for later calls. The
 * content is stored in XML as the "ct" attribute of a PCOBJ tag. MARK is a shared instance with
 * null content, so resolving it returns null.
 */
package com.fr.report.script;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.core.parser.Expression;
import com.fr.report.script.core.parser.UtilEvalError;
import antlr.ANTLRException;

/**
 * 页面表达式
 * 
 */
public class PageCalObj implements XMLable {
	/**
	 * XMLTag
	 */
	public static final String XML_TAG = "PCOBJ";

	/**
	 * 标志位
	 */
	public static final PageCalObj MARK = new PageCalObj(null);

	private String content;

	/**
	 * Stays null until a resolve with non-null content parses successfully. After that it is
	 * reused by every later resolve, whichever Calculator is passed.
	 */
	private Expression exp = null;

	/**
	 * 构造器
	 * 
	 * @param content
	 *            内容
	 */
	public PageCalObj(String content) {
		this.content = content;
	}

	/**
	 * 获取表达式内容
	 *
	 */
	public String getContent() {
		return this.content;
	}

	/**
	 * 解析并计算表达式内容
	 * 
	 * @param c
	 *            计算器
	 */
	public Object resolve(Calculator c) throws UtilEvalError {
		if (this.content == null) {
			return null;
		} else {
			if (this.exp == null) {
				try {
					this.exp = c.parse(this.content);
				} catch (ANTLRException e) {
					// A parse failure is only logged and exp stays null, so the next resolve
					// attempts the parse again.
					FRContext.getLogger().error(
							Inter.getLocText("Error_Statement_Is") + "\""
									+ this.content + "\"", e);

				}
			}
			return c.evalValue(this.exp);
		}
	}

	/**
	 * 获取String
	 * 
	 */
	public String toString() {
		return "";
	}

	/**
	 * 读取XML
	 * 
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.content = reader.getAttrAsString("ct", null);
		}
	}

	/**
	 * 输出XML
	 * 
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Blank content writes no attribute, so reading that XML back leaves content at the null
		// default.
		if (StringUtils.isNotBlank(this.content)) {
			writer.attr("ct", this.content);
		}
		writer.end();
	}

	/**
	 * 比较是否相等
	 * 
	 * @param object
	 *            比较对象
	 * @return 是否相等
	 */
	public boolean equals(Object object) {
		return super.equals(object) && object instanceof PageCalObj
				&& ComparatorUtils.equals(this.content,
						((PageCalObj) object).content);
	}

	/**
	 * 复制
	 * 
	 * @return 返回复制的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
