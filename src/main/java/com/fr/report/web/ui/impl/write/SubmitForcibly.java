/*
 * Defines a toolbar button whose click always runs the forcible submit action from
 * WebContentUtils, with no flags and no XML state of its own.
 */
package com.fr.report.web.ui.impl.write;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public class SubmitForcibly extends ToolBarButton{
	
	public SubmitForcibly() {
		super(TemplateUtils.i18nTpl("Utils-Submit_Forcibly"), IconManager.SUBMITFORCILY.getName());
	}
	
	protected JavaScriptImpl clickAction(Repository data){
		return new JavaScriptImpl(WebContentUtils.getSubmitReportFociblyAction(data));
	}
	
}
