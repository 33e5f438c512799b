/*
 * Keeps a report's settings plus its header and footer objects keyed by page type, and reads,
 * writes and copies them. For type 0 the getters create and store an empty ReportHF on first
 * access, while any other unset type gives null. readXML handles one child element per call and
 * routes Header and Footer tags through readReportHF.
 */
package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p/>
 * 报表常用设置 
 * 便于将报表设置统一在一起
 * 
 */
public class ReportAttrSet implements XMLable {
    public final static String XML_TAG = "ReportAttrSet";

    /**
     * Set by the constructor but may later be null through setReportSettings; writeXML and clone
     * skip it then, and readXML recreates it when a ReportSettings tag arrives.
     */
    private ReportSettings reportSettings = null;
    /**
     * Maps an Integer page type to a ReportHF; Hashtable keys come back in no fixed order, so
     * writeXML emits the entries in an unspecified order.
     */
    private Hashtable headerHash = new Hashtable();
    private Hashtable footerHash = new Hashtable();

    public ReportAttrSet() {
        this.reportSettings = new ReportSettings();
    }

    /**
     * 返回ReportSettings
     * @return  ReportSettings
     */
    public ReportSettings getReportSettings() {
        return this.reportSettings;
    }

    /**
     * 设置ReportSettings
     * @param rs  reportSettings
     */
    public void setReportSettings(ReportSettings rs) {
        this.reportSettings = rs;
    }

    /**
     * 返回报表页眉设置
     * @param  type  页眉类型
     * @return  ReportHF
     */
    public ReportHF getHeader(int type) {
        // Only type 0 is created on demand: on an empty table getHeader(0) stores and returns a
        // new object, while getHeader(1) returns null and stores nothing.
        ReportHF reportHF = (ReportHF) this.headerHash.get(new Integer(type));
        if (reportHF == null && type == 0) {
            reportHF = new ReportHF();
            this.headerHash.put(new Integer(type), reportHF);
        }
        return reportHF;
    }

    /**
     * 设置报表页眉
     * @param type 页眉类型
     * @param rhf 　报表页眉设置
     */
    public void setHeader(int type, ReportHF rhf) {
        // Null removes the entry, so the getter returns null again, except for type 0, which gets
        // a fresh empty object on the next call.
        if (rhf == null) {
            this.headerHash.remove(new Integer(type));
        } else {
            this.headerHash.put(new Integer(type), rhf);
        }
    }

    /**
     * 返回报表页脚设置
     * @param type 页脚类型
     * @return ReportHF
     */
    public ReportHF getFooter(int type) {
        ReportHF reportHF = (ReportHF) this.footerHash.get(new Integer(type));
        if (reportHF == null && type == 0) {
            reportHF = new ReportHF();
            this.footerHash.put(new Integer(type), reportHF);
        }
        return reportHF;
    }

    /**
     * 设置报表页脚
     * @param type 页脚类型
     * @param rhf 报表页脚设置
     */
    public void setFooter(int type, ReportHF rhf) {
        if (rhf == null) {
            this.footerHash.remove(new Integer(type));
        } else {
            this.footerHash.put(new Integer(type), rhf);
        }
    }

    /**
     * 读取报表设置xml内容
     * @param reader xml内容
     */
    public void readXML(XMLableReader reader) {

        // Child elements with any other tag name are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Header")) {
                this.readReportHF(reader, true);
            } else if (tagName.equals("Footer")) {
                this.readReportHF(reader, false);
            } else if ("ReportSettings".equals(tagName)) {
                ReportSettings reportSet = this.getReportSettings();
                if (reportSet == null) {
                    reportSet = new ReportSettings();
                    this.setReportSettings(reportSet);
                }
                reader.readXMLObject(reportSet);
            }
        }
    }

    /**
     * 读取报表页眉或页脚
     * @param reader   xml内容
     * @param isHeader 　是否页眉
     */
    protected void readReportHF(XMLableReader reader, boolean isHeader) {
        // The object is registered before it reads its content, under the reportPageType attribute
        // or under 0 when the attribute is absent; a second tag of the same type replaces the
        // first.
        ReportHF rhf = new ReportHF();
        if (isHeader) {
            this.setHeader(reader.getAttrAsInt("reportPageType", 0), rhf);
        } else {
            this.setFooter(reader.getAttrAsInt("reportPageType", 0), rhf);
        }
        rhf.readXML(reader);
    }

    /**
     * 生成XMl输出
     * @param writer xml
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (this.reportSettings != null) {
            this.reportSettings.writeXML(writer);
        }

        // Each entry is written with the header flag and its key, so its page type travels with
        // it.
        for (Enumeration etr = this.headerHash.keys(); etr.hasMoreElements();) {
            Object key = etr.nextElement();
            ((ReportHF) this.headerHash.get(key)).writeXML(writer, true, (Integer) key);
        }
        for (Enumeration etr = this.footerHash.keys(); etr.hasMoreElements();) {
            Object key = etr.nextElement();
            ((ReportHF) this.footerHash.get(key)).writeXML(writer, false, (Integer) key);
        }
        writer.end();
    }

    /**
     * 复制
     * @return 　复制后的对象
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references only, so the settings and both tables are replaced with
        // new ones holding each entry's clone, and the copy shares no table with the original.
        ReportAttrSet cloneObj = (ReportAttrSet) super.clone();
        if (this.reportSettings != null) {
            cloneObj.reportSettings = (ReportSettings) this.reportSettings.clone();
        }
        Hashtable headerClone = new Hashtable();
        for (Enumeration etr = this.headerHash.keys(); etr.hasMoreElements();) {
            Object key = etr.nextElement();
            headerClone.put(key, ((ReportHF) this.headerHash.get(key)).clone());
        }
        cloneObj.headerHash = headerClone;

        Hashtable footerClone = new Hashtable();
        for (Enumeration etr = this.footerHash.keys(); etr.hasMoreElements();) {
            Object key = etr.nextElement();
            footerClone.put(key, ((ReportHF) this.footerHash.get(key)).clone());
        }
        cloneObj.footerHash = footerClone;
        return cloneObj;
    }
}
