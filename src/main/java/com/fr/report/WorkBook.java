/*
 * Holds the reports of a template and its parameter attribute, and turns the template into
 * results. Each of the five execute methods runs executeReports with a kind code. It then adds
 * each result to a new result book of the matching type, under the name of the report at the same
 * index. getParameters merges declared parameters with those the table data ask for, and
 * apply4Parameters writes values into the declared ones. readXML, writeContent and clone extend
 * the base class's handling with the parameter attribute.
 */
package com.fr.report;

import com.fr.base.Parameter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.parameter.ReportParameterAttr;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A report template: named template reports with their table data, parameters and web and
 * export attributes. Executing it executes every report with the parameters and gathers the
 * results into a result book of the kind asked for.
 */
public class WorkBook extends AbstractWorkBook implements TemplateWorkBook {

    public static final String XML_TAG = "WorkBook";

    /**
     * May be null; getParameters then uses only the table data, and apply4Parameters does nothing.
     */
    private ReportParameterAttr reportParameterAttr;

    public WorkBook() {
    }

    public void addReport(TemplateReport report) {
        addReport0(null, report);
    }

    public void addReport(String reportName, TemplateReport report) {
        addReport0(reportName, report);
    }

    public void setReport(int index, TemplateReport report) {
        setReport0(index, null, report);
    }

    public void setReport(int index, String reportName, TemplateReport report) {
        setReport0(index, reportName, report);
    }

    public TemplateReport getTemplateReport(int index) {
        return (TemplateReport) getReport(index);
    }

    public int getReportIndex(TemplateReport report) {
        return super.getReportIndex(report);
    }

    /**
     * Sets this book as the report's template book; the cast expects a TemplateReport.
     */
    protected void attach(Report report) {
        ((TemplateReport) report).setTemplateWorkBook(this);
    }

    protected Report createDefaultReport() {
        return new WorkSheet();
    }

    protected boolean accept(Report report) {
        return report instanceof TemplateReport;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
    }

    /**
     * The parameters of the template: those declared in the parameter attribute first, then
     * those the table data ask for that are not declared, each name once.
     */
    public Parameter[] getParameters() {
        // LinkedHashMap keeps first-put order and one entry per name. Declared parameters go in
        // first, so they win over a table data parameter of the same name. For example, declared a
        // and b with table data asking for b and c gives a, b, c, with the declared b.
        Map parameters = new LinkedHashMap();
        if (reportParameterAttr != null) {
            Parameter[] declared = reportParameterAttr.getParameters();
            for (int i = 0; declared != null && i < declared.length; i++) {
                parameters.put(declared[i].getName(), declared[i]);
            }
        }
        // One calculator is made and reused for every table data.
        Calculator calculator = Calculator.createCalculator();
        for (Iterator it = getTableDataNameIterator(); it.hasNext();) {
            TableData td = getTableData((String) it.next());
            // A name with no table data is skipped, as is a null entry in a parameter array.
            if (td == null) {
                continue;
            }
            Parameter[] ps = td.getParameters(calculator);
            for (int i = 0; ps != null && i < ps.length; i++) {
                if (ps[i] != null && !parameters.containsKey(ps[i].getName())) {
                    parameters.put(ps[i].getName(), ps[i]);
                }
            }
        }
        return (Parameter[]) parameters.values().toArray(new Parameter[parameters.size()]);
    }

    /**
     * Sets the values given in the map (by parameter name) as the values of the declared
     * parameters.
     */
    public void apply4Parameters(Map parameterMap) {
        // Nothing is set when there is no map or no parameter attribute. Names in the map that
        // match no declared parameter are ignored.
        if (parameterMap == null || reportParameterAttr == null) {
            return;
        }
        Parameter[] declared = reportParameterAttr.getParameters();
        for (int i = 0; declared != null && i < declared.length; i++) {
            // This uses containsKey, not a null check, so a name mapped to null still sets the
            // value to null, while a name left out keeps its value.
            if (parameterMap.containsKey(declared[i].getName())) {
                declared[i].setValue(parameterMap.get(declared[i].getName()));
            }
        }
    }

    /**
     * Executes the reports into pages.
     */
    public PageWorkBook execute(Map parameterMap) {
        // Results come back in report order, so result i is added under the name of report i.
        PageRWorkBook book = new PageRWorkBook(this);
        List results = executeReports(parameterMap, 0);
        for (int i = 0; i < results.size(); i++) {
            book.addReport(getReportName(i), (ResultReport) results.get(i));
        }
        return book;
    }

    /**
     * Executes the reports for filling in.
     */
    public WriteWorkBook execute4Write(Map parameterMap) {
        WriteWorkBook book = new WriteWorkBook(this);
        List results = executeReports(parameterMap, 1);
        for (int i = 0; i < results.size(); i++) {
            book.addReport(getReportName(i), (ResultReport) results.get(i));
        }
        return book;
    }

    /**
     * Executes the reports as forms.
     */
    public FormWorkBook execute4Form(Map parameterMap) {
        FormWorkBook book = new FormWorkBook(this);
        List results = executeReports(parameterMap, 2);
        for (int i = 0; i < results.size(); i++) {
            book.addReport(getReportName(i), (ResultReport) results.get(i));
        }
        return book;
    }

    /**
     * Executes the reports for the analysis view.
     */
    public AnalyWorkBook execute4Analysis(Map parameterMap) {
        // Analysis and edit both produce an AnalyRWorkBook; they differ only in the kind, 3 or 4,
        // passed to executeReports.
        AnalyRWorkBook book = new AnalyRWorkBook(this);
        List results = executeReports(parameterMap, 3);
        for (int i = 0; i < results.size(); i++) {
            book.addReport(getReportName(i), (ResultReport) results.get(i));
        }
        return book;
    }

    /**
     * Executes the reports for editing in the analysis view.
     */
    public AnalyWorkBook execute4Edit(Map parameterMap) {
        AnalyRWorkBook book = new AnalyRWorkBook(this);
        List results = executeReports(parameterMap, 4);
        for (int i = 0; i < results.size(); i++) {
            book.addReport(getReportName(i), (ResultReport) results.get(i));
        }
        return book;
    }

    /**
     * Executes every report in order: kind 0 pages, 1 write, 2 form, 3 analysis, 4 edit; in one
     * run, so that each sheet knows its index and the cells of the others.
     */
    private List executeReports(Map parameterMap, int kind) {
        // A null map becomes the shared empty map, so reports never get null.
        // Collections.EMPTY_MAP is immutable, so a put on it throws.
        if (parameterMap == null) {
            parameterMap = Collections.EMPTY_MAP;
        }
        // All names are gathered before any report runs and passed, with the parameters, to one
        // CellFactory. Every report's execute then receives that same CellFactory.
        String[] names = new String[getReportCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getReportName(i);
        }
        com.fr.report.core.expand.CellFactory run = new com.fr.report.core.expand.CellFactory(names, parameterMap);
        List results = new ArrayList();
        for (int i = 0; i < getReportCount(); i++) {
            TemplateReport report = getTemplateReport(i);
            ResultReport result;
            // Any kind other than 1 to 4, including 0, runs plain execute.
            switch (kind) {
                case 1:
                    result = report.execute4Write(parameterMap, run);
                    break;
                case 2:
                    result = report.execute4Form(parameterMap, run);
                    break;
                case 3:
                    result = report.execute4Analysis(parameterMap, run);
                    break;
                case 4:
                    result = report.execute4Edit(parameterMap, run);
                    break;
                default:
                    result = report.execute(parameterMap, run);
            }
            results.add(result);
        }
        return results;
    }

    /**
     * The base class reads its own parts first. A child with the parameter attribute tag is then
     * read into a new object that replaces the current one.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && ReportParameterAttr.XML_TAG.equals(reader.getTagName())) {
            ReportParameterAttr attr = new ReportParameterAttr();
            reader.readXMLObject(attr);
            this.reportParameterAttr = attr;
        }
    }

    protected String getXMLTag() {
        return XML_TAG;
    }

    /**
     * Written after the base content, and only when set.
     */
    protected void writeContent(XMLPrintWriter writer) {
        super.writeContent(writer);
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
    }

    /**
     * The copy gets its own clone of the parameter attribute; when there is none, the copy has
     * none either.
     */
    public Object clone() throws CloneNotSupportedException {
        WorkBook cloned = (WorkBook) super.clone();
        if (reportParameterAttr != null) {
            cloned.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
        }
        return cloned;
    }
}
