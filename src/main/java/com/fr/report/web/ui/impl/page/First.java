/*
 * Toolbar button that jumps to the first report page and stays disabled while that page is shown.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class First extends ToolBarButton {

    public First() {
        super(TemplateUtils.i18nTpl("ReportServerP-First"), IconManager.FIRST.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getFirstPageAction(repository));
    }

    protected String onContentPanelAfterLoad(Repository repository) {
        // ${CP} is replaced with the content panel expression; on page 1 the script calls
        // this.disable(), otherwise this.enable().
        return TemplateUtils.render("this[${CP}.currentPageIndex==1?'disable':'enable']()",
                "CP", WebContentUtils.getContentPanel(repository));
    }
}
