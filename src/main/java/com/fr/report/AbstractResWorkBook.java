package com.fr.report;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.parameter.ReportParameterAttr;

import java.util.Iterator;
import java.util.List;

/**
 * A book of result reports, made by executing a template book: it takes the template's table
 * data, web, export and parameter attributes, and lays its reports out in pages.
 */
public abstract class AbstractResWorkBook extends AbstractWorkBook implements ResultWorkBook {

    private ReportParameterAttr reportParameterAttr;

    /**
     * @param templateWorkBook the template executed; null makes an empty book
     */
    public AbstractResWorkBook(TemplateWorkBook templateWorkBook) {
        // With no template the table data and the web, export and parameter attributes all stay
        // null.
        if (templateWorkBook == null) {
            return;
        }
        for (Iterator it = templateWorkBook.getTableDataNameIterator(); it.hasNext();) {
            String name = (String) it.next();
            TableData td = templateWorkBook.getTableData(name);
            // Names whose table data is null are skipped rather than stored.
            if (td != null) {
                putTableData(name, td);
            }
        }
        this.reportWebAttr = templateWorkBook.getReportWebAttr();
        this.reportExportAttr = templateWorkBook.getReportExportAttr();
        this.reportParameterAttr = templateWorkBook.getReportParameterAttr();
    }

    public ResultReport getResultReport(int index) {
        return (ResultReport) getReport(index);
    }

    public void addReport(ResultReport report) {
        addReport0(null, report);
    }

    public void addReport(String name, ResultReport report) {
        addReport0(name, report);
    }

    public void setReport(int index, ResultReport report) {
        setReport0(index, null, report);
    }

    public void setReport(int index, String name, ResultReport report) {
        setReport0(index, name, report);
    }

    /**
     * The cast holds because every adding method here takes a ResultReport and XML reading checks
     * accept first.
     */
    protected void attach(Report report) {
        ((ResultReport) report).setResultWorkBook(this);
    }

    /**
     * No default report is made, so a Report element without a class attribute is rejected when
     * read.
     */
    protected Report createDefaultReport() {
        return null;
    }

    protected boolean accept(Report report) {
        return report instanceof ResultReport;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
    }

    /**
     * Copies the reports (with their names) and attributes of this book into the other book,
     * whose reports then belong to it.
     */
    public void copyResultBookAttr(ResultWorkBook other) {
        // Any other kind of result book is left unchanged.
        if (!(other instanceof AbstractResWorkBook)) {
            return;
        }
        AbstractResWorkBook target = (AbstractResWorkBook) other;
        copyBookAttr(target);
        target.reportParameterAttr = this.reportParameterAttr;
        // The target's own reports are dropped; the same report objects are then added to it, and
        // attach points each of them at the target.
        target.removeReports();
        for (int i = 0; i < getReportCount(); i++) {
            target.addReport0(getReportName(i), getReport(i));
        }
    }

    /**
     * The pages of each report on the paper setting at its index in the list (the report's own
     * when the list has none), chained in report order.
     */
    public PageSetChain generateReportPageSet(List paperSettingList) {
        // One set per report index, so set i always belongs to report i.
        PageSet[] sets = new PageSet[getReportCount()];
        for (int i = 0; i < sets.length; i++) {
            ResultReport report = getResultReport(i);
            if (report == null) {
                // A missing report gets an empty set, keeping the chain aligned with the report
                // indexes.
                sets[i] = new ArrayPageSet(new ReportPage[0], false);
                continue;
            }
            PaperSetting ps = null;
            // A null or too short list gives a null paper setting for the reports past its end.
            if (paperSettingList != null && i < paperSettingList.size()) {
                ps = (PaperSetting) paperSettingList.get(i);
            }
            sets[i] = report.generateReportPageSet(ps);
        }
        return new PageSetChain(sets);
    }

    protected String getXMLTag() {
        return "RWorkBook";
    }

    protected void writeContent(XMLPrintWriter writer) {
        super.writeContent(writer);
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Runs after the super class has handled the child, so only the parameter tag is read
        // here.
        if (reader.isChildNode() && ReportParameterAttr.XML_TAG.equals(reader.getTagName())) {
            ReportParameterAttr attr = new ReportParameterAttr();
            reader.readXMLObject(attr);
            this.reportParameterAttr = attr;
        }
    }
}
