package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.Constants;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.core.A;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.unit.FU;
import com.fr.base.unit.OLDPIX;
import com.fr.base.unit.PT;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Condition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ScriptUtils;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightAction;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.highlight.PresentHighlightAction;
import com.fr.report.highlight.ValueHighlightAction;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.util.Utils;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Element case representing a very abstract Sheet.
 */
public abstract class AbstractElementCase implements ElementCase, XMLable {
    /**
     * Returns report page attributes.
     * @return report page attributes
     */
    public ReportPageAttr getReportPageAttr() {
        return reportPageAttr;
    }

    /**
     * Sets report page attributes.
     * @param reportPageAttr report page attributes
     */
    public void setReportPageAttr(ReportPageAttr reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    /**
     * Adds the cell element.
     * @param c cell element
     * @param needMerge Adjusts the CellElement when true. CellElement either overlaps or covers when false.
     */
    protected void addCellElement(CellElement c, boolean needMerge) {
        cellcase.add(c, needMerge);
    }

    /**
     * Gets the object value of the specified cell.
     * @param column the column number
     * @param row the row number
     * @return cell value, null if there is no cell element in the given position.
     */
    public Object getCellValue(int column, int row) {
        CellElement ce = (CellElement) cellcase.get(column, row);
        return ce != null ? ce.getValue() : null;
    }

    /**
     * Sets the object value of the specified cell. A default cell element is created if none exists there.
     * @param column the column number
     * @param row the row number
     * @param value the cell value
     */
    public void setCellValue(int column, int row, Object value) {
        CellElement ce = (CellElement) cellcase.get(column, row);
        // An existing cell keeps its style and span and only its value changes. Otherwise a
        // default cell is added with overlap adjustment.
        if (ce != null) {
            ce.setValue(value);
            return;
        }

        CellElement newCe = createDefaultCellElementCase();
        newCe.setColumn(column);
        newCe.setRow(row);
        newCe.setValue(value);
        cellcase.add(newCe, true);
    }

    /**
     * Returns a cell element of the specified position.
     * @param column column
     * @param row row
     * @return Returns a cell element of the specified position. Returns null if a cellcase does not
     *               exist at this position.
     */
    public CellElement getCellElement(int column, int row) {
        return (CellElement) cellcase.get(column, row);
    }

    /**
     * Returns whether the CellCase is included in the elementcase.
     * @return Returns whether the CellCase is included in the elementcase or false for not being included.
     */
    public boolean isCells() {
        return true;
    }

    /**
     * Remove the cell element
     * @param ce the cell element
     * @return true if the cell element was removed, false for not removed.
     */
    protected boolean removeCellElement(CellElement ce) {
        if (ce == null) {
            return true;
        }

        // The cell is removed only when the element at its own anchor is this exact instance
        // (checked by identity), so an element that has been replaced is left alone. A null
        // argument counts as success.
        if (cellcase.get(ce.getColumn(), ce.getRow()) == ce) {
            cellcase.removeCell(ce.getColumn(), ce.getRow());
            return true;
        }
        return false;
    }

    /**
     * Removes cell element of the specified position.
     * @param column column
     * @param row row
     * @return Deleted cell element.
     */
    public CellElement removeCellElement(int column, int row) {
        return (CellElement) cellcase.removeCell(column, row);
    }

    /**
     * Remove all cell elements.
     */
    public void removeAllCellElements() {
        cellcase.clear();
    }

    /**
     * Deletes the specified row. Row heights, cell references and page attributes are updated.
     * @param row the row number
     */
    public void removeRow(int row) {
        cellcase.removeRow(row);
        __mod_column_row(new RemoveRowMOD(row));
    }

    /**
     * Deletes the specified column. Column widths, cell references and page attributes are updated.
     * @param column the column number
     */
    public void removeColumn(int column) {
        cellcase.removeColumn(column);
        __mod_column_row(new RemoveColumnMOD(column));
    }

    /**
     * Insert row before the specified row. Row heights, cell references and page attributes are updated.
     * @param row row number
     */
    public void insertRow(int row) {
        cellcase.insertRow(row);
        __mod_column_row(new InsertRowMOD(row));
    }

    /**
     * Insert column before the specified column. Column widths, cell references and page attributes are updated.
     * @param column column number
     */
    public void insertColumn(int column) {
        cellcase.insertColumn(column);
        __mod_column_row(new InsertColumnMOD(column));
    }

    /**
     * Get number of columns.
     * @return the number of columns
     */
    public int getColumnCount() {
        return cellcase.getColumnCount();
    }

    /**
     * Get number of rows.
     * @return the number of rows
     */
    public int getRowCount() {
        return cellcase.getRowCount();
    }

    /**
     * Returns an iterator that runs through all cellcase.
     * @return an iterator that runs through all cellcase.
     */
    public Iterator cellIterator() {
        return cellcase.cellIterator();
    }

    /**
     * Returns an iterator running over all relative cells in specified area calculated by specified coordinates.
     * @param column1 the start column
     * @param row1 the start row
     * @param column2 the end column
     * @param row2 the end row
     * @return an iterator running over cell elements in given area.
     */
    public Iterator intersect(int column1, int row1, int column2, int row2) {
        return cellcase.intersect(column1, row1, column2, row2);
    }

    /**
     * Returns an iterator that runs through all cell elements in the specified column. No order guarantee.
     * @param column the column number.
     * @return an iterator that runs through all cell elements in the specified column.
     */
    public Iterator getColumn(int column) {
        return cellcase.getColumn(column);
    }

    /**
     * Returns an iterator that runs through all cell elements in the specified row. No order guarantee.
     * @param row the row number
     * @return an iterator that runs through all cell elements in the specified row.
     */
    public Iterator getRow(int row) {
        return cellcase.getRow(row);
    }

    /**
     * Merges a group of CellElements in the ranger calculated by given coordinates.
     * @param row1 the start row
     * @param row2 the end row
     * @param column1 the start column
     * @param column2 the end column
     */
    public void merge(int row1, int row2, int column1, int column2) {
        // The first non-empty cell found scanning row by row, then left to right, survives the
        // merge and is moved to the top-left anchor with the full span. Every other cell in the
        // area is discarded.
        CellElement reserveCellElement = null;

        for (int r = row1; r <= row2; r++) {
            for (int c = column1; c <= column2; c++) {
                CellElement cellElementTmp = (CellElement) cellcase.get(c, r);

                if (cellElementTmp == null) {
                    continue;
                }

                if (reserveCellElement == null) {
                    reserveCellElement = cellElementTmp;
                }

                // Cells are removed at their own anchor, which can lie outside the area when the
                // cell already spanned into it.
                cellcase.removeCell(cellElementTmp.getColumn(),
                    cellElementTmp.getRow());
            }
        }

        CellElement ce = null;

        if (reserveCellElement != null) {
            ce = reserveCellElement;
            ce.setColumn(column1);
            ce.setRow(row1);
            ce.setColumnSpan(column2 - column1 + 1);
            ce.setRowSpan(row2 - row1 + 1);

        } else {
            ce = createDefaultCellElementCase();
            ce.setColumn(column1);
            ce.setRow(row1);
            ce.setColumnSpan(column2 - column1 + 1);
            ce.setRowSpan(row2 - row1 + 1);
            ce.setValue(null);
        }

        cellcase.add(ce, true);
    }

    /**
     * Recalculates cellcase. The whole cellcase will be checked upon this operator. Whether any cell elements
     * will be overlapped.
     */
    public void recalculateCellCase() {
        if (cellcase != null) {
            cellcase.recalculate();
        }
    }

    /**
     * Sets cellcase.
     * @param cellcase cellcase
     */
    public void setCellCase(CellCase cellcase) {
        this.cellcase = cellcase;
    }

    /**
     * Return cellcase.
     * @return cellcase
     */
    protected CellCase getCellCase() {
        return cellcase;
    }

    /**
     * Caches the cell element.
     * @param row the first position argument
     * @param col the second position argument
     * @param releaseArea flag passed on to the cellcase
     */
    public void cacheCellElement(int row, int col, boolean releaseArea) {
        cellcase.toCache(row, col, releaseArea);
    }


    public void releaseCellElementCache() {
        cellcase.releaseCache();
    }

    /**
     * Adds the cell element, adjusting overlapped cell elements.
     * @param c cellcase
     */
    protected void addCellElement(CellElement c) {
        addCellElement(c, true);
    }


    /**
     * insert column row impact on the ElementCase object
     * @param mcr the operation object
     * @return null if cancelled
     */
    protected Object __mod_column_row(MOD_COLUMN_ROW mcr) {
        // Applies one structural change everywhere in order: first the size list, then every cell
        // reference, then the repeat ranges on the page attributes. Returns null without changing
        // anything when mcr is null or intercepts.
        if (mcr == null || mcr.intercept()) {
            return null;
        }

        mcr.mod_cwidth_rheight();

        // Every cell is visited, not just the cells after the index, because formulas anywhere can
        // refer to the rows or columns that moved.
        Iterator cellES = this.cellIterator();

        while (cellES.hasNext()) {
            insertChangeCellElement((CellElement) cellES.next(), mcr);
        }

        if (mcr instanceof InserDeleteRowOrColumnAction) {
            ((InserDeleteRowOrColumnAction) mcr).mod_pageAttr(reportPageAttr);
        }

        return mcr;
    }

    /**
     * when insert a new cell or remove cell will effect the cell under it
     * @param ce current cell
     * @param mcr action
     */
    protected void insertChangeCellElement(CellElement ce, MOD_COLUMN_ROW mcr) {
        // Rewrites every place a cell can keep a reference: the formula value, the expand
        // attributes, the data-column conditions, and the highlight conditions and actions. A
        // reference kept anywhere else is not shifted.
        Object value = ce.getValue();

        if (value instanceof Formula) {
            dealWithFormula((Formula) value, mcr);
        }

        if (ce instanceof ExpandAttrElem) {
            ExpandAttrElem ExpandAttrElem = (ExpandAttrElem) ce;
            CellExpandAttr cea = ExpandAttrElem.getCellExpandAttr();

            if (cea != null) {
                cea.modColumnRow(mcr);
            }
        }

        if (value instanceof DSColumn) {
            Condition con = ((DSColumn) value).getCondition();

            if (con instanceof FormulaCondition) {
                dealWithFormulaConditon((FormulaCondition) con, mcr);
            }

            if (con instanceof CommonCondition) {
                dealWithCommonCondtion((CommonCondition) con, mcr);
            }

            if (con instanceof ListCondition) {
                for (int i = 0; i < ((ListCondition) con).getJoinConditionCount(); i++) {
                    Condition joinCon = ((ListCondition) con).getJoinCondition(i).getCondition();

                    if (joinCon instanceof CommonCondition) {
                        dealWithCommonCondtion((CommonCondition) joinCon, mcr);
                    }

                    if (joinCon instanceof FormulaCondition) {
                        dealWithFormulaConditon((FormulaCondition) joinCon, mcr);
                    }
                }
            }
        }

        if (ce instanceof TemplateCellElement) {
            HighlightGroup hg = ((TemplateCellElement) ce).getHighlightGroup();

            if (hg != null) {
                for (int i = 0; i < hg.size(); i++) {
                    Highlight hi = hg.getHighlight(i);

                    if (hi instanceof DefaultHighlight) {
                        Condition dcon = ((DefaultHighlight) hi).getCondition();

                        if (dcon != null) {
                            if (dcon instanceof FormulaCondition) {
                                dealWithFormulaConditon((FormulaCondition) dcon, mcr);
                            }

                            // For highlight list conditions, only Formula values inside
                            // ObjectCondition compares are rewritten. Nested formula or common
                            // conditions in the list are not visited here.
                            if (dcon instanceof ListCondition) {
                                for (int m = 0; m < ((ListCondition) dcon).getJoinConditionCount(); m++) {
                                    Condition tempCon = ((ListCondition) dcon).getJoinCondition(m).getCondition();

                                    if (tempCon instanceof ObjectCondition) {
                                        Object tempv = ((ObjectCondition) tempCon).getCompare().getValue();

                                        if (tempv instanceof Formula) {
                                            dealWithFormula((Formula) tempv, mcr);
                                        }
                                    }
                                }
                            }
                        }

                        for (int m = 0; m < ((DefaultHighlight) hi).actionCount(); m++) {
                            HighlightAction ha = ((DefaultHighlight) hi).getHighlightAction(m);

                            if (ha instanceof ValueHighlightAction) {
                                Object va = ((ValueHighlightAction) ha).getValue();

                                if (va instanceof Formula) {
                                    dealWithFormula((Formula) va, mcr);
                                }
                            }

                            if (ha instanceof PresentHighlightAction) {
                                Present present = ((PresentHighlightAction) ha).getPresent();

                                if (present instanceof FormulaPresent) {
                                    String st = mcr.mod_fm_statement(((FormulaPresent) present).getFormulaContent());
                                    ((FormulaPresent) present).setFormulaContent(st);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void dealWithCommonCondtion(CommonCondition con,
            MOD_COLUMN_ROW mcr) {
        Compare compare = con.getCompare();
        Object v = compare.getValue();
        // A plain ColumnRow compare value is replaced with its shifted copy. A Formula value is
        // edited in place.
        if (v instanceof ColumnRow) {
            compare.setValue(mcr.mod_columnrow((ColumnRow) v));
        }

        if (v instanceof Formula) {
            Formula temp = (Formula) v;
            dealWithFormula(temp, mcr);
        }
    }

    private void dealWithFormulaConditon(FormulaCondition con,
            MOD_COLUMN_ROW mcr) {
        String st = mcr.mod_fm_statement(con.getFormula());
        ((FormulaCondition) con).setFormula(st);
    }

    /**
     * The stored content starts with a leading marker character, which is stripped before
     * rewriting. The content is written back through setContent.
     */
    private void dealWithFormula(Formula v, MOD_COLUMN_ROW mcr) {
        Formula temp = v;

        // Content shorter than one character makes substring throw.
        String st = mcr.mod_fm_statement(temp.getContent().substring(1));
        temp.setContent(st);
    }

    /**
     * Return the row height.
     * @param row the row number
     * @return row height
     */
    public FU getRowHeight(int row) {
        return rowHeightList_DEC.get(row);
    }

    /**
     * Sets the row height of the specified row.
     * @param row the row number
     * @param unit row height in UNIT
     */
    public void setRowHeight(int row, UNIT unit) {
        // Null or negative sizes are stored as zero, which hides the row.
        if ((unit == null) || unit.less_than_zero()) {
            unit = UNIT.ZERO;
        }

        rowHeightList_DEC.set(row, unit);
    }

    /**
     * Return the column width.
     * @param column column number
     * @return the column width
     */
    public FU getColumnWidth(int column) {
        return columnWidthList_DEC.get(column);
    }

    /**
     * Sets the column width of the specified column.
     * @param column column number
     * @param unit the column width in UNIT
     */
    public void setColumnWidth(int column, UNIT unit) {
        // Null or negative widths are stored as zero, which hides the column.
        if ((unit == null) || unit.less_than_zero()) {
            unit = UNIT.ZERO;
        }

        columnWidthList_DEC.set(column, unit);
    }

    /**
     * Adds the float element.
     * @param flt float element
     */
    public void addFloatElement(FloatElement flt) {
        floatElementList.add(flt);
    }

    /**
     * Returns the float element with the specified name.
     * @param name the float element name
     * @return the float element with the specified name.
     */
    public FloatElement getFloatElement(String name) {
        for (int i = 0, max = floatElementList.size(); i < max; i++) {
            FloatElement floatElement = (FloatElement) floatElementList.get(i);

            if (ComparatorUtils.equals(floatElement.getName(), name)) {
                return floatElement;
            }
        }

        return null;
    }

    /**
     * Returns an iterator that runs though all float elements.
     * @return an iterator that runs though all float elements.
     */
    public Iterator floatIterator() {
        return floatElementList.iterator();
    }

    /**
     * Removes the float element with the specified name.
     * @param name the name of the float element that will be deleted.
     * @return the float element deleted.
     */
    public FloatElement removeFloatElement(String name) {
        for (int i = floatElementList.size() - 1; i >= 0; i--) {
            FloatElement floatElement = (FloatElement) floatElementList.get(i);

            if (ComparatorUtils.equals(floatElement.getName(), name)) {
                floatElementList.remove(i);

                return floatElement;
            }
        }

        return null;
    }

    /**
     * Deletes the specified float element.
     * @param fe float element to be deleted
     * @return true when the deletion of the flot element was successful. False if there is no
     *               the float element.
     */
    public boolean removeFloatElement(FloatElement fe) {
        // Returns false when the element is absent. Otherwise list equality decides which entry is
        // removed.
        int index = floatElementList.indexOf(fe);
        // 删除不存在的元素时直接返回false
        boolean success = false;

        if (index >= 0) {
            success = floatElementList.remove(fe);
        }
        return success;
    }

    /**
     * Removes all float elements.
     */
    public void removeAllFloatElements() {
        floatElementList.clear();
    }

    /**
     * Draws the specified float element to the front of all float elements.
     * @param floatElement float element to be raised
     */
    public void bringFloatElementToFront(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);

        // Order in the list is paint order, and the last element is drawn on top. Elements that
        // are absent or already in front are ignored.
        if ((index == -1) || (index == (floatElementList.size() - 1))) {
            return;
        }

        floatElementList.remove(index);
        floatElementList.add(floatElement);
    }

    /**
     * Sends the specified float element to the back of all float elements.
     * @param floatElement float element to be dropped
     */
    public void sendFloatElementToBack(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);

        // Index 0 is the back, so an element already there or an absent one is ignored.
        if ((index == -1) || (index == 0)) {
            return;
        }

        floatElementList.remove(index);
        floatElementList.add(0, floatElement);
    }

    /**
     * Raises the property of the selected float element. Select a float element, increase its attribute level by
     * 1. If the current level reaches the highest point, do not process.
     * @param floatElement the float element to be raised
     */
    public void bringFloatElementForward(FloatElement floatElement) {
        // Moves one step toward the front by swapping with the next element.
        int index = floatElementList.indexOf(floatElement);

        if ((index == -1) || (index == (floatElementList.size() - 1))) {
            return;
        }

        Utils.swap(floatElementList, index, index + 1);
    }

    /**
     * Drops the "Selected" float element and its properties. Select a float element, reduce its attribute level by
     * 1. If the current level reaches the lowest point, do not process.
     * @param floatElement the float element to be dropped
     */
    public void sendFloatElementBackward(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);

        if ((index == -1) || (index == 0)) {
            return;
        }

        Utils.swap(floatElementList, index, index - 1);
    }


    /**
     * Adaptively adjusts row height of the specified cell element. The cell element will be element of the given
     * row height
     * @param ce cell element
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        if (ce == null) {
            return;
        }

        int row = ce.getRow();
        int rowSpan = ce.getRowSpan();
        // getRangeValue covers the rows from row up to but not including row + rowSpan, which is
        // the total height of the span. If that total is zero, every row is hidden and nothing is
        // adjusted.
        long rowHeight = this.rowHeightList_DEC.getRangeValue(row, row + rowSpan).toFU();

        if (rowHeight == 0) {
            return;
        }

        long columnWidth = this.columnWidthList_DEC.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan())
            .toFU();

    	//过滤掉列宽小于5的单元格
    	if(columnWidth < new OLDPIX(5.0F).toFU()) {
    		return;
    	}

        long prefferedHeight = PaintUtils.analyzeCellElementPreferredHeight(ce, FU.getInstance(columnWidth)).toFU();

        // A single hidden row (height 0) is left hidden. A visible row only grows and never
        // shrinks.
        if (rowSpan == 1) {
            if (this.rowHeightList_DEC.get(row).more_than_zero()) {
                this.rowHeightList_DEC.setToFU(row, Math.max(prefferedHeight, this.rowHeightList_DEC.get(row).toFU()));
            }

        } else {
            // A spanned cell that needs more height spreads the shortfall over its visible rows
            // only. Rows of height zero are excluded so that hidden rows stay hidden.
            long gap = prefferedHeight - rowHeight;

            if (gap > 0) {
                int maxRow = row + rowSpan - 1;
                int rs = rowSpan;

                // 行高等于0的单元格不参与分配
                for (int i = row; i <= maxRow; i++) {
                    if (rowHeightList_DEC.get(i).equal_zero()) {
                        rs--;
                    }
                }
                // Each visible row gets gap / rs and the first gap % rs visible rows get one extra
                // FU. For example, gap 10 over 3 rows adds 4, 3, 3, so the sum added is exactly
                // gap. If every row in the span is zero-height, rs is 0 and this division throws
                // ArithmeticException.
                for (int i = row; i <= maxRow; i++) {
                    if (this.rowHeightList_DEC.get(i).more_than_zero()) {
                        this.rowHeightList_DEC.setToFU(i, this.rowHeightList_DEC.get(i).toFU() + ((gap) / rs));
                    }
                }
                int count = 0;
                for (int i = row; i <= maxRow; i++) {
                    if (count >= (gap) % rs) {
                        break;
                    }

                    if (this.rowHeightList_DEC.get(i).more_than_zero()) {
                        this.rowHeightList_DEC.setToFU(i, this.rowHeightList_DEC.get(i).toFU() + 1);
                        count++;
                    }
                }

                CellPageAttr cellPageAttr = ce.getCellPageAttr();
                Style style = ce.getStyle();

                if (style == null) {
                    style = Style.DEFAULT_STYLE;
                }

                // Extra line alignment runs only for plain horizontal text (no rotation, vertical
                // text or text style) whose page attribute is present and not repeating, and only
                // when more than one row takes part.
                boolean needAdjustGap = true;

                if (((cellPageAttr != null) && !cellPageAttr.isRepeat()) && (style.getRotation() == 0) &&
                        (style.getVerticalText() == 0) && (style.getTextStyle() == 0) &&
                        (rs != 1)) {

                } else {
                    needAdjustGap = false;
                }

                if (needAdjustGap) {
                    FontMetrics fm = GraphHelper.getFontMetrics(style.getFRFont());
                    long lineHeight = new PT(fm.getHeight() + style.getLineSpacing()).toFU();
                    gap = new PT(style.getSpacingBefore()).toFU();

                    long oldGap = 0;
                    int anOther = 1;

                    // Walks the visible rows and pads each one except the last so that its height
                    // less the carried offset is a whole multiple of lineHeight. The first row
                    // carries spacing-before as its offset. Each row after that gives back the
                    // padding that was added to the row before it, and the last row only gives
                    // back the last padding.
                    for (int i = row; i <= maxRow; i++) {
                        if (this.rowHeightList_DEC.get(i).more_than_zero()) {
                            oldGap = gap;

                            if (anOther == rs) {
                                this.rowHeightList_DEC.setToFU(i, this.rowHeightList_DEC.get(i).toFU() - oldGap);
                            } else {
                                // For example, with lineHeight 100 and a row of 250 minus an
                                // offset of 0, the remainder is 50. The row is padded by 50 to
                                // 300.
                                gap = (this.rowHeightList_DEC.get(i).toFU() - oldGap) % lineHeight;

                                if (gap != 0l) {
                                    gap = lineHeight - gap;
                                }

                                this.rowHeightList_DEC.setToFU(i, this.rowHeightList_DEC.get(i).toFU() + gap -
                                    ((anOther == 1) ? 0 : oldGap));
                            }

                            anOther++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adaptively adjusts column width of the specified cell element. The cell element will be element of
     * the given column width
     * @param ce cell element
     */
    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        if (ce == null) {
            return;
        }

        int row = ce.getRow();
        int rowSpan = ce.getRowSpan();
        long rowHeight = this.rowHeightList_DEC.getRangeValue(row, row + rowSpan).toFU();

        long columnWidth = this.columnWidthList_DEC.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan())
            .toFU();

        // A span of total width zero is hidden, so it is left unchanged.
        if (columnWidth == 0) {
            return;
        }

        long prefferedWidth = PaintUtils.getPreferredWidth(ce, PT.valueOfFU(rowHeight)).toFU();

        // A single column only grows to the preferred width and never shrinks, even when it is
        // currently hidden.
        if (ce.getColumnSpan() == 1) {
            this.columnWidthList_DEC.setToFU(ce.getColumn(), Math.max(prefferedWidth,
                    this.columnWidthList_DEC.get(ce.getColumn()).toFU()));
        } else {
            int maxColumn = ce.getColumn() + ce.getColumnSpan() - 1;
            // The shortfall is the preferred width minus the current total width of the spanned
            // columns. A negative gap adds nothing in the first pass.
            long gap = prefferedWidth -
                this.columnWidthList_DEC.getRangeValue(ce.getColumn(), maxColumn + 1).toFU();
            int cs = ce.getColumnSpan();

            // 列宽等于0的单元格不参与分配
            for (int i = ce.getColumn(); i <= maxColumn; i++) {
                if (this.columnWidthList_DEC.get(i).equal_zero()) {
                    cs--;
                }
            }
            if (gap > 0) {
                for (int i = ce.getColumn(); i <= maxColumn; i++) {
                    if (this.columnWidthList_DEC.get(i).more_than_zero()) {
                        this.columnWidthList_DEC.setToFU(i, this.columnWidthList_DEC.get(i).toFU() + ((gap) / cs));
                    }
                }
            }

            // This distributes the remainder one FU at a time to the first visible columns. With a
            // negative gap, the Java remainder is zero or negative, so the loop adds nothing. If
            // every column in the span is zero-width, cs is 0 and the modulo throws
            // ArithmeticException.
            int count = 0;

            for (int i = ce.getColumn(); i <= maxColumn; i++) {
                if (count >= (gap) % cs) {
                    break;
                }

                if (this.columnWidthList_DEC.get(i).more_than_zero()) {
                    this.columnWidthList_DEC.setToFU(i, this.columnWidthList_DEC.get(i).toFU() + 1);
                    count++;
                }
            }
        }
    }

    /**
     * Remove row - move row to the top.
     */
    private class RemoveRowMOD extends MOD_COLUMN_ROW implements InserDeleteRowOrColumnAction {
        public RemoveRowMOD(int s) {
            super(s);
        }

        /**
         * Modifies ColumnRow
         *
         * @param ci column row information
         * @return the modified ColumnRow
         */
        public ColumnRow mod_columnrow(ColumnRow ci) {
            // References past the removed row move up by one. A reference to the removed row
            // itself is left unchanged.
            if (ci != null && ci.getRow() > index) {
                ColumnRow result = ColumnRow.valueOf(ci.getColumn(), ci.getRow() - 1);
                return result;
            }
            return ci;
        }

        /**
         * Modify row height.
         */
        public void mod_cwidth_rheight() {
            rowHeightList_DEC.remove(index);
        }

        /**
         * Modify FM statement.
         *
         * @param fmstatement original fm statement
         * @return fm statement
         */
        @Override
        public String mod_fm_statement(String fmstatement) {
            return ScriptUtils.moveRow(fmstatement, index, -1);
        }

        @Override
        public void mod_pageAttr(ReportPageAttr reportPageAttr) {
            int frty = reportPageAttr.getRepeatFooterRowFrom();
            int trty = reportPageAttr.getRepeatFooterRowTo();
            int frhd = reportPageAttr.getRepeatHeaderRowFrom();
            int trhd = reportPageAttr.getRepeatHeaderRowTo();

            // A repeat range is considered unset when its end is -1, and unset ranges are left
            // untouched.
            if (trhd != -1) {
                // A one-row header range whose only row is removed is cleared to -1/-1. Otherwise,
                // the start moves up only when the removed row lies above it, and the end moves up
                // when the removed row is at or above it.
                if (index == frhd && frhd == trhd) {
                    // Repeat_Header 的起始，终止行都被移除
                    frhd = -1;
                    trhd = -1;
                } else {
                    // Repeat_Header 的起始，中间，终止行移除
                    if (index < frhd) {
                        frhd--;
                    }
                    if (index <= trhd) {
                        trhd--;
                    }
                }

                reportPageAttr.setRepeatHeaderRowFrom(frhd);
                reportPageAttr.setRepeatHeaderRowTo(trhd);

            }

            if (trty != -1) {
                if (index == frty && frty == trty) {
                    // Repeat_Footer 的起始，终止行都被移除
                    frty = -1;
                    trty = -1;
                } else {
                    // Repeat_Footer 的起始，中间，终止行移除
                    if (index < frty) {
                        frty--;
                    }
                    if (index <= trty) {
                        trty--;
                    }
                }

                reportPageAttr.setRepeatFooterRowFrom(frty);
                reportPageAttr.setRepeatFooterRowTo(trty);

            }
        }
    }

    /**
     * Remove column - move column to the left.
     */
    private class RemoveColumnMOD extends MOD_COLUMN_ROW implements InserDeleteRowOrColumnAction {
        public RemoveColumnMOD(int s) {
            super(s);
        }

        /**
         * Modifies ColumnRow
         *
         * @param ci column row information
         * @return the modified ColumnRow
         */
        public ColumnRow mod_columnrow(ColumnRow ci) {
            if (ci != null && ci.getColumn() > index) {
                ColumnRow result = ColumnRow.valueOf(ci.getColumn() - 1, ci.getRow());
                return result;
            }
            return ci;
        }

        /**
         * Modifies column width
         */
        public void mod_cwidth_rheight() {
            columnWidthList_DEC.remove(index);
        }

        /**
         * Modify FM statement.
         *
         * @param fmstatement original FM statement
         * @return FM statement
         */
        @Override
        public String mod_fm_statement(String fmstatement) {
            return ScriptUtils.moveColumn(fmstatement, index, -1);
        }

        @Override
        public void mod_pageAttr(ReportPageAttr reportPageAttr) {
            int frty = reportPageAttr.getRepeatFooterColumnFrom();
            int trty = reportPageAttr.getRepeatFooterColumnTo();
            int frhd = reportPageAttr.getRepeatHeaderColumnFrom();
            int trhd = reportPageAttr.getRepeatHeaderColumnTo();

            if (trhd != -1) {
                if (index == frhd && frhd == trhd) {
                    // Repeat_Header 的起始，终止列都被移除
                    frhd = -1;
                    trhd = -1;
                } else {
                    // Repeat_Header 的起始，中间，终止列移除
                    if (index < frhd) {
                        frhd--;
                    }
                    if (index <= trhd) {
                        trhd--;
                    }
                }

                reportPageAttr.setRepeatHeaderColumnFrom(frhd);
                reportPageAttr.setRepeatHeaderColumnTo(trhd);
            }

            if (trty != -1) {
                if (index == frty && frty == trty) {
                    // Repeat_Footer 的起始，终止列都被移除
                    frty = -1;
                    trty = -1;
                } else {
                    // Repeat_Footer 的起始，中间，终止列移除
                    if (index < frty) {
                        frty--;
                    }
                    if (index <= trty) {
                        trty--;
                    }
                }

                reportPageAttr.setRepeatFooterColumnFrom(frty);
                reportPageAttr.setRepeatFooterColumnTo(trty);
            }
        }
    }

    /**
     * Insert Row.
     */
    private class InsertRowMOD extends MOD_COLUMN_ROW implements InserDeleteRowOrColumnAction {
        public InsertRowMOD(int s) {
            super(s);
        }

        /**
         * Modifies ColumnRow
         *
         * @param ci column row information
         * @return the modified ColumnRow
         */
        public ColumnRow mod_columnrow(ColumnRow ci) {
            // Inserting before index shifts references at index and beyond. A reference to the
            // insertion row moves down with its row.
            if (ci != null && ci.getRow() >= index) {
                return ColumnRow.valueOf(ci.getColumn(), ci.getRow() + 1);
            }
            return ci;
        }

        /**
         * Modify row height.
         */
        public void mod_cwidth_rheight() {
            rowHeightList_DEC.insert(index);
        }

        /**
         * Modifies FM statement.
         *
         * @param fmstatement original fm statement
         * @return the modified FM statement.
         */
        @Override
        public String mod_fm_statement(String fmstatement) {
            return ScriptUtils.moveRow(fmstatement, index, 1);
        }

        @Override
        public void mod_pageAttr(ReportPageAttr reportPageAttr) {
            int frty = reportPageAttr.getRepeatFooterRowFrom();
            int trty = reportPageAttr.getRepeatFooterRowTo();
            int frhd = reportPageAttr.getRepeatHeaderRowFrom();
            int trhd = reportPageAttr.getRepeatHeaderRowTo();

            if (trhd != -1) {
                // A row inserted at or before the range start shifts the whole range. One inserted
                // inside the range moves only the end, so the range grows.
                if (index <= frhd) {
                    frhd++;
                }

                if (index <= trhd) {
                    trhd++;
                }

                reportPageAttr.setRepeatHeaderRowFrom(frhd);
                reportPageAttr.setRepeatHeaderRowTo(trhd);
            }

            if (trty != -1) {
                if (index <= frty) {
                    frty++;
                }

                if (index <= trty) {
                    trty++;
                }

                reportPageAttr.setRepeatFooterRowFrom(frty);
                reportPageAttr.setRepeatFooterRowTo(trty);
            }
        }
    }

    /**
     * Insert column.
     */
    private class InsertColumnMOD extends MOD_COLUMN_ROW implements InserDeleteRowOrColumnAction {
        public InsertColumnMOD(int s) {
            super(s);
        }

        /**
         * Modifies ColumnRow
         *
         * @param ci column row information
         * @return the modified ColumnRow
         */
        public ColumnRow mod_columnrow(ColumnRow ci) {
            if (ci != null && ci.getColumn() >= index) {
                return ColumnRow.valueOf(ci.getColumn() + 1, ci.getRow());
            }
            return ci;
        }

        /**
         * Modify column width
         */
        public void mod_cwidth_rheight() {
            columnWidthList_DEC.insert(index);
        }

        /**
         * Modify FM statement
         *
         * @param fmstatement original FM statement
         * @return the modified FM statement.
         */
        @Override
        public String mod_fm_statement(String fmstatement) {
            return ScriptUtils.moveColumn(fmstatement, index, 1);
        }

        @Override
        public void mod_pageAttr(ReportPageAttr reportPageAttr) {
            int frty = reportPageAttr.getRepeatFooterColumnFrom();
            int trty = reportPageAttr.getRepeatFooterColumnTo();
            int frhd = reportPageAttr.getRepeatHeaderColumnFrom();
            int trhd = reportPageAttr.getRepeatHeaderColumnTo();

            if (trhd != -1) {
                if (index <= frhd) {
                    frhd++;
                }

                if (index <= trhd) {
                    trhd++;
                }

                reportPageAttr.setRepeatHeaderColumnFrom(frhd);
                reportPageAttr.setRepeatHeaderColumnTo(trhd);
            }

            if (trty != -1) {
                if (index <= frty) {
                    frty++;
                }

                if (index <= trty) {
                    trty++;
                }

                reportPageAttr.setRepeatFooterColumnFrom(frty);
                reportPageAttr.setRepeatFooterColumnTo(trty);
            }
        }
    }

    /**
     * Creates a default CellElement object.
     * @return return the default CellElement object.
     */
    protected abstract CellElement createDefaultCellElementCase();

    /**
     * Reads XML format file.
     * @param reader XMLableReader
     * @see com.fr.base.xml.XMLableReader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            readECXML(reader);
        }
    }

    /**
     * Reads ElementCase XML tag.
     * @param reader reader
     */
    protected void readECXML(XMLableReader reader) {
        String tagName = reader.getTagName();

        // The version decides whether stored sizes use the old unit and need scaling.
        boolean old = !reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION();

        if (ComparatorUtils.equals(tagName, "RowHeight")) {
            rowHeightList_DEC = readDynamicValueList(reader, old);
        } else if (ComparatorUtils.equals(tagName, "ColumnWidth")) {
            columnWidthList_DEC = readDynamicValueList(reader, old);
        } else if (ComparatorUtils.equals(tagName, "ReportPageAttr")) {
            ReportPageAttr rpa = new ReportPageAttr();
            reader.readXMLObject(rpa);

            setReportPageAttr(rpa);
        } else if (ComparatorUtils.equals(tagName, "CellElementList")) {
            reader.readXMLObject(
                    new XMLReadable() {
                        @Override
                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode()) {
                                CellElement ce = createDefaultCellElementCase();
                                reader.readXMLObject(ce);

                                // Cells are added without overlap adjustment while loading, so
                                // stored spans are kept exactly as written.
                                addCellElement(ce, false);
                            }
                        }
                    }
            );
        } else if (ComparatorUtils.equals(tagName, "FloatElementList")) {
            // A FloatElementList tag replaces any float elements that are already present and does
            // not add to them.
            floatElementList = new ArrayList<FloatElement>();
            ReportXMLUtils.readReportFloatElementList(reader, floatElementList);
        }
    }

    /**
     * Reads a RowHeight/ColumnWidth tag: the defaultValue attribute sets the fallback size and the
     * comma-separated text gives sizes by index. Empty entries are skipped but still use up their
     * index, so "100,,300" sets index 0 and 2 and leaves 1 at the default.
     */
    protected static DynamicUnitList readDynamicValueList(XMLableReader reader, boolean old) {
        long defaultV;
        if (old) {
            // Old-format files store sizes in a smaller unit, so both the default and each entry
            // are multiplied by 38100. For example, an old default of 10 becomes 381000 FU, the
            // same as the new-format default.
            defaultV = reader.getAttrAsInt("defaultValue", 10) * 38100L;
        } else {
            defaultV = reader.getAttrAsInt("defaultValue", 381000);
        }

        DynamicUnitList dvList = new DynamicUnitList(FU.getInstance(defaultV));
        String tmp = null;

        if (dvList != null) {
            tmp = reader.getElementValue();

            if (tmp != null) {
                String[] tmpArray = Utils.splitString(tmp, ',');

                for (int i = 0; i < tmpArray.length; i++) {
                    if (tmpArray[i] == null || tmpArray[i].length() <= 0) {
                        continue;
                    }

                    // Fractional text is truncated toward zero by the long cast. Text that is not
                    // a number throws NumberFormatException, which ends the whole read.
                    long float_v = (long) Double.parseDouble(tmpArray[i]);

                    if (old) {
                        // 旧版本的值需乘系数换算
                        float_v *= 38100L;
                    }

                    dvList.setToFU(i, float_v);
                }
            }
        }

        return dvList;
    }

    /**
     * Writes to ElemenetCase XML.
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The page attributes are written first, then the sizes, then the floats, and the cells
        // last.
        if (reportPageAttr != null) {
            writer.startTAG("ReportPageAttr");
            reportPageAttr.writeXML(writer);
            writer.end();
        }

        writer.startTAG("RowHeight");
        writeDynamicUnitList(writer, rowHeightList_DEC);
        writer.end();
        writer.startTAG("ColumnWidth");
        writeDynamicUnitList(writer, columnWidthList_DEC);
        writer.end();

        int floatLength = floatElementList.size();

        // The float element tag is written only when there is at least one element. The reader
        // then keeps the default empty list.
        if (floatLength > 0) {
            writer.startTAG("FloatElementList");

            for (int i = 0; i < floatLength; i++) {
                FloatElement fe = (FloatElement) floatElementList.get(i);
                ReportXMLUtils.writeFloatElement(writer, fe);
            }

            writer.end();
        }

        writer.startTAG("CellElementList");

        Iterator ceit = cellcase.cellIterator();

        while (ceit.hasNext()) {
            CellElement ce = (CellElement) ceit.next();
            writeCellXML(writer, ce);
        }

        writer.end();
    }

    /**
     * Writes cell elements XML.
     * @param writer XMLPrintWriter
     * @param ce cell element
     */
    protected void writeCellXML(XMLPrintWriter writer, CellElement ce) {
        ReportXMLUtils.writeCellElement(writer, ce);
    }

    /**
     * Writes the default value as attribute and the comma separated values as text.
     * @param writer XMLPrintWriter
     * @param dvList the list to write
     */
    private void writeDynamicUnitList(XMLPrintWriter writer, DynamicUnitList dvList) {
        writer.attr("defaultValue", dvList.getDefaultUnit().toFU());
        StringBuffer sb = new StringBuffer();
        int size = dvList.size();

        // The loop runs through size inclusive, so the text holds size + 1 values. The reader
        // assigns them back by index.
        for (int i = 0; i <= size; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(dvList.get(i).toFU());
        }

        writer.textNode(sb.toString());
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // inner variables
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** XML identity of ElementCase. */
    public static final String XML_TAG = "AbsEC";

    /** row height array. Use dynamic strategy. */
    public DynamicUnitList rowHeightList_DEC = new DynamicUnitList(Constants.DEFAULT_ROW_HEIGHT, 50);

    /** column width array. Use dynamic strategy. */
    public DynamicUnitList columnWidthList_DEC = new DynamicUnitList(Constants.DEFAULT_COL_WIDTH, 20);

    /** cell case */
    protected CellCase cellcase;

    /** float element */
    protected List floatElementList = new ArrayList();

    /** page attributes */
    protected ReportPageAttr reportPageAttr = null;

    /** report element */
    protected Report report = null;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // constructor
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an element case with a default cellcase and default page attributes.
     */
    public AbstractElementCase() {
        cellcase = new DefaultCellCase();
        reportPageAttr = new ReportPageAttr();
    }

    ///////////////////////////////////////////
    //***C*L*O*N*E****M*E*T*H*O*D***S*T*A*R*T***
    ///////////////////////////////////////////

    /**
     * Clones an AbstractElementCase
     *
     * @return An AbstractElementCase
     * @exception CloneNotSupportedException if clone is not supported.
     */
    public Object clone() throws CloneNotSupportedException {
        // The cellcase is deep-cloned here. cloneWithoutCellCase leaves the copy sharing this
        // case's cellcase.
        AbstractElementCase aec = (AbstractElementCase) super.clone();

        if (cellcase != null) {
            aec.cellcase = (CellCase) cellcase.clone();
        }

        this.cloneWithoutCellCase(aec);

        return aec;
    }

    /**
     * do not clone 's cellcase
     * @return AbstractElementCase
     * @throws CloneNotSupportedException
     */
    protected Object cloneWithoutCellCase() throws CloneNotSupportedException {
        AbstractElementCase aec = (AbstractElementCase) super.clone();

        this.cloneWithoutCellCase(aec);

        return aec;
    }

    /**
     * Clones everything except the cellcase into the given element case.
     * @param aec target element case
     * @throws CloneNotSupportedException
     */
    protected void cloneWithoutCellCase(ElementCase aec) throws CloneNotSupportedException {
        if (aec == null) {
            return;
        }

        ((AbstractElementCase) aec).reportPageAttr = (ReportPageAttr) reportPageAttr.clone();
        ((AbstractElementCase) aec).rowHeightList_DEC = (DynamicUnitList) rowHeightList_DEC.clone();
        ((AbstractElementCase) aec).columnWidthList_DEC = (DynamicUnitList) columnWidthList_DEC.clone();

        this.cloneFloatElement((AbstractElementCase) aec);
    }

    /**
     * Clones the float elements into the given element case.
     * @exception CloneNotSupportedException 不支持Clone时出异常
     */
    private void cloneFloatElement(AbstractElementCase aec) throws CloneNotSupportedException {
        if (aec == null) {
            return;
        }

        List fml = null;

        try {
            // The copy uses a new list of the same runtime class, filled with cloned float
            // elements. If instantiation fails, the error is logged and the clone keeps sharing
            // the original list.
            fml = (List) A.B(floatElementList.getClass().getName()).newInstance();
        } catch (ClassNotFoundException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } catch (InstantiationException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        if (fml != null) {
            for (int i = 0, size = floatElementList.size(); i < size; i++) {
                FloatElement fe = (FloatElement) floatElementList.get(i);
                fml.add(fe.clone());
            }

            aec.floatElementList = fml;
        }
    }

    /**
     * copy element case attribute
     * @param aec AbstractElementCase
     */
    protected void copyElementCaseAttr(AbstractElementCase aec) {
        // This copies references, not clones, so both cases share the same cells, sizes, floats
        // and page attributes afterwards.
        aec.cellcase = cellcase;
        aec.columnWidthList_DEC = columnWidthList_DEC;
        aec.rowHeightList_DEC = rowHeightList_DEC;

        aec.floatElementList = floatElementList;
        aec.reportPageAttr = reportPageAttr;
    }
    ///////////////////////////////////////////
    //***C*L*O*N*E****M*E*T*H*O*D***E*N*D***
}
