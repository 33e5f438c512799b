/*
 * Toolbar button that jumps to the last report page, disabled when the current page is already the
 * last.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class Last extends ToolBarButton {

    public Last() {
        super(TemplateUtils.i18nTpl("ReportServerP-Last"), IconManager.LAST.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getLastPageAction(repository));
    }

    protected String onContentPanelAfterLoad(Repository repository) {
        // Compares the current page with the panel's total; for example page 7 of 7 calls
        // disable(), page 6 of 7 calls enable().
        return TemplateUtils.render("this[${CP}.currentPageIndex==${CP}.reportTotalPage?'disable':'enable']()",
                "CP", WebContentUtils.getContentPanel(repository));
    }
}
