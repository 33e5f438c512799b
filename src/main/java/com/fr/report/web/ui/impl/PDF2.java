/*
 * Defines a second PDF export button that shares the PDF icon and differs only in its label suffix
 * and export mode string.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class PDF2 extends ToolBarButton {

    public PDF2() {
        // The label joins the plain PDF text with an extra info text, which tells it apart from
        // the PDF button.
        super(TemplateUtils.i18nTpl("ReportServerP-PDF") + TemplateUtils.i18nTpl("ReportServerP-PDF2-INFO"), IconManager.PDF.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        // Uses mode "rs", where PDF uses "ori".
        return new JavaScriptImpl(WebContentUtils.getPDFExportAction(repository, "rs"));
    }
}
