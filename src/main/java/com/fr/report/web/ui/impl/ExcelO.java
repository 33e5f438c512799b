/*
 * Final toolbar button for Excel export with the Excel icon. On click it asks WebContentUtils for
 * the export script in "simple" mode, and the Excel menu adds it when excelO is on.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class ExcelO extends ToolBarButton {

    public ExcelO() {
        super(TemplateUtils.i18nTpl("Export-Excel-Simple"), IconManager.EXCEL.getName());
    }

    /**
     * The return string will be output in JavaScript.
     * @return JavaScript code.
     */
    protected JavaScriptImpl clickAction(Repository reportContext) {
        return new JavaScriptImpl(WebContentUtils.getExcelExportAction(reportContext, "simple"));
    }

}
