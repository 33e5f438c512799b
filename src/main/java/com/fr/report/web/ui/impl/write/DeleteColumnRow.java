/*
 * Defines a toolbar button, labelled by joining two localized strings, that calls deleteReportRC
 * on the content panel; unlike DeleteColumn it adds no cellselect listener of its own.
 */
package com.fr.report.web.ui.impl.write;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 批量删除行
 */
public class DeleteColumnRow extends ToolBarButton{
	
	public DeleteColumnRow(){
		super(new StringBuffer().append(TemplateUtils.i18nTpl("Utils-Delete_Column"))
								.append(TemplateUtils.i18nTpl("Row"))
								.toString(), 
			  IconManager.DELETECOLUMN.getName());
	}
	
	protected JavaScriptImpl clickAction(Repository data){
		return new JavaScriptImpl(WebContentUtils.getContentPanel(data) + ".deleteReportRC();");
	}
}
