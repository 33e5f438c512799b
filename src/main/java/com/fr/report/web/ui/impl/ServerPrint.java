package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class ServerPrint extends ToolBarButton {

    /**
     * Uses the general print icon, since no separate server print icon is used here.
     */
    public ServerPrint() {
        super(TemplateUtils.i18nTpl("ReportServerP-Print[Server]"), IconManager.PRINT.getName());
    }

    /**
     * Click action.
     *
     * @param repository The repository.
     *
     * @return The action notified while clicking on the button.
     */
    protected JavaScriptImpl clickAction(Repository repository) {
        // Builds the server print script from the repository each time the button is clicked.
        return new JavaScriptImpl(WebContentUtils.getServerPrintAction(repository));
    }

}
