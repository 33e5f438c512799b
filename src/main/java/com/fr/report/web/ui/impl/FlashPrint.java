/*
 * Final toolbar button for client-side printing, using the localized "Utils-Print[Client]" label
 * and the flash-print icon. Its click script comes from WebContentUtils for the given repository.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class FlashPrint extends ToolBarButton {

    public FlashPrint() {
        super(TemplateUtils.i18nTpl("Utils-Print[Client]"), IconManager.FLASHPRINT.getName());
    }

    protected JavaScriptImpl clickAction(Repository reportContext) {
        return new JavaScriptImpl(WebContentUtils.getFlashPrintAction(reportContext));
    }

}
