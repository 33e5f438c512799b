/*
 * Clips one cell block to the part lying inside a page rectangle and builds a page from it. The
 * constructor clones the block's column widths and row heights, then scans each axis for the first
 * index at or past the rectangle's near edge and the first at or past its far edge. Along the way
 * it adds any gap to the page offset and trims edge sizes in the clones. Scan progress lives in
 * the index and offset fields, which the inner PageData writes back after each step. generatePage
 * then builds the page from those ranges and the trimmed sizes.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.ReportHelper;
import com.fr.report.poly.PageECBlock;
import com.fr.report.poly.PolyCoreUtils;

public class PolyECBlockPageGenerator extends PolyBlockPageGenerator {

    /**
     * 资源报表块
     */
    private PageECBlock res_block;

    /**
     * -1 means the edge has not been found yet; after the scan any unfound index becomes the
     * count, so the range is either empty or runs to the block's end.
     */
    private int startColumnIdx = -1;
    private int endColumnIdx = -1;

    private int startRowIdx = -1;
    private int endRowIdx = -1;

    private DynamicUnitList columnWidthList;
    /**
     * Copies that receive the trimmed edge sizes, while the originals stay untouched so that later
     * scan steps look up boundaries from the real sizes.
     */
    private DynamicUnitList clonedColumnWidthList;
    private DynamicUnitList rowHeightList;
    private DynamicUnitList clonedRowHeightList;

    public PolyECBlockPageGenerator(ResultReport report, PageECBlock block, UnitRectangle intersect,
                                    PaperSetting p_setting, UNIT x_o, UNIT y_o,
                                    int array_x, int array_y) {
        super(report, intersect, p_setting, x_o, y_o, array_x, array_y);
        this.res_block = block;
        this.intersect = intersect;
        this.offsetX = x_o;
        this.offsetY = y_o;
        this.x = array_x;
        this.y = array_y;

        columnWidthList = ReportHelper.getColumnWidthList(res_block);
        rowHeightList = ReportHelper.getRowHeightList(res_block);
        try {
            initPageColumns();
            initPageRows();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Tests index c against both edges: start is the near edge measured from the block's origin
     * and offset is the rectangle's length. For example, if the boundary returned for c is 120 and
     * start is 100, c becomes the start and 20 is added to the page offset; with a length of 200
     * the end is the first index whose boundary reaches 300. Each edge is set once, because a
     * later step skips it when it is no longer -1.
     */
    private PageData findColumnRows(DynamicUnitList list, DynamicUnitList cloneList, int listLen, int c,
                                    PageData min, UNIT start, UNIT offset) {
        UNIT currentVal = list.getRangeValueFromZero(c);
        if (min.start == -1) {
            UNIT disValue = currentVal.subtract(start);
            if (disValue.equal_zero()) {
                min.start = c;
            } else if (disValue.more_than_zero()) {
                min.start = c;
                min.offset = min.offset.add(disValue);
            }
        }
        if (min.end == -1) {
            UNIT disValue = currentVal.subtract(start).subtract(offset);
            if (disValue.equal_zero()) {
                min.end = c;
            } else if (disValue.more_than_zero()) {
                min.end = c;
                // The boundary overshoots the far edge, so the clone's previous size is cut by the
                // overshoot; for a boundary of 320 against an edge at 300, that size loses 20.
                cloneList.set(c - 1, list.get(c - 1).subtract(disValue));
            } else if (c == listLen - 1) {
                // At the last index with the far edge still ahead, the clone's last size becomes
                // the remaining distance, and end stays -1 until it is replaced by the count.
                cloneList.set(c, UNIT.ZERO.subtract(disValue));
            }
        }
        return min;
    }

    private void initPageColumns() throws CloneNotSupportedException {
        clonedColumnWidthList = (DynamicUnitList) columnWidthList.clone();

        UNIT start = res_block.getBounds().x;
        FU offset = intersect.x.subtract(start);
        UNIT ruler = intersect.width;

        int columnCount = res_block.getColumnCount();
        for (int c = 0; c < columnCount; c++) {
            // The near edge is passed as start and the width as length; toColumn writes the result
            // back, so progress carries over, and the loop stops once both edges are found.
            PageData pageData = findColumnRows(columnWidthList, clonedColumnWidthList, columnCount, c, new PageData(startColumnIdx, endColumnIdx, offsetX), offset, ruler);
            pageData.toColumn();
            if (pageData.isEffective()) {
                break;
            }
        }
        if (startColumnIdx == -1) {
            startColumnIdx = res_block.getColumnCount();
        }
        if (endColumnIdx == -1) {
            endColumnIdx = res_block.getColumnCount();
        }
    }

    private void initPageRows() throws CloneNotSupportedException {
        clonedRowHeightList = (DynamicUnitList) rowHeightList.clone();

        UNIT height = res_block.getBounds().y;
        int rowCount = res_block.getRowCount();
        FU offsetY2 = intersect.y.subtract(height);
        UNIT vLine2 = intersect.height;
        for (int r = 0; r < rowCount; r++) {
            PageData pageData = findColumnRows(rowHeightList, clonedRowHeightList, rowCount, r, new PageData(startRowIdx, endRowIdx, offsetY), offsetY2, vLine2);
            pageData.toRow();
            if (pageData.isEffective()) {
                break;
            }
        }
        if (startRowIdx == -1) {
            startRowIdx = res_block.getRowCount();
        }
        if (endRowIdx == -1) {
            endRowIdx = res_block.getRowCount();
        }
    }

    @Override
    public ClippedPage generatePage() {
        if (!checkEmpty()) {
            return null;
        }
        ClippedECPage clippedPage = new ClippedECPage(source_report, res_block, startColumnIdx, paperSetting,
                new FT[]{new FT(startRowIdx, endRowIdx)}, new FT[]{new FT(startColumnIdx, endColumnIdx)},
                offsetX, offsetY, x, y);
        clippedPage.setColumnWidthDynamicPixList(clonedColumnWidthList.toDynamicPixList());
        clippedPage.setRowHeightDynamicPixList(clonedRowHeightList.toDynamicPixList());
        return clippedPage;
    }

    /**
     * True when a page should be built: always for a block that is not frozen, otherwise only when
     * some cell in the chosen column and row range is non-null.
     */
    private boolean checkEmpty() {
        if (!PolyCoreUtils.isFreeze(res_block)) {
            return true;
        }
        for (int c = startColumnIdx; c < endColumnIdx; c++) {
            for (int r = startRowIdx; r < endRowIdx; r++) {
                if (res_block.getCellElement(c, r) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Non-static, so toColumn and toRow write straight into the enclosing generator's fields.
     */
    private class PageData {
        public int start = -1;
        public int end = -1;
        public UNIT offset;

        public PageData(int s, int e, UNIT os) {
            start = s;
            end = e;
            offset = os;
        }

        public boolean isEffective() {
            return !(start == -1 || end == -1);
        }

        public void toColumn() {
            startColumnIdx = start;
            endColumnIdx = end;
            offsetX = offset;
        }

        public void toRow() {
            startRowIdx = start;
            endRowIdx = end;
            offsetY = offset;
        }
    }
}
