/*
 * Toolbar button for Excel export with the Excel icon. Its click script comes from
 * WebContentUtils.getExcelExportAction with the mode string "ldpage".
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public class ExcelL extends ToolBarButton {

    public ExcelL() {
        super(TemplateUtils.i18nTpl("Export-Excel-LargeData-Page"), IconManager.EXCEL.getName());
    }

    /**
     * The return string will be output in JavaScript.
     * @return JavaScript code.
     */
    protected JavaScriptImpl clickAction(Repository reportContext) {
        // The mode string picks the export kind inside WebContentUtils; ExcelO, ExcelP and ExcelS
        // pass "simple", "page" and "sheet".
        return new JavaScriptImpl(WebContentUtils.getExcelExportAction(reportContext, "ldpage"));
    }

}
