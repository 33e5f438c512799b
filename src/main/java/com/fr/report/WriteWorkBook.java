package com.fr.report;

/**
 * A result book executed for filling in: its reports take the values written in the browser
 * and are submitted back by the template's write attributes.
 */
public class WriteWorkBook extends AbstractResWorkBook {

    public WriteWorkBook() {
        // A book with no template behind it.
        super(null);
    }

    public WriteWorkBook(TemplateWorkBook templateWorkBook) {
        super(templateWorkBook);
    }

    /**
     * The cast assumes that every report in this book is a WriteReport.
     */
    public WriteReport getWriteReport(int index) {
        return (WriteReport) getReport(index);
    }
}
