package com.fr.report.core.A;

import com.fr.report.ResultReport;

/**
 * A result queried page by page: only the rows of the page asked for are expanded, so an export
 * goes page by page.
 */
public interface PageQueryReport extends ResultReport {
}
