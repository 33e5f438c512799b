package com.fr.report;

/**
 * The PageWorkBook made by executing a template book or by reading a result file.
 */
public class PageRWorkBook extends AbstractResWorkBook implements PageWorkBook {

    /**
     * Starts with no template book, as when the result is read from a file.
     */
    public PageRWorkBook() {
        super(null);
    }

    public PageRWorkBook(TemplateWorkBook templateWorkBook) {
        super(templateWorkBook);
    }
}
