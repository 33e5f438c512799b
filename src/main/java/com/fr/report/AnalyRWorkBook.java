package com.fr.report;

/**
 * The AnalyWorkBook made by executing a template book or by reading a result file.
 */
public class AnalyRWorkBook extends AbstractResWorkBook implements AnalyWorkBook {

    /**
     * An empty book, with null attributes and no table data.
     */
    public AnalyRWorkBook() {
        super(null);
    }

    public AnalyRWorkBook(TemplateWorkBook templateWorkBook) {
        super(templateWorkBook);
    }

    /**
     * Out of range gives null; the cast needs the report there to be an AnalyReport.
     */
    public AnalyReport getAnalyReport(int index) {
        return (AnalyReport) getReport(index);
    }

    /**
     * Analysis results are read back as an AnalyRWorkBook under this tag.
     */
    protected String getXMLTag() {
        return "VRWorkBook";
    }
}
