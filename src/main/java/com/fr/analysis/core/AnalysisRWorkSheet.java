package com.fr.analysis.core;

import com.fr.base.ColumnRow;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.core.html.Tag;
import com.fr.base.core.list.IntList;
import com.fr.base.unit.FU;
import com.fr.report.AnalyCellElement;
import com.fr.report.AnalyECReport;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.AbstractResECWorkSheet;
import com.fr.report.core.A.BoxBase;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleCellValueNameSpace;
import com.fr.report.core.engine.ElementBox;
import com.fr.report.core.engine.FormulaRelation;
import com.fr.report.core.engine.SheetCellRef;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportBackgroundDimension;
import com.fr.web.core.WebElementReportCase;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The result sheet of the analysis view. Besides its cells it keeps the box bases of the template
 * cells the result expanded from, which tell how its cells can be sorted, filtered and collapsed,
 * and the filter state: a filter mark for each row and column, counting the filters that hide it
 * (a row or column marked hidden has no height or width), and the filter conditions of the boxes.
 */
public class AnalysisRWorkSheet extends AbstractResECWorkSheet implements AnalyECReport {

    /**
     * The zero size a row or column hidden by a filter takes in place of its own height or width.
     */
    private static final FU HIDDEN = FU.getInstance(0);

    // the box base of each template cell: [row][column]
    private BoxBase[][] cellBlocks;
    /**
     * One count per result row, and a count above 0 hides the row. A null array, or rows past its
     * end, count as shown.
     */
    private int[] rowFilterMarks;
    private int[] columnFilterMarks;
    // the filter condition of each box, by the template cell of the box
    private Map filterInfoMap = new HashMap();

    /**
     * Without box bases, getBEB answers only from the cells' own boxes.
     */
    public AnalysisRWorkSheet() {
        this(null);
    }

    /**
     * @param cellBlocks the box base of each template cell, by template row and column
     */
    public AnalysisRWorkSheet(BoxBase[][] cellBlocks) {
        super();
        this.cellBlocks = cellBlocks;
    }

    /**
     * The box base of the template cell the result cell at column, row expanded from: read from
     * the cell's box, or else through the row and column mappings. Null when there is none.
     */
    public BoxBase getBEB(int column, int row) {
        AnalyCellElement cell = getAnalyCellElement(column, row);
        if (cell != null) {
            ElementBox box = cell.getBoxElement();
            if (box != null && box.getBEB() != null) {
                return box.getBEB();
            }
        }
        if (cellBlocks == null) {
            return null;
        }
        int[] rowMapping = getRowMappingArray();
        int[] columnMapping = getColumnMappingArray();
        // A row outside the mapping, or any row when there is no mapping, is taken as its own
        // template row. With the row mapping {0, 0, 1}, result row 1 reads template row 0.
        int tplRow = rowMapping != null && row >= 0 && row < rowMapping.length ? rowMapping[row] : row;
        int tplColumn = columnMapping != null && column >= 0 && column < columnMapping.length ? columnMapping[column] : column;
        // An index outside the grid, or a null grid row, gives null instead of an exception.
        if (tplRow < 0 || tplRow >= cellBlocks.length || cellBlocks[tplRow] == null
                || tplColumn < 0 || tplColumn >= cellBlocks[tplRow].length) {
            return null;
        }
        return cellBlocks[tplRow][tplColumn];
    }

    // ---------------------------------------------------------------- cells

    public void addCellElement(AnalyCellElement ce) {
        super.addCellElement(ce);
    }

    public void addCellElement(AnalyCellElement ce, boolean isEditing) {
        super.addCellElement(ce, isEditing);
    }

    public boolean removeCellElement(AnalyCellElement ce) {
        return super.removeCellElement(ce);
    }

    public AnalyCellElement getAnalyCellElement(int column, int row) {
        CellElement ce = super.getCellElement(column, row);
        // A cell of another type counts as no cell.
        return ce instanceof AnalyCellElement ? (AnalyCellElement) ce : null;
    }

    public AnalyCellElement removeAnalyCellElement(int column, int row) {
        CellElement ce = super.removeCellElement(column, row);
        return ce instanceof AnalyCellElement ? (AnalyCellElement) ce : null;
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultViewCellElement();
    }

    // ---------------------------------------------------------------- filters

    public int[] getRowFilterMarks() {
        return rowFilterMarks;
    }

    public void setRowFilterMarks(int[] rowFilterMarks) {
        this.rowFilterMarks = rowFilterMarks;
    }

    public int[] getColumnFilterMarks() {
        return columnFilterMarks;
    }

    public void setColumnFilterMarks(int[] columnFilterMarks) {
        this.columnFilterMarks = columnFilterMarks;
    }

    /**
     * The filter condition of the box of the template cell, or null.
     */
    public FilterInfo getFilterInfo(ColumnRow templateCell) {
        return (FilterInfo) filterInfoMap.get(templateCell);
    }

    public void addFilterInfo(ColumnRow templateCell, FilterInfo filterInfo) {
        filterInfoMap.put(templateCell, filterInfo);
    }

    private static boolean isMarked(int[] marks, int index) {
        // Null marks and negative or out-of-range indexes count as unmarked. Only a count above 0
        // hides.
        return marks != null && index >= 0 && index < marks.length && marks[index] > 0;
    }

    /**
     * The height of the row; a row hidden by a filter has none.
     */
    public FU getRowHeight(int row) {
        return isMarked(rowFilterMarks, row) ? HIDDEN : super.getRowHeight(row);
    }

    /**
     * The width of the column; a column hidden by a filter has none.
     */
    public FU getColumnWidth(int column) {
        return isMarked(columnFilterMarks, column) ? HIDDEN : super.getColumnWidth(column);
    }

    /**
     * The height the row has when it is shown, filtered or not.
     */
    public FU getRealRowHeight(int row) {
        // This bypasses the filter marks, so a hidden row still reports the height it would be
        // shown with.
        return super.getRowHeight(row);
    }

    /**
     * The width the column has when it is shown, filtered or not.
     */
    public FU getRealColumnWidth(int column) {
        return super.getColumnWidth(column);
    }

    // ---------------------------------------------------------------- calculation

    /**
     * Works out again the formulas of the given cells (whose results were cleared) with the
     * parameters.
     */
    public void recalculateSpecialCells(Map parameterMap, Iterator cellIterator) {
        List cells = new ArrayList();
        while (cellIterator.hasNext()) {
            Object next = cellIterator.next();
            // Items that are not cells are skipped, and only the cells given are worked out again.
            if (next instanceof CellElement) {
                resetFormula((CellElement) next);
                cells.add(next);
            }
        }
        recalculate(this, Calculator.createCalculator(), parameterMap, cells.iterator());
    }

    /**
     * Works out all formulas of the sheet again after its filters changed, with the parameters,
     * over the rows the filters leave (a cell of a hidden row counts as empty), and gives the
     * rows the filters now hide.
     */
    public IntList recalculate4Filter(Map parameterMap, Report sourceReport) {
        List cells = new ArrayList();
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            // Every cell is passed in. resetFormula leaves values that are not formulas alone.
            resetFormula(ce);
            cells.add(ce);
        }
        Calculator calculator = Calculator.createCalculator();
        // This is pushed before recalculating, so a reference to a cell in a filtered row of this
        // sheet reads null. Cells of other reports read as usual.
        calculator.pushNameSpace(new SimpleCellValueNameSpace() {
            protected Object dealWithValue(Calculator c, Report report, CellElement ce, Object value) {
                boolean filtered = report == AnalysisRWorkSheet.this && isMarked(rowFilterMarks, ce.getRow());
                return filtered ? null : super.dealWithValue(c, report, ce, value);
            }
        });
        // When no source report is given, the sheet itself is used.
        recalculate(sourceReport == null ? this : sourceReport, calculator, parameterMap, cells.iterator());
        // These are the indexes of rows with a mark above 0. The list is empty when there are no
        // marks.
        IntList hidden = new IntList();
        if (rowFilterMarks != null) {
            for (int i = 0; i < rowFilterMarks.length; i++) {
                if (rowFilterMarks[i] > 0) {
                    hidden.add(i);
                }
            }
        }
        return hidden;
    }

    // A formula to work out again: no result and not yet executed.
    private static void resetFormula(CellElement ce) {
        Object value = ce.getValue();
        if (value instanceof Formula) {
            ((Formula) value).setResult(null);
        }
        // The two checks are independent, so a value that is both types gets both resets.
        if (value instanceof ResultFormula) {
            ((ResultFormula) value).resetExecuted();
        }
    }

    /**
     * The analysis sheet keeps no relations between its formulas.
     */
    public FormulaRelation getFormulaRelation(ColumnRow cc) {
        return null;
    }

    /**
     * Gives the cell at cc the new value and works out the sheet's formulas again, as it keeps
     * no relations between them. The cells whose formulas were worked out are given back, the
     * edited cell last when its new value is a formula; no cell at cc gives null.
     */
    public List recalculateCertainCell(ColumnRow cc, Object newValue, Map context) throws Exception {
        CellElement ce = getCellElement(cc.getColumn(), cc.getRow());
        if (ce == null) {
            return null;
        }
        // A plain formula is wrapped because only ResultFormula cells are collected and worked out
        // below.
        if (newValue instanceof Formula && !(newValue instanceof ResultFormula)) {
            newValue = new ResultFormula((Formula) newValue);
        }
        ce.setValue(newValue);
        List affected = new ArrayList();
        List cells = new ArrayList();
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement cell = (CellElement) it.next();
            if (cell.getValue() instanceof ResultFormula) {
                resetFormula(cell);
                cells.add(cell);
                // The edited cell is left out here and appended after the calculation, so it comes
                // last, and only when its new value is a formula.
                if (cell != ce) {
                    affected.add(new SheetCellRef(getCurrentSheetIndex(), cell));
                }
            }
        }
        recalculate(this, Calculator.createCalculator(), context, cells.iterator());
        if (newValue instanceof Formula) {
            affected.add(new SheetCellRef(getCurrentSheetIndex(), ce));
        }
        return affected;
    }

    // the index of the sheet in its book, 0 when it has none
    private int getCurrentSheetIndex() {
        // Reports are matched by identity. A sheet not found in its book also gives 0, the same as
        // the first sheet.
        if (getBook() == null) {
            return 0;
        }
        for (int i = 0, count = getBook().getReportCount(); i < count; i++) {
            if (getBook().getReport(i) == this) {
                return i;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- html

    /**
     * Writes the sheet's cells as a table, with the background of the report and its float
     * elements placed over them.
     */
    public void writeHtml(Tag parent, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int sheetIndex, Repository repository) {
        Tag tag = htmlWriter.writeJSReport(new WebElementReportCase(this, repository), sheetIndex, cellWriter, repository);
        DynamicUnitList columnWidths = ReportHelper.createColumnWidthList(this);
        DynamicUnitList rowHeights = ReportHelper.createRowHeightList(this);
        // Width is the sum of all column widths in pixels at the repository's resolution, at least
        // 1. Height is worked out the same way from the rows.
        int width = Math.max(columnWidths.getRangeValueFromZero(getColumnCount()).toPixI(repository.getResolution()), 1);
        int height = Math.max(rowHeights.getRangeValueFromZero(getRowCount()).toPixI(repository.getResolution()), 1);
        Tag pane = new Tag("div").css("position", "relative");
        HTMLWriterUtils.writeBackground(pane, ReportUtils.getReportSettings(this).getBackground(),
                new ReportBackgroundDimension(width, height), false, repository, false);
        // The table goes into the pane before the float elements, so they follow it there.
        pane.sub(tag);
        int[] wh = AnalyUtil.writeFloatElement(floatIterator(), columnWidths, rowHeights, width, height, pane, 0, 0, repository);
        // The pane takes the size writeFloatElement gives back: wh[0] is the width and wh[1] the
        // height.
        pane.css("width", wh[0] + "px").css("height", wh[1] + "px");
        parent.sub(pane);
    }

    public Object clone() throws CloneNotSupportedException {
        // Marks and filter conditions are copied so that filtering the clone leaves this sheet's
        // filter state alone.
        AnalysisRWorkSheet cloned = (AnalysisRWorkSheet) super.clone();
        if (rowFilterMarks != null) {
            cloned.rowFilterMarks = (int[]) rowFilterMarks.clone();
        }
        if (columnFilterMarks != null) {
            cloned.columnFilterMarks = (int[]) columnFilterMarks.clone();
        }
        cloned.filterInfoMap = new HashMap();
        for (Iterator it = filterInfoMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            cloned.filterInfoMap.put(entry.getKey(), ((FilterInfo) entry.getValue()).clone());
        }
        return cloned;
    }
}
