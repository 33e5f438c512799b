package com.fr.report.web.ui.impl.form;

import com.fr.base.ArrayUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.Button;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 表单提交按钮: the query button of a parameter form. A click hands the values of the form's
 * widgets to the content panel, which runs the report with them.
 */
public class FormSubmitButton extends Button {

    public FormSubmitButton() {
    }

    /**
     * The text is handed to the base button as its caption.
     */
    public FormSubmitButton(String text) {
        super(text);
    }

    /**
     * Adds the click listener that commits the form's parameters after the listeners the base
     * button already creates.
     */
    public Listener[] createListeners(Repository repository) {
        // The commit listener is appended last, after every listener the base button made for the
        // repository.
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repository), new Listener[]{
                new Listener(EVENT_CLICK, new JavaScriptImpl(
                        WebContentUtils.getContentPanel(repository) + ".parameterCommit()"))
        });
    }

    /**
     * Only another FormSubmitButton can be equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof FormSubmitButton && super.equals(obj);
    }
}
