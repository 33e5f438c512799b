/*
 * Builds one printable page from an element case by taking row ranges and column ranges (FT, from
 * inclusive, to exclusive) and laying their blocks side by side from page row and column 0. The
 * constructor flattens the ranges into rowIndexes and columnIndexes first, because initSizes reads
 * them; initCells and initFloats then clip cells and keep floats against the same mapping. Unit
 * lists hold the sizes, and pixel lists are built lazily or supplied from block widths. writeXML
 * saves the clipped result, and readXML rebuilds a page with no source case whose page rows and
 * columns map to themselves.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.base.core.html.Tag;
import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.PageExportCellElement;
import com.fr.report.core.DynamicPixList;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.painter.PagePainter;
import com.fr.web.Repository;
import com.fr.web.core.HTMLConverter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The part of an element case that falls on one page: the rows of the row ranges and the columns
 * of the column ranges, one after the other, numbered from 0 on the page. Cells keep their
 * value and style and get the page's position, with spans cut at the page's edges. Floating
 * elements anchored in those rows and columns come along.
 */
public class ClippedECPage extends ClippedPage implements ElementGetter, XMLable {

    public static final String XML_TAG = "ClippedECPage";

    /**
     * These four are only set by the public constructors; a page read back from XML leaves them
     * null, which is why getReportPageAttr checks source_ec.
     */
    private ResultReport source_report;
    private ResultElementCase source_ec;
    private int pageIndex;
    private PaperSetting paperSetting;

    /**
     * Ranges whose to is not above from add no rows or columns; null arrays become empty in the
     * constructor so every loop can run without a null check.
     */
    private FT[] rowFts = new FT[0];
    private FT[] columnFts = new FT[0];

    /**
     * Page row (column) to the row (column) of the element case.
     */
    private int[] rowIndexes = new int[0];
    private int[] columnIndexes = new int[0];

    /**
     * The unit lists hold the sizes, and the pixel lists below are caches built from them or set
     * from outside; readXML clears the caches so they follow the widths it reads.
     */
    private DynamicUnitList columnWidthList;
    private DynamicUnitList rowHeightList;
    private DynamicPixList columnWidthPixList;
    private DynamicPixList rowHeightPixList;

    /**
     * PageExportCellElements ordered by row, then column.
     */
    private List cellList = new ArrayList();
    private List floatList = new ArrayList();

    /**
     * Page attributes read back from XML, used when there is no element case.
     */
    private ReportPageAttr reportPageAttr;

    public ClippedECPage(ResultReport sourceReport, ResultElementCase sourceEC, int pageIndex,
                         PaperSetting paperSetting, FT[] rowFts, FT[] columnFts, int x, int y) {
        this(sourceReport, sourceEC, pageIndex, paperSetting, rowFts, columnFts, UNIT.ZERO, UNIT.ZERO, x, y);
    }

    public ClippedECPage(ResultReport sourceReport, ResultElementCase sourceEC, int pageIndex,
                         PaperSetting paperSetting, FT[] rowFts, FT[] columnFts,
                         UNIT offsetX, UNIT offsetY, int x, int y) {
        super(offsetX, offsetY, x, y);
        this.source_report = sourceReport;
        this.source_ec = sourceEC;
        this.pageIndex = pageIndex;
        this.paperSetting = paperSetting;
        // Arrays must be non-null and indexes computed before initSizes runs, since it indexes
        // source_ec through columnIndexes and rowIndexes.
        this.rowFts = rowFts == null ? new FT[0] : rowFts;
        this.columnFts = columnFts == null ? new FT[0] : columnFts;
        this.rowIndexes = toIndexes(this.rowFts);
        this.columnIndexes = toIndexes(this.columnFts);
        initSizes();
        initCells();
        initFloats();
    }

    /**
     * For a page read back from XML.
     */
    ClippedECPage() {
        // Default-valued lists that readUnitList fills from the ColumnWidth and RowHeight
        // elements.
        super(UNIT.ZERO, UNIT.ZERO, 0, 0);
        this.columnWidthList = new DynamicUnitList(com.fr.base.Constants.DEFAULT_COL_WIDTH);
        this.rowHeightList = new DynamicUnitList(com.fr.base.Constants.DEFAULT_ROW_HEIGHT);
    }

    /**
     * For column ranges [2,5) and [8,10) the count is 3 + 2 = 5 and the result is {2, 3, 4, 8, 9};
     * page column 3 then shows source column 8.
     */
    private static int[] toIndexes(FT[] fts) {
        int count = 0;
        for (int i = 0; i < fts.length; i++) {
            count += Math.max(0, fts[i].to - fts[i].from);
        }
        int[] indexes = new int[count];
        int k = 0;
        for (int i = 0; i < fts.length; i++) {
            for (int j = fts[i].from; j < fts[i].to; j++) {
                indexes[k++] = j;
            }
        }
        return indexes;
    }

    private void initSizes() {
        // Capacity is at least 1 so a page with no columns still gets a valid list; entry i takes
        // the width of source column columnIndexes[i].
        columnWidthList = new DynamicUnitList(com.fr.base.Constants.DEFAULT_COL_WIDTH, Math.max(columnIndexes.length, 1));
        for (int i = 0; i < columnIndexes.length; i++) {
            columnWidthList.set(i, source_ec.getColumnWidth(columnIndexes[i]));
        }
        rowHeightList = new DynamicUnitList(com.fr.base.Constants.DEFAULT_ROW_HEIGHT, Math.max(rowIndexes.length, 1));
        for (int i = 0; i < rowIndexes.length; i++) {
            rowHeightList.set(i, source_ec.getRowHeight(rowIndexes[i]));
        }
    }

    /**
     * Each pair of a row range and a column range is one block; rowStart and columnStart are where
     * that block begins on the page.
     */
    private void initCells() {
        int rowStart = 0;
        for (int r = 0; r < rowFts.length; r++) {
            FT rowFt = rowFts[r];
            int columnStart = 0;
            for (int c = 0; c < columnFts.length; c++) {
                FT columnFt = columnFts[c];
                if (rowFt.to > rowFt.from && columnFt.to > columnFt.from) {
                    // The arguments are the block's top left column and row and its width and
                    // height in cells.
                    Iterator it = source_ec.intersect(columnFt.from, rowFt.from,
                            columnFt.to - columnFt.from, rowFt.to - rowFt.from);
                    while (it.hasNext()) {
                        CellElement ce = (CellElement) it.next();
                        // Clipping to the block: a cell at column 7 with span 3 in block [8,10)
                        // that starts at page column 3 gives colFrom 8, colTo 10, so page column 3
                        // + 8 - 8 = 3 with span 2. A cell spanning two blocks is added once per
                        // block, each part clipped separately.
                        int colFrom = Math.max(ce.getColumn(), columnFt.from);
                        int colTo = Math.min(ce.getColumn() + ce.getColumnSpan(), columnFt.to);
                        int rowFrom = Math.max(ce.getRow(), rowFt.from);
                        int rowTo = Math.min(ce.getRow() + ce.getRowSpan(), rowFt.to);
                        // A cell whose clipped area is empty in either direction gives no page
                        // cell.
                        if (colTo <= colFrom || rowTo <= rowFrom) {
                            continue;
                        }
                        cellList.add(createPageExportCellElement(ce, columnStart + colFrom - columnFt.from,
                                rowStart + rowFrom - rowFt.from, colTo - colFrom, rowTo - rowFrom));
                    }
                }
                // columnStart advances for every range, with or without cells, so later blocks
                // land after the earlier ones.
                columnStart += Math.max(0, columnFt.to - columnFt.from);
            }
            rowStart += Math.max(0, rowFt.to - rowFt.from);
        }
        // Cells arrive block by block, so sorting restores the row-then-column order that
        // cellIterator and writeXML present.
        sortCells();
    }

    private void sortCells() {
        // Equal positions compare as 0, and Collections.sort is stable, so such cells keep the
        // order they were added in.
        Collections.sort(cellList, new Comparator() {
            public int compare(Object o1, Object o2) {
                CellElement c1 = (CellElement) o1;
                CellElement c2 = (CellElement) o2;
                if (c1.getRow() != c2.getRow()) {
                    return c1.getRow() < c2.getRow() ? -1 : 1;
                }
                return c1.getColumn() < c2.getColumn() ? -1 : (c1.getColumn() == c2.getColumn() ? 0 : 1);
            }
        });
    }

    /**
     * Floating elements anchored in a row and a column of the page, moved to the page's numbers.
     */
    private void initFloats() {
        // Only the anchor cell is matched: a float whose anchor row or column is not on the page
        // is left out even if it reaches into it. Offsets and size are kept as they are.
        for (Iterator it = source_ec.floatIterator(); it.hasNext();) {
            FloatElement fe = (FloatElement) it.next();
            int column = indexOf(columnIndexes, fe.getColumn());
            int row = indexOf(rowIndexes, fe.getRow());
            if (column < 0 || row < 0) {
                continue;
            }
            try {
                floatList.add(fe.deriveFloatElement(column, row, fe.getLeftDistance(), fe.getTopDistance(),
                        fe.getWidth(), fe.getHeight()));
            } catch (CloneNotSupportedException e) {
                // A float that cannot be cloned is logged and skipped; the rest of the page is
                // still built.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Linear search giving the first page position of the value, or -1 when it is not on the page.
     */
    private static int indexOf(int[] indexes, int value) {
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The page's stand-in for a cell; form pages make form cells.
     */
    protected PageExportCellElement createPageExportCellElement(CellElement curCell, int column, int row,
                                                                int columnSpan, int rowSpan) {
        return new PageExportCellElement(curCell, column, row, columnSpan, rowSpan);
    }

    public ResultReport getSourceReport() {
        return source_report;
    }

    public ResultElementCase getSourceElementCase() {
        return source_ec;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public PaperSetting getPaperSetting() {
        return paperSetting;
    }

    /**
     * The element case's row shown at the page's row.
     */
    public int getSourceRow(int row) {
        // -1 for a row outside the page; on a page read from XML the mapping is the identity, so
        // the row itself comes back.
        return row >= 0 && row < rowIndexes.length ? rowIndexes[row] : -1;
    }

    public int getSourceColumn(int column) {
        return column >= 0 && column < columnIndexes.length ? columnIndexes[column] : -1;
    }

    public Iterator cellIterator() {
        return cellList.iterator();
    }

    /**
     * Builds a new list on each call and matches only cells whose top row is the row, not cells
     * that span into it from above.
     */
    public Iterator getRow(int row) {
        List list = new ArrayList();
        for (int i = 0; i < cellList.size(); i++) {
            CellElement ce = (CellElement) cellList.get(i);
            if (ce.getRow() == row) {
                list.add(ce);
            }
        }
        return list.iterator();
    }

    public int getColumnCount() {
        return columnIndexes.length;
    }

    public int getRowCount() {
        return rowIndexes.length;
    }

    public FU getColumnWidth(int column) {
        return columnWidthList.get(column);
    }

    public FU getRowHeight(int row) {
        return rowHeightList.get(row);
    }

    public Iterator floatIterator() {
        return floatList.iterator();
    }

    public ReportPageAttr getReportPageAttr() {
        // A page built from an element case reports that case's attributes; a page read from XML
        // reports the ones readXML stored.
        return source_ec == null ? reportPageAttr : source_ec.getReportPageAttr();
    }

    /**
     * Column widths in pixels at 96 dpi, numbered from 0 on the page.
     */
    public DynamicPixList getColumnWidthDynamicPixList() {
        // Built once from the unit list; a list set through the setters below is used instead
        // until readXML clears it.
        if (columnWidthPixList == null) {
            columnWidthPixList = columnWidthList.toDynamicPixList();
        }
        return columnWidthPixList;
    }

    public DynamicPixList getRowHeightDynamicPixList() {
        if (rowHeightPixList == null) {
            rowHeightPixList = rowHeightList.toDynamicPixList();
        }
        return rowHeightPixList;
    }

    /**
     * Sets the column widths from a list numbered as the element case's columns (a block's
     * widths cut to the page), taking those of the page's columns.
     */
    public void setColumnWidthDynamicPixList(DynamicPixList sourceList) {
        // A null source list clears the cache, so the next getter rebuilds it from
        // columnWidthList.
        this.columnWidthPixList = toPageList(sourceList, columnIndexes);
    }

    public void setRowHeightDynamicPixList(DynamicPixList sourceList) {
        this.rowHeightPixList = toPageList(sourceList, rowIndexes);
    }

    /**
     * With indexes {2, 3, 4, 8, 9}, page entries 0 to 4 take source entries 2, 3, 4, 8 and 9; the
     * default value is carried over for entries not set.
     */
    private static DynamicPixList toPageList(DynamicPixList sourceList, int[] indexes) {
        if (sourceList == null) {
            return null;
        }
        DynamicPixList list = new DynamicPixList(sourceList.getDefaultValue(), Math.max(indexes.length, 1));
        for (int i = 0; i < indexes.length; i++) {
            list.set(i, sourceList.get(indexes[i]));
        }
        return list;
    }

    private int currentResolution() {
        // 96 is used while the page has no report page to give a resolution.
        return reportPage == null ? 96 : reportPage.resolution;
    }

    public UNIT getActualWidth() {
        // Summed in units from the unit list, so unlike getContentWidth it does not depend on
        // resolution or on a pixel list set from outside.
        return columnWidthList.getRangeValueFromZero(getColumnCount());
    }

    public UNIT getActualHeight() {
        return rowHeightList.getRangeValueFromZero(getRowCount());
    }

    /**
     * Pixels at the current resolution from the pixel list, which may hold block widths set from
     * outside and so differ from the unit widths.
     */
    public int getContentWidth() {
        DynamicPixList list = getColumnWidthDynamicPixList();
        int resolution = currentResolution();
        int width = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            width += list.get(i, resolution);
        }
        return width;
    }

    public int getContentHeight() {
        DynamicPixList list = getRowHeightDynamicPixList();
        int resolution = currentResolution();
        int height = 0;
        for (int i = 0; i < getRowCount(); i++) {
            height += list.get(i, resolution);
        }
        return height;
    }

    public void paintPage(PagePainter pp, Graphics2D g2d, int resolution, boolean isPrint) {
        pp.paintECPage(this, g2d, resolution, isPrint);
    }

    public void writeHTML(HTMLConverter rc, Tag tag, Rectangle2D r, Repository sp) {
        rc.writeContent(tag, this, r, sp);
    }

    /**
     * Writes the offsets, the page attributes, the sizes, the floating elements and the cells at
     * their page positions.
     */
    public void writeXML(XMLPrintWriter writer) {
        // readXML expects its offsets in a ClippedAttr child, then page attributes, sizes, floats
        // and cells, each under its own tag.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        ReportPageAttr rpa = getReportPageAttr();
        if (rpa != null) {
            writer.startTAG("ReportPageAttr");
            rpa.writeXML(writer);
            writer.end();
        }
        writer.startTAG("ColumnWidth");
        // The unit lists are written, not the pixel lists, and only as many entries as the page
        // has columns or rows.
        writeUnitList(writer, columnWidthList, getColumnCount());
        writer.end();
        writer.startTAG("RowHeight");
        writeUnitList(writer, rowHeightList, getRowCount());
        writer.end();
        if (!floatList.isEmpty()) {
            writer.startTAG("FloatElementList");
            for (int i = 0; i < floatList.size(); i++) {
                ReportXMLUtils.writeFloatElement(writer, (FloatElement) floatList.get(i));
            }
            writer.end();
        }
        writer.startTAG("CellElementList");
        for (int i = 0; i < cellList.size(); i++) {
            // Cells go out in sorted order, already at page positions and clipped spans.
            ReportXMLUtils.writeCellElement(writer, (CellElement) cellList.get(i));
        }
        writer.end();
        writer.end();
    }

    /**
     * Writes a count attribute and the values in FU joined by commas, so three columns give count
     * 3 and three comma-separated numbers.
     */
    private static void writeUnitList(XMLPrintWriter writer, DynamicUnitList list, int count) {
        writer.attr("count", count);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i).toFU());
        }
        writer.textNode(sb.toString());
    }

    /**
     * Values past count are ignored and missing ones keep the list's default; a value that is not
     * a whole number makes Long.parseLong throw. The returned identity array maps page rows or
     * columns to themselves, as there is no source case.
     */
    private static int[] readUnitList(XMLableReader reader, DynamicUnitList list) {
        int count = reader.getAttrAsInt("count", 0);
        String text = reader.getElementValue();
        if (text != null && text.length() > 0) {
            String[] values = text.split(",");
            for (int i = 0; i < values.length && i < count; i++) {
                list.setToFU(i, Long.parseLong(values[i].trim()));
            }
        }
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = i;
        }
        return indexes;
    }

    /**
     * Reads a page written by writeXML; the cells come back as page cells.
     */
    public void readXML(XMLableReader reader) {
        // Only child elements carry data; the reader calls this for each one.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ClippedAttr".equals(tagName)) {
            offsetX = FU.getInstance(reader.getAttrAsLong("x", 0));
            offsetY = FU.getInstance(reader.getAttrAsLong("y", 0));
        } else if ("ReportPageAttr".equals(tagName)) {
            reportPageAttr = new ReportPageAttr();
            reader.readXMLObject(reportPageAttr);
        } else if ("ColumnWidth".equals(tagName)) {
            columnIndexes = readUnitList(reader, columnWidthList);
            // Cleared so the pixel list is rebuilt from the widths just read.
            columnWidthPixList = null;
        } else if ("RowHeight".equals(tagName)) {
            rowIndexes = readUnitList(reader, rowHeightList);
            rowHeightPixList = null;
        } else if ("FloatElementList".equals(tagName)) {
            ReportXMLUtils.readReportFloatElementList(reader, floatList);
        } else if ("CellElementList".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode()) {
                        // Each child is read into a DefaultPageCellElement and wrapped at the
                        // position it was written with, which is already a page position.
                        DefaultPageCellElement ce = new DefaultPageCellElement();
                        r.readXMLObject(ce);
                        cellList.add(new PageExportCellElement(ce, ce.getColumn(), ce.getRow(),
                                ce.getColumnSpan(), ce.getRowSpan()));
                    }
                }
            });
            // Sorted again so cells read back keep the row-then-column order.
            sortCells();
        }
    }

    /**
     * The clone shares the cells and floating elements, which a page does not change, and has
     * its own offsets.
     */
    public Object clone() throws CloneNotSupportedException {
        ClippedECPage cloned = (ClippedECPage) super.clone();
        // New lists so adding to one page's cells or floats leaves the other page's lists
        // unchanged.
        cloned.cellList = new ArrayList(cellList);
        cloned.floatList = new ArrayList(floatList);
        return cloned;
    }
}
