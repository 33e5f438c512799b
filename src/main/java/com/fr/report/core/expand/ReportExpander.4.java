package com.fr.report.core.expand;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.base.unit.UNIT;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.AbstractElementCase;
import com.fr.report.Cell;
import com.fr.report.CellCase;
import com.fr.report.CellElement;
import com.fr.report.DynamicAttrElem;
import com.fr.report.ElementCase;
import com.fr.report.FloatElement;
import com.fr.report.PageRWorkSheet;
import com.fr.report.PresentValueElem;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ResultElementCase;
import com.fr.report.TemplateReport;
import com.fr.report.WorkSheetAttr;
import com.fr.report.WriteCellElement;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.awt.Image;
import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class ReportExpander extends AbstractExpander {

    private static class RowIndexProvider {
        /**
         * One entry per data model row, 0 to row count - 1. If the row count cannot be read, the
         * error is logged and no rows are returned.
         */
        public int[] getRowIndexes(DataModel dataModel) {
            try {
                return IntList.range(dataModel.getRowCount());
            } catch (TableDataException tde) {
                FRContext.getLogger().error(tde.getMessage(), tde);
                return new int[0];
            }
        }
    }

    private static final Object stateKey;

    /**
     * Calculator attribute key for the list of cells whose highlights and scripts are being
     * evaluated.
     */
    private static final Object nullMarker;

    interface ExpandableCell extends CellElement, ExpandNode {

        void setIndex(int index);

        int getIndex();

        CellContext getBox();

        void setBox(CellContext box);

        Object getExpandValue();

        boolean isExpandable();

        boolean isLeadCell();
    }

    public interface ExpandNode {

        ExpandNode getLeftParent();

        ExpandNode getUpParent();

        ColumnRow getLocation();

        ExpandableCell[] getChildren();
    }

    /**
     * Grid of the expanded result, indexed cells[row][column]. A spanning cell fills every slot of
     * its area, and only the slot matching its own row and column counts as its anchor, which is
     * how the iterators report each cell once.
     */
    private final class CellMatrix implements CellCase {
        private class RowCellIterator implements Iterator {

            private int rowIndex;

            int columnIndex = -1;

            int nextIndex = 0;

            CellElement current;

            public RowCellIterator(int rowIndex) {
                this.rowIndex = rowIndex;
                advance();
            }

            public boolean hasNext() {
                return current != null;
            }

            public Object next() {
                if (!hasNext())
                    throw new NoSuchElementException("At last element");
                CellElement ret = current;
                advance();
                return ret;
            }

            public void remove() {
                removeCell(columnIndex, rowIndex);
            }

            private void advance() {
                // A row outside the grid yields an empty iterator instead of throwing.
                if (rowIndex < 0 || rowIndex >= cells.length) {
                    current = null;
                    return;
                }
                while (nextIndex < cells[rowIndex].length) {
                    ExpandableCell cell = cells[rowIndex][nextIndex];
                    columnIndex = nextIndex++;
                    if (cell != null && cell.getColumn() == columnIndex && cell.getRow() == rowIndex) {
                        current = cell;
                        return;
                    }
                }
                current = null;
            }
        }

        private class ColumnCellIterator implements Iterator {

            private int column;

            private int row = -1;

            private int cursor = 0;

            private CellElement current;

            ColumnCellIterator(int column) {
                this.column = column;
                advance();
            }

            public boolean hasNext() {
                return current != null;
            }

            public Object next() {
                if (!hasNext())
                    throw new NoSuchElementException("At last element");
                CellElement ret = current;
                advance();
                return ret;
            }

            public void remove() {
                removeCell(column, row);
            }

            private void advance() {
                while (cursor < cells.length) {
                    ExpandableCell cell = cells[cursor][column];
                    row = cursor++;
                    if (cell != null && cell.getColumn() == column && cell.getRow() == row) {
                        current = cell;
                        return;
                    }
                }
                current = null;
            }
        }

        private class AllCellIterator extends AbstractCellIterator {
            public AllCellIterator() {
                super();
                advance();
            }

            /**
             * Scans row by row, resuming one column past the previous hit in the current row and
             * from column 0 in each later row.
             */
            protected void advance() {
                int x = column + 1;
                int y = row;
                for (; y < cells.length; y++) {
                    for (; x < cells[y].length; x++) {
                        ExpandableCell cell = cells[y][x];
                        if (cell != null && cell.getColumn() == x && cell.getRow() == y) {
                            row = y;
                            column = x;
                            current = cell;
                            return;
                        }
                    }
                    x = 0;
                }
                current = null;
            }
        }

        int[] rowIndexes;

        int[] columnIndexes;

        ExpandableCell[][] cells;

        private void prepareCells(ResultElementCase result, boolean runStarter, boolean runCellScript, boolean useTemplateCalculator) {
            int shrinkToFitMode = ReportUtils.getReportSettings(templateReport).getShrinkToFitMode();
            for (int i = 0; i < this.cells.length; i++) {
                ExpandableCell[] cellx = this.cells[i];
                for (int j = 0; j < cellx.length; j++) {
                    if (cellx[j] != null && cellx[j].getRow() == i && cellx[j].getColumn() == j) {
                    	// A deleted lead cell hides its rows by setting every row it spans to zero
                    	// height.
                    	if(cellx[j].isLeadCell()) {
                    		if(((WriteCellElement)cellx[j]).isDel()) {
                    			for(int k = 0; k < cellx[j].getRowSpan(); k++) {
                    				result.setRowHeight(cellx[j].getRow() + k, UNIT.ZERO);
                    			}
                    		}
                    	}
                        CellGUIAttr cellGUIAttr = cellx[j].getCellGUIAttr();
                        if (cellGUIAttr == null) {
                            // With no GUI attribute the sheet-wide mode decides alone: 1 shrinks
                            // the row height, 2 the column width, and any other value leaves the
                            // cell as it is.
                            if (shrinkToFitMode == 1) {
                                ((AbstractElementCase) result).shrinkTOFitRowHeightForCellElement(cellx[j]);
                            } else if (shrinkToFitMode == 2) {
                                ((AbstractElementCase) result).shrinkTOFitColumnWidthForCellElement(cellx[j]);
                            }
                        } else
                            if (cellGUIAttr.isPreviewContent() && cellGUIAttr.isPrintContent()) {
                                // && binds tighter than ||, so adjust mode 1 always shrinks the
                                // row height and adjust mode 2 always shrinks the column width,
                                // while adjust mode 3 follows the sheet-wide mode (1 rows, 2
                                // columns).
                                if (shrinkToFitMode == 1 && cellGUIAttr.getAdjustMode() == 3 || cellGUIAttr.getAdjustMode() == 1) {
                                    ((AbstractElementCase) result).shrinkTOFitRowHeightForCellElement(cellx[j]);
                                } else if (shrinkToFitMode == 2 && cellGUIAttr.getAdjustMode() == 3 || cellGUIAttr.getAdjustMode() == 2) {
                                    ((AbstractElementCase) result).shrinkTOFitColumnWidthForCellElement(cellx[j]);
                                }
                            }
                    }
                }
            }
            // Highlights and cell scripts run only after every row height and column width has
            // been shrunk, and presents are applied in the last pass so they see the script
            // results.
            for (int i = 0; i < this.cells.length; i++) {
                ExpandableCell[] cellx = this.cells[i];
                for (int j = 0; j < cellx.length; j++) {
                    if (cellx[j] != null && cellx[j].getRow() == i && cellx[j].getColumn() == j) {
                        ExpandableCell cell = cellx[j];
                        // The cell is on the list stored under nullMarker only while its highlight
                        // and scripts run, and it is removed again afterwards.
                        LinkedList list = (LinkedList)ReportExpander.this.calculator.getAttribute(nullMarker);
                        list.add(cell);
                        executeHighlight(cell);
                        ElementScriptUtils.dealCellScripts(cell, ReportExpander.this.calculator, !useTemplateCalculator, runCellScript);
                        list.remove(cell);
                    }

                }

            }

            Present present;
            for (int i = 0; i < this.cells.length; i++) {
                ExpandableCell[] cellx = this.cells[i];
                for (int j = 0; j < cellx.length; j++) {
                    if (cellx[j] != null && cellx[j].getRow() == i && cellx[j].getColumn() == j) {
                        ExpandableCell cell = cellx[j];
                        CellContext box = cell.getBox();
                        present = box.getTemplateElement().getPresent();

                        if (present != null) {
                            ColumnRow contextColumnRow = ColumnRow.valueOf(cellx[j].getColumn(), cellx[j].getRow());
                            Object value = present.present(cell.getValue(), ReportExpander.this.calculator, contextColumnRow);

                            // With runStarter the presented value replaces the cell value;
                            // otherwise the raw value is kept and the present and its result are
                            // stored beside it.
                            if (runStarter) {
                                cell.setValue(value);
                            } else {
                                ((DynamicAttrElem)cell).setPresent(present);
                                ((PresentValueElem)cell).setPresentValue(value);
                            }
                            if (present instanceof FormulaPresent) {
                                String formulaContent = ((FormulaPresent)present).getFormulaContent();
                                while (formulaContent.startsWith("="))
                                    formulaContent = formulaContent.substring(1);
                                present = new FormulaPresent(ReportExpander.this.calculator.exStatement(
                                    ColumnRow.valueOf(cell.getColumn(), cell.getRow()),
                                    formulaContent));
                            }
                        }

                    }
                }
            }
        }

        private int[][] expandIndexes(ElementCase ec) {
            int[][] ret = new int[2][];
            int x = 0, y = 0;
            for (Iterator iterator = ec.floatIterator(); iterator.hasNext();) {
                FloatElement floatElement = (FloatElement)iterator.next();
                Object[] loc = ReportHelper.calculateLastColumnAndRowOfFloatElement(ec, floatElement);
                x = Math.max(x, ((Point)loc[0]).x + 1);
                y = Math.max(y, ((Point)loc[0]).y + 1);
            }
            x = Math.max(this.columnIndexes.length, x);
            y = Math.max(this.rowIndexes.length, y);
            // When the existing map already covers the float elements, the same array is returned
            // rather than a copy.
            if (this.rowIndexes.length >= y)
                ret[0] = this.rowIndexes;
            else {
                // Float elements can reach beyond the cell grid, so the map is extended with
                // consecutive values after its last entry. Example: rowIndexes {0,1,1,2} and a
                // float element ending in row 5 give y = 6 and {0,1,1,2,3,4}; an empty map starts
                // at 0.
                ret[0] = new int[y];
                System.arraycopy(this.rowIndexes, 0, ret[0], 0, this.rowIndexes.length);
                int lv = -1;
                if (this.rowIndexes.length > 0)
                    lv = this.rowIndexes[this.rowIndexes.length - 1];
                for (int i = this.rowIndexes.length; i < y; i++)
                    ret[0][i] = lv + 1 + i - this.rowIndexes.length;
            }
            if (this.columnIndexes.length >= x)
                ret[1] = this.columnIndexes;
            else {
                ret[1] = new int[x];
                System.arraycopy(this.columnIndexes, 0, ret[1], 0, this.columnIndexes.length);
                int lv = -1;
                if (this.columnIndexes.length > 0)
                    lv = this.columnIndexes[this.columnIndexes.length - 1];
                for (int i = this.columnIndexes.length; i < x; i++)
                    ret[1][i] = lv + 1 + i - this.columnIndexes.length;
            }
            return ret;
        }

        public Cell get(int column, int row) {
            // Bounds come from the index maps, not from the array, so they must match the grid
            // size.
            if (column < 0 || column >= this.columnIndexes.length || row < 0 || row >= this.rowIndexes.length)
                throw new IndexOutOfBoundsException();
            return this.cells[row][column];
        }

        private void fillCellArea(ExpandableCell cell) {
            for (int i = 0; i < cell.getRowSpan(); i++)
                for (int j = 0; j < cell.getColumnSpan(); j++)
                    this.cells[cell.getRow() + i][cell.getColumn() + j] = cell;
        }

        /**
         * Null cells, negative positions and non-positive spans are silently ignored. Without
         * overwrite, only the slots of the new area are replaced, so a cell that overlapped it
         * keeps its other slots.
         */
        public void add(Cell ce, boolean overwrite) {
            if (ce == null)
                return;
            if (!(ce instanceof ExpandableCell))
                throw new UnsupportedOperationException();
            ExpandableCell cell = (ExpandableCell)ce;
            int row = cell.getRow();
            int rowSpan = cell.getRowSpan();
            int column = cell.getColumn();
            int columnSpan = cell.getColumnSpan();
            if (row < 0 || rowSpan <= 0 || column < 0 || columnSpan <= 0)
                return;
            if (overwrite)
                for (int i = 0; i < rowSpan; i++)
                    for (int j = 0; j < columnSpan; j++)
                        removeCell(column + j, row + i);

            fillCellArea(cell);
        }

        public Cell removeCell(int column, int row) {
            ExpandableCell ec = getCell(row, column);
            if (ec == null)
                return null;
            clearCellArea(ec);
            return ec;
        }

        private void clearCellArea(ExpandableCell cell) {
            int py = cell.getRow() + cell.getRowSpan();
            int px = cell.getColumn() + cell.getColumnSpan();
            // Only slots still pointing at this cell are cleared, so a cell that has since been
            // written over part of the area stays in place.
            for (int y = cell.getRow(); y < py; y++)
                for (int x = cell.getColumn(); x < px; x++)
                    if (this.cells[y][x] == cell)
                        this.cells[y][x] = null;

        }

        public void clear() {
            throw new UnsupportedOperationException();
        }

        public void insertRow(int row) {
            throw new UnsupportedOperationException();
        }

        public int removeRow(int row) {
            throw new UnsupportedOperationException();
        }

        public void insertColumn(int column) {
            throw new UnsupportedOperationException();
        }

        public int removeColumn(int column) {
            throw new UnsupportedOperationException();
        }

        public Iterator cellIterator() {
            return new AllCellIterator();
        }

        public Iterator intersect(int column1, int row1, int column2, int row2) {
            return new RegionCellIterator(column1, row1, column2, row2);
        }

        public Iterator getColumn(int columnIndex) {
            return new ColumnCellIterator(columnIndex);
        }

        public Iterator getRow(int rowIndex) {
            return new RowCellIterator(rowIndex);
        }

        public int getColumnCount() {
            return this.columnIndexes.length;
        }

        public int getRowCount() {
            return this.rowIndexes.length;
        }

        /**
         * Length is one past the last occupied slot; a null row or an all-null row counts as 0.
         */
        private int rowLength(int row) {
            if (this.cells[row] == null)
                return 0;
            for (int i = this.cells[row].length - 1; i >= 0; i--)
                if (this.cells[row][i] != null)
                    return i + 1;
            return 0;
        }

        public void recalculate() {
            int rc = 0;
            for (int r = this.cells.length - 1; r >= 0; r--)
                if (rowLength(r) != 0) {
                    rc = r;
                    break;
                }
            if (rc < this.rowIndexes.length) {
                System.arraycopy(this.rowIndexes, 0, this.rowIndexes, 0, rc);
                System.arraycopy(this.cells, 0, this.cells, 0, rc);
            }
            int cc = 0;
            for (int r = 0, rn = this.cells.length; r < rn; r++)
                cc = Math.max(cc, rowLength(r));
            if (cc < this.columnIndexes.length) {
                System.arraycopy(this.columnIndexes, 0, this.columnIndexes, 0, cc);
                for (int r = 0; r < this.cells.length; r++)
                    System.arraycopy(this.cells[r], 0, this.cells[r], 0, cc);
            }
        }

        public Object clone() throws CloneNotSupportedException {
            CellMatrix cloned = (CellMatrix)super.clone();
            // The copy is sized from the index maps, and each occupied slot is cloned separately.
            cloned.cells = new ExpandableCell[this.rowIndexes.length][this.columnIndexes.length];
            for (int i = 0; i < cloned.cells.length; i++)
                for (int j = 0; j < cloned.cells[i].length; j++)
                    if (this.cells[i][j] != null)
                        cloned.cells[i][j] = (ExpandableCell)this.cells[i][j].clone();

            return cloned;
        }

        private void evaluateReportHeaderFooter(Report report, boolean newCalculator) {
            if (report == null) {
                return;
            }
            // Header and footer kinds 0 through 4 are evaluated, five of each.
            for (int i = 0; i <= 4; i++) {
                evaluateHFFormulas(report.getHeader(i), newCalculator);
                evaluateHFFormulas(report.getFooter(i), newCalculator);
            }
        }

        private void evaluateHFFormulas(ReportHF rhf, boolean newCalculator) {
            if (rhf == null) {
                return;
            }

            // Formula elements are replaced in place by their evaluated result; all other elements
            // are left untouched.
            for (int i = 0; i < rhf.getLeftList().size(); i++) {
                HFElement element = (HFElement) rhf.getLeftList().get(i);
                if (element instanceof FormulaHFElement) {
                    rhf.getLeftList().set(i, evaluateFormulaElement((FormulaHFElement) element, newCalculator));
                }
            }

            for (int i = 0; i < rhf.getCenterList().size(); i++) {
                HFElement element = (HFElement) rhf.getCenterList().get(i);
                if (element instanceof FormulaHFElement) {
                    rhf.getCenterList().set(i, evaluateFormulaElement((FormulaHFElement) element, newCalculator));
                }
            }

            for (int i = 0; i < rhf.getRightList().size(); i++) {
                HFElement element = (HFElement) rhf.getRightList().get(i);
                if (element instanceof FormulaHFElement) {
                    rhf.getRightList().set(i, evaluateFormulaElement((FormulaHFElement) element, newCalculator));
                }
            }
        }

        private HFElement evaluateFormulaElement(FormulaHFElement formulaElement, boolean newCalculator) {
            if (formulaElement == null) {
                return null;
            }
            Object value;


            String formulaContent = formulaElement.getFormulaContent();
            // Only one leading "=" is removed here.
            if (formulaContent.startsWith("=")) {
                formulaContent = formulaContent.substring(1);
            }
            Calculator calculator;

            // A new calculator sees only the parameter map, not the report's cell context.
            if (newCalculator) {
                calculator = Calculator.createCalculator();
                calculator.pushNameSpace(VariableNameSpace.fromMap(parameterMap));
            } else {
                calculator = ReportExpander.this.calculator;
            }
            try {
                value = calculator.evalValue(formulaContent);
            } catch (UtilEvalError e) {
                value = "";
                String message = new StringBuffer().append("error happens at calculating Report Header")
                        .append("\n").append("formula expression is ").append(formulaContent)
                        .append("\n").append("error message is ").append(e.getMessage())
                        .toString();
                FRContext.getLogger().error(message, e);
            }

            // An image result becomes an image element; any other value is shown as its string
            // form.
            if (value instanceof Image) {
                return new ImageHFElement((Image) value);
            } else {
                formulaElement.setText(value.toString());
                return formulaElement;
            }
        }


        private PageRWorkSheet layoutSheet(PageRWorkSheet on, WorkSheetAttr attr) {
            // Direction 0 paginates row-led, direction 1 column-led; any other direction returns
            // the sheet unpaginated.
            if (attr.getDirection() == 0) {
                return rowLeadHelper.paginate(on, attr, this);
            } else if (attr.getDirection() == 1) {
                return colLeadHelper.paginate(on, attr, this);
            } else {
                return on;
            }
        }

        private int mapRow(int row, boolean rowStart) {
            return mapIndex(row, rowStart, this.rowIndexes, rowCount, lastRow);
        }

        private int mapColumn(int column, boolean columnStart) {
            return mapIndex(column, columnStart, this.columnIndexes, columnCount, lastColumn);
        }

        // Looks up the position of index in indexes; past count, positions are extended beyond the array up to last.
        private int mapIndex(int index, boolean start, int[] indexes, int count, int last) {
            if (index < 0)
                return index;
            int result = index;
            for (int i = index, length = indexes.length; i < length; i++) {
                if (indexes[i] == index) {
                    result = i;
                    if (start)
                        break;
                }
            }

            // Values past count continue upward from the last stored value, one per step, for last
            // - count steps. Example: indexes {0,1,1,2}, count 3, last 5, index 4: the values run
            // 3, 4, so 4 maps to position 4 + 1 = 5.
            if (indexes.length > 0 && index >= count) {
                int value = indexes[indexes.length - 1];
                for (int j = 0; j < last - count; j++) {
                    if (++value == index) {
                        result = indexes.length + j;
                        if (start)
                            return result;
                    }
                }

            }
            return result;
        }

    }

    private TemplateReport templateReport;

    /**
     * rowCount and lastRow bound how far mapRow extends row positions past the stored map;
     * columnCount and lastColumn do the same for columns.
     */
    private int rowCount;

    private int columnCount;

    private int lastRow;

    private int lastColumn;

    private SheetDataSetFunction dataSetFunction = null;

    private ExpandState expandState;

}
