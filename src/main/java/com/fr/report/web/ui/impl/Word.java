/*
 * Defines the Word export toolbar button, whose click script comes from the Word export action for
 * the given repository.
 */
package com.fr.report.web.ui.impl;

import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class Word extends ToolBarButton {

    public Word() {
        super("Word", IconManager.WORD.getName());
    }

    /**
     * Gets the click script from the Word export helper for this repository.
     */
    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getWordExportAction(repository));
    }
}
