/*
 * Defines a toolbar button that only calls the content panel's verifyReport on click; unlike
 * Submit it keeps no flags or XML state of its own.
 */
package com.fr.report.web.ui.impl.write;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public class Verify  extends ToolBarButton{
	
	public Verify() {
		super(TemplateUtils.i18nTpl("Verify-Data_Verify"), IconManager.VERIFY.getName());
	}
	
	protected JavaScriptImpl clickAction(Repository data){
		return new JavaScriptImpl(WebContentUtils.getContentPanel(data) + ".verifyReport()");
	}
	
}
