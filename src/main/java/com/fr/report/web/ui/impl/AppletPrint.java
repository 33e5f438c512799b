/*
 * Toolbar button for printing through an applet. The constructor sets a localized label and the
 * applet-print icon, and clickAction passes the repository to WebContentUtils to get the
 * JavaScript run on click.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * Applet print action.
 */
public class AppletPrint extends ToolBarButton {

    public AppletPrint() {
        super(TemplateUtils.i18nTpl("Applet_Print"), IconManager.APPLETPRINT.getName());
    }

    protected JavaScriptImpl clickAction(Repository reportContext) {
        return new JavaScriptImpl(WebContentUtils.getAPPLETPrintAction(reportContext));
    }

}
