/*
 * Toolbar button whose click runs the printer offset action that WebContentUtils builds for the
 * current repository; it adds no page-load behaviour of its own.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class SetPrinterOffset extends ToolBarButton {

    public SetPrinterOffset() {
        super(TemplateUtils.i18nTpl("SetPrinterOffset"), IconManager.SETPRINTEROFFSET.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getSetPrinterOffsetAction(repository));
    }

}
