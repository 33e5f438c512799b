package com.fr.web.cache;

import com.fr.base.Parameter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.AnalyWorkBook;
import com.fr.report.FormWorkBook;
import com.fr.report.PageWorkBook;
import com.fr.report.Report;
import com.fr.report.ReportWebAttr;
import com.fr.report.TemplateReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WriteWorkBook;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.parameter.ReportParameterAttr;

import java.util.Iterator;
import java.util.Map;

/**
 * A template of the report cache standing for the template of its entry: every read goes to the
 * template the entry holds, so a template file changed since is read again, and nothing can be
 * changed through it. With ownCopy the delegate works, from its first use on, on its own copy of
 * the entry's template, so that giving it parameter values (apply4Parameters) leaves the template
 * the other sessions share as it is. A template that can't be read is an empty book.
 */
public class WorkBookTemplateDelegate implements TemplateWorkBook {

    /**
     * Shared with every clone of this delegate.
     */
    private ReportEntry reportEntry;
    private boolean ownCopy;
    /**
     * transient: a delegate read back from a serialized form has no copy and takes one again from
     * the entry.
     */
    private transient TemplateWorkBook copy;

    public WorkBookTemplateDelegate(ReportEntry reportEntry, boolean ownCopy) {
        this.reportEntry = reportEntry;
        this.ownCopy = ownCopy;
    }

    // The template the calls go to.
    private synchronized TemplateWorkBook template() {
        // Once a copy exists every call uses it, even after the entry's file changes.
        if (copy != null) {
            return copy;
        }
        TemplateWorkBook shared = reportEntry == null ? null : reportEntry.getWorkBookTemplate();
        // An unreadable template gives a new empty WorkBook on each call and keeps no copy, so a
        // later call can reach the template once it reads again.
        if (shared == null) {
            return new WorkBook();
        }
        // Without ownCopy every call follows the entry and sees a changed file at once.
        if (!ownCopy) {
            return shared;
        }
        try {
            // The copy is a clone of the shared template as it is at first use.
            copy = (TemplateWorkBook) shared.clone();
        } catch (CloneNotSupportedException e) {
            // Unchecked, since none of the TemplateWorkBook methods that reach here declares an
            // exception.
            throw new RuntimeException(e);
        }
        return copy;
    }

    public PageWorkBook execute(Map parameters) {
        return template().execute(parameters);
    }

    public WriteWorkBook execute4Write(Map parameters) {
        return template().execute4Write(parameters);
    }

    public FormWorkBook execute4Form(Map parameters) {
        return template().execute4Form(parameters);
    }

    public AnalyWorkBook execute4Analysis(Map parameters) {
        return template().execute4Analysis(parameters);
    }

    public AnalyWorkBook execute4Edit(Map parameters) {
        return template().execute4Edit(parameters);
    }

    public Parameter[] getParameters() {
        return template().getParameters();
    }

    /**
     * This and every other changing method throw, so the shared template can't be altered through
     * the delegate.
     */
    public void clearAllTableData() {
        throw new UnsupportedOperationException();
    }

    public ReportParameterAttr getReportParameterAttr() {
        return template().getReportParameterAttr();
    }

    public ReportWebAttr getReportWebAttr() {
        return template().getReportWebAttr();
    }

    public TableData getTableData(String name) {
        return template().getTableData(name);
    }

    public Iterator getTableDataNameIterator() {
        return template().getTableDataNameIterator();
    }

    public void putTableData(String name, TableData data) {
        throw new UnsupportedOperationException();
    }

    public void removeTableData(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean renameTableData(String oldName, String newName) {
        throw new UnsupportedOperationException();
    }

    public void setReportParameterAttr(ReportParameterAttr parameterAttr) {
        throw new UnsupportedOperationException();
    }

    public void setReportWebAttr(ReportWebAttr webAttr) {
        throw new UnsupportedOperationException();
    }

    public void addReport(TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void addReport(String reportName, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public Report getReport(int index) {
        return template().getReport(index);
    }

    public int getReportCount() {
        return template().getReportCount();
    }

    public int getReportIndex(TemplateReport report) {
        return template().getReportIndex(report);
    }

    public String getReportName(int index) {
        return template().getReportName(index);
    }

    public void removeReport(String reportName) {
        throw new UnsupportedOperationException();
    }

    public void removeReport(int index) {
        throw new UnsupportedOperationException();
    }

    public void removeReports() {
        throw new UnsupportedOperationException();
    }

    public void setReport(int index, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void setReport(int index, String reportName, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void setReportName(int index, String reportName) {
        throw new UnsupportedOperationException();
    }

    public ReportExportAttr getReportExportAttr() {
        return template().getReportExportAttr();
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        throw new UnsupportedOperationException();
    }

    public TemplateReport getTemplateReport(int index) {
        return template().getTemplateReport(index);
    }

    public void apply4Parameters(Map parameters) {
        // With ownCopy the values go into this delegate's copy; without it they go into the
        // template every session of the entry shares.
        template().apply4Parameters(parameters);
    }

    /**
     * Reading a template into the delegate reads it into a copy of its own, never into the shared
     * template.
     */
    public void readXML(XMLableReader reader) {
        // The copy is taken even without ownCopy, so reading never writes into the shared
        // template; from then on every call of this delegate uses the copy, an empty book
        // included.
        synchronized (this) {
            if (copy == null) {
                TemplateWorkBook shared = reportEntry == null ? null : reportEntry.getWorkBookTemplate();
                try {
                    copy = shared == null ? new WorkBook() : (TemplateWorkBook) shared.clone();
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Outside the lock; template() takes it again and returns the copy set above.
        template().readXML(reader);
    }

    /**
     * Writes the template it stands for.
     */
    public void writeXML(XMLPrintWriter writer) {
        template().writeXML(writer);
    }

    /**
     * The clone shares the entry; a copy already taken is cloned too.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields, so the clone shares the entry and the ownCopy flag; a
        // copy not yet taken is taken by each on its own first use.
        WorkBookTemplateDelegate cloned = (WorkBookTemplateDelegate) super.clone();
        synchronized (this) {
            if (copy != null) {
                // Without this both would use one copy, and parameter values given to one would
                // show in the other.
                cloned.copy = (TemplateWorkBook) copy.clone();
            }
        }
        return cloned;
    }
}
