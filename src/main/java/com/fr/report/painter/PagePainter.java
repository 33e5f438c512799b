/*
 * Paints one report page: convert draws the header and footer bands first, then the body. The
 * body's origin is the margin corner below the header, moved to centre the content when the
 * settings ask, and each clipped page gets its own copy of the graphics translated to its offset.
 * paintECPage swaps the shared g2d field for the graphics it is given, so paintCell,
 * paintCellContent and prepareFloat draw into that copy, and puts the old one back afterwards.
 * Within a cell page each cell is drawn background, content, border, and floating elements come
 * after all cells.
 */
package com.fr.report.painter;

import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.ClippedECPage;
import com.fr.report.ClippedPage;
import com.fr.report.FloatElement;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.PageExportCellElement;
import com.fr.report.core.DynamicNumberList;
import com.fr.report.core.PaintUtils;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Paints a report page to a graphics at a resolution: the header and the footer in their bands,
 * and in the body each clipped page at its offset, cells (background, content, border) and then
 * floating elements. The graphics' origin is the top left corner of the paper.
 */
public class PagePainter {

    /**
     * The page whose units (paper, margins, bands, offsets) are turned into pixels with toPixI at
     * the resolution.
     */
    protected ReportPage page;
    /**
     * The graphics every paint step draws to; paintECPage points it at the graphics it is given
     * while a cell page is drawn.
     */
    protected Graphics2D g2d;
    protected int resolution;
    /**
     * True chooses the print setting of a cell's content, false the preview one.
     */
    protected boolean isPrint;

    public PagePainter(ReportPage page, Graphics2D g2d, int resolution, boolean isPrint) {
        this.page = page;
        this.g2d = g2d;
        this.resolution = resolution;
        this.isPrint = isPrint;
    }

    /**
     * Paints the whole page.
     */
    public void convert() {
        // The current page number is passed as the page index for the header and footer, along
        // with the page's total pages.
        prepareHF(page.getCurrentPageNumber());
        paintContent();
    }

    private int marginLeft() {
        return page.getMarginLeft().toPixI(resolution);
    }

    private int marginRight() {
        return page.getMarginRight().toPixI(resolution);
    }

    private int marginTop() {
        return page.getMarginTop().toPixI(resolution);
    }

    private int marginBottom() {
        return page.getMarginBottom().toPixI(resolution);
    }

    /**
     * Paints the header above the body and the footer below it, inside the margins.
     */
    protected void prepareHF(int pageIndex) {
        ReportSettings rs = page.getReportSettings();
        // Width of the band between the left and right margins; when the margins add up to the
        // paper width or more it is zero or negative and neither band is painted.
        int width = page.getPaperWidth().toPixI(resolution) - marginLeft() - marginRight();
        int paperHeight = page.getPaperHeight().toPixI(resolution);
        int headerHeight = rs.getHeaderHeight().toPixI(resolution);
        int footerHeight = rs.getFooterHeight().toPixI(resolution);
        ReportHF header = page.getHeader();
        if (header != null && width > 0 && headerHeight > 0) {
            // The header's top is the top margin.
            header.paint(g2d, new Rectangle2D.Double(marginLeft(), marginTop(), width, headerHeight), width,
                    pageIndex, page.getTotalPages(), isPrint, resolution);
        }
        ReportHF footer = page.getFooter();
        if (footer != null && width > 0 && footerHeight > 0) {
            // The footer's top is set so it ends at the bottom margin: with a paper 1100 pixels
            // high, a bottom margin of 50 and a footer of 30 it starts at y = 1020.
            footer.paint(g2d, new Rectangle2D.Double(marginLeft(), paperHeight - marginBottom() - footerHeight,
                    width, footerHeight), width, pageIndex, page.getTotalPages(), isPrint, resolution);
        }
    }

    /**
     * Paints the clipped pages in the body, centred when the settings ask for it.
     */
    private void paintContent() {
        ReportSettings rs = page.getReportSettings();
        // The content's size comes from the page derived at the resolution, while paper, margins
        // and bands are converted from the page itself.
        ReportPage pageAtResolution = page.deriveResolution(resolution);
        int headerHeight = rs.getHeaderHeight().toPixI(resolution);
        int footerHeight = rs.getFooterHeight().toPixI(resolution);
        int bodyWidth = page.getPaperWidth().toPixI(resolution) - marginLeft() - marginRight();
        // The body is what is left of the paper after the margins and both bands.
        int bodyHeight = page.getPaperHeight().toPixI(resolution) - marginTop() - marginBottom() - headerHeight - footerHeight;
        int startX = marginLeft();
        int startY = marginTop() + headerHeight;
        if (rs.isHorizontalCenterOnPage()) {
            // Half the spare width moves the content right: a body of 600 and content of 500 give
            // startX + 50; content wider than the body gives a negative shift to the left.
            startX += (bodyWidth - pageAtResolution.getContentWidth()) / 2;
        }
        if (rs.isVerticalCenterOnPage()) {
            startY += (bodyHeight - pageAtResolution.getContentHeight()) / 2;
        }
        if (rs.getBackground() != null) {
            // The background covers the content area only and is drawn before the pages, so cells
            // paint over it.
            rs.getBackground().paint(g2d, new Rectangle2D.Double(startX, startY,
                    pageAtResolution.getContentWidth(), pageAtResolution.getContentHeight()));
        }
        ClippedPage[] pages = page.getPages();
        for (int i = 0; i < pages.length; i++) {
            int ox = startX + pages[i].getOffsetX().toPixI(resolution);
            int oy = startY + pages[i].getOffsetY().toPixI(resolution);
            // A copy per page keeps each translate from adding to the next and leaves g2d at the
            // paper origin; the copy is disposed right after its page.
            Graphics2D g = (Graphics2D) g2d.create();
            g.translate(ox, oy);
            pages[i].paintPage(this, g, resolution, isPrint);
            g.dispose();
        }
    }

    /**
     * Paints the cells and floating elements of a cell page, its top left corner at the origin
     * of the graphics.
     */
    public void paintECPage(ClippedECPage ecPage, Graphics2D g, int resolution, boolean isPrint) {
        // The field is restored in finally, so a failure while painting still gives the caller's
        // graphics back to the painter.
        Graphics2D old = this.g2d;
        this.g2d = g;
        try {
            int columnCount = ecPage.getColumnCount();
            int rowCount = ecPage.getRowCount();
            // The lists take the pixel size of each column and row; Math.max keeps the size
            // argument at least 1 for a page with no columns or rows.
            DynamicNumberList columnList = new DynamicNumberList(0, Math.max(columnCount, 1));
            DynamicNumberList rowList = new DynamicNumberList(0, Math.max(rowCount, 1));
            for (int i = 0; i < columnCount; i++) {
                columnList.set(i, ecPage.getColumnWidth(i).toPixI(resolution));
            }
            for (int i = 0; i < rowCount; i++) {
                rowList.set(i, ecPage.getRowHeight(i).toPixI(resolution));
            }
            for (Iterator it = ecPage.cellIterator(); it.hasNext();) {
                CellElement ce = (CellElement) it.next();
                // Cells that are not already PageExportCellElement are wrapped with their own
                // column, row and spans, so paintCell handles both alike.
                PageExportCellElement cell = ce instanceof PageExportCellElement ? (PageExportCellElement) ce
                        : new PageExportCellElement(ce, ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
                paintCell(cell, columnList, rowList);
            }
            // Floats are drawn last so they lie over the cells; rows 0 to rowCount take in every
            // float anchored in this page's rows.
            prepareFloat(ecPage, columnList, rowList, 0, rowCount);
        } finally {
            this.g2d = old;
        }
    }

    private void paintCell(PageExportCellElement cell, DynamicNumberList columnList, DynamicNumberList rowList) {
        // x and y are range values of the lists from zero up to the cell's column and row; w and h
        // are taken over the cell's span, from its column or row to that plus the span.
        int x = columnList.getRangeValueFromZero(cell.getColumn());
        int y = rowList.getRangeValueFromZero(cell.getRow());
        int w = columnList.getRangeValue(cell.getColumn(), cell.getColumn() + cell.getColumnSpan());
        int h = rowList.getRangeValue(cell.getRow(), cell.getRow() + cell.getRowSpan());
        // A span that comes to no pixels draws nothing, not even a border.
        if (w <= 0 || h <= 0) {
            return;
        }
        Rectangle bounds = new Rectangle(x, y, w, h);
        // bounds places the cell on the page; clip is the same size with its corner at the origin.
        Rectangle clip = new Rectangle(0, 0, w, h);
        Style style = cell.getStyle();
        PaintUtils.paintBackground(g2d, style, bounds, clip);
        CellGUIAttr cgAttr = cell.getCellGUIAttr();
        if (cgAttr == null) {
            // A cell without GUI attributes is treated as having the defaults.
            cgAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        // Content lies between background and border, so the border is drawn over the text.
        paintCellContent(cgAttr, isPrint, cell, bounds, clip);
        PaintUtils.paintBorder(g2d, style, bounds, clip);
    }

    /**
     * Paints a cell's value, unless the cell hides its content when printed (print is true) or
     * previewed.
     */
    protected void paintCellContent(CellGUIAttr cgAttr, boolean print, PageExportCellElement cellEle,
                                    Rectangle stylerRect, Rectangle clipRect) {
        if (print ? !cgAttr.isPrintContent() : !cgAttr.isPreviewContent()) {
            return;
        }
        Object value = cellEle.getValue();
        // HTML display applies only to String values; any other value goes through paintContent
        // even when the attribute asks for HTML.
        if (cgAttr.isShowAsHTML() && value instanceof String) {
            PaintUtils.paintHTMLContent(g2d, (String) value, resolution, cellEle.getStyle(), stylerRect, clipRect);
        } else {
            PaintUtils.paintContent(g2d, value, resolution, cellEle.getStyle(), stylerRect, clipRect);
        }
    }

    /**
     * Paints the floating elements anchored in rows startRow (inclusive) to endRow (exclusive);
     * the lists hold the pixel width of each column and height of each row.
     */
    public void prepareFloat(ClippedECPage ecPage, DynamicNumberList columnList,
                             DynamicNumberList rowList, int startRow, int endRow) {
        for (Iterator it = ecPage.floatIterator(); it.hasNext();) {
            FloatElement fe = (FloatElement) it.next();
            // A float anchored outside the asked rows is skipped by this call.
            if (fe.getRow() < startRow || fe.getRow() >= endRow) {
                continue;
            }
            // The float's corner is its anchor cell's corner moved by its left and top distances.
            int x = columnList.getRangeValueFromZero(fe.getColumn()) + fe.getLeftDistance().toPixI(resolution);
            int y = rowList.getRangeValueFromZero(fe.getRow()) + fe.getTopDistance().toPixI(resolution);
            int w = fe.getWidth().toPixI(resolution);
            int h = fe.getHeight().toPixI(resolution);
            if (w <= 0 || h <= 0) {
                continue;
            }
            PaintUtils.paintFloatElement(g2d, fe, new Rectangle(x, y, w, h), new Rectangle(0, 0, w, h), resolution);
        }
    }
}
