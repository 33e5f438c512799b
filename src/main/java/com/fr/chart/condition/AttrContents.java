/*
 * Holds how data labels are shown. The label template, position and guide-line flag are attributes
 * of the Attr element. The text attributes, number format and percent format follow as child
 * elements, all inside an AttrContents element. Reading dispatches on tag name, so the order of
 * the children does not matter, and an absent child leaves its field as it was.
 */
package com.fr.chart.condition;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.ChartUtils;

import java.text.Format;

/**
 * 属性: 数据标签的内容. 标签模板 (如 "${CATEGORY}${VALUE}"), 位置, 文本属性, 格式, 百分比格式,
 * 以及是否显示指示线.
 */
public class AttrContents extends AbstractAttr {

    private static final long serialVersionUID = -2730863580584834431L;

    public static final String XML_TAG = "AttrContents";

    //标签模板, 为null时不显示标签
    private String seriesLabel = null;

    //标签位置, 1 为上方 (见 DataLabelInfo.preferredLabelBounds)
    private int position = 1;

    private TextAttr textAttr = null;

    private Format format = null;

    private Format percentFormat = null;

    //是否显示指示线
    private boolean showGuidLine = false;

    public AttrContents() {
    }

    public AttrContents(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public String getSeriesLabel() {
        return this.seriesLabel;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public TextAttr getTextAttr() {
        return this.textAttr;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return this.format;
    }

    public void setPercentFormat(Format percentFormat) {
        this.percentFormat = percentFormat;
    }

    public Format getPercentFormat() {
        return this.percentFormat;
    }

    public void setShowGuidLine(boolean showGuidLine) {
        this.showGuidLine = showGuidLine;
    }

    public boolean isShowGuidLine() {
        return this.showGuidLine;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    protected void readAttr(XMLableReader reader) {
        // Each Attr value is replaced. A missing seriesLabel becomes null, so no label is shown; a
        // missing position becomes 1 and a missing showGuidLine becomes false.
        this.seriesLabel = reader.getAttrAsString("seriesLabel", null);
        this.position = reader.getAttrAsInt("position", 1);
        this.showGuidLine = reader.getAttrAsBoolean("showGuidLine", false);
    }

    protected void readChild(String tagName, XMLableReader reader) {
        if (TextAttr.XML_TAG.equals(tagName)) {
            // A fresh TextAttr is read and then swapped in, so old values are not merged with the
            // new ones. Going through readXMLObject also marks the element as read, so the reader
            // does not hand its nested elements to this object as well.
            TextAttr attr = new TextAttr();
            reader.readXMLObject(attr);
            this.textAttr = attr;
        } else if ("Format".equals(tagName)) {
            this.format = BaseXMLUtils.readFormat(reader);
        } else if ("PercentFormat".equals(tagName)) {
            // The percent format sits one level deeper, so it is not taken for the plain one.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Only the Format element nested in PercentFormat is taken. Because
                    // readXMLObject marks PercentFormat as read, that inner Format reaches only
                    // this readable and never the plain Format branch above.
                    if (reader.isChildNode() && "Format".equals(reader.getTagName())) {
                        percentFormat = BaseXMLUtils.readFormat(reader);
                    }
                }
            });
        }
    }

    protected void writeAttr(XMLPrintWriter writer) {
        // Attributes must be written here, while the Attr start tag is still open; the writer
        // drops any attr call made after a child has started.
        writer.attr("position", position).attr("showGuidLine", showGuidLine);
        if (seriesLabel != null) {
            writer.attr("seriesLabel", seriesLabel);
        }
    }

    protected void writeChildren(XMLPrintWriter writer) {
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        if (format != null) {
            BaseXMLUtils.writeFormat(writer, format);
        }
        if (percentFormat != null) {
            // For example, this writes <PercentFormat> holding one Format element, which readChild
            // unwraps on reading.
            writer.startTAG("PercentFormat");
            BaseXMLUtils.writeFormat(writer, percentFormat);
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AttrContents)) {
            return false;
        }
        AttrContents contents = (AttrContents) obj;
        // Two objects are equal only when all six fields match, including the nested text
        // attributes and both formats.
        return ComparatorUtils.equals(contents.seriesLabel, this.seriesLabel)
                && contents.position == this.position
                && contents.showGuidLine == this.showGuidLine
                && ComparatorUtils.equals(contents.textAttr, this.textAttr)
                && ComparatorUtils.equals(contents.format, this.format)
                && ComparatorUtils.equals(contents.percentFormat, this.percentFormat);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the three mutable members are replaced with
        // their own clones. The immutable label String can be shared.
        AttrContents cloned = (AttrContents) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        if (percentFormat != null) {
            cloned.percentFormat = (Format) percentFormat.clone();
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (seriesLabel != null) {
            jo.put("seriesLabel", seriesLabel);
        }
        // Position and the guide-line flag are always sent; the label, text attributes and formats
        // are sent only when they are not null.
        jo.put("position", position);
        jo.put("showGuidLine", showGuidLine);
        if (textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }
        if (format != null) {
            jo.put("format", ChartUtils.format2JS(format));
        }
        if (percentFormat != null) {
            jo.put("percentFormat", ChartUtils.format2JS(percentFormat));
        }
        return jo;
    }
}
