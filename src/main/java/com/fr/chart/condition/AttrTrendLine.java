/*
 * Wraps a list of ConditionTrendLine entries as one data-series condition and converts it to and
 * from XML and JSON. readXML replaces the list contents from a TrendLineList element, and writeXML
 * writes them back in that shape. clone gives the copy its own list of cloned entries. The list is
 * stored and returned by reference, so callers of getTrendLineList edit this object's state
 * directly.
 */
package com.fr.chart.condition;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;

import java.util.ArrayList;
import java.util.List;

public class AttrTrendLine implements DataSeriesCondition {

    private static final long serialVersionUID = -1951481120278096312L;
    /**
     * This is a raw list, and readXML, writeXML, toJSONObject and clone all cast its entries to
     * ConditionTrendLine.
     */
    private List trendLineList = new ArrayList();

    public static final String XML_TAG = "AttrTrendLine";

    public AttrTrendLine() {
    }

    /**
     * @param formList The trendLineList to set.
     */
    public void setTrendLineList(List formList) {
        // Stores the given list itself, not a copy. It may be null, which writeXML, toJSONObject
        // and clone check for.
        this.trendLineList = formList;
    }

    /**
     * @return Returns the trendLineList.
     */
    public List getTrendLineList() {
        return this.trendLineList;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // A null or empty list leaves out the trendLineList key, so the result is an empty object.
        if(trendLineList!=null && trendLineList.size()>0){
            List jsoList = new ArrayList();
            for(int i=0;i<trendLineList.size();i++){
                ConditionTrendLine ctl = (ConditionTrendLine)trendLineList.get(i);
                jsoList.add(ctl.toJSONObject());
            }
            jo.put("trendLineList",jsoList.toArray());
        }
        return jo;
    }

    /**
     * 读取XML并解析.
     * @param reader XMLableReader 读取XML
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both the AttrTrendLine and AttrTrendLineNew tags are accepted, but writeXML only
            // ever writes AttrTrendLine.
            if (tagName.equals(XML_TAG) || tagName.equals("AttrTrendLineNew")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("TrendLineList")) {
                            // Clearing first makes a read replace the current entries rather than
                            // append to them. For example, reading a list of two over a list of
                            // three ends with two entries.
                            getTrendLineList().clear();
                            reader.readXMLObject(new XMLReadable() {

                                public void readXML(XMLableReader reader) {
                                    if (reader.getTagName().equals("ConditionTrendLine")) {
                                        getTrendLineList().add(reader.readXMLObject(new ConditionTrendLine()));
                                    }
                                }
                            });
                        }

                    }
                });
            }
        }
    }


    /**
     * 写入XML.
     * @param writer XMLPrintWriter 写入XML
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The TrendLineList element is written only when there is at least one entry, so an empty
        // list writes a bare AttrTrendLine element.
        if (getTrendLineList() != null && getTrendLineList().size() > 0) {
            writer.startTAG("TrendLineList");
            for (int i = 0; i < getTrendLineList().size(); i++) {
                ((ConditionTrendLine) getTrendLineList().get(i)).writeXML(writer);
            }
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
        AttrTrendLine attrTrendLine = (AttrTrendLine) super.clone();
        // A non-null list is swapped for a new list of cloned entries. A null list
        // stays null as super.clone copied it.
        if(getTrendLineList()!=null)  {
            List list=new ArrayList();
            for(int i=0;i<getTrendLineList().size(); i++){
                ConditionTrendLine tl=(ConditionTrendLine)getTrendLineList().get(i);
                tl=(ConditionTrendLine)tl.clone();
                list.add(tl);
            }
            attrTrendLine.setTrendLineList(list);
        }
        return attrTrendLine;
    }
}
