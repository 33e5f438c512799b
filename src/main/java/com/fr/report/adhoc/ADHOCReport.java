/*
 * Contract for ad hoc report definitions that serialise to JSON and build a WorkBook.
 */
package com.fr.report.adhoc;

import com.fr.base.core.json.TransJSON;
import com.fr.report.WorkBook;

public interface ADHOCReport extends TransJSON{
	public WorkBook createWorkBook();
}
