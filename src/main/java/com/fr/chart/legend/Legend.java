/*
 * Holds the legend's position code, font, visibility and size auto-adjust flag, and reads and
 * writes them as XML. A new instance is visible, not auto-adjusting, at position 4, with the
 * context's default font. createLegendGlyph copies these settings onto a new LegendGlyph, or
 * returns null when the legend is hidden, so callers must handle null.
 */
package com.fr.chart.legend;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.GeneralInfo;
import com.fr.chart.core.glyph.LegendGlyph;

/**
 * <Legend>
 *  <Attr position="" visible="" autoAdjustSize=""/>
 *  <FRFont .../>
 * </Legend>
 *
 */
public class Legend extends GeneralInfo{

	private static final long serialVersionUID = 1L;
	public static final String XML_TAG = "Legend";

	private int position;

	private FRFont frFont;

	//图例可见
	private boolean legendVisible = true;
	//图例尺寸自适应
	private boolean autoAdjustSize = false;

	public Legend() {
		// Matches the fallback readXML uses, so a new legend and one read without a position
		// attribute agree.
		position = 4;

		frFont = FRContext.getDefaultValues().getFRFont();
	}

	/**
	 * 返回图例位置
	 * @return 图例位置
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 设置图例位置
	 * @param position 图例位置常量值
	 */
	public void setPosition(int position) {
		this.position = position;
	}


	/**
	 * 返回字体
	 * @return 字体
	 */
	public FRFont getFRFont(){
		return frFont;
	}

	/**
	 * 设置字体
	 * @param frFont 字体
	 */
	public void setFRFont(FRFont frFont){
		this.frFont = frFont;
	}

	/**
	 * 设置是否显示图例
	 * @param b 是否显示
	 */
	public void setLegendVisible(boolean b) {
		legendVisible = b;
	}

	/**
	 * 是否显示图例
	 * @return 是否显示
	 */
	public boolean isLegendVisible() {
		return legendVisible;
	}


	/**
	 * Returns null when hidden. The glyph gets this legend as its info object, and pic sets
	 * whether it paints in series.
	 */
	public LegendGlyph createLegendGlyph(LegendItem[] legendItems, boolean pic) {
		if (!isLegendVisible()) {
			return null;
		}

		LegendGlyph legendGlyph = new LegendGlyph(legendItems);

		legendGlyph.setFont(frFont);
		legendGlyph.setInfo(this);
		legendGlyph.setPosition(position);
		legendGlyph.setAutoAdjustSize(autoAdjustSize);
		legendGlyph.setPaintInSeries(pic);

		return legendGlyph;
	}

	public Object clone() throws CloneNotSupportedException {
		Legend info = (Legend)super.clone();
		// The font is cloned so the copy never shares the FRFont instance with this legend.
		if(getFRFont() != null) {
			info.setFRFont((FRFont)getFRFont().clone());
		}
		return info;
	}

	/**
	 * 读取XML
	 * @param reader XML读取流
	 */
	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// A position attribute on the Legend element itself is accepted as well as the one in the
		// Attr child; whichever is read later wins.
		if(reader.isAttr()) {
			setPosition(reader.getAttrAsInt("position", 4));
		}
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (BaseXMLUtils.isFRFontTagName(tagName)) {
				setFRFont(BaseXMLUtils.readFRFont(reader));
			}
			// Missing attributes fall back to the constructor defaults: position 4, visible true,
			// auto-adjust false.
			if("Attr".equals(tagName)) {
				setPosition(reader.getAttrAsInt("position", 4));
				setLegendVisible(reader.getAttrAsBoolean("visible", true));
				setAutoAdjustSize(reader.getAttrAsBoolean("autoAdjustSize", false));
			}
		}
	}


	/**
	 * 输出XML
	 * @param writer   XML 输出流
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Legend");
		// The superclass content is written inside the Legend element, ahead of Attr and the font.
		super.writeXML(writer);

		// position 设置图例位置  visible 设置是否显示图例
		writer.startTAG("Attr").attr("position", getPosition()).attr("visible", this.legendVisible).
                attr("autoAdjustSize", this.autoAdjustSize).end();

		// With no font, no font element is written. Reading such XML into a new Legend keeps the
		// default font from the constructor.
		if(getFRFont() != null){
			BaseXMLUtils.writeFRFont(writer, getFRFont());
		}

		writer.end();
	}

	/**
	 * 是否与另一个对象相等
	 * @param obj 另一个对象
	 * @return 相等则返回true
	 */
	public boolean equals(Object obj) {
		// Equality needs the superclass fields, visibility, position, font and auto-adjust flag to
		// match. The font comparison goes through ComparatorUtils.
		if(!(obj instanceof Legend)) {
			return false;
		}

		Legend legend = (Legend)obj;
		if(!super.equals(legend)) {
			return false;
		}

		if(legend.legendVisible != this.legendVisible) {
			return false;
		}

		if(legend.getPosition() != this.getPosition()) {
			return false;
		}

		if(!ComparatorUtils.equals(legend.frFont, this.frFont)) {
			return false;
		}

        if(legend.autoAdjustSize != this.autoAdjustSize) {
            return false;
        }

		return true;
	}


    /**
     * 设置自适应尺寸
     *
     * @param autoAdjustSize true为自适应尺寸
     */
    public void setAutoAdjustSize(boolean autoAdjustSize) {
        this.autoAdjustSize = autoAdjustSize;
    }

    /**
     * 返回是否自适应尺寸
     *
     * @return 是否自适应尺寸
     */
    public boolean isAutoAdjustSize() {
        return this.autoAdjustSize;
    }
}
