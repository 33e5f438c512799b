package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableDataSource;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What template and result books share: the named reports in order, the table data, and the web
 * and export attributes. In XML each report is a Report element with its class and name.
 */
public abstract class AbstractWorkBook extends AbstractTableDataSource implements FineBook {

    /**
     * The two lists run in parallel: index i of one goes with index i of the other, so every add,
     * set and remove must change both.
     */
    protected List reportList = new ArrayList();
    protected List reportNameList = new ArrayList();

    protected ReportWebAttr reportWebAttr;
    protected ReportExportAttr reportExportAttr;

    public int getReportCount() {
        return reportList.size();
    }

    /**
     * An index out of range gives null rather than an exception.
     */
    public Report getReport(int reportIndex) {
        if (reportIndex < 0 || reportIndex >= reportList.size()) {
            return null;
        }
        return (Report) reportList.get(reportIndex);
    }

    public String getReportName(int reportIndex) {
        if (reportIndex < 0 || reportIndex >= reportNameList.size()) {
            return null;
        }
        return (String) reportNameList.get(reportIndex);
    }

    public void setReportName(int reportIndex, String name) {
        if (reportIndex >= 0 && reportIndex < reportNameList.size()) {
            reportNameList.set(reportIndex, name);
        }
    }

    /**
     * The index of the report in the book, or -1.
     */
    public int getReportIndex(Report report) {
        for (int i = 0; i < reportList.size(); i++) {
            // Compares identity, so an equal but distinct report is not found.
            if (reportList.get(i) == report) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the report at the end, named "sheet" and its place when no name is given.
     */
    protected void addReport0(String name, Report report) {
        if (name == null) {
            // Example: adding to a book of two reports gives the name sheet3. Names are not
            // checked against existing ones.
            name = "sheet" + (reportList.size() + 1);
        }
        reportList.add(report);
        reportNameList.add(name);
        // attach runs only after both lists have grown.
        attach(report);
    }

    /**
     * Puts the report at the index, keeping the name there; an index past the end adds it.
     */
    protected void setReport0(int index, String name, Report report) {
        if (index < 0) {
            return;
        }
        // Example: with two reports, index 5 adds the report as the third, at index 2, not at 5.
        if (index >= reportList.size()) {
            addReport0(name, report);
            return;
        }
        reportList.set(index, report);
        // A null name keeps the name already at the index.
        if (name != null) {
            reportNameList.set(index, name);
        }
        attach(report);
    }

    public void removeReport(String rn) {
        // With duplicate names only the first match is removed.
        int index = reportNameList.indexOf(rn);
        if (index != -1) {
            removeReport(index);
        }
    }

    public void removeReport(int rIndex) {
        if (rIndex >= 0 && rIndex < reportList.size()) {
            reportList.remove(rIndex);
            reportNameList.remove(rIndex);
        }
    }

    public void removeReports() {
        reportList.clear();
        reportNameList.clear();
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    /**
     * Makes the report know this book.
     */
    protected abstract void attach(Report report);

    /**
     * The report made for a Report element that names no class.
     */
    protected abstract Report createDefaultReport();

    /**
     * Whether the report may stand in this book.
     */
    protected abstract boolean accept(Report report);

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        // The version is set on the reader before the reports are read, since writeContent writes
        // it first.
        if ("XMLVersion".equals(tagName)) {
            String version = reader.getElementValue();
            if (version != null) {
                reader.setXmlVersionByString(version);
            }
        } else if ("Report".equals(tagName)) {
            String name = reader.getAttrAsString("name", null);
            String clazz = reader.getAttrAsString("class", null);
            // Without a class attribute the subclass decides which report to make.
            Report report = clazz == null ? createDefaultReport() : ReportXMLUtils.readReportFromClassName(clazz);
            // A report that cannot be made or does not fit this book is logged and skipped; its
            // element content is not read.
            if (report == null || !accept(report)) {
                FRContext.getLogger().error("Error Report Class (" + clazz + ") in " + getClass().getName() + ".");
                return;
            }
            // The report is added and attached before its content is read, so it already knows
            // this book while reading. A missing name attribute gives the default name.
            addReport0(name, report);
            reader.readXMLObject(report);
        } else if (ReportWebAttr.XML_TAG.equals(tagName)) {
            ReportWebAttr attr = new ReportWebAttr();
            reader.readXMLObject(attr);
            this.reportWebAttr = attr;
        } else if (ReportExportAttr.XML_TAG.equals(tagName)) {
            ReportExportAttr attr = new ReportExportAttr();
            reader.readXMLObject(attr);
            this.reportExportAttr = attr;
        }
    }

    /**
     * The root tag the book is written under.
     */
    protected abstract String getXMLTag();

    /**
     * Writes the whole book under its root tag.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(getXMLTag());
        writeContent(writer);
        writer.end();
    }

    /**
     * Writes the elements inside the root tag.
     */
    protected void writeContent(XMLPrintWriter writer) {
        // Written first so that readXML sets the version before any report is read.
        writer.startTAG("XMLVersion").textNode(com.fr.base.xml.XMLVersion.CURRENT).end();
        super.writeXML(writer);
        for (int i = 0; i < reportList.size(); i++) {
            Report report = (Report) reportList.get(i);
            // A null report writes nothing, so on reading back the reports after it move one index
            // down.
            if (report == null) {
                continue;
            }
            writer.startTAG("Report").attr("class", report.getClass().getName())
                    .attr("name", getReportName(i));
            report.writeXML(writer);
            writer.end();
        }
        if (reportWebAttr != null) {
            reportWebAttr.writeXML(writer);
        }
        if (reportExportAttr != null) {
            reportExportAttr.writeXML(writer);
        }
    }

    /**
     * Copies the table data, web and export attributes into the other book; the reports are
     * not copied.
     */
    protected void copyBookAttr(AbstractWorkBook other) {
        copyDataSourceAttr(other);
        other.reportWebAttr = this.reportWebAttr;
        other.reportExportAttr = this.reportExportAttr;
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractWorkBook cloned = (AbstractWorkBook) super.clone();
        // The reports are cloned one by one and attached to the clone, so the copies point at it
        // and not at this book.
        cloned.reportNameList = new ArrayList(reportNameList);
        cloned.reportList = new ArrayList();
        for (int i = 0; i < reportList.size(); i++) {
            Report report = (Report) reportList.get(i);
            // Null slots stay null so report indexes keep matching the names.
            Report copy = report == null ? null : (Report) report.clone();
            cloned.reportList.add(copy);
            if (copy != null) {
                cloned.attach(copy);
            }
        }
        if (reportWebAttr != null) {
            cloned.reportWebAttr = (ReportWebAttr) reportWebAttr.clone();
        }
        if (reportExportAttr != null) {
            cloned.reportExportAttr = (ReportExportAttr) reportExportAttr.clone();
        }
        return cloned;
    }
}
