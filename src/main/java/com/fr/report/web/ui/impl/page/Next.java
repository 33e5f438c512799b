/*
 * Toolbar button that advances one report page and disables itself on the last page.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class Next extends ToolBarButton {

    public Next() {
        super(TemplateUtils.i18nTpl("ReportServerP-Next"), IconManager.NEXT.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getNextPageAction(repository));
    }

    protected String onContentPanelAfterLoad(Repository repository) {
        // Same test as the last-page button: with currentPageIndex equal to reportTotalPage, such
        // as 3 of 3, there is no next page, so disable() is chosen.
        return TemplateUtils.render("this[${CP}.currentPageIndex==${CP}.reportTotalPage?'disable':'enable']()",
                "CP", WebContentUtils.getContentPanel(repository));
    }
}
