package com.fr.web.core.chwriter;

import com.fr.base.Style;
import com.fr.base.core.html.Tag;
import com.fr.report.CellElement;
import com.fr.web.Repository;

/**
 * Writes the cells of a page of the paged preview, or of the print preview. A cell whose
 * preview (print) content is turned off shows nothing. A heavy writer puts the content of each
 * td into a div of the cell's size, for browsers that would otherwise stretch the td.
 */
public class PageCellWriter extends CellHtmlWriter {

    private boolean printPreview;
    /**
     * Off by default; the content is written straight into the td.
     */
    private boolean heavy = false;

    /**
     * @param repository   the repository
     * @param reportIndex  the index of the report
     * @param printPreview true for the print preview
     */
    public PageCellWriter(Repository repository, int reportIndex, boolean printPreview) {
        super(repository, reportIndex);
        this.printPreview = printPreview;
    }

    public void setHeavy(boolean heavy) {
        this.heavy = heavy;
    }

    public boolean isHeavy() {
        return heavy;
    }

    public boolean isPrintPreview() {
        return printPreview;
    }

    protected Object getDisplayValue(CellElement cell, Object value) {
        // Only one flag is read, chosen by printPreview. A hidden value still leaves the td with
        // its style.
        boolean show = printPreview ? cellGUIAttr.isPrintContent() : cellGUIAttr.isPreviewContent();
        return show ? value : null;
    }

    protected void writeContent(Object value, Style style) {
        if (!heavy) {
            super.writeContent(value, style);
            return;
        }
        // resTag is swapped to the div so the base writer fills the div. finally restores the td
        // even if writing throws, so later attributes still go on the td.
        Tag td = resTag;
        Tag div = new Tag("div").css("width", cellWidth + "px").css("height", cellHeight + "px")
                .css("overflow", "hidden");
        resTag = div;
        try {
            super.writeContent(value, style);
        } finally {
            resTag = td;
        }
        // The div is added even for a null value, as an empty box of the cell's size.
        td.sub(div);
    }
}
