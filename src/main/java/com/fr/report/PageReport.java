package com.fr.report;

/**
 * This interface represents the base type for paged report.
 *
 * @see com.fr.report.PagePolyBlock
 * @see com.fr.report.PageRWorkSheet
 */

public interface PageReport extends ResultReport{

}
