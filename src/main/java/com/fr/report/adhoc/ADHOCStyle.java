/*
 * JSON-serialisable style contract whose generateView produces a String.
 */
package com.fr.report.adhoc;

import com.fr.base.core.json.TransJSON;

public interface ADHOCStyle extends TransJSON {
	public String generateView();
}
