/*
 * Holds the per-block settings of poly result blocks: a width freeze flag, a height freeze flag
 * and a paging priority. They are saved as attributes of a PBAttr element and read back from it.
 */
package com.fr.report.poly;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * POLY 中 Result Block 保存的一些属性.
 */
public class PolyBlockAttr implements XMLable, Cloneable, Serializable {
	/**
	 * Owners such as PolyChartBlock nest this object under this tag, and the values live in an
	 * inner PBAttr element.
	 */
	public static final String XML_TAG = "PolyBlockAttr";
	// 横向锁住聚合块
	private boolean fixWidth;
	// 纵向锁住聚合块
	private boolean fixHeight;
	// 聚合块的分页优先级
	private int pagePriority;

	public boolean isFreezeWidth() {
		return fixWidth;
	}

	public void setFreezeWidth(boolean fixWidth) {
		this.fixWidth = fixWidth;
	}

	public boolean isFreezeHeight() {
		return fixHeight;
	}

	public void setFreezeHeight(boolean fixHeight) {
		this.fixHeight = fixHeight;
	}

	/**
	 * 保存聚合块的分页优先级.
	 * @param pagePriority 保存聚合块的分页优先级
	 */
	public void setPagePriority(int pagePriority) {
		this.pagePriority = pagePriority;
	}

	public int getPagePriority() {
		return this.pagePriority;
	}

	@Override
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Missing attributes fall back to false, false and 0, which are the same values
			// writeXML leaves out. A write-then-read round trip therefore restores every field.
			if ("PBAttr".equals(tagName)) {
				this.fixWidth = reader.getAttrAsBoolean("fw", false);
				this.fixHeight = reader.getAttrAsBoolean("fh", false);
				this.pagePriority = reader.getAttrAsInt("pp", 0);
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("PBAttr");
		// Only non-default values are written, so a default instance produces a bare PBAttr tag.
		if (fixWidth) {
			writer.attr("fw", fixWidth);
		}
		if (fixHeight) {
			writer.attr("fh", fixHeight);
		}
		if(this.pagePriority != 0){
			writer.attr("pp", pagePriority);	
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// A field-by-field copy is enough, because every field is a primitive.
		return super.clone();
	}
	
}
