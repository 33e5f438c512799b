/*
 * Toolbar button that steps back one report page and disables itself on the first page.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class Previous extends ToolBarButton {

    public Previous() {
        super(TemplateUtils.i18nTpl("ReportServerP-Previous"), IconManager.PREVIOUS.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getPreviousPageAction(repository));
    }

    protected String onContentPanelAfterLoad(Repository repository) {
        // Pages are counted from 1 here, so currentPageIndex 1 has no previous page and calls
        // disable(); page 2 or later calls enable().
        return TemplateUtils.render("this[${CP}.currentPageIndex==1?'disable':'enable']()",
                "CP", WebContentUtils.getContentPanel(repository));
    }
}
