/*
 * Defines the print preview toolbar button, whose click script is the print preview action built
 * for the given repository.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public class PrintPreview extends ToolBarButton {

    public PrintPreview() {
        super(TemplateUtils.i18nTpl("PrintP-Print_Preview"), IconManager.PREVIEW.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        // The repository passed in lets the helper target the current report's preview.
        return new JavaScriptImpl(WebContentUtils.getPrintPreviewAction(repository));
    }
}
