package com.fr.report;

/**
 * 分析表接口.
 */
public interface AnalyECReport extends AnalyReport, ResultECReport,
		CalculatableReport, AnalyElementCase {

}
