/*
 * Holds the settings of a data sheet shown with a chart: its visibility, legend visibility and
 * font, on top of the border and background info it inherits. readXML and writeXML carry these
 * through an Attr element and an optional font element. createDataSheetGlyph turns the settings
 * into a glyph, for category and stock plots only.
 */
package com.fr.chart.core;

import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.GeneralInfo;
import com.fr.chart.core.glyph.CategoryPlotGlyph;
import com.fr.chart.core.glyph.DataSheetGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.StockPlotGlyph;
import com.fr.chart.legend.LegendItem;

import java.awt.Color;

/**
 * 报表块的相关信息
 */
public class DataSheet extends GeneralInfo implements XMLable {
    private static final long serialVersionUID = 8831393759200874462L;

    public static final String XML_TAG = "DataSheet";

    /**
     * 是否可见
     */
    private boolean isVisible = false;

    /**
     * 图例是否可见
     */
    private boolean isLegendVisible = true;

    /**
     * 字体
     */
    private FRFont font = null;

    /**
     * New sheets start with a black border of style 1.
     */
    public DataSheet() {
        this.setBorderColor(Color.black);
        this.setBorderStyle(1);
    }

    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setLegendVisible(boolean isLegendVisible) {
        this.isLegendVisible = isLegendVisible;
    }

    public boolean isLegendVisible() {
        return this.isLegendVisible;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public FRFont getFont() {
        return this.font;
    }

    /**
     * 创建一个报表快的图形
     *
     * @param originalPlot PlotGlyph
     * @param legends      LegendItem[]
     * @return DataSheetGlyph
     */
    public DataSheetGlyph createDataSheetGlyph(PlotGlyph originalPlot, LegendItem[] legends) {

        // A glyph is built only when the sheet is visible and the plot is a category or stock
        // plot; any other case, including a null plot, returns null.
        if (this.isVisible() && (originalPlot instanceof CategoryPlotGlyph || originalPlot instanceof StockPlotGlyph)) {

            DataSheetGlyph dataSheet = null;

            // Hiding the legend is done by passing null instead of the legends array.
            if (this.isLegendVisible) {
                dataSheet = new DataSheetGlyph(originalPlot, legends);
            } else {
                dataSheet = new DataSheetGlyph(originalPlot, null);
            }

            dataSheet.setFont(this.font);
            // The glyph takes this DataSheet itself as its info, so later changes to this object
            // are seen by that glyph.
            dataSheet.setInfo(this);

            return dataSheet;
        } else {
            return null;
        }
    }

    /**
     * 读取xml
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads its own children first; this method then acts only on the Attr and
        // font elements.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tname = reader.getTagName();

            if ("Attr".equals(tname)) {
                this.setVisible(reader.getAttrAsBoolean("isVisible", false));
                // The defaults match the fields' initial values, so an Attr without these
                // attributes reads as hidden with the legend shown.
                this.setLegendVisible(reader.getAttrAsBoolean("isLegendVisible", true));
            } else if (BaseXMLUtils.isFRFontTagName(tname)) {
                this.setFont(BaseXMLUtils.readFRFont(reader));
            }
        }
    }

    /**
     * 写出xml
     *
     * @param writer 写出
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr").attr("isVisible", this.isVisible()).attr("isLegendVisible", this.isLegendVisible()).end();
        // The font is written only when set; on reading, an absent font element leaves it null.
        if (this.getFont() != null) {
            BaseXMLUtils.writeFRFont(writer, this.getFont());
        }
        writer.end();
    }

    /**
     * 判断两个对象是否相等
     *
     * @param obj Object
     * @return true 则对象相等
     */
    public boolean equals(Object obj) {

        if (!(obj instanceof DataSheet)) {
            return false;
        }
        DataSheet ds = (DataSheet) obj;

        if (ds.isVisible != this.isVisible) {
            return false;
        }

        if (ds.isLegendVisible != this.isLegendVisible) {
            return false;
        }

        if (!ComparatorUtils.equals(ds.font, this.font)) {
            return false;
        }

        // Both visibility flags and the font must match before the inherited info is compared.
        return super.equals(obj);
    }

    /**
     * 克隆
     *
     * @return 返回克隆后的对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        DataSheet dt = (DataSheet) super.clone();
        // The clone refers to the same FRFont object as the original.
        dt.setFont(this.font);
        return dt;
    }

}
