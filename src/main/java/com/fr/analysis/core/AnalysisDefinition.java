/*
 * Holds a single crossed ad hoc report and writes it to XML and reads it back under an ADHOCReport
 * element. clone copies the report as well, so the copy and the original can be changed
 * independently.
 */
package com.fr.analysis.core;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.adhoc.CrossedADHOCReport;

public class AnalysisDefinition implements XMLable {

    private CrossedADHOCReport report;

    public AnalysisDefinition() {
    }

    /**
     * @return the report
     */
    public CrossedADHOCReport getReport() {
        return report;
    }

    /**
     * @param report the report to set
     */
    public void setReport(CrossedADHOCReport report) {
        this.report = report;
    }

    /**
     * Reading
     *
     * @param reader XML reader X`M`L读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            // Every ADHOCReport child replaces the report with a new instance; any other child tag
            // is ignored.
            if ("ADHOCReport".equals(tagName)) {
                report = new CrossedADHOCReport();
                reader.readXMLObject(report);
            }
        }
    }

    /**
     * Writing out
     */
    public void writeXML(XMLPrintWriter writer) {
        // The report must be set before writing, because report.writeXML is called without a null
        // check.
        writer.startTAG("ADHOCReport");

        // report.写
        report.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AnalysisDefinition adhocDefinition = (AnalysisDefinition) super.clone();
        // A null report is left null in the copy; otherwise the copy gets its own cloned report.
        if (this.report != null) {
            adhocDefinition.report = (CrossedADHOCReport) this.report.clone();
        }
        return adhocDefinition;
    }
}
