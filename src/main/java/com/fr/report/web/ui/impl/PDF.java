/*
 * Defines the PDF export toolbar button, whose click script comes from the PDF export action built
 * for the given repository.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class PDF extends ToolBarButton {

    public PDF() {
        super(TemplateUtils.i18nTpl("ReportServerP-PDF"), IconManager.PDF.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        // Passes the mode string "ori"; the sibling PDF2 button passes "rs" to the same helper.
        return new JavaScriptImpl(WebContentUtils.getPDFExportAction(repository, "ori"));
    }
}
