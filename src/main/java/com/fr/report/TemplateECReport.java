package com.fr.report;

/**
 * interface for template ECReport with write attributes.
 */
public interface TemplateECReport extends TemplateReport, ECReport, TemplateElementCase {

	/**
	 * Write attributes for this report.
	 */
	public ReportWriteAttr getReportWriteAttr();

	public void setReportWriteAttr(ReportWriteAttr reportWriteAttr);
}
