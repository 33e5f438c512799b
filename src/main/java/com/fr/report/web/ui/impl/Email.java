/*
 * Final toolbar button that emails the report. The constructor sets the localized label and email
 * icon, and clickAction wraps the script from WebContentUtils for the given repository.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class Email extends ToolBarButton {

    public Email() {
        super(TemplateUtils.i18nTpl("Email"), IconManager.EMAIL.getName());
    }

    /**
     * The return string will be output in JavaScript.
     * @return JavaScript code.
     */
    protected JavaScriptImpl clickAction(Repository reportContext) {
        return new JavaScriptImpl(WebContentUtils.getEmailReportAction(reportContext));
    }

}
