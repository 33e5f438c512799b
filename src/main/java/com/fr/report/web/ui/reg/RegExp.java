package com.fr.report.web.ui.reg;

import com.fr.base.XMLable;

/**
 * A validation rule for the text of an editor, sent to the client as the text of a regular
 * expression.
 */
public abstract class RegExp implements XMLable {

    /**
     * The regular expression the client checks the text against.
     */
    public abstract String toRegText();

    /**
     * Makes clone public for callers; the copy is the shallow one of Object.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
