package com.fr.web.core;

import com.fr.base.ColumnRow;
import com.fr.base.core.html.Tag;
import com.fr.report.ReportPage;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * Converts a report page to HTML as HTMLConverter does, with the tree HTML writer, so the rows
 * under collapsed tree nodes start hidden.
 */
public class TreeHTMLConverter extends HTMLConverter {

    public TreeHTMLConverter(ReportPage reportPage, CellHtmlWriter cellHtmlWriter, ColumnRow frozenColumnRow,
                             Repository repo, Tag resTag, boolean showHeaderAndFooter) {
        super(reportPage, cellHtmlWriter, frozenColumnRow, repo, resTag, showHeaderAndFooter);
    }

    /**
     * The only change from HTMLConverter. This writer is what makes rows under collapsed tree
     * nodes start hidden.
     */
    protected HTMLWriter createHTMLWriterCase() {
        return TreeHTMLWriter.getInstance();
    }
}
