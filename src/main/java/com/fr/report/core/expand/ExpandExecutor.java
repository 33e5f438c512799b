/*
 * Adds form-filling behaviour on top of the expansion engine through an inner result sheet. The
 * sheet finds the appendable expansion region of the template, runs actions and value verifiers
 * once for each expanded instance of a cell, and inserts fresh copies of an expanded block when an
 * append is requested. An append goes from appendData or simpleAppendData into appendCells. There
 * collectExpandCells gathers the anchor cell and the cells it leads, and buildCellRows receives
 * those lists together with a strategy that supplies target positions and grows the grid by
 * inserting columns or repeating rows. Per-instance evaluation sets the executor's calc ColumnRow
 * attribute to the instance's position before the work and removes it afterwards.
 */
package com.fr.report.core.expand;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.ShrinkFitable;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.report.AbstractWriteCellElement;
import com.fr.report.CalculatableResWorkSheet;
import com.fr.report.CellElement;
import com.fr.report.ReportWriteAttr;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateElementCase;
import com.fr.report.TemplateReport;
import com.fr.report.WorkSheet;
import com.fr.report.WriteCellElement;
import com.fr.report.WriteReport;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.RecordGrouper;
import com.fr.report.core.DBWritable;
import com.fr.report.core.FormException;
import com.fr.report.script.Calculator;
import com.fr.report.script.CalculatorNameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.Expression;
import com.fr.report.script.core.parser.SheetIntervalLiteral;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.impl.write.AppendRowButton;
import com.fr.report.web.ui.impl.write.DeleteRowButton;
import com.fr.report.write.ValueVerifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Final expander whose fields hold the template report being filled, the grid of expanded cells
 * that appends mutate, and the context passed to reference resolution for cross-sheet lookups.
 */
public final class ExpandExecutor extends AbstractExpander {

    private TemplateReport templateReport;
    private CellMatrix cellGrid;
    private CellFactory calcContext;
    private BlockRegistry blockRegistry;

    /**
     * Strategy that appendCells picks for expand direction 1; it grows the grid sideways by
     * inserting copies of template columns.
     */
    private class RowExpandStrategy extends ExpandStrategy {

        public RowExpandStrategy(boolean z, int i) {
            super(z, i);
        }

        /**
         * Gives one target per copy: the column is newRange.right + j + (elementMatrixRange_2.left
         * - elementMatrixRange.left) and the row is elementMatrixRange_3.top. For example, with
         * newRange.right 5, a left offset of 1 and forward set, copies 0 and 1 land in columns 6
         * and 7, and without forward in 7 and 8.
         */
        public ColumnRow[] computeCells(CellRange elementMatrixRange_3, CellRange elementMatrixRange_2, CellRange newRange, CellRange elementMatrixRange) {
            ColumnRow[] rows = new ColumnRow[count];
            for(int i = 0; i < count; i++) {
                // With forward the offsets start at 0, otherwise at 1, so every target moves one
                // column further right.
                int j = forward ? i : i + 1;
                rows[i] = ColumnRow.valueOf(newRange.right + j + elementMatrixRange_2.left - elementMatrixRange.left, elementMatrixRange_3.top);
            }
            return rows;
        }

        /**
         * Column just past newRange.right, shifted by the same left offset that computeCells uses;
         * like the other strategy, the start is a row and the end is a column.
         */
        public int computeEnd(CellRange elementMatrixRange_3, CellRange elementMatrixRange_2, CellRange newRange, CellRange elementMatrixRange) {
            return newRange.right + 1 + elementMatrixRange_2.left - elementMatrixRange.left;
        }

        public int computeStart(CellRange elementMatrixRange_3, CellRange elementMatrixRange_2, CellRange newRange, CellRange elementMatrixRange) {
            return elementMatrixRange_3.top;
        }

        /**
         * The index array repeats the columns of elementMatrixRange_2 count times. For left 3,
         * right 4 and count 2, width is 2 and indices are [3, 4, 3, 4]. They are inserted at
         * elementMatrixRange_3.right, or one column further when forward is false.
         */
        public void expandRange(CellRange elementMatrixRange_3, CellRange elementMatrixRange_2) {
            int width = elementMatrixRange_2.right + 1 - elementMatrixRange_2.left;
            int[] indices = new int[width * count];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = elementMatrixRange_2.left + i % width;
            }
            cellGrid.insertColumns(elementMatrixRange_3.right + (forward ? 0 : 1), indices);
        }
    }

    /**
     * Strategy that appendCells picks for expand direction 0; it grows the grid downward by
     * repeating template rows.
     */
    private class ColumnExpandStrategy extends ExpandStrategy {

        public ColumnExpandStrategy(boolean z, int i) {
            super(z, i);
        }

        /**
         * Each copy's row steps by the block height h = elementMatrixRange.bottom + 1 -
         * elementMatrixRange.top. With newRange.bottom 10, rows 4..5 (h = 2) and equal tops,
         * forward gives rows 9 and 11 for copies 0 and 1, and without forward 11 and 13. The
         * column stays elementMatrixRange_3.left.
         */
        public ColumnRow[] computeCells(CellRange elementMatrixRange_3, CellRange elementMatrixRange_2, CellRange newRange, CellRange elementMatrixRange) {
            ColumnRow[] rows = new ColumnRow[count];
            for(int i = 0; i < count; i++) {
                int j = forward ? i : i + 1;
                rows[i] = ColumnRow.valueOf(elementMatrixRange_3.left, newRange.bottom + (j - 1) * (elementMatrixRange.bottom + 1 - elementMatrixRange.top) + elementMatrixRange_2.top - elementMatrixRange.top + 1);
            }

            return rows;
        }

        public int computeEnd(CellRange elementMatrixRange_3,
                              CellRange elementMatrixRange_2,
                              CellRange newRange,
                              CellRange elementMatrixRange) {
            return elementMatrixRange_3.left;
        }

        /**
         * Row just below newRange.bottom, shifted by the top offset between elementMatrixRange_2
         * and elementMatrixRange.
         */
        public int computeStart(CellRange elementMatrixRange_3,
                                CellRange elementMatrixRange_2,
                                CellRange newRange,
                                CellRange elementMatrixRange) {
            return newRange.bottom + 1 + elementMatrixRange_2.top - elementMatrixRange.top;
        }

        /**
         * The rows of elementMatrixRange_2 are repeated count times, starting at
         * elementMatrixRange_3.bottom, or one row lower when forward is false.
         */
        public void expandRange(CellRange elementMatrixRange_3, CellRange elementMatrixRange_2) {
            int[] indices = IntList.range(elementMatrixRange_2.top, elementMatrixRange_2.bottom + 1);
            cellGrid.repeatRows(elementMatrixRange_3.bottom + (forward ? 0 : 1), indices, count);
        }
    }

    /**
     * An expanded cell that is also a node in the expansion tree; getBox links it to the box
     * holding its template element.
     */
    interface ExpandableCell
            extends CellElement, ExpandNode {
        void setIndex(int i);

        int getIndex2();

        BoxElement getBox();

        void setBox(BoxElement boxelement);

        Object getValue2();

        boolean isExpandable();

        boolean isLeadCell();
    }

    /**
     * Tree node with left and up neighbour links, which getTopmostCell follows to reach the
     * farthest ancestor along one direction.
     */
    public interface ExpandNode {
        ExpandNode getLeftNeighbor();

        ExpandNode getUpNeighbor();

        ColumnRow getColumnRow();

        ExpandableCell[] getCells();
    }

    /**
     * Result sheet in write mode; every method reads and mutates the enclosing executor's grid and
     * calculator, so it is only usable while that executor is alive.
     */
    final class ECResultSheet extends CalculatableResWorkSheet
            implements WriteReport, ShrinkFitable {

        /**
         * Picks the template region that appends may grow and returns its anchor cell followed by
         * all of the anchor's descendants. Returns null when there is no candidate.
         */
        public List findUnCertainWriteExpandRect() {
            TemplateCellElement tcell = null;
            ElementNode edc = null;
            Iterator unCertainItr = ExpandExecutor.this.elementCase.cellIterator();
            java.util.List aimXCells = new ArrayList();
            java.util.List aimYCells = new ArrayList();
            while (unCertainItr.hasNext()) {
                tcell = (TemplateCellElement) unCertainItr.next();
                // Data-column cells qualify only if their grouper is a non-custom FunctionGrouper
                // with divide mode 1 and an expand attribute.
                if (tcell != null && tcell.getValue() instanceof DSColumn) {
                    RecordGrouper grouper = ((DSColumn) tcell.getValue()).getGrouper();
                    if (grouper instanceof FunctionGrouper) {
                        if (((FunctionGrouper) grouper).isCustom()) {
                            continue;
                        }
                        if (((FunctionGrouper) grouper).getDivideMode() != 1) {
                            continue;
                        }
                        CellExpandAttr expand = tcell.getCellExpandAttr();
                        if (expand == null) {
                            continue;
                        }
                        // Direction 2 is left out to match appendCells, which rejects that
                        // direction as not appendable.
                        if (expand.getDirection() != 2) {
                            aimXCells.add(ExpandExecutor.this.cellGrid2[tcell.getRow()][tcell.getColumn()]);
                        }
                    }
                } else if ((tcell.getValue() == null) || (tcell.getValue() instanceof String)) {
                    CellExpandAttr expand = tcell.getCellExpandAttr();
                    if (expand == null) {
                        continue;
                    }
                    if (expand.getDirection() != 2) {
                        aimYCells.add(ExpandExecutor.this.cellGrid2[tcell.getRow()][tcell.getColumn()]);
                    }
                }
            }
            ElementNode out = null;
            ElementNode temp = null;
            java.util.List neighborNodes = new ArrayList();
            // neighborNodes keeps the full candidate list, so a node already removed from
            // aimXCells is still recognised when a later chain passes through it.
            neighborNodes.addAll(aimXCells);
            while (aimXCells.size() > 0) {
                temp = (ElementNode) aimXCells.get(0);
                aimXCells.remove(0);
                String columnValue = getColumnDSName(temp);
                if (temp.left != null) {
                    // A candidate that has both a left and an up neighbour is dropped without
                    // being chained.
                    if (temp.up != null) {
                        continue;
                    }
                    edc = temp;
                    // The walk runs to the end of the left chain and skips non-matching nodes, so
                    // edc ends as the farthest ancestor that is a candidate with the same data set
                    // name; matched ancestors are removed so they are not walked again.
                    while ((temp = temp.left) != null) {
                        if ((aimXCells.contains(temp) || neighborNodes.contains(temp)) &&
                                ComparatorUtils.equals(getColumnDSName(temp), columnValue)) {
                            aimXCells.remove(temp);
                            edc = temp;
                        }
                    }
                } else if (temp.up != null) {
                    edc = temp;
                    while ((temp = temp.up) != null) {
                        if ((aimXCells.contains(temp) || neighborNodes.contains(temp)) &&
                                ComparatorUtils.equals(getColumnDSName(temp), columnValue)) {
                            aimXCells.remove(temp);
                            edc = temp;
                        }
                    }
                } else {
                    edc = temp;
                }
                // Among chain heads, the one with the greatest row wins, and ties go to the
                // greatest column; so of heads at (row 2, col 5) and (row 2, col 7), the second is
                // chosen.
                if (out == null) {
                    out = edc;
                } else if (out.element.getRow() < edc.element.getRow()) {
                    out = edc;
                } else if ((out.element.getRow() == edc.element.getRow()) && (out.element.getColumn() < edc.element.getColumn())) {
                    out = edc;
                }
            }
            neighborNodes.clear();
            neighborNodes.addAll(aimYCells);
            // Same chaining for value-less or string cells, but without a data set name check
            // because these cells hold no DSColumn.
            if (out == null) {
                while (aimYCells.size() > 0) {
                    temp = (ElementNode) aimYCells.get(0);
                    aimYCells.remove(0);
                    if (temp.left != null) {
                        if (temp.up != null) {
                            continue;
                        }
                        edc = temp;
                        while ((temp = temp.left) != null) {
                            if (aimYCells.contains(temp) || neighborNodes.contains(temp)) {
                                aimYCells.remove(temp);
                                edc = temp;
                            }
                        }
                    } else if (temp.up != null) {
                        edc = temp;
                        while ((temp = temp.up) != null) {
                            if (aimYCells.contains(temp) || neighborNodes.contains(temp)) {
                                aimYCells.remove(temp);
                                edc = temp;
                            }
                        }
                    } else {
                        edc = temp;
                    }
                    if (out == null) {
                        out = edc;
                    } else if (out.element.getRow() < edc.element.getRow()) {
                        out = edc;
                    } else if ((out.element.getRow() == edc.element.getRow()) &&
                            (out.element.getColumn() < edc.element.getColumn())) {
                        out = edc;
                    }
                }
            }
            if (out == null) {
                return null;
            }
            java.util.List rightList = new ArrayList();
            // Flattens the chosen head and its subtree depth-first, parent before children.
            collectCellsTree(ExpandExecutor.this.elementCase, out, rightList);
            return rightList;
        }

        /**
         * Counts expanded cells under the block at [row][col] by adding up the cell arrays of its
         * son boxes; returns 0 when there are no son boxes, and a box without cells adds nothing.
         */
        public int getBoxExpandSize(int col, int row) {
            BaseBox[] boxs = ExpandExecutor.this.cellBlocks[row][col].getSonBoxElement();

            int size = 0;
            if (boxs != null) {
                for (int i = 0; i < boxs.length; i++) {
                    ExpandableCell[] cells = ((BoxElement) boxs[i]).getCells();
                    if (cells != null) {
                        size += cells.length;
                    }
                }
            }
            return size;
        }

        /**
         * Only called on data-column candidates, whose template value has already been checked to
         * be a DSColumn, so the cast holds there.
         */
        private String getColumnDSName(ElementNode out) {
            return ((DSColumn) ExpandExecutor.this.elementCase.getTemplateCellElement(out.element.getColumn(), out.element.getRow()).getValue()).getDSName();
        }

        /**
         * Pre-order recursion; null children are skipped and the recursion depth equals the tree
         * depth.
         */
        private void collectCellsTree(TemplateElementCase caseReport, ElementNode node,
                                      List rightList) {
            rightList.add(caseReport.getTemplateCellElement(node.element.getColumn(), node.element.getRow()));
            java.util.List children = node.children;
            if ((children != null) && (children.size() > 0)) {
                for (int i = 0; i < children.size(); i++) {
                    ElementNode child = (ElementNode) children.get(i);
                    if (child != null) {
                        collectCellsTree(caseReport, child, rightList);
                    }
                }
            }
        }

        /**
         * Runs action once per expanded cell that collectFromRows yields, passing the index and
         * calculator. A namespace wrapping the executor's calc is pushed for the whole loop, and
         * the cell's position is set as the ColumnRow attribute around each run so that relative
         * references resolve to that instance. Returns the number of cells visited.
         */
        public int setCurrentColumnRow(ColumnRow aimXCells[], ColumnRow columnRow, Calculator calculator, DBWritable.Action action) throws Exception {
            ExpandableCell cells[] = collectFromRows(columnRow, aimXCells);
            CalculatorNameSpace columnRowNS = new CalculatorNameSpace(ExpandExecutor.this.calc);
            calculator.pushNameSpace(columnRowNS);
            for (int i = 0; i < cells.length; i++) {
                ExpandableCell expandableCell = cells[i];
                ExpandExecutor.this.calc.setAttribute(ColumnRow.class,
                        ColumnRow.valueOf(expandableCell.getColumn(), expandableCell.getRow()));
                action.run(i, calculator);
                ExpandExecutor.this.calc.removeAttribute(ColumnRow.class);
            }
            calculator.removeNameSpace(columnRowNS);
            return cells.length;
        }

        /**
         * Gives one array per collected cell, aligned with aimXCells. Each entry is the position
         * of the target as resolved relative to that cell, or null when the target is null or does
         * not resolve to exactly one element.
         */
        public List getExtendedColumnRowList(ColumnRow aimXCells[], ColumnRow columnRow) {
            ExpandableCell cells[] = collectFromRows(columnRow, aimXCells);
            List list = new ArrayList();

            for (int i = 0; i < cells.length; i++) {
                ExpandableCell expandableCell = cells[i];
                // A null cell clears the ColumnRow attribute, so its targets resolve without a
                // current-cell context.
                if (expandableCell == null) {
                    ExpandExecutor.this.calc.removeAttribute(ColumnRow.class);
                } else {
                    ExpandExecutor.this.calc.setAttribute(ColumnRow.class,
                            ColumnRow.valueOf(expandableCell.getColumn(), expandableCell.getRow()));
                }

                ColumnRow targetRows[] = new ColumnRow[aimXCells.length];
                for (int j = 0; j < aimXCells.length; j++) {
                    if (aimXCells[j] == null) {
                        targetRows[j] = null;
                    } else {
                        ExpandableCell matches[] = ExpandExecutor.this.findElementsAt(aimXCells[j], expandableCell);
                        if (matches.length != 1) {
                            targetRows[j] = null;
                        } else {
                            targetRows[j] = ColumnRow.valueOf(matches[0].getColumn(), matches[0].getRow());
                        }
                    }
                }
                list.add(targetRows);
            }
            return list;
        }

        /**
         * Evaluates every value verifier of a WorkSheet template once per related expanded cell
         * and returns a filled clone per evaluation. Type 0 means passed, 1 failed (with the cells
         * of the referenced sheets) and 2 not decidable. Non-WorkSheet templates or templates
         * without verifiers give an empty array.
         */
        public ValueVerifier[] checkValueVerifiers() {
            if (!(ExpandExecutor.this.templateReport instanceof WorkSheet)) {
                return new ValueVerifier[0];
            }
            ReportWriteAttr reportWriteAttr = ((WorkSheet) ExpandExecutor.this.templateReport).getReportWriteAttr();
            if ((reportWriteAttr == null) || (reportWriteAttr.getValueVerifierCount() == 0)) {
                return new ValueVerifier[0];
            }
            java.util.List valueVerifierList = new ArrayList();
            SheetIntervalNameSpace space = SheetIntervalNameSpace.getInstance();
            // The sheet-interval namespace lets verifier formulas resolve references to other
            // sheets; it is popped after all verifiers.
            ExpandExecutor.this.calc.pushNameSpace(space);
            int valueVerifierCount = reportWriteAttr.getValueVerifierCount();
            for (int i = 0; i < valueVerifierCount; i++) {
                ValueVerifier valueVerifier = reportWriteAttr.getValueVerifier(i);
                Formula formula = valueVerifier.getFormula();
                if (formula == null) {
                    continue;
                }
                ExpandableCell[] cells = collectFromRows(null, formula.getRelatedColumnRows());
                // A formula with no expanded related cells is still evaluated once, with no
                // ColumnRow attribute set.
                if (cells.length == 0) {
                    cells = new ExpandableCell[]{null};
                }
                for (int j = 0; j < cells.length; j++) {
                    ExpandableCell cell = cells[j];
                    if ((cell == null) || (!((WriteCellElement) cell).isDel())) { //说明根据模板产生的单元格没有被前台界面的删除按钮删除
                        if (cell == null) {
                            ExpandExecutor.this.calc.removeAttribute(ColumnRow.class);
                        } else {
                            ExpandExecutor.this.calc.setAttribute(ColumnRow.class,
                                    ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
                        }
                        // If cloning throws, the outer catch logs it and the original verifier
                        // object is added instead of a copy.
                        ValueVerifier verifier = valueVerifier;
                        try {
                            verifier = (ValueVerifier) valueVerifier.clone();
                            verifier.setMessage(verifier.getMessage());
                            try {
                                // The first character of the formula content is dropped before the
                                // rest is evaluated.
                                String content = verifier.getFormula().getContent().substring(1);
                                verifier.setColumnRows(getRelatedCellNames(content));
                                Object result = ExpandExecutor.this.calc.evalValue(content);
                                if (Boolean.FALSE.equals(result)) {
                                    verifier.setType(1);
                                    verifier.setSheetColumnRowMap(getSheetCellMap(content));
                                } else if (Boolean.TRUE.equals(result)) {
                                    verifier.setType(0);
                                } else if (result instanceof FArray) {
                                    FArray fArray = (FArray) result;
                                    verifier.setType(0);
                                    for (int k = 0; k < fArray.length(); k++) {
                                        if (!(Boolean.TRUE.equals(fArray.elementAt(k)))) {
                                            verifier.setType(1);
                                            verifier.setSheetColumnRowMap(getSheetCellMap(content));
                                            break;
                                        }
                                    }
                                } else {
                                    verifier.setType(2);
                                }
                            } catch (UtilEvalError e) {
                                verifier.setType(2);
                                verifier.setMessage(new StringBuffer().append(valueVerifier.getMessage()).
                                        append("  Parse Error: ").append(e.getMessage()).toString());
                                FRContext.getLogger().error(new StringBuffer().append(valueVerifier.getMessage()).append("  Parse Error: ").append(e.getMessage()).toString(), e);
                            }
                        } catch (Exception exc) {
                            FRContext.getLogger().error(exc.getMessage(), exc);
                        }
                        valueVerifierList.add(verifier);
                    }
                }
            }
            ExpandExecutor.this.calc.removeNameSpace(space);
            return (ValueVerifier[]) valueVerifierList.toArray(new ValueVerifier[valueVerifierList.size()]);
        }

        /**
         * Resolves every column-row range referenced in script to its expanded cells and returns
         * their names without duplicates; because of the HashSet the order is unspecified.
         */
        public String[] getRelatedCellNames(String script) throws Exception {
            Set set = new HashSet();
            ColumnRowRange relatedColumnRowRangeArray[] = Calculator.relatedColumnRowRangeArray(script);
            int amount = relatedColumnRowRangeArray.length;
            for (int j = 0; j < amount; j++) {
                ExpandableCell relatedCellList[] = ExpandExecutor.this.elementsInRange(relatedColumnRowRangeArray[j]);
                int range = relatedCellList.length;
                for (int l = 0; l < range; l++) {
                    set.add(ColumnRow.valueOf(relatedCellList[l].getColumn(), relatedCellList[l].getRow()).toString());
                }
            }
            return (String[]) set.toArray(new String[set.size()]);
        }

        /**
         * Groups the cells named by cross-sheet references in script by report index, giving sets
         * of ColumnRow. Returns null for a blank script or when parsing yields null; references
         * that resolve to null are skipped.
         */
        private Map getSheetCellMap(String script) throws Exception {
            //Sheet1!A1
            if (StringUtils.isBlank(script)) {
                return null;
            }

            Set set = new HashSet();
            java.util.List list = new ArrayList(4);
            Expression node;
            if ((node = ExpandExecutor.this.calc.parse(script)) == null) {
                return null;
            }
            node.trav4HuntSIL(list);
            Map map = new HashMap();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                SheetIntervalLiteral sheetInterval = (SheetIntervalLiteral) list.get(i);
                ExpandableCell destSheetCell[] = (ExpandableCell[]) ExpandExecutor.this.resolveReference(ExpandExecutor.this.calcContext, sheetInterval.getSheetAtom(), sheetInterval.getSheetName());
                if (destSheetCell == null) {
                    continue;
                }
                int stringValue = getReportIndexBySheetName(sheetInterval.getSheetName());
                Set destSheetCellSet = (Set) map.get(new Integer(stringValue));
                if (destSheetCellSet == null) {
                    destSheetCellSet = new HashSet();
                    map.put(new Integer(stringValue), destSheetCellSet);
                }
                int len = destSheetCell.length;
                for (int j = 0; j < len; j++) {
                    destSheetCellSet.add(ColumnRow.valueOf(destSheetCell[j].getColumn(), destSheetCell[j].getRow()));
                }
            }
            return map;
        }

        /**
         * Maps a clicked button cell to the cell its append or delete button targets, resolved
         * relative to the clicked instance. Returns null when there is no cell at the position,
         * when the widget is neither button kind, when the button has no fix cell, or when nothing
         * is found.
         */
        private ColumnRow getButtonTargetCell(ColumnRow columnRow) {
            ExpandableCell expandableCell = ExpandExecutor.this.cellGrid.getCell(columnRow.getRow(), columnRow.getColumn());
            if (expandableCell == null) {
                return null;
            }
            ExpandExecutor.this.calc.setAttribute(ColumnRow.class,
                    ColumnRow.valueOf(expandableCell.getColumn(), expandableCell.getRow()));
            // The widget of the template element takes precedence; the cell's own widget is used
            // only when the template has none.
            Widget widget = expandableCell.getBox().getTemplateElement().getWidget();
            if ((widget == null) && (expandableCell instanceof com.fr.report.AbstractWriteCellElement)) {
                widget = ((com.fr.report.AbstractWriteCellElement) expandableCell).getWidget();
            }
            ColumnRow targetColumnRow = null;
            if (widget instanceof AppendRowButton) {
                AppendRowButton appendWidget = (AppendRowButton) widget;
                targetColumnRow = appendWidget.getFixCell();
            } else if (widget instanceof DeleteRowButton) {
                DeleteRowButton deleteWidget = (DeleteRowButton) widget;
                targetColumnRow = deleteWidget.getFixCell();
            }
            if (targetColumnRow == null) {
                return null;
            }
            ExpandableCell cells[] = ExpandExecutor.this.findElementsAt(targetColumnRow, expandableCell);
            if (cells.length >= 1 && cells[0] != null) {
                return ColumnRow.valueOf(cells[0].getColumn(), cells[0].getRow());
            }
            return null;
        }

        /**
         * Follows the box's left-neighbour chain, or the up chain if there is no left neighbour,
         * and returns the position of the last expanded cell met on it. Box nodes are passed
         * through without changing the position. A cell with no neighbours is returned unchanged,
         * and a missing cell throws FormException.
         */
        private ColumnRow getTopmostCell(ColumnRow columnRow) throws Exception {
            ExpandableCell expandableCell = ExpandExecutor.this.cellGrid.getCell(columnRow.row, columnRow.column);
            if (expandableCell == null) {
                throw new FormException(new StringBuffer().append(columnRow).append(Inter.getLocText("Not_Exsit")).toString());
            }
            BoxElement expandBox = expandableCell.getBox();
            if (expandBox.getLeftNeighbor() != null) {  //沿邻居一直找直到没有邻居
                ExpandNode leftNeighbor = expandBox.getLeftNeighbor();
                int newCol = columnRow.getColumn();
                int newRow = columnRow.getRow();
                while (leftNeighbor != null) {
                    if (leftNeighbor instanceof ExpandableCell) { //说明是单元格
                        newCol = ((ExpandableCell) leftNeighbor).getColumn();
                        newRow = ((ExpandableCell) leftNeighbor).getRow();
                        BoxElement box = ((ExpandableCell) leftNeighbor).getBox();
                        leftNeighbor = box.getLeftNeighbor();
                    } else if (leftNeighbor instanceof BoxElement) { //说明是单元格元素，当作box处理
                        BoxElement box = (BoxElement) leftNeighbor;
                        leftNeighbor = box.getLeftNeighbor();
                    }
                }
                columnRow = ColumnRow.valueOf(newCol, newRow);
            } else if (expandBox.getUpNeighbor() != null) {
                ExpandNode upNeighbor = expandBox.getUpNeighbor();
                int newCol = columnRow.getColumn();
                int newRow = columnRow.getRow();
                while (upNeighbor != null) {
                    if (upNeighbor instanceof ExpandableCell) { //说明是单元格
                        newCol = ((ExpandableCell) upNeighbor).getColumn();
                        newRow = ((ExpandableCell) upNeighbor).getRow();
                        BoxElement box = ((ExpandableCell) upNeighbor).getBox();
                        upNeighbor = box.getUpNeighbor();
                    } else if (upNeighbor instanceof BoxElement) { //说明是单元格元素，当作box处理
                        BoxElement box = (BoxElement) upNeighbor;
                        upNeighbor = box.getUpNeighbor();
                    }
                }
                columnRow = ColumnRow.valueOf(newCol, newRow);
            }
            return columnRow;
        }


        /**
         * Appends after the chain head of the given cell. A failure in getTopmostCell is
         * swallowed, which leaves null and makes appendCells return null; a count of zero or less
         * also returns null.
         */
        public ColumnRow simpleAppendData(ColumnRow columnRow, boolean usePrevParent, int count) throws FormException {
            if (count <= 0) {
                return null;
            }
            ColumnRow topColumnRow = null;
            try {
                topColumnRow = getTopmostCell(columnRow);
            } catch (Exception exc) {
            }
            return appendCells(topColumnRow, usePrevParent, count);
        }

        /**
         * Appends relative to the target cell of a button widget, returning null for a count of
         * zero or less or when the button has no resolvable target.
         */
        public ColumnRow appendData(ColumnRow columnRow, boolean usePrevParent, int count) throws FormException {
            if (count <= 0) {
                return null;
            }
            ColumnRow targetColumnRow = getButtonTargetCell(columnRow);
            return appendCells(targetColumnRow, usePrevParent, count);
        }

        /**
         * Inserts count copies of the expansion block anchored at columnRow and returns the key
         * cell that buildCellRows reports. Null input returns null; a missing cell, a missing
         * expand attribute or direction 2 throws FormException.
         */
        public ColumnRow appendCells(ColumnRow columnRow, boolean usePrevParent, int count) throws FormException {
            if (columnRow == null) {
                return null;
            }
            int fromCol = columnRow.column;
            int fromRow = columnRow.row;
            ExpandableCell expandableCell = ExpandExecutor.this.cellGrid.getCell(fromRow, fromCol);
            if (expandableCell == null) {
                throw new FormException(new StringBuffer().append(columnRow).append(Inter.getLocText("Not_Exsit")).toString());
            }
            BoxElement parentBox = expandableCell.getBox();
            TemplateCellElement templateCell = parentBox.getTemplateElement();
            CellExpandAttr expandAttr = templateCell.getCellExpandAttr();
            if ((expandAttr == null) || (expandAttr.getDirection() == 2)) {
                throw new FormException(new StringBuffer().append(columnRow).append(Inter.getLocText("Not_Appendable")).toString());
            }
            java.util.List averageCellList = new ArrayList();
            java.util.List rangeArray = new ArrayList();
            java.util.List columnRowRangeList = new ArrayList();
            // The three lists stay index-aligned: the expanded cell, its template range and its
            // expanded range.
            collectExpandCells(expandableCell, averageCellList, rangeArray, columnRowRangeList, true);
            if (averageCellList.size() == 0) {
                throw new FormException(new StringBuffer().append(Inter.getLocText("No_Element_Need_Append")).append(columnRow).toString());
            }
            ColumnRow newCellKeyCell = null;
            // Direction 0 repeats rows and direction 1 inserts columns; any other direction builds
            // nothing and the result stays null.
            switch (expandAttr.getDirection()) {
                case 0:
                    ColumnExpandStrategy columnExpandSwither = ExpandExecutor.this.new ColumnExpandStrategy(usePrevParent, count);
                    newCellKeyCell = buildCellRows(rangeArray, columnRowRangeList, averageCellList, columnExpandSwither);
                    break;

                case 1:
                    RowExpandStrategy rowExpandSwither = ExpandExecutor.this.new RowExpandStrategy(usePrevParent, count);
                    newCellKeyCell = buildCellRows(rangeArray, columnRowRangeList, averageCellList, rowExpandSwither);
                    break;
            }
            // The sheet is prepared again after the grid changes so that the new cells are set up
            // before the key cell is returned.
            ExpandExecutor.this.cellGrid.prepareSheet(this, (WorkSheet) ExpandExecutor.this.elementCase, 1, false, false);
            return newCellKeyCell;
        }


        /**
         * Appends to three parallel lists the cell (first, when isRoot is set) and then each cell
         * that visitLeads hands to the visitor. Ranges are inclusive, so a cell at column 2 with
         * column span 3 gives columns 2..4.
         */
        final void collectExpandCells(ExpandableCell cell, List averageCellList, List rangeArray,

                                      List columnRowRangeList, boolean isRoot) {
            CellElement tcell = cell.getBox().getTemplateElement();
            if (isRoot) { //将父节点放到第一位(常规)
                averageCellList.add(cell);
                rangeArray.add(new CellRange(tcell.getColumn(), tcell.getRow(),
                        tcell.getColumn() + tcell.getColumnSpan() - 1,
                        tcell.getRow() + tcell.getRowSpan() - 1));
                // The first range comes from the template element and this one from the expanded
                // cell's own position, so the two can differ after expansion.
                columnRowRangeList.add(new CellRange(cell.getColumn(), cell.getRow(),
                        cell.getColumn() + cell.getColumnSpan() - 1,
                        cell.getRow() + cell.getRowSpan() - 1));
            }
            ExpandVisitor visitor = new ExpandVisitor() {
                public void visit(ExpandableCell expCell) {
                    averageCellList.add(expCell);
                    CellElement tcell = expCell.getBox().getTemplateElement();
                    rangeArray.add(new CellRange(tcell.getColumn(), tcell.getRow(),
                            tcell.getColumn() + tcell.getColumnSpan() - 1,
                            tcell.getRow() + tcell.getRowSpan() - 1));
                    columnRowRangeList.add(new CellRange(expCell.getColumn(), expCell.getRow(),
                            expCell.getColumn() + expCell.getColumnSpan() - 1,
                            expCell.getRow() + expCell.getRowSpan() - 1));
                }
            };
            ExpandExecutor.this.visitLeads(cell, visitor);
        }
    }
}
