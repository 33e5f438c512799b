/*
 * Builds, from a template report, a grid of expand nodes in which each cell points to its left and
 * up parent cells, and gives concrete expanders helpers to walk that tree. buildCellMatrix fills
 * cellMatrix through buildCell, which builds parents first, records each node as a child of its
 * parents and throws on a parent cycle. collectRootCells reads that grid, so it must run after
 * buildCellMatrix: it gathers parentless cells, loads the data model from the first root holding a
 * data column and widens each root's range over its descendants. visitCells groups such roots into
 * bands of overlapping rows for a CellVisitor, and the constructor prepares the shared calculator.
 */
package com.fr.report.core.expand;

import com.fr.base.ColumnRow;
import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataColumn;
import com.fr.data.TableDataSource;
import com.fr.report.AbstractElementCase;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPageAttr;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateECReport;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.RecordGrouper;
import com.fr.report.core.ReportUtils;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Superclass of concrete cell expanding algorithm implementations.
 *
 */
public abstract class AbstractCellExpander extends AbstractExpander {
    protected TableData tableData = null;
    /**
     * Set by setDataSource; while it is null, collectRootCells tries the data column of each
     * further root.
     */
    protected DataModel dataModel = null;
    protected DSColumn dsColumn = null;

    protected TemplateECReport report;
    /**
     * Replaced in the constructor by the report settings' shrink-to-fit mode; shrinkRowHeight
     * compares it with 1.
     */
    protected int shrinkMode = 3;
    /**
     * Indexed [row][column] over the report's size; an entry stays null where no cell is anchored
     * and otherwise holds the single node built for that cell.
     */
    protected ExpandCell[][] cellMatrix;

    /**
     * repeat header rows
     */
    protected FT repeatHeaderRows = null;
    /**
     * repeat footer rows
     */
    protected FT repeatFooterRows = null;

    protected AbstractCellExpander(TemplateECReport report, Map nameSpaces) {
        super(nameSpaces);
        this.report = report;
        ReportPageAttr rpa = report.getReportPageAttr();
        if (rpa != null) {
            int start = rpa.getRepeatHeaderRowFrom();
            int end = rpa.getRepeatHeaderRowTo();
            // Rows are recorded only for a non-negative band whose end is not before its start;
            // the end is passed one past the last row, so rows 2 to 4 give (2, 5).
            if (end >= start && start >= 0) {
                repeatHeaderRows = new FT(start, end + 1);
            }

            start = rpa.getRepeatFooterRowFrom();
            end = rpa.getRepeatFooterRowTo();
            if (end >= start && start >= 0) {
                repeatFooterRows = new FT(start, end + 1);
            }
        }
        // The calculator exposes the report, its workbook as table data source and the inherited
        // live result set as attributes for formula evaluation.
        calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, report);
        calculator.setAttribute(TableDataSource.class, report.getTemplateWorkBook());
        calculator.setAttribute(AbstractExpander.CUR_LIVE_RS, this.liveResultSet);
        this.shrinkMode = ReportUtils.getReportSettings(report).getShrinkToFitMode();
        try {
            // Page number variables are bound to strings equal to their own names; a failure here
            // is only logged and construction continues.
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch (Exception ee) {
            FRContext.getLogger().error(ee.getMessage(), ee);
        }

        // Caller variables are pushed last, from a copy of the map made by
        // VariableNameSpace.fromMap.
        this.calculator.pushNameSpace(VariableNameSpace.fromMap(nameSpaces));
    }

    /**
     * One refList is shared by all buildCell calls so it tracks the chain of parents currently
     * being built; cells already built through recursion are returned from cellMatrix, not
     * rebuilt.
     */
    protected void buildCellMatrix() {
        cellMatrix = new ExpandCell[report.getRowCount()][report.getColumnCount()];

        Iterator iterator = report.cellIterator();

        ArrayList refList = new ArrayList();
        while (iterator.hasNext())
            buildCell((TemplateCellElement) iterator.next(), refList);
    }

    /**
     * Returns the node for c, building its left and up parents first so a node's parents exist
     * before it; results are memoized in cellMatrix, and a null cell or list gives null.
     */
    protected ExpandCell buildCell(TemplateCellElement c, List refList) {
        if (c == null || refList == null)
            return null;

        int col = c.getColumn();
        int row = c.getRow();
        if (cellMatrix[row][col] != null) {
            return cellMatrix[row][col];
        }
        // c already on the current parent chain means a cycle; it is appended again so the message
        // shows the loop closing, e.g. [A1, B1, A1].
        if (refList.contains(c)) {
            refList.add(c);

            throw new DeathCycleException("Death cycle exists when calculate parent: "
                    + refList);
        }
        refList.add(c);

        CellExpandAttr exp = c.getCellExpandAttr();
        ExpandCell l = null;
        ExpandCell u = null;

        // When getTemplateCellElement yields null for a parent reference, the recursive call
        // returns null and the cell gets no parent on that side.
        ColumnRow ll;
        if ((ll = exp.getLeftParentColumnRow()) != null)
            l = buildCell(
                    report.getTemplateCellElement(ll.column, ll.row), refList);

        if ((ll = exp.getUpParentColumnRow()) != null)
            u = buildCell(
                    report.getTemplateCellElement(ll.column, ll.row), refList);

        TableDataColumn column = null;
        boolean grouped = false;
        Object curvalue = c.getValue();
        // Only data-column cells carry a column; they count as grouped when their grouper is a
        // FunctionGrouper whose divide mode is not 1, and any other grouper leaves grouped false.
        if (curvalue instanceof DSColumn) {
            column = ((DSColumn) curvalue).getColumn();

            RecordGrouper g = ((DSColumn) curvalue).getGrouper();
            if (g instanceof FunctionGrouper)
                grouped = ((FunctionGrouper) g).getDivideMode() != 1;
        }
        ExpandCell n = new ExpandCell(c, l, u, column, grouped);

        // The node is stored before c leaves refList; once removed, another branch reaching the
        // same cell finds it in cellMatrix instead of reporting a false cycle.
        cellMatrix[row][col] = n;

        refList.remove(c);

        // A cell with both parents becomes a child of each, so getMergedRange counts its range
        // under both trees.
        if (l != null) {
            if (l.children == null)
                l.children = new ArrayList();
            l.children.add(n);
        }

        if (u != null) {
            if (u.children == null)
                u.children = new ArrayList();
            u.children.add(n);
        }

        return n;
    }

    /**
     * Sorts roots in place by top row, then hands the visitor one band at a time: the first
     * remaining root plus each following root whose top lies within the band's growing bottom. For
     * ranges on rows 0-2, 1-4 and 5-5 the bands are [0-2, 1-4] with bottom 4, then [5-5] with
     * bottom 5. A visitor result of true stops the walk; an empty array visits nothing.
     */
    protected void visitCells(ExpandCell[] roots, CellVisitor v) {
        sortByRow(roots);
        int idx = 0;
        for (; idx < roots.length; ) {
            List rowcell = new ArrayList();
            ExpandCell first = roots[idx];
            int bottom = first.range.bottom;

            // collect the cells whose rows overlap the current band
            for (ExpandCell row = first; row.range.top <= bottom; row = roots[idx]) {
                bottom = Math.max(bottom, row.range.bottom);
                rowcell.add(row);
                if (++idx >= roots.length)
                    break;
            }
            // The third argument is the band's last row index, not a row count.
            if (v.visit(first, rowcell, bottom))
                break;
        }
    }

    /**
     * Shrinks the row height to fit ce when the cell's adjust mode is 1, or when it is 3 and the
     * report-level shrinkMode is 1; a cell without GUI attributes uses the default ones. The
     * report must be an AbstractElementCase or the cast fails.
     */
    protected void shrinkRowHeight(CellElement ce, Report report) {
        if (ce == null || report == null)
            return;
        CellGUIAttr guiAttr = ce.getCellGUIAttr();
        if (guiAttr == null)
            guiAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        if ((shrinkMode == 1 && guiAttr.getAdjustMode() == 3)
                || guiAttr.getAdjustMode() == 1) {
            ((AbstractElementCase) report).shrinkTOFitRowHeightForCellElement(ce);
        }
    }

    protected void sortByRow(ExpandCell[] cells) {
        if (cells == null)
            return;

        Arrays.sort(cells, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                ExpandCell c0 = (ExpandCell) arg0;
                ExpandCell c1 = (ExpandCell) arg1;
                // Ascending by top row; roots with equal tops keep their relative order because
                // Arrays.sort on objects is stable.
                return (c0.range.top - c1.range.top);
            }
        });
    }

    /**
     * Adds every built cell with neither a left nor an up parent, scanning rows then columns, so
     * roots arrive in row-major order.
     */
    protected void collectRootCells(List roots) {
        if (roots == null)
            return;

        for (int i = 0; i < cellMatrix.length; i++) {
            ExpandCell[] row = cellMatrix[i];
            int cols = row == null ? 0 : row.length;
            for (int j = 0; j < cols; j++) {
                ExpandCell cell = row[j];
                if (cell == null
                        || (cell.left != null || cell.up != null))
                    continue;

                roots.add(cell);
                // Only the first root with a data column loads the data model; if loading yields
                // null, later data-column roots try again with their own source name.
                if (null == this.dataModel) {
                    Object curvalue = cell.element.getValue();
                    if (curvalue instanceof DSColumn) {
                        this.dsColumn = (DSColumn) curvalue;
                        setDataSource(dsColumn.getDSName());
                    }
                }
            }
        }

        // Each root's range is widened in place to cover its descendants, e.g. a root at column 0,
        // row 0 with a child spanning column 1, rows 0-2 ends as columns 0-1, rows 0-2.
        int rootCount = roots.size();
        for (int i = 0; i < rootCount; i++)
            ((ExpandCell) roots.get(i)).getMergedRange();
    }

    protected void setDataSource(String dsName) {
        this.dataModel = this.loadDataModel(dsName);
    }

    protected static class ExpandCell extends ElementNode {
        protected TableDataColumn column;
        /**
         * Integer.MIN_VALUE marks an index that has not been looked up yet.
         */
        protected int cachedColumnIndex = Integer.MIN_VALUE;
        protected CellRange range;
        protected boolean grouped = false;
        protected ColumnRow location;

        protected ExpandCell(TemplateCellElement element, ExpandCell left, ExpandCell up, TableDataColumn column, boolean grouped) {
            super(element, left, up);
            this.column = column;
            this.grouped = grouped;
            this.location = ColumnRow.valueOf(element.getColumn(), element
                    .getRow());

            // Bounds are inclusive: a cell at column 2, row 3 spanning two columns and one row
            // covers columns 2-3 and row 3.
            range = new CellRange(element.getColumn(), element.getRow(), element
                    .getColumn()
                    + element.getColumnSpan() - 1, element.getRow()
                    + element.getRowSpan() - 1);
        }

        /**
         * Index of this cell's column in the given data model, cached after the first lookup.
         */
        public int getColumnIndex(DataModel dataModel) {
            if (dataModel == null || column == null) {
                return Integer.MIN_VALUE;
            }
            // Any looked-up result of -1 or more is kept and returned on later calls, whatever
            // data model is passed then; a null model or column gives Integer.MIN_VALUE without
            // caching.
            if (cachedColumnIndex >= -1) {
                return cachedColumnIndex;
            }
            cachedColumnIndex = column.getColumnIndex(dataModel, null);

            return cachedColumnIndex;
        }

        /**
         * Recursively unions each child's merged range into this node's own range, changing it in
         * place, and returns it; a leaf returns its range unchanged. Repeating the call gives the
         * same bounding box.
         */
        public CellRange getMergedRange() {
            if (children == null)
                return range;

            int childCount = children.size();
            for (int i = 0; i < childCount; i++) {
                ExpandCell child = (ExpandCell) children.get(i);
                CellRange childRange = child.getMergedRange();
                range.union(childRange);
            }

            return range;
        }
    }

}
