/*
 * Holds a data-point marker's size and background, draws it, and saves it to and loads it from XML
 * and JSON. Subclasses supply the shape through paintMarker and a type name through getMarkerType.
 * paint guards the call to paintMarker and restores the caller's paint afterwards. Size starts at
 * 5.0 and background at null, so a new marker draws nothing until a background is set.
 */
package com.fr.chart.marker;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.ChartUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

public abstract class Marker implements XMLable
{
	private static final long serialVersionUID = 6913605407851388493L;

	public static final String XML_TAG = "Marker";

	private static final double DEFAULT_SIZE = 5.0;

	public static String RoundMarker = "RoundMarker";

	public static String RoundFilledMarker = "RoundFilledMarker";

	public static String SquareFilledMarker = "SquareFilledMarker";

	public static String TriangleFilledMarker = "TriangleFilledMarker";

	public static String DiamondFilledMarker = "DiamondFilledMarker";

	public static String CrossMarker = "CrossMarker";

	public static String PlusSignMarker = "PlusSignMarker";

	public static String CircleFilledMarker = "CircleFilledMarker";

	public static String MinusSignMarker = "MinusSignMarker";

	public static String DiamondMarker = "DiamondMarker";

	public static String SquareMarker = "SquareMarker";

	public static String TriangleMarker = "TriangleMarker";

	public static String CircleMarker = "CircleMarker";

	public static String AllEqualMarker = "AllEqualMarker";

	public static String ClockLineMarker = "ClockLineMarker";

	public static String AntiClockLineMarker = "AntiClockLineMarker";

	public static String StarMarker = "StarMarker";

	public static String XMarker = "XMarker";

	public static String NullMarker = "NullMarker";

	public static String PointMarker = "PointMarker";

	public static String DowJonesMarker = "DowJonesMarker";

	/**
	 * Starts at DEFAULT_SIZE; readXML uses the same value when a Style tag has no size attribute.
	 */
	protected double size;

	/**
	 * While this is null, paint skips paintMarker, so the marker is not drawn.
	 */
	protected Background background;

	public Marker()
	{
		this.size = DEFAULT_SIZE;
	}

	public double getSize()
	{
		return size;
	}

	public void setSize(double size)
	{
		this.size = size;
	}

	public void setBackground(Background back)
	{
		background = back;
	}

	public Background getBackground()
	{
		return background;
	}

	/*
	 * 作图, 只有背景不为空时才画; centerX, centerY 为点的中心点坐标
	 */
	public void paint(Graphics2D g2d, double centerX, double centerY)
	{
		// The paint is saved here and restored after drawing, so a paintMarker that changes the
		// Graphics2D paint does not affect later drawing.
		Paint paint = g2d.getPaint();
		if (background != null)
		{
			paintMarker(g2d, centerX, centerY);
		}
		g2d.setPaint(paint);
	}

	/**
	 * Called only from paint, and only when background is not null.
	 */
	protected abstract void paintMarker(Graphics2D g2d, double centerX, double centerY);

	/*
	 * XMLable接口函数
	 */
	public void readXML(XMLableReader reader)
	{
		if (reader.isChildNode())
		{
			String tagName = reader.getTagName();
			if ("Style".equals(reader.getTagName()))
			{
				size = reader.getAttrAsDouble("size", DEFAULT_SIZE);

				// The colour is parsed as a decimal int with alpha in the top byte, because
				// hasAlpha is true. For example, -16777216 gives opaque black. A non-numeric
				// string throws NumberFormatException.
				String color = reader.getAttrAsString("color", null);
				if (color != null)
					background = ColorBackground.getInstance(new Color(Integer.parseInt(color), true));
			}
			else if (tagName.equals("Background")) // 读取背景
			{
				// A Background tag and a Style colour both assign the same field, so whichever tag
				// is read last wins.
				background = BaseXMLUtils.readBackground(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer)
	{
		// The output is a Marker tag holding a Style tag that carries only the size, followed by
		// the background written by BaseXMLUtils.
		writer.startTAG(XML_TAG);
		writer.startTAG("Style").attr("size", size);
		writer.end();
		// 写出Marker的背景
		BaseXMLUtils.writeBackground(writer, background);

		writer.end();
	}

	public boolean equals(Object obj)
	{
		return this.getClass().isInstance(obj); // 只要类型相同.就算相等.
	}

	/**
	 * 克隆
	 * 
	 * @return 克隆的对象
	 * @throws CloneNotSupportedException
	 *             克隆不支持异常
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies fields shallowly, so the clone shares this marker's Background
		// object.
		return super.clone();
	}

	/**
	 * 获得Marker的类型
	 * 
	 * @return Marker的类型
	 */
	public abstract String getMarkerType();

	/**
	 * 转换成JSONObject
	 * 
	 * @return JSONObject对象
	 * @throws JSONException
	 *             JS解析异常
	 */
	public JSONObject toJSONObject() throws JSONException
	{
		// size is always written; the background key appears only when a background is set.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("size", size);
		if (background != null)
		{
			jsonObj.put("background", ChartUtils.background2JS(background));
		}
		return jsonObj;
	}

}
