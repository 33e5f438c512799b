/*
 * Defines a submit-all button that reuses Submit's flags and XML handling, changing only its
 * label, icon and the verified call.
 */
package com.fr.report.web.ui.impl.write;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class SubmitAll extends Submit{
	
	public SubmitAll(){
		super(TemplateUtils.i18nTpl("Utils-submitAll"), IconManager.SUBMITALL.getName());
	}
	
	/**
	 * Same three-way choice as Submit, except the verified path calls verifyAndWriteReport(true)
	 * and passes no button.
	 */
	protected JavaScriptImpl clickAction(Repository data){
		return new JavaScriptImpl(this.verify ? 
									(this.failVerifySubmit ? WebContentUtils.getSubmitReportFociblyVerifyAction(data) :
										WebContentUtils.getContentPanel(data) + ".verifyAndWriteReport(true)") : 
										WebContentUtils.getSubmitReportFociblyAction(data));							   
	}	
}
