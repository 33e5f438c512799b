/*
 * Defines the page setup toolbar button, whose click script is the page setup action for the given
 * repository.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class PageSetup extends ToolBarButton {

    public PageSetup() {
        super(TemplateUtils.i18nTpl("PageSetup-Page_Setup"), IconManager.PAGESETUP.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        // Repository lets the helper build a script that targets the current page.
        return new JavaScriptImpl(WebContentUtils.getPageSetupAction(repository));
    }
}
