/*
 * A result book whose reports are form reports; getFormReport casts the report at an index, so a
 * report of another kind there throws ClassCastException.
 */
package com.fr.report;

/**
 * A result book executed as forms.
 */
public class FormWorkBook extends AbstractResWorkBook {

    public FormWorkBook() {
        // No template book is attached.
        super(null);
    }

    public FormWorkBook(TemplateWorkBook templateWorkBook) {
        super(templateWorkBook);
    }

    public FormReport getFormReport(int index) {
        return (FormReport) getReport(index);
    }
}
