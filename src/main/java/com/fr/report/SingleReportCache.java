/*
 * Holds one downloaded report page and the page index it belongs to, so the same page can be
 * reused when printed again; -1 marks an empty cache.
 */
package com.fr.report;

/**
 * 只是个javabean体，不是page工厂
 * 
 */
public class SingleReportCache {
	private ReportPage oldReportPage;
	private int oldIndex = -1;

	public ReportPage getOldReportPage() {
		return oldReportPage;
	}

	public void setOldReportPage(ReportPage oldReportPage) {
		this.oldReportPage = oldReportPage;
	}

	public int getOldIndex() {
		return oldIndex;
	}

	public void setOldIndex(int oldIndex) {
		this.oldIndex = oldIndex;
	}

	/**
	 * Setting both at once keeps the page and its index paired.
	 */
	public void setOldReportPage(ReportPage oldReportPage, int oldIndex) {
		this.oldReportPage = oldReportPage;
		this.oldIndex = oldIndex;
	}

	public void clearReportPageCache() {
		this.oldReportPage = null;
		this.oldIndex = -1;
	}

}
