/*
 * Cuts the area covered by a page poly sheet's blocks into a grid of paper-body-sized pages, all
 * laid out in the constructor. The grid size comes from the furthest right and bottom block edges,
 * using the ceiling of extent over body size. Pages are made column by column or row by row,
 * depending on the page order. Each page gets its own copy of the settings. Each block is clipped
 * to the page's body, and only EC and chart blocks add clipped pages.
 */
package com.fr.report.core;

import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.report.ClippedPage;
import com.fr.report.PagePolyBlock;
import com.fr.report.PaperSetting;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.poly.PageChartBlock;
import com.fr.report.poly.PageECBlock;
import com.fr.report.poly.PagePolySheet;
import com.fr.report.poly.PolyCoreUtils;

/**
 * Lays the blocks of a poly sheet on pages: the sheet is cut into a grid of paper bodies and each
 * page holds the clipped pages of the blocks that reach into it, in the settings' page order.
 */
public class PolyReportPageGenerator extends PG {

    private PagePolySheet sheet;

    public PolyReportPageGenerator(PagePolySheet sheet, PaperSetting paperSetting) {
        super(sheet, paperSetting);
        this.sheet = sheet;
        // Pages are built here, so getReportPages has them as soon as the object exists.
        generatePages();
    }

    private void generatePages() {
        UNIT bodyWidth = getBodyWidth();
        UNIT bodyHeight = getBodyHeight();
        UNIT totalWidth = UNIT.ZERO;
        UNIT totalHeight = UNIT.ZERO;
        int count = sheet.getBlockCount();
        for (int i = 0; i < count; i++) {
            PagePolyBlock block = sheet.getPagePolyBlock(i);
            UnitRectangle b = block.getBounds();
            if (b == null) {
                continue;
            }
            // A block reaches to its x plus the larger of its bound width and its effective width;
            // blocks without bounds add nothing.
            totalWidth = max(totalWidth, b.x.add(max(b.width, block.getEffectiveWidth())));
            totalHeight = max(totalHeight, b.y.add(max(b.height, block.getEffectiveHeight())));
        }
        int columns = pageCount(totalWidth, bodyWidth);
        int rows = pageCount(totalHeight, bodyHeight);
        int index = 0;
        // With order 0, a column's pages are made top to bottom before the next column starts;
        // otherwise a row is made left to right. index numbers the pages in the order they are
        // made.
        if (reportSettings.getPageOrder() == 0) {
            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    makePage(i, j, bodyWidth, bodyHeight, index++);
                }
            }
        } else {
            for (int j = 0; j < rows; j++) {
                for (int i = 0; i < columns; i++) {
                    makePage(i, j, bodyWidth, bodyHeight, index++);
                }
            }
        }
    }

    private static UNIT max(UNIT a, UNIT b) {
        // Returns a when the two are equal.
        return a.subtract(b).less_than_zero() ? b : a;
    }

    private static int pageCount(UNIT total, UNIT body) {
        // An empty sheet or a body size that is not positive still gives one page, which also
        // keeps the division from dividing by zero.
        if (!body.more_than_zero() || !total.more_than_zero()) {
            return 1;
        }
        // Ceiling division: a total of 250 over a body of 100 gives (250 + 99) / 100 = 3 pages.
        return (int) Math.max(1, (total.toFU() + body.toFU() - 1) / body.toFU());
    }

    private void makePage(int column, int row, UNIT bodyWidth, UNIT bodyHeight, int index) {
        // The page's top-left corner in sheet coordinates: column or row times the body size.
        FU pageX = FU.getInstance(bodyWidth.toFU() * column);
        FU pageY = FU.getInstance(bodyHeight.toFU() * row);
        ReportSettings rs;
        try {
            // Each page gets its own settings, so setting the paper on one page does not change
            // the shared ones; if cloning fails, the shared settings are used.
            rs = (ReportSettings) reportSettings.clone();
        } catch (CloneNotSupportedException e) {
            rs = reportSettings;
        }
        rs.setPaperSetting(paperSetting);
        ReportPage page = new ReportPage(sheet, 1, column, row, rs);
        int count = sheet.getBlockCount();
        for (int i = 0; i < count; i++) {
            PagePolyBlock block = sheet.getPagePolyBlock(i);
            UnitRectangle b = block.getBounds();
            if (b == null) {
                continue;
            }
            // A block frozen in width or height keeps its bound size on that side; otherwise it
            // extends to its effective size, as in generatePages.
            UnitRectangle extent = new UnitRectangle(FU.getInstance(b.x.toFU()), FU.getInstance(b.y.toFU()),
                    FU.getInstance((PolyCoreUtils.isFreezeWidth(block) ? b.width : max(b.width, block.getEffectiveWidth())).toFU()),
                    FU.getInstance((PolyCoreUtils.isFreezeHeight(block) ? b.height : max(b.height, block.getEffectiveHeight())).toFU()));
            UnitRectangle clip = intersect(extent, pageX, pageY, bodyWidth, bodyHeight);
            if (clip == null) {
                continue;
            }
            // Where the clipped part starts inside this page's body.
            UNIT offsetX = clip.x.subtract(pageX);
            UNIT offsetY = clip.y.subtract(pageY);
            ClippedPage[] pages = null;
            // Blocks that are neither EC nor chart blocks are clipped but add nothing to the page.
            if (block instanceof PageECBlock) {
                pages = ((PageECBlock) block).createInnerClippedPages(sheet, clip, rs, offsetX, offsetY, column, row);
            } else if (block instanceof PageChartBlock) {
                pages = ((PageChartBlock) block).createInnerClippedPages(sheet, clip, rs, offsetX, offsetY, column, row);
            }
            for (int k = 0; pages != null && k < pages.length; k++) {
                page.addClippedPage(pages[k]);
            }
        }
        addReportPage2List(page, index);
    }

    /**
     * The part of the block's bounds inside the page body, or null when they do not meet.
     */
    private static UnitRectangle intersect(UnitRectangle b, UNIT pageX, UNIT pageY, UNIT width, UNIT height) {
        // Overlap in FU: a block at x 50 with width 100 on a page spanning 0 to 100 gives x1 = 50
        // and x2 = 100, so the width is 50. Edges that only touch give null.
        long x1 = Math.max(b.x.toFU(), pageX.toFU());
        long y1 = Math.max(b.y.toFU(), pageY.toFU());
        long x2 = Math.min(b.x.toFU() + b.width.toFU(), pageX.toFU() + width.toFU());
        long y2 = Math.min(b.y.toFU() + b.height.toFU(), pageY.toFU() + height.toFU());
        if (x2 <= x1 || y2 <= y1) {
            return null;
        }
        return new UnitRectangle(FU.getInstance(x1), FU.getInstance(y1), FU.getInstance(x2 - x1), FU.getInstance(y2 - y1));
    }
}
