/*
 * Toolbar button that exports the report as an image in one format. The format string given at
 * construction builds the label and icon name, and is passed to the image export script on click.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

class EXImage extends ToolBarButton {

    private String extype;
    
    /**
     * With extype "PNG", for example, the label is "PNG " followed by the localized "Format" text,
     * and the icon name is "png"; a null extype throws NullPointerException at toLowerCase.
     */
    public EXImage(String extype) {
        super(extype + " " + TemplateUtils.i18nTpl("Format"), extype.toLowerCase());
        this.extype = extype;
    }

    /**
     * The return string will be output in JavaScript.
     * @return JavaScript code.
     */
    protected JavaScriptImpl clickAction(Repository reportContext) {
        return new JavaScriptImpl(WebContentUtils.getImageExportAction(reportContext, extype));
    }
}
