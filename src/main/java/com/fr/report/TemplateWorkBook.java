package com.fr.report;

import com.fr.base.Parameter;
import com.fr.report.parameter.ReportParameterAttr;

import java.util.Map;

/**
 * A report template that is executed with parameters into a result: into pages, for filling in,
 * as forms, or for the analysis view.
 */
public interface TemplateWorkBook extends FineBook {

    /**
     * Declared parameters and the parameters the table data ask for.
     */
    Parameter[] getParameters();

    /**
     * The execute methods differ only in the kind of result book they return. The map holds
     * parameter values by name.
     */
    PageWorkBook execute(Map parameterMap);

    WriteWorkBook execute4Write(Map parameterMap);

    FormWorkBook execute4Form(Map parameterMap);

    AnalyWorkBook execute4Analysis(Map parameterMap);

    /**
     * Edit results come back in an analysis book, the same as analysis results.
     */
    AnalyWorkBook execute4Edit(Map parameterMap);

    /**
     * Sets the values of the map as the values of the template's parameters.
     */
    void apply4Parameters(Map parameterMap);

    ReportParameterAttr getReportParameterAttr();

    void setReportParameterAttr(ReportParameterAttr reportParameterAttr);

    TemplateReport getTemplateReport(int index);

    int getReportIndex(TemplateReport report);

    void addReport(TemplateReport report);

    void addReport(String reportName, TemplateReport report);

    /**
     * Replaces the report at the index instead of adding one.
     */
    void setReport(int index, TemplateReport report);

    void setReport(int index, String reportName, TemplateReport report);
}
