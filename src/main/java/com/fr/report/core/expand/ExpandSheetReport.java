package com.fr.report.core.expand;

import com.fr.report.ResultECReport;

/**
 * A result sheet whose cells expand into sub sheets of their own; it is exported as several files
 * (a zip) rather than as one.
 */
public interface ExpandSheetReport extends ResultECReport {
}
