/*
 * Toolbar button for editing. It shows the localized "Edit" label with the edit icon, and on click
 * builds its JavaScript from WebContentUtils using the given repository.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public class Edit extends ToolBarButton {

    public Edit() {
        super(TemplateUtils.i18nTpl("Edit"), IconManager.EDIT.getName());
    }

    /**
     * The return string will be output in JavaScript.
     * @return JavaScript code.
     */
    protected JavaScriptImpl clickAction(Repository reportContext) {
        return new JavaScriptImpl(WebContentUtils.getEditAction(reportContext));
    }

}
