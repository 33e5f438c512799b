/*
 * Defines the toolbar button for freezing, built with a localized label and the frozen icon.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.web.Repository;

/**
 * An implementation to handle frozen.
 */
public final class Frozen extends ToolBarButton {

    /**
     * The label is looked up through the "Frozen" i18n key.
     */
    public Frozen() {
        super(TemplateUtils.i18nTpl("Frozen"), IconManager.FROZEN.getName());
    }

    /**
     * Returns no script, so clicking this button runs no click action of its own.
     */
    protected JavaScriptImpl clickAction(Repository repository) {
        return null;
    }
}
