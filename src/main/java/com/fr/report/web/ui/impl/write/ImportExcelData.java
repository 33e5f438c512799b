/*
 * Defines a toolbar button that imports Excel data through importExcelData on the content panel,
 * and at initialization also hands the button itself to initExcelButton.
 */
package com.fr.report.web.ui.impl.write;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * Import excel data.
 */
public class ImportExcelData extends ToolBarButton {
	
	public ImportExcelData() {
		super(TemplateUtils.i18nTpl("Utils-Import_Excel_Data"), IconManager.EXCEL.getName());
	}
	
	/**
	 * 初始化
	 */
	protected JavaScriptImpl initAction(Repository data) {
		String action = WebContentUtils.getContentPanel(data) + ".initExcelButton(this);";
		// Appends to the inherited init script instead of replacing it, so that setup runs first
		// and initExcelButton then receives this button.
		return new JavaScriptImpl(super.initAction(data).getContent() + action);
	}
	
	protected JavaScriptImpl clickAction(Repository data) {
		return new JavaScriptImpl(WebContentUtils.getContentPanel(data) + ".importExcelData()");
	}

}
