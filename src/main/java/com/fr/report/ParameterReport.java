package com.fr.report;

import java.util.Map;

/**
 * The parameter form of a template: a sheet of cells whose widgets edit the template's
 * parameters. It is executed as a form, with the template's table data.
 */
public class ParameterReport extends WorkSheet {

    private static final long serialVersionUID = 2620315424744406329L;

    public ParameterReport() {
        super();
    }

    /**
     * Binds the form to its template, whose table data the widgets read.
     */
    public void setBook(TemplateWorkBook book) {
        setTemplateWorkBook(book);
    }

    /**
     * Executes the form with the parameters.
     */
    public FormReport execute4Form(Map parameterMap) {
        return execute4Form(parameterMap, null);
    }
}
