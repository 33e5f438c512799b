/*
 * Holds one legend entry: a label, an optional LineMarkerIcon, an optional font colour and the
 * bounds the entry is drawn in. draw paints the icon in a square whose side is the font's show
 * size, at the left of the bounds and vertically centred. It then draws the label GAP pixels to
 * the right of that square. prefferedSize measures the same layout, so callers can size the bounds
 * and call setBounds before draw, which needs non-null bounds whenever an icon or label is
 * present.
 */
package com.fr.chart.legend;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

/**
 * <p>Encapsulates an item in a legend.
 */
public class LegendItem {

	private static final long serialVersionUID = -3537790025233710932L;

	/**
	 * Pixel gap between the icon square and the label text, used both in drawing and in measuring.
	 */
	public static final int GAP = 2;

	//边界
	private Rectangle2D bounds;

	//带背景色和Marker和线的那个小图标
	private LineMarkerIcon lineMarkerIcon;

	//标签
	private String label;

	private Color fontColor = null;

	public LegendItem() {
		super();
	}

	public LegendItem(String label1) {
		setLabel(label1);
	}

	/**
	 * 设置背景
	 * @param icon 背景
	 */
	public void setLineMarkerIcon(LineMarkerIcon icon) {
		this.lineMarkerIcon = icon;
	}

	/**
	 * 返回背景
	 * @return 背景
	 */
	public LineMarkerIcon getLineMarkerIcon() {
		return this.lineMarkerIcon;
	}

	/**
	 * 设置标签
	 * @param label 标签
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 返回标签
	 * @return 标签
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * 设置边界
	 * @param bounds 边界
	 */
	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * 返回边界
	 * @return 边界
	 */
	public Rectangle2D getBounds() {
		return bounds;
	}


	/*
	 * Draw this legend item onto the specified graphics object.
	 * @param g Graphics
	 * @param font the font
	 * @param resolution the resolution
	 */
	public void draw(Graphics g, FRFont font, int resolution) {
		Graphics2D g2 = (Graphics2D) g;

		// paint marker and line
		if (getLineMarkerIcon() != null) {
			// The origin is moved to the icon's top-left so the icon paints at 0,0. The two
			// translations are then undone in reverse order, restoring the caller's origin. For
			// example, bounds height 20 and icon size 12 shift it down by 4.
			g2.translate(bounds.getX(), bounds.getY());

			int size = font.getShowSize(resolution);
			g2.translate(0, (bounds.getHeight() - size) / 2);

			getLineMarkerIcon().paint(g, size);

			g2.translate(0, -(bounds.getHeight() - size) / 2);
			g2.translate(-bounds.getX(), -bounds.getY());
		}

		// paint label
		if (getLabel() != null) {
			Font orgFont = g2.getFont();
			Paint orgPaint = g2.getPaint();

			Composite orgComposite = g2.getComposite();
			// An opaque composite keeps the text from being faded by any alpha left on the
			// graphics by earlier painting.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F));

			// A colour set on the item overrides the font's foreground.
			if(fontColor != null){
			 g2.setPaint(fontColor);
			}else{
			  g2.setPaint(font.getForeground());
			}

			Font graphFont = null;
			if (Locale.ENGLISH.equals(FRContext.getLocale())) {
				graphFont = FRFont.getInstance("Dialog", font.getStyle(), font.getSize());
			}

			Font resoF = font.applyResolutionNP(resolution);
			int size = resoF.getSize();
			// Text whose resolution-adjusted size is 14 or less is drawn without antialiasing.
			if(size <= 14){
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			}
			g2.setFont(resoF);

			FontMetrics fontMetrics = GraphHelper.getFontMetrics(g2.getFont());
			// x skips the icon square plus GAP. The baseline centres the text line in the bounds.
			// For example, bounds y 10, height 20, line height 14 and ascent 11 give a baseline at
			// 10 + 3 + 11 = 24.
			GraphHelper.drawString(g2, getLabel(),
			                       bounds.getX() + font.getShowSize(resolution) + GAP,
			                       bounds.getY() + (bounds.getHeight() - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent());
			if(size <= 14){
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			g2.setComposite(orgComposite);
			g2.setPaint(orgPaint);
			g2.setFont(orgFont);
		}
	}

	/**
	 * Height is the larger of the line height and the point size. Width is the label width plus
	 * one point size for the icon plus GAP. For example, a 40-pixel label at size 12 gives 54.
	 */
	public Dimension2D prefferedSize(FRFont font, int resolution) {
		Font f = font.applyResolutionNP(resolution);
		int height = Math.max(GraphHelper.getFontMetrics(f).getHeight(), f.getSize());

		int width = (int) GraphHelper.stringWidth(getLabel(), f, BaseCoreConstants.DEFAULT_FRC) +
				f.getSize() + GAP;
		return new Dimension(width, height);
	}

	/**
	 * 设置字体颜色
	 *
	 * **/
	public void setFontColor(Color fontColor){
		this.fontColor = fontColor;
	}

	public Color getFontColor(){
		return fontColor;
	}

	/**
	 * Is sibling equal to this one
	 *
	 */
	public boolean equals(Object obj) {
		// Bounds are compared with null handled on both sides, and the icons through
		// ComparatorUtils.
		if (!(obj instanceof LegendItem)) {
			return false;
		}

		LegendItem legend = (LegendItem) obj;

		if (legend.getBounds() != null) {
			if (!legend.getBounds().equals(this.getBounds())) {
				return false;
			}
		} else {
			if (this.getBounds() != null) {
				return false;
			}
		}

		if (!ComparatorUtils.equals(legend.getLineMarkerIcon(), this.getLineMarkerIcon())) {
			return false;
		}

		return true;
	}


	public Object clone() throws CloneNotSupportedException {
		// A fresh instance is built instead of using super.clone. Bounds and icon are deep-copied,
		// while the label String and Color are shared because both types are immutable.
		LegendItem cloned = new LegendItem();

		if (this.bounds != null) {
			cloned.bounds =(Rectangle2D) this.bounds.clone();
		}
		if (this.lineMarkerIcon != null) {
			cloned.lineMarkerIcon = (LineMarkerIcon)this.lineMarkerIcon.clone();
		}
		if (this.label != null) {
			cloned.label = this.label;
		}

		if (this.fontColor != null) {
			cloned.fontColor = this.fontColor;
		}

		return cloned;
	}

	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo = new JSONObject();
		// The cast to Object selects the put(String, Object) overload.
		jo.put("label", (Object)label);
		if(lineMarkerIcon != null){
			jo.put("lineMarkerIcon", lineMarkerIcon.toJSONObject());
		}
		if(fontColor != null){
			// The colour is exported as a CSS colour string rather than as a Java Color.
			jo.put("fontColor", Utils.javaColorToCSSColor(fontColor));
		}
		return jo;

	}
}
