/*
 * Holds a data-series label style with three parts: text attributes, a value format and a percent
 * format. It moves that style between memory, XML and JSON. readXML fills the fields through their
 * setters, writeXML emits them in the same nested shape, and toJSONObject exports only the
 * non-null ones. clone copies each present field so a copy can be edited on its own, and equals
 * compares all three fields. ConditionAttr.checkCondition reads these fields and folds them into
 * an AttrContents when an AttrStyle is loaded.
 */
package com.fr.chart.condition;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.core.ChartUtils;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * 属性: 文本属性,格式,百分比格式
 */
public class AttrStyle implements DataSeriesCondition {

    private static final long serialVersionUID = 5328560572564949184L;

    public static final String XML_TAG = "AttrStyle";

    /**
     * Each of these fields may stay null, and writeXML, clone and toJSONObject then skip it.
     */
    private TextAttr textAttr = null;
    private Format format = null;

    //只接受DecimalFormat
    private Format percentFormat = null;


    public AttrStyle() {
    }

    public void setTextAttr(TextAttr ta) {
        this.textAttr = ta;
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
        // Null and any format that is not a DecimalFormat are ignored, and the earlier value
        // stays. For example, passing a SimpleDateFormat leaves percentFormat unchanged, so this
        // setter can never clear the field.
        if (percentFormat instanceof DecimalFormat) {
            this.percentFormat = percentFormat;
        }
    }

    public Format getPercentFormat() {
        return this.percentFormat;
    }

    /**
     * 读取XML并解析.
     * @param reader XMLableReader 读取XML
     */
    public void readXML(XMLableReader reader) {
        // Acts only when the reader is positioned on an AttrStyle child element; any other tag
        // leaves the object untouched. Children are matched by tag name, so unknown tags are
        // skipped and a repeated tag overwrites the earlier value.
        if (reader.isChildNode() && reader.getTagName().equals(XML_TAG)) {
            reader.readXMLObject(new XMLReadable() {

                public void readXML(XMLableReader reader) {
                    String tagName = reader.getTagName();
                    if ("TextAttr".equals(tagName)) {
                        setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
                    } else if ("Format".equals(tagName)) {
                        setFormat(BaseXMLUtils.readFormat(reader));
                    } else if ("PercentFormat".equals(tagName)) {
                        // The percent format sits one level deeper, inside a PercentFormat
                        // wrapper, so it is read apart from the plain Format child. It then goes
                        // through setPercentFormat, which drops it unless it is a DecimalFormat.
                        reader.readXMLObject(new XMLReadable() {

                            @Override
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode()) {
                                    String tagName = reader.getTagName();
                                    if ("Format".equals(tagName)) {
                                        setPercentFormat(BaseXMLUtils.readFormat(reader));
                                    }
                                }
                            }
                        });
                    }
                }


            });
        }
    }

    /**
     * 写入XML.
     * @param writer XMLPrintWriter 写入XML
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        if (format != null) {
            BaseXMLUtils.writeFormat(writer, format);
        }
        // The PercentFormat wrapper lets readXML tell this format apart from the plain format
        // written just above.
        if (percentFormat != null) {
            writer.startTAG("PercentFormat");
            BaseXMLUtils.writeFormat(writer, percentFormat);
            writer.end();
        }
        writer.end();
    }

    /**
     * 克隆.
     * @return clone后的对象
     * @throws java.lang.CloneNotSupportedException CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the field references, so each non-null field is replaced below with
        // its own copy.
        AttrStyle ca = (AttrStyle) super.clone();
        if (format != null) {
            ca.format = (Format) format.clone();
        }
        if (textAttr != null) {
            ca.textAttr = (TextAttr) textAttr.clone();
        }
        if (percentFormat != null) {
            ca.percentFormat = (Format) percentFormat.clone();
        }
        return ca;
    }


    /**
     * 比较两个对象.
     * @param obj 比较对象
     * @return 相等返回true, 其他返回false
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AttrStyle)) {
            return false;
        }
        AttrStyle style = (AttrStyle) obj;
        if (!ComparatorUtils.equals(style.format, format)) {
            return false;
        }
        if (!ComparatorUtils.equals(style.textAttr, textAttr)) {
            return false;
        }
        if (!ComparatorUtils.equals(style.percentFormat, this.percentFormat)) {
            return false;
        }
        return true;
    }


    /**
     * Keys appear only for non-null fields, so a style with nothing set yields an empty JSON
     * object.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if(format!=null){
            jo.put("format",ChartUtils.format2JS(format));
        }
        if(textAttr !=null){
            jo.put("textAttr",textAttr.toJSONObject());
        }
        if(percentFormat !=null){
            jo.put("percentFormat",ChartUtils.format2JS(percentFormat));
        }
        return jo;
    }


    /**
     * ConditionAttr.getConditionInType matches attributes against this value.
     */
    public String getConditionType() {
        return XML_TAG;
    }
}
