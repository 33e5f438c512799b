package com.fr.report;

import com.fr.data.TableDataSource;

import java.util.Map;

/**
 * The parameter form of a template: a sheet of cells whose widgets edit the template's
 * parameters. It is executed as a form, with the template's table data.
 */
public class ParameterReport extends WorkSheet {

    private static final long serialVersionUID = 2620315424744406329L;

    /**
     * Null until set. Once set, it is used in place of the template's table data for this form
     * only.
     */
    private TableDataSource tableDataSource;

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
     * Gives the form the table data its widgets read, in place of its template's.
     */
    public void setTableDataSource(TableDataSource tableDataSource) {
        this.tableDataSource = tableDataSource;
    }

    /**
     * The table data set on the form, else its template's.
     */
    public TableDataSource getTableDataSource() {
        // While none is set, this falls back to the template's source, so setting null restores
        // that.
        return tableDataSource != null ? tableDataSource : super.getTableDataSource();
    }

    /**
     * Executes the form with the parameters.
     */
    public FormReport execute4Form(Map parameterMap) {
        return execute4Form(parameterMap, null);
    }
}
