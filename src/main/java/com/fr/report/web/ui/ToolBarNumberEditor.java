package com.fr.report.web.ui;

/**
 * A number editor standing in a report toolbar; it submits nothing with the report.
 */
public class ToolBarNumberEditor extends NumberEditor {

    public ToolBarNumberEditor() {
        setNeedSubmit(false);
    }
}
