package com.fr.report.core.expand;

import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.ShrinkFitable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.base.core.list.IntList;
import com.fr.data.DataModel;
import com.fr.data.TableDataColumn;
import com.fr.data.TableDataException;
import com.fr.data.impl.RowsDataModel;
import com.fr.report.CalculatableResWorkSheet;
import com.fr.report.CellElement;
import com.fr.report.CellElementValueConverter;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateElementCase;
import com.fr.report.TemplateReport;
import com.fr.report.WriteReport;
import com.fr.report.core.RegistEditionException;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowLocation;
import com.fr.report.script.core.parser.LocationDim;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SheetExecutor extends AbstractExpander {
    private TemplateReport templateReport;
    private TemplateElementCase elementCase;

    private int rowCount; // 行数
    private int columnCount; // 列数
    private int lastColumn;

    private ElementNode[][] cellGrid2;
    private LeadCell[][] cellBlocks;

    private CellMatrix cellGrid;
    private java.util.List cellBuffer = new ArrayList();

    private static boolean fastMode;

    private static final String SEPARATOR = "_$_";

    private ExpandConfig expandConfig;

    // key of the calculator attribute that holds the stack of current expand nodes
    private static final Object nullMarker;

    protected abstract static class CellArrayConsumer {
        public abstract void handle(ExpandableCell[] cells);
    }

    private class CellReferenceNameSpace extends AbstractNameSpace {
        private Map cellMap;

        CellReferenceNameSpace(Map cellMap) {
            this.cellMap = cellMap;
        }

        public Object getVariable(Object name, Calculator c) {
            Object retVal = null;
            if(name instanceof String) {
                String nameString = (String) name;
                // Accepts names like "$A1": a dollar sign, word characters that are not digits,
                // then digits. Any other name resolves to null here.
                if(nameString.matches("\\$[\\w&&\\D]+\\d+")) {
                    ExpandableCell[] cells = elementsAtCached(
                        ColumnRow.valueOf(nameString.substring(1)), cellMap);
                    retVal = CellElementValueConverter.cv_of_ce_array(cells, false);
                }
            }
            return retVal;
        }
    }

    private interface IndexedCell extends ExpandableCell {
        int[] getIndexes();

        void setIndexes(int[] indexes);
    }

    // 扩展的单元格
    interface ExpandableCell extends CellElement, ExpandNode {
        void setIndex(int i);

        int getIndex2();

        BoxElement getBox();

        void setBox(BoxElement b);

        Object getValue2();

        boolean isExpandable();

        boolean isLeadCell();
    }

    private static class BaseFactory {
        public BoxElement createBox(ExpandNode left, ExpandNode up) {
            return new BoxElement(left, up);
        }

        public ExpandableCell createElement(Object value, BoxElement box) {
            return new CellElementImpl(value, box);
        }

        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new GroupIndexedCell(indexes, value, box);
        }
    }

    public interface ExpandNode {
        ExpandNode getLeftNeighbor();

        ExpandNode getUpNeighbor();

        ColumnRow getColumnRow();

        ExpandableCell[] getCells();
    }

    private ExpandableCell[] resolveCellElements(ColumnRow current, ColumnRowLocation leftLocation,
                                                 ColumnRowLocation upLocation, Node expression,
                                                 Node startNode, Node endNode, Map cellMap) {
        TemplateCellElement ce = elementCase.getTemplateCellElement(current.column, current.row);
        if(ce == null)
            return new ExpandableCell[0];

        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        // The cell must be calculated before its node in cellGrid2 is read.
        if(!cellBuffer.contains(cr)) {
            calculateCell(ce);
        }
        ElementNode node = cellGrid2[ce.getRow()][ce.getColumn()];

        // chain of cells from the outermost left parent down to this cell
        List currentRows = new ArrayList();
        currentRows.add(cr);
        ElementNode traversal = node;
        while(traversal.left != null) {
            traversal = traversal.left;
            currentRows.add(ColumnRow.valueOf(traversal.element.getColumn(), traversal.element.getRow()));
        }
        Collections.reverse(currentRows);

        // chain of cells from the outermost up parent down to this cell
        List currentColumns = new ArrayList();
        currentColumns.add(cr);
        traversal = node;
        while(traversal.up != null) {
            traversal = traversal.up;
            currentColumns.add(ColumnRow.valueOf(traversal.element.getColumn(), traversal.element.getRow()));
        }
        Collections.reverse(currentColumns);

        // Outside fast mode, any left or up location modifier is rejected with an edition
        // exception naming the target cell.
        if(!fastMode) {
            if(leftLocation != null || upLocation != null) {
                throw new RegistEditionException(LicenseManager.ADVANCED_FORMULA, false,
                    new StringBuffer().append(Inter.getLocText("the_target_cell_is_at")).append(" ").append(cr).append(".").toString());
            }
        }

        // When only one direction is given, the target cell's own dim is copied into the other
        // direction. The cell's own position is then constrained the same way along both axes.
        if(leftLocation == null || upLocation != null) {
            if(upLocation != null && leftLocation == null && upLocation != ColumnRowLocation.ALL) {
                LocationDim[] dims = upLocation.getDims();
                for(int i = 0; i < dims.length; i++) {
                    if(dims[i].getColumnrow().equals(cr)) {
                        leftLocation = new ColumnRowLocation(new LocationDim[] {
                            new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())}

                        );
                        break;
                    }
                }
            }
        } else if(leftLocation != ColumnRowLocation.ALL) {
            LocationDim[] dims = leftLocation.getDims();
            for(int i = 0; i < dims.length; i++) {
                if(dims[i].getColumnrow().equals(cr)) {
                    upLocation = new ColumnRowLocation(new LocationDim[] {
                        new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())}

                    );
                    break;
                }
            }
        }

        List cells = new ArrayList();
        BoxElement[] found_baseboxes = null;
        int indexAt = 0;
        // Each branch narrows the target's boxes by the chains along the given axes. The target's
        // own index is always the last array entry. When both axes are given, the left index wins
        // unless it is 0.
        if(leftLocation == ColumnRowLocation.ALL && upLocation == ColumnRowLocation.ALL) {
            found_baseboxes = getLeads(cr);
        } else if(leftLocation != ColumnRowLocation.ALL && upLocation == ColumnRowLocation.ALL) {
            int[] indexes = computeIndexes(leftLocation, cellMap, currentRows);
            found_baseboxes = getLeads(cr);
            found_baseboxes = filterLeads(indexes, found_baseboxes, true);
            indexAt = indexes[indexes.length - 1];
        } else if(leftLocation == ColumnRowLocation.ALL && upLocation != ColumnRowLocation.ALL) {
            int[] indexes = computeIndexes(upLocation, cellMap, currentColumns);
            found_baseboxes = getLeads(cr);
            found_baseboxes = filterLeads(indexes, found_baseboxes, false);
            indexAt = indexes[indexes.length - 1];
        } else {
            int[] left_indexes = computeIndexes(leftLocation, cellMap, currentRows);
            int[] up_indexes = computeIndexes(upLocation, cellMap, currentColumns);
            found_baseboxes = getLeads(cr);
            found_baseboxes = filterLeads(left_indexes, found_baseboxes, true);
            found_baseboxes = filterLeads(up_indexes, found_baseboxes, false);
            int leftIndexAt = left_indexes[left_indexes.length - 1];
            indexAt = leftIndexAt == 0 ? up_indexes[up_indexes.length - 1] : leftIndexAt;
        }

        // A positive indexAt picks that 1-based element from each box. A negative one counts from
        // the end, so -1 takes f_cells[length - 1]. Positions out of range add nothing, and
        // Integer.MAX_VALUE therefore selects nothing.
        for(int i = 0; i < found_baseboxes.length; i++) {
            ExpandableCell[] f_cells = found_baseboxes[i].expandElements(calculator);
            if(indexAt == 0)
                cells.addAll(Arrays.asList(f_cells));
            else if(indexAt > 0) {
                if(indexAt <= f_cells.length)
                    cells.add(f_cells[indexAt - 1]);

            } else if(indexAt < 0 && indexAt + f_cells.length >= 0) {
                cells.add(f_cells[indexAt + f_cells.length]);
            }
        }

        // The condition is evaluated once per candidate. Each candidate is pushed onto the node
        // stack so the expression sees it as the current node, then popped. A cell whose condition
        // fails to evaluate is logged and dropped.
        if(expression != null) {
            CellReferenceNameSpace ns = new CellReferenceNameSpace(collectCellMap());
            calculator.pushNameSpace(ns);
            List new_cells = new ArrayList();
            LinkedList lead = (LinkedList) calculator.getAttribute(nullMarker);
            for(int i = 0, len = cells.size(); i < len; ++i) {
                ExpandableCell c = (ExpandableCell) cells.get(i);
                lead.add(c);
                try {
                    if(Boolean.TRUE.equals(calculator.evalValue(expression))) {
                        new_cells.add(c);
                    }
                } catch(UtilEvalError e) {
                    String infoMessage = new StringBuffer().append("error happens at calculate formula\nformula expression is ")
                        .append(expression).append("\nerror message is ").append(e.getMessage()).toString();
                    FRContext.getLogger().error(infoMessage, e);
                }
                lead.removeLast();
            }
            cells = new_cells;
            calculator.removeNameSpace(ns);
        }

        // The defaults 1 and -1 mean the whole list. A start alone sets end to the same value and
        // selects a single cell.
        int start_row = 1;
        int end_row = -1;

        if(startNode != null) {
            try {
                Object start_obj = calculator.evalValue(startNode);
                if(start_obj instanceof Number) {
                    end_row = start_row = ((Number) start_obj).intValue();
                }
            } catch(UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(),e);
            }
        }
        if(endNode != null) {
            try {
                Object end_obj = calculator.evalValue(endNode);
                if(end_obj instanceof Number) {
                    end_row = ((Number) end_obj).intValue();
                }
            } catch(UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(),e);
            }
        }

        List ret = null;
        if(start_row == 1 && end_row == -1) {
            ret = cells;
        } else {
            // negative positions count from the end
            if(start_row < 0) {
                start_row = cells.size() + start_row;
            } else
                start_row--;

            start_row = Math.max(start_row, 0);
            if(end_row < 0) {
                end_row = cells.size() + end_row;
            }else
                end_row--;

            end_row = Math.min(end_row, cells.size() - 1);
            ret = new ArrayList();
            for(int i = start_row; i <= end_row; i++)
                ret.add(cells.get(i));
        }

        return (ExpandableCell[]) ret.toArray(new ExpandableCell[ret.size()]);
    }

    /**
     * Yields the expand index of the matching ancestor cell, or 0 when none is found.
     */
    private Object evalAddress(CRAddress node) {
        ColumnRow cr = node.getTarget();
        ExpandableCell e = findCell(cr);
        if(e != null)
            return new Integer(e.getIndex2());

        return new Integer(0);
    }

    private Object getCellValue(ColumnRow cr, Calculator c) {
        ExpandableCell e = findCell(cr);
        if(e != null) {
            return e.getValue();
        } else
            return null;
    }

    /**
     * Merges runs of consecutive equal values only, not all equal values. For example, [a, a, b,
     * a] with indexes 0 to 3 gives [a, b, a] and index groups [0,1], [2], [3].
     */
    private static Object groupByValue(Object[] values, int[] originalIndexes,
                                       BoxElement self, BaseFactory factory) {
        List uniqueValues = new ArrayList();
        List indexList = new ArrayList();
        Object lastValue = null;
        IntList currentIndexes = new IntList();

        for(int i = 0; i < values.length; i++) {
            Object value = values[i];
            if(i == 0) {
                lastValue = value;
                uniqueValues.add(value);
                currentIndexes.add(originalIndexes[i]);
            } else if(ComparatorUtils.equals(lastValue, value)) {
                currentIndexes.add(originalIndexes[i]);
            } else {
                indexList.add(currentIndexes.toArray());
                lastValue = value;
                uniqueValues.add(value);
                currentIndexes.clear();
                currentIndexes.add(originalIndexes[i]);
            }
        }
        indexList.add(currentIndexes.toArray());
        // The box's elements are created once, by the first call. Later calls only return the
        // values.
        if(self != null && self.elements == null) {
            IndexedCell[] cells = new IndexedCell[uniqueValues.size()];
            for(int i = 0; i < cells.length; ++i) {
                cells[i] = factory.createIndexedElement((int[]) indexList.get(i), Primitive.NULL, self);
            }
            self.elements = cells;
        }

        return new FArray(uniqueValues);
    }

    private static Object buildArrayValue(Object[] values, int[] originalIndexes, BoxElement self,
                                          BaseFactory factory) {
        // Unlike groupByValue, each value keeps its own single-index cell.
        List list = new ArrayList();
        for(int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }
        if(self != null && self.elements == null) {
            IndexedCell[] cells = new IndexedCell[originalIndexes.length];
            for(int i = 0; i < cells.length; ++i) {
                cells[i] = factory.createIndexedElement(new int[] {originalIndexes[i]}, Primitive.NULL,
                    self);
            }
            self.elements = cells;
        }
        return new FArray(list);
    }

    /**
     * A numeric result is 1-based and is returned 0-based. A name is looked up among the model's
     * column names. An unknown name, a null result, an evaluation error or a data error all give
     * Integer.MIN_VALUE.
     */
    private static int evalColumnIndex(Node node, DataModel c, Calculator calculator) {
        int index = Integer.MIN_VALUE;

        try {
            if(node != null) {
                Object columnObj = calculator.evalValue(node);
                if(columnObj instanceof Number) {
                    index = ((Number) columnObj).intValue() - 1;
                } else if (columnObj != null) {
                    // column given by name
                    String column = columnObj.toString();
                    try {
                        int ccnt = c.getColumnCount();
                        for (int i = 0; i < ccnt; i++) {
                            String name = c.getColumnName(i);
                            if (ComparatorUtils.tableDataColumnNameEquals(column, name)) {
                                return i;
                            }
                        }
                        return index;
                    } catch (TableDataException e) {
                        FRContext.getLogger().error(e.getMessage(),e);
                    }
                }
            }
        } catch(UtilEvalError e) {
            String infoMessage = new StringBuffer().append("error happens at calculate formula\nformula expression is ")
                .append(node).append("\nerror message is ").append(e.getMessage()).toString();
            FRContext.getLogger().error(infoMessage, e);
        }

        return index;
    }

    /**
     * The cell at the calculator's current position takes precedence over the top of the
     * expand-node stack.
     */
    private ExpandableCell findCell(ColumnRow cr) {
        ExpandableCell e = null;
        ExpandableCell cell;
        if((cell = getCurrentCell()) != null) {
            e = findInCell(cell, cr);
        } else {
            ExpandNode node = getCurrentNode();
            if(node instanceof ExpandableCell) {
                e = findInCell((ExpandableCell) node, cr);
            } else if(node instanceof BoxElement) {
                e = findInLead((BoxElement) node, cr);
            }
        }
        return e;
    }

    private static ExpandableCell findInLead(BoxElement box, ColumnRow cr) {
        ExpandableCell e = findInCell((ExpandableCell) box.left, cr);
        if(e != null)
            return e;

        return findInCell((ExpandableCell) box.up, cr);
    }

    /**
     * Searches this cell first, then its left parent chain, then its up chain, depth first. The
     * first cell whose template position equals cr is returned.
     */
    private static ExpandableCell findInCell(ExpandableCell cell, ColumnRow cr) {
        if(cell == null)
            return null;
        BoxElement box = cell.getBox();
        CellElement e = box.getTemplateElement();
        if(e.getColumn() == cr.column && e.getRow() == cr.row)
            return cell;

        return findInLead(box, cr);
    }

    /**
     * Maps the template position of the current node and of all its ancestors to their expand
     * index. The current position is only used when the stack top is neither a cell nor a box.
     */
    private Map collectCellMap() {
        HashMap map = new HashMap();
        ExpandNode node = getCurrentNode();
        if(node instanceof ExpandableCell) {
            putCellEntry((ExpandableCell) node, map);
            return map;
        }

        if(node instanceof BoxElement) {
            collectLeadMap((BoxElement) node, map);
            return map;
        }

        ExpandableCell cell = getCurrentCell();
        if(cell != null) {
            putCellEntry(cell, map);
        }

        return map;
    }

    private void collectLeadMap(BoxElement b, Map map) {
        putCellEntry((ExpandableCell) b.left, map);
        putCellEntry((ExpandableCell) b.up, map);
    }

    private void putCellEntry(ExpandableCell e, Map map) {
        if(e == null)
            return;

        int index = e.getIndex2();

        CellElement ce = e.getBox().getTemplateElement();
        map.put(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), new Integer(index));
        collectLeadMap(e.getBox(), map);
    }

    /**
     * Turns a location into one index per cell of the chain, with the chain ordered outermost
     * parent first. A level without a dim keeps the cell's current index from the map. A level
     * with a dim adds to that index (op 1), subtracts from it (op 2), or takes the dim's own index
     * (any other op, where 0 keeps the current one). For example, current 3 with op 1 and index 2
     * gives 5, and current 3 with op 2 and index 3 gives 0, which is then stored as
     * Integer.MAX_VALUE.
     */
    private static int[] computeIndexes(ColumnRowLocation colRow, Map map, List cells) {
        LocationDim[] dims = colRow == null ? new LocationDim[0] : colRow.getDims();
        int[] indexes = new int[cells.size()];
        for(int i = 0, len = indexes.length; i < len; ++i) {
            indexes[i] = 0;

            ColumnRow cr = (ColumnRow) cells.get(i);
            LocationDim dim = null;
            for(int j = 0; j < dims.length; ++j) {
                if(dims[j].getColumnrow().equals(cr)) {
                    dim = dims[j];
                    break;
                }
            }
            Integer index = (Integer) map.get(cr);
            if(dim == null) {
                if(index != null)
                    indexes[i] = index.intValue();
            } else {
                int curIndex = index == null ? 0 : index.intValue();
                switch(dim.getOp()) {
                case 1:
                    indexes[i] = curIndex + dim.getIndex();
                    break;
                case 2:
                    indexes[i] = curIndex - dim.getIndex();
                    break;
                default:
                    if(dim.getIndex() == 0)
                        indexes[i] = curIndex;
                    else {
                        indexes[i] = dim.getIndex();
                    }
                    break;
                }
                // 0解析为最后
                if(indexes[i] == 0) {
                    indexes[i] = Integer.MAX_VALUE;
                }
            }
        }
        return indexes;
    }

    /**
     * Keeps only the boxes whose parent chain matches the given indexes. An all-zero array applies
     * no constraint and returns the input array itself.
     */
    private BoxElement[] filterLeads(int[] indexes, BoxElement[] boxes, boolean column) {
        boolean allZero = true;
        for(int i = 0; i < indexes.length; ++i) {
            if(indexes[i] != 0) {
                allZero = false;
                break;
            }
        }
        if(allZero) {
            return boxes;
        }
        List ret = new ArrayList();
        // The last entry belongs to the target cell itself, so matching starts one level up, at
        // the box's direct left or up parent, and walks outward.
        int lastIndex = indexes.length - 2;
        boolean matched = true;
        for(int i = 0; i < boxes.length; ++i) {
            ExpandableCell current = (ExpandableCell) (column ? boxes[i].left : boxes[i].up);

            for(int j = lastIndex; j >= 0; --j) {
                // An index of 0 puts no constraint on this level, but the walk must still step to
                // the next parent so that levels stay aligned with the array.
                if(indexes[j] == 0) {
                    current = column ? (ExpandableCell) current.getBox().left
                                    : (ExpandableCell) current.getBox().up;
                    continue;
                }
                // A parent matches on its index, or on the same position counted from the end.
                // With 5 elements, index 2 also matches -4, because 2 - 5 - 1 = -4.
                if((current == null)
                   || ((current.getIndex2() != indexes[j]) && current.getIndex2()
                                                              - current.getBox().elements.length - 1 != indexes[j])) {
                    matched = false;
                    break;
                }
                current = column ? (ExpandableCell) current.getBox().left
                                : (ExpandableCell) current.getBox().up;
            }

            if(matched) {
                ret.add(boxes[i]);
            }
            // The flag is declared outside the box loop, so it has to be reset for each box.
            matched = true;
        }

        return (BoxElement[]) ret.toArray(new BoxElement[ret.size()]);
    }

    private BoxElement[] getLeads(ColumnRow cr) {
        LeadCell cell = getGridCell(cr, false);
        return cell.getBoxes();
    }

    /**
     * Returns the top of the expand-node stack, or null when the stack is empty.
     */
    private ExpandNode getCurrentNode() {
        LinkedList lead = (LinkedList) calculator.getAttribute(nullMarker);
        if(lead.size() > 0) {
            return (ExpandNode) lead.getLast();
        }

        return null;
    }

    /**
     * Returns the nearest box from the top of the stack, skipping cells above it.
     */
    private BoxElement getCurrentLead() {
        LinkedList lead = (LinkedList) calculator.getAttribute(nullMarker);
        for(int i = lead.size() - 1; i >= 0; i--) {
            if(lead.get(i) instanceof BoxElement) {
                return (BoxElement) lead.get(i);
            }
        }

        return null;
    }

    private ExpandableCell getCurrentCell() {
        ColumnRow cr = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        if(cr == null)
            return null;
        return cellGrid.getCell(cr.row, cr.column);
    }

    private Object getColumnValue(String tableName, TableDataColumn column) {
        DataModel dm = getDataModel(tableName);
        try{
            if(dm == null ||dm.getColumnCount() == 0 || dm.getRowCount() == 0)
                return null;
        }catch(TableDataException e){
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }

        ExpandNode current = getCurrentNode();
        int[] rows;
        // Row selection follows a fixed order. A row subset registered for this very model comes
        // first, then the current cell's rows, then the current box's rows.
        RowsDataModel nowDataModel = (RowsDataModel) calculator.getAttribute(RowsDataModel.class);
        if(nowDataModel != null && dm == nowDataModel.getDataModel()) {
            rows = nowDataModel.getRows();
        } else if(current instanceof ExpandableCell) {
            rows = cellRowIndexes((ExpandableCell)current, dm);
        } else {
            rows = rowIndexesOf((BoxElement) current,dm);
        }

        int columnIdx = column.getColumnIndex(dm, calculator);

        Object[] array = new Object[rows.length];
        for(int i = 0; i < rows.length; ++i) {
            try {
                array[i] = dm.getValueAt(rows[i], columnIdx);
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(),e);
            }
        }
        // A single row is returned unwrapped, and several rows are returned as an FArray.
        if (array.length == 0)
            return null;

        if (array.length == 1)
            return array[0];

        return new FArray(array);
    }

    private ExpandableCell[] findElementsAt(ColumnRow cr, ExpandableCell currentCell) {
        HashMap map = new HashMap();
        if(currentCell != null)
            putCellEntry(currentCell, map);
        return elementsAtCached(cr, map);
    }

    /**
     * Left neighbors are searched before up neighbors. Null means the target is not an ancestor of
     * the node.
     */
    private static ExpandableCell[] findElementsIn(ExpandNode indexNode, ColumnRow target) {
        if(indexNode == null || target == null)
            return null;

        if(target.equals(indexNode.getColumnRow())) {
            return indexNode.getCells();
        }

        ExpandableCell[] cells = findElementsIn(indexNode.getLeftNeighbor(), target);
        if(cells == null)
            cells = findElementsIn(indexNode.getUpNeighbor(), target);

        return cells;
    }

    /**
     * For every child of the lead cell's template, passes the consumer the expanded elements of
     * each box whose left or up parent is this exact lead cell. Boxes not yet expanded are
     * skipped.
     */
    private void visitLeads(ExpandableCell leadCell, CellArrayConsumer consumer) {
        CellElement ce = leadCell.getBox().getTemplateElement();
        List children = cellGrid2[ce.getRow()][ce.getColumn()].children;
        int len = children == null ? 0 : children.size();
        for(int i = 0; i < len; ++i) {
            ElementNode n = (ElementNode) children.get(i);
            BoxElement[] boxes = getGridCellAt(n.element.getColumn(), n.element.getRow(), false).getBoxes();
            for(int j = 0; j < boxes.length; ++j) {
                BoxElement b = boxes[j];
                if(b.left == leadCell || b.up == leadCell) {
                    ExpandableCell[] expaned = b.elements;
                    if(expaned != null)
                        consumer.handle(expaned);
                }
            }
        }
    }

    private LeadCell getGridCell(ColumnRow col, boolean r) {
        return getGridCellAt(col.column, col.row, r);
    }

    /**
     * Positions outside the grid are treated like empty slots. With r false, the caller always
     * gets a LeadCell, with no boxes when nothing is there. With r true, it may get null.
     */
    private LeadCell getGridCellAt(int col, int row, boolean r) {
        LeadCell retval = null;
        if(row < rowCount && row >= 0 && col < columnCount && col >= 0) {
            retval = cellBlocks[row][col];
        }

        if(retval == null && !r)
            retval = new LeadCell(new BoxElement[] {}, null);

        return retval;
    }

    private class RowExpandStrategy extends ExpandStrategy {
        public RowExpandStrategy(boolean forward1, int count1) {
            super(forward1, count1);
        }

        public ColumnRow[] computeCells(CellRange rowRange, CellRange target, CellRange source,
                                        CellRange tableRange) {
            // Columns are generated to the right of source.right, offset by target.left -
            // tableRange.left. With source.right 3, target.left 5 and tableRange.left 2, forward i
            // = 0 gives column 6 and backward gives 7.
            ColumnRow[] cells = new ColumnRow[count];
            for(int i = 0; i < count; ++i) {
                int row = forward ? i : i + 1;
                cells[i] = ColumnRow.valueOf(source.right + row + target.left - tableRange.left,
                    rowRange.top);
            }
            return cells;
        }

        public int computeEnd(CellRange rowRange, CellRange target, CellRange source,
                              CellRange tableRange) {
            return source.right + 1 + target.left - tableRange.left;
        }

        public int computeStart(CellRange rowRange, CellRange target, CellRange source,
                                CellRange tableRange) {
            return rowRange.top;
        }

        public void expandRange(CellRange rowRange, CellRange target) {
            int[] rows = IntList.range(target.left, target.right + count);
            cellGrid.insertColumns(rowRange.right + (forward ? 0 : 1), rows);
        }
    }

    private class ColumnExpandStrategy extends ExpandStrategy {
        public ColumnExpandStrategy(boolean forward1, int count1) {
            super(forward1, count1);
        }

        public ColumnRow[] computeCells(CellRange rowRange, CellRange target, CellRange source,
                                        CellRange tableRange) {
            // Consecutive copies lie one table height apart. With tableRange rows 2 to 4 (height
            // 3), source.bottom 4 and target.top 3, forward i = 0 gives row 3 and i = 1 gives row
            // 6.
            ColumnRow[] cells = new ColumnRow[count];
            for(int i = 0; i < count; ++i) {
                int row = forward ? i : i + 1;
                cells[i] = ColumnRow.valueOf(rowRange.left, source.bottom + (row - 1)
                                                            * (tableRange.bottom + 1 - tableRange.top)
                                                            + target.top - tableRange.top + 1);
            }
            return cells;
        }

        public int computeEnd(CellRange rowRange, CellRange target, CellRange source,
                              CellRange tableRange) {
            return rowRange.left;
        }

        public int computeStart(CellRange rowRange, CellRange target, CellRange source,
                                CellRange tableRange) {
            return source.bottom + 1 + target.top - tableRange.top;
        }

        public void expandRange(CellRange rowRange, CellRange target) {
            int[] rows = IntList.range(target.top, target.bottom + 1);
            cellGrid.repeatRows(rowRange.bottom + (forward ? 0 : 1), rows, count);
        }
    }

    private abstract static class ExpandStrategy implements RangeStrategy {
        boolean forward;
        int count;

        protected ExpandStrategy(boolean forward1, int count1) {
            forward = forward1;
            count = count1;
        }
    }

    private interface RangeStrategy {
        void expandRange(CellRange rowRange, CellRange target);

        ColumnRow[] computeCells(CellRange rowRange, CellRange target, CellRange source,
                                 CellRange tableRange);

        int computeEnd(CellRange rowRange, CellRange target, CellRange source, CellRange tableRange);

        int computeStart(CellRange rowRange, CellRange target, CellRange source, CellRange tableRange);
    }

    static final class ECResultSheet extends CalculatableResWorkSheet implements WriteReport, ShrinkFitable {
        private static final long serialVersionUID = 8353851335987088512L;
        private final SheetExecutor owner;

        private ECResultSheet(SheetExecutor owner) {
            super();
            this.owner = owner;
        }

        public SheetExecutor getSE() {
            return owner;
        }

        // returns the largest set of cells found for any of the given positions
        private ExpandableCell[] collectFromRows(ColumnRow current, ColumnRow[] lowRows) {
            if(ArrayUtils.isEmpty(lowRows)) {
                return new ExpandableCell[0];
            } else {
                ExpandableCell currentCell = null;
                if(ColumnRow.validate(current)) {
                    currentCell = (ExpandableCell) getCellElement(current.column, current.row);
                }

                ExpandableCell[] collected = new ExpandableCell[0];
                ExpandableCell[] small = null;
                // Null positions are skipped. On equal sizes, the earlier result is kept.
                for(int i = 0; i < lowRows.length; ++i) {
                    if(lowRows[i] != null) {
                        small = owner.findElementsAt(lowRows[i], currentCell);
                        if(small.length > collected.length) {
                            collected = small;
                        }
                    }
                }

                return collected;
            }
        }
    }
}
