/*
 * Holds a small legend icon made of a line, a marker and a background, painted in a size by size
 * square at the current origin under one alpha. paint draws a horizontal line through the middle
 * with the background when lineStyle is non-zero, and draws the marker centred. It fills the
 * square with the background only when neither the line nor the marker was drawn. XML is read one
 * child element at a time, and the icon can also be exported as JSON.
 */
package com.fr.chart.legend;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartXMLUtils;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.marker.Marker;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * 线段+Marker+背景的Icon. 图例. Marker. <br>
 * 如<br>
 * <LineMarkerIcon>
 *  <Attr alpha="1.0" lineStyle="0"></Attr>
 *  <Background .../>
 *  <Marker />
 * </LineMarkerIcon>
 *
 *
 */
public class LineMarkerIcon implements XMLable {

	private static final long serialVersionUID = -888457366895932017L;

	public static final String XML_TAG = "LineMarkerIcon";

	/**
	 * Zero means no line is drawn. Any other value is passed to GraphHelper.getStroke when
	 * painting.
	 */
	private int lineStyle = 0;
	private Background background;
	private Marker marker = null;
	private float alpha = 1.0F;

	public LineMarkerIcon() {
	}

	public LineMarkerIcon(Background background, int lineStyle, Marker marker) {
		setBackground(background);
		setLineStyle(lineStyle);
		setMarker(marker);
	}

	/**
	 * 设置alpha背景. [0.0,1.0]
	 * @param alpha alpha背景值
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * 返回alpha背景. [0.0,1.0]
	 * @return alpha背景
	 */
	public float getAlpha() {
		return this.alpha;
	}


	/**
	 * 设置marker
	 * @param marker marker
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}


	/**
	 * 返回marker
	 * @return marker
	 */
	public Marker getMarker() {
		return this.marker;
	}


	/**
	 * 设置背景
	 * @param background 背景
	 */
	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * 返回背景
	 * @return 背景
	 */
	public Background getBackground() {
		return this.background;
	}

	/**
	 * 设置线式样
	 * @param lineStyle 线式样
	 */
	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * 返回线式样
	 * @return 线式样
	 */
	public int getLineStyle() {
		return this.lineStyle;
	}

	/**
	 * 绘图
	 * @param g2d 画笔
	 * @param size 大小
	 */
	public void paint(Graphics g2d, int size) {
		Graphics2D g = (Graphics2D)g2d;
		boolean paintBackground = true;
		Paint orgPaint = g.getPaint();
		Composite orgComposite = g.getComposite();
		// This alpha applies to the line, the marker and the background fill alike. Composite and
		// paint are restored at the end, and the stroke inside the line branch.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.alpha));
		// A line needs a background to draw with. For size 12 it runs from (0,6) to (12,6), and
		// the marker below is centred at (6,6).
		if (getLineStyle() != 0 && this.background != null) {
			Stroke orgStroke = g.getStroke();
			g.setStroke(GraphHelper.getStroke(getLineStyle()));
			background.draw(g, new Line2D.Double(0, size / 2.0, size, size / 2.0));

			paintBackground = false;
			g.setStroke(orgStroke);
		}

		if (getMarker() != null) {
			getMarker().paint(g, size / 2.0, size / 2.0);
			paintBackground = false;
		}

		// The fill covers the rectangle from 0,0 with width and height size. It happens only when
		// no line or marker was painted, for example lineStyle 0 with no marker.
		if (paintBackground && this.background != null) {
			background.paint(g, new Rectangle(0, 0, size, size));
		}

		g.setComposite(orgComposite);
		g.setPaint(orgPaint);
	}


	public void readXML(XMLableReader reader) {
		// Only child elements are handled, so attributes on the LineMarkerIcon element itself are
		// ignored.
		if (!reader.isChildNode()) {
			return;
		}

		String tagName = reader.getTagName();

		if (tagName.equals("Attr")) {
			this.setAlpha(reader.getAttrAsFloat("alpha", 1.0F));
			this.setLineStyle(reader.getAttrAsInt("lineStyle", 0));
			// A color attribute is parsed as a decimal int and read as ARGB because the Color
			// constructor is given true. It replaces the background with a ColorBackground, and a
			// non-numeric value makes parseInt throw NumberFormatException. writeXML never emits
			// this attribute; it writes a Background element instead.
			String colorExcel = reader.getAttrAsString("color", null);
			if (colorExcel != null) {
				this.setBackground(ColorBackground.getInstance(new Color(Integer.parseInt(colorExcel), true)));
			}
		} else  if (tagName.equals("Background")) {
			background = BaseXMLUtils.readBackground(reader);
		} else if (tagName.equals("Marker")) {
			this.setMarker(ChartXMLUtils.readMarker(reader));
		}

	}


	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("LineMarkerIcon");

		writer.startTAG("Attr").attr("alpha", this.getAlpha()).attr("lineStyle", this.getLineStyle()).end();

		BaseXMLUtils.writeBackground(writer, this.getBackground());

		if (this.getMarker() != null) {
			ChartXMLUtils.writeMarker(writer, this.getMarker());
		}
		writer.end();
	}


	public boolean equals(Object obj) {
		if (!(obj instanceof LineMarkerIcon)) {
			return false;
		}

		LineMarkerIcon lmi = (LineMarkerIcon)obj;
		// Alpha is compared by exact float equality.
		if (lmi.getAlpha() != this.getAlpha()) {
			return false;
		}

		if (lmi.getLineStyle() != this.getLineStyle()) {
			return false;
		}

		if (!ComparatorUtils.equals(lmi.marker, this.marker)) {
			return false;
		}

		if (!ComparatorUtils.equals(lmi.background, this.background)) {
			return false;
		}

		return true;
	}


	public Object clone() throws CloneNotSupportedException {
		// Background and marker are cloned so the copy never shares them with this icon.
		LineMarkerIcon clone = (LineMarkerIcon)super.clone();
		if (background != null) {
			clone.background = (Background)this.background.clone();
		}
		if (marker != null) {
			clone.marker = (Marker)this.marker.clone();
		}

		return clone;
	}

	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("lineStyle", lineStyle);
		jo.put("alpha", alpha);
		if(marker != null){
			// The marker type is written next to the marker's own JSON. The background goes
			// through ChartUtils.background2JS.
			jo.put("markerType", marker.getMarkerType());
			jo.put("marker", marker.toJSONObject());
		}


		if(background != null){
			JSONObject bgjo = ChartUtils.background2JS(background);
			jo.put("background", bgjo);
		}

		return jo;
	}

}
