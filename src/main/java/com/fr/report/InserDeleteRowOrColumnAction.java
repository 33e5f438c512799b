package com.fr.report;

/**
 * when inserting or delete Rows or Columns, these actions
 * should be executed.
 */
public interface InserDeleteRowOrColumnAction {
	/**
	 * modify ReportPageAttr
	 * @param rpa ReportPageAttr to be modified
	 */
	public void mod_pageAttr(ReportPageAttr rpa);
}
