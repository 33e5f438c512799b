/*
 * Common contract for report elements that expose a value, a Style and a named hyperlink group.
 */
package com.fr.report;

import com.fr.base.Style;
import com.fr.web.NameJavaScriptGroup;

public interface Elem {
	
	public Object getValue();
	
	public void setValue(Object value);
	
	public Style getStyle();
	
	public void setStyle(Style style);
	
	public NameJavaScriptGroup getNameHyperlinkGroup();
	
	public void setNameHyperlinkGroup(NameJavaScriptGroup njsg);
	
}
