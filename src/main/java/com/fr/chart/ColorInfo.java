/*
 * Bundles three series drawing attributes, namely opacity, border and fill colour, and uses them
 * to paint a shape, to move them to and from XML and JSON, and to replace them from a condition
 * collection. paint saves the graphics composite and paint, draws a fill and an optional outline
 * at the chosen alpha, and restores what it changed. readXML accepts either a single Attr element
 * carrying all values as attributes or one nested element per attribute, while writeXML writes
 * only the nested form. dealCondition swaps all three attributes for the ones the collection
 * returns, loading their classes once into static fields.
 */
package com.fr.chart;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.condition.AttrAlpha;
import com.fr.chart.condition.AttrBorder;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.condition.ConditionCollection;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

public class ColorInfo implements XMLable, GlyphCondition {
	private static final long serialVersionUID = -2219673427793792660L;

	public static final String XML_TAG = "ColorInfo";

	//透明度
	private AttrAlpha seriesAttrAlpha = new AttrAlpha();

	//边框
	private AttrBorder seriesAttrBorder = new AttrBorder();

	//图形颜色
	private AttrColor seriesAttrColor = new AttrColor();

	public ColorInfo() {

	}

	public void setSeriesAttrColor(AttrColor attrColor) {
		this.seriesAttrColor = attrColor;
	}

	public AttrColor getSeriesAttrColor() {
		return this.seriesAttrColor;
	}

	public void setSeriesAttrBorder(AttrBorder attrBorder) {
		this.seriesAttrBorder = attrBorder;
	}

	public AttrBorder getSeriesAttrBorder() {
		return this.seriesAttrBorder;
	}

	public void setSeriesAttrAlpha(AttrAlpha seriesAttrAlpha) {
		this.seriesAttrAlpha = seriesAttrAlpha;
	}

	public AttrAlpha getSeriesAttrAlpha() {
		return this.seriesAttrAlpha;
	}

	public void paint(Graphics g, Shape s) {
		// A null shape draws nothing and leaves the graphics untouched.
		if (s == null)
			return;
		Graphics2D g2d = (Graphics2D) g;

		Composite backupComposite = g2d.getComposite();
		Paint backupPaint = g2d.getPaint();

		// The alpha applies to both fill and border; for example 0.5 draws both half-transparent
		// over what is already on the surface.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				this.seriesAttrAlpha.getAlpha()));
		// fill-color必须为非null才能画。
		if (this.seriesAttrColor.getSeriesColor() != null) {
			g2d.setPaint(this.seriesAttrColor.getSeriesColor());
			g2d.fill((Shape) s);
		}

		// An outline needs both a non-zero style and a colour; style 0 skips the outline even when
		// a border colour is set.
		if (this.getSeriesAttrBorder().getBorderStyle() != 0
				&& this.getSeriesAttrBorder().getBorderColor() != null) {
			Stroke backupStroke = g2d.getStroke();
			g2d.setPaint(this.getSeriesAttrBorder().getBorderColor());
			// GraphHelper maps the integer style to a stroke; the previous stroke is put back
			// right after drawing so later drawing on the same graphics is unaffected.
			g2d.setStroke((BasicStroke) GraphHelper.getStroke(this.getSeriesAttrBorder()
					.getBorderStyle()));
			g2d.draw((Shape) s);
			g2d.setStroke(backupStroke);
		}

		// Restoring composite and paint last returns the caller's graphics to the state it had
		// before the call.
		g2d.setComposite(backupComposite);
		g2d.setPaint(backupPaint);
	}

	/**
	 * 读取XML
	 * 
	 * @param reader 输入流
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Attr")) {
				// The Attr form updates the existing attribute objects in place, with defaults of
				// border style 0, black border and series colour, and alpha 1.0 for any missing
				// attribute.
				this.getSeriesAttrBorder().setBorderStyle(
						reader.getAttrAsInt("borderStyle", 0));
				this.getSeriesAttrBorder().setBorderColor(
						reader.getAttrAsColor("borderColor", Color.black));
				this.getSeriesAttrColor().setSeriesColor(
						reader.getAttrAsColor("seriesColor", Color.black));
				this.getSeriesAttrAlpha().setAlpha(
						reader.getAttrAsFloat("defaultAlpha", 1.0f));
			} else if (tagName.equals("AttrAlpha")) {
				// Each nested form replaces the whole field with a freshly read object instead of
				// updating the current one.
				this.seriesAttrAlpha = (AttrAlpha) reader
						.readXMLObject(new AttrAlpha());
			} else if (tagName.equals("AttrBorder")) {
				this.seriesAttrBorder = (AttrBorder) reader
						.readXMLObject(new AttrBorder());
			} else if (tagName.equals("AttrColor")) {
				this.seriesAttrColor = (AttrColor) reader
						.readXMLObject(new AttrColor());
			}
		}

	}

	/**
	 * 输出为XML
	 * 
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Null attributes are skipped, so they are simply absent from the written element.
		if (this.seriesAttrAlpha != null) {
			this.seriesAttrAlpha.writeXML(writer);
		}
		if (this.seriesAttrBorder != null) {
			this.seriesAttrBorder.writeXML(writer);
		}
		if (this.seriesAttrColor != null) {
			this.seriesAttrColor.writeXML(writer);
		}
		writer.end();
	}

	/**
	 * 克隆
	 * 
	 * @return 当前配置的克隆对象
	 */
	public Object clone() throws CloneNotSupportedException {
		ColorInfo ci = (ColorInfo) super.clone();
		return ci;
	}

	/**
	 * 判等比较方法
	 * 
	 * @param o 比较对象
	 * @return 是否相等
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ColorInfo)) {
			return false;
		}
		ColorInfo ci = (ColorInfo) o;
		// Equal only when all three attributes match under ComparatorUtils; the concrete class is
		// checked first, so any non-ColorInfo, including null, is unequal.
		return (ComparatorUtils.equals(ci.seriesAttrAlpha, this.seriesAttrAlpha)
				&& ComparatorUtils.equals(ci.seriesAttrBorder, this.seriesAttrBorder) && ComparatorUtils
				.equals(ci.seriesAttrColor, this.seriesAttrColor));
	}

	public void dealCondition(ConditionCollection originalConditionCollection,
			Object parameterMap) {

		// Each lookup is keyed by the attribute's Class, which is loaded on first use and kept in
		// a static field, so later calls skip the class lookup.
		AttrColor ac = (AttrColor) originalConditionCollection.getConditionAttr(
				attrColorClass == null ? (attrColorClass = loadClass("com.fr.chart.condition.AttrColor"))
						: attrColorClass, parameterMap);
		this.setSeriesAttrColor(ac);

		AttrBorder ab = (AttrBorder) originalConditionCollection
				.getConditionAttr(
						attrBorderClass == null ? (attrBorderClass = loadClass("com.fr.chart.condition.AttrBorder"))
								: attrBorderClass, parameterMap);
		this.setSeriesAttrBorder(ab);

		AttrAlpha aa = (AttrAlpha) originalConditionCollection
				.getConditionAttr(
						attrAlphaClass == null ? (attrAlphaClass = loadClass("com.fr.chart.condition.AttrAlpha"))
								: attrAlphaClass, parameterMap);
		this.setSeriesAttrAlpha(aa);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();

		// Keys are seriesAttrAlpha, seriesAttrBorder and seriesAttrColor, each present only when
		// its field is non-null; when all three are null an empty object is returned.
		if (this.seriesAttrAlpha != null) {
			jo.put("seriesAttrAlpha", this.seriesAttrAlpha.toJSONObject());
		}
		if (this.seriesAttrBorder != null) {
			jo.put("seriesAttrBorder", this.seriesAttrBorder.toJSONObject());
		}
		if (this.seriesAttrColor != null) {
			jo.put("seriesAttrColor", this.seriesAttrColor.toJSONObject());
		}

		return jo;
	}

	/**
	 * Caches for the Class objects used by dealCondition; they start null, are filled on first use
	 * and are shared by all instances.
	 */
	static Class attrColorClass;

	static Class attrBorderClass;

	static Class attrAlphaClass;

	// 按类名加载类
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException exp) {
			// A missing class becomes a NoClassDefFoundError, which is an Error, so dealCondition
			// declares no checked exception.
			throw new NoClassDefFoundError(exp.getMessage());
		}
	}
}
