package com.fr.report.web.ui;

/**
 * A text editor standing in a report toolbar; it submits nothing with the report.
 */
public class ToolBarTextEditor extends TextEditor {

    public ToolBarTextEditor() {
        setNeedSubmit(false);
    }
}
