package com.fr.report;

/**
 * This interface represents the base type for paged element case report.
 *
 * @see com.fr.report.PageRWorkSheet
 */

public interface PageECReport extends PageReport, ResultECReport, PageElementCase{

}
