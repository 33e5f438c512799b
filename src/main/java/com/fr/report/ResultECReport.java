package com.fr.report;

/**
 * An executed report that is one element case.
 */
public interface ResultECReport extends ResultReport, ECReport, ResultElementCase {
}
