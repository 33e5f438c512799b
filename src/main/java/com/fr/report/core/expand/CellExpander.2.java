package com.fr.report.core.expand;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.DataSetFunction;
import com.fr.report.CellElement;
import com.fr.report.CellElementCaseHelper;
import com.fr.report.CellHelper;
import com.fr.report.DefaultCellCase;
import com.fr.report.DefaultPageCellElement;
import com.fr.report.PageRWorkSheet;
import com.fr.report.ResultCellElement;
import com.fr.report.TemplateReport;
import com.fr.report.WorkSheetAttr;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.script.Primitive;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CellExpander extends AbstractExpander {
    private TemplateReport templateReport;
    private int lastColumn;
    private ElementNode[][] cellGrid2;
    private BaseFactory cellFactory;
    private CellFactory calcContext;
    private BlockRegistry blockRegistry;

    private static final Object listKey;
    private static final Object nullMarker;
    private static final Object HASH_SET_KEY;
    private static final Object HASH_MAP_KEY;
    private RowIndexProvider plainRangeProvider = new RowIndexProvider();

    interface ExpandableCell extends CellElement, ExpandNode {
        void setSequence(int sequence);

        int getSequence();

        BoxElement getBox();

        void setBox(BoxElement box);

        Object getSourceValue();

        boolean isExpanded();

        boolean isCopied();
    }

    public interface ExpandNode {
        ExpandNode getLeftParent();

        ExpandNode getUpParent();

        ColumnRow getColumnRow();

        ExpandableCell[] getCells();
    }

    /**
     * Gives every row, 0 to count - 1, and an empty array when the count cannot be read.
     */
    private static class RowIndexProvider {
        public int[] getRowIndexes(DataModel dataModel) {
            try {
                return IntList.range(dataModel.getRowCount());
            } catch (TableDataException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
                return new int[0];
            }
        }
    }

    public class ReportDataSetFunction extends DataSetFunction {
        public Object resolveFunction(String fname, Node[] nodes, char type) {
            return evaluateFunction(fname, nodes, type, rangeProvider);
        }

        public Object resolveXFunction(String fname, Node[] nodes, char type) {
            return evaluateFunction(fname, nodes, type, plainRangeProvider);
        }

        /**
         * The nodes are the value formula, an optional filter, an optional sort direction and an
         * optional sort key formula. With no nodes or an empty data set the result is null.
         */
        private Object evaluateFunction(String name, Node[] nodes, char type, RowIndexProvider rowIndexProvider) {
            if (nodes.length == 0) {
                return null;
            }
            BoxElement boxContext = getCurrentLead();
            Object[] temp = resolveDataModel(name, boxContext); // 尝试两种方式进行解析
            String label = (String) temp[0];
            DataModel dm = (DataModel) temp[1];
            try {
                if (dm == null || dm.getColumnCount() == 0 || dm.getRowCount() == 0) {
                    return null;
                }
            } catch (TableDataException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
                return null;
            }
            getCurrentNode();
            int[] rows = rowIndexProvider.getRowIndexes(dm);
            Map stack = (Map) calculator.getAttribute(HASH_MAP_KEY);

            // The rows are stored under the box before filtering and stored again after it, so the
            // map always holds the latest row list for this box.
            if (boxContext != null) {
                // 将数据集和索引关联到一起, 以备下次直接访问.
                boxContext.label = label;
                boxContext.dataModel = dm;
                stack.put(boxContext, rows);
            }

            SingleRowNameSpace rns = new SingleRowNameSpace(dm, -1, null);
            calculator.pushNameSpace(rns);

            // 如果过滤条件存在,先过滤
            if (nodes.length > 1) {
                rows = fn_source_filter(nodes[1], rows, rns, calculator);
                if (boxContext != null) {
                    // 将数据集和索引关联到一起, 以备下次直接访问.
                    stack.put(boxContext, rows);
                }
                if (rows.length == 0) {
                    return null;
                }
            }

            boolean needSort = false;
            boolean asc = true;

            // 是否需要排序
            if (nodes.length > 2) { // 判断排序方向
                try {
                    // Only a Boolean TRUE gives ascending order. Any other value sorts descending.
                    // On an evaluation error asc stays true, and sorting still happens.
                    asc = Boolean.TRUE.equals(calculator.evalValue(nodes[2]));
                } catch (UtilEvalError uee) {
                    String message = "error happens at calculate formula\n" + "formula expression is " + nodes[2] + "\n" + "error message is " + uee.getMessage();
                    FRContext.getLogger().error(message, uee);
                }
                needSort = true;
            }

            if (nodes.length > 3) {
                // With a key formula the rows are sorted before the values are computed, so the
                // later value sort is switched off. The comparator orders positions, which are
                // then mapped back. Example: rows {4, 7, 9} with sorted positions {2, 0, 1} become
                // {9, 4, 7}.
                FormulaComparator comparator = new FormulaComparator(new Node[]{nodes[3]}, new boolean[]{asc}, rows, calculator, rns);
                Integer[] is = new Integer[rows.length];
                for (int i = 0; i < is.length; i++) {
                    is[i] = new Integer(i);
                }
                Arrays.sort(is, comparator);
                int[] nrows = new int[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    nrows[i] = rows[is[i].intValue()];
                }
                rows = nrows;
                needSort = false;
            }

            // 执行第一个参数公式
            Object[] values = fn_cc_ex_result(nodes[0], rows, dm, rns, calculator);
            calculator.removeNameSpace(rns);

            if (needSort) {
                // Positions are sorted rather than values, so rows and values stay paired.
                IndexValueComparator flc = new IndexValueComparator(values, asc);
                Integer[] is = new Integer[rows.length];
                for (int i = 0; i < is.length; i++) {
                    is[i] = new Integer(i);
                }
                Arrays.sort(is, flc);
                int[] nrows = new int[rows.length];
                Object[] nvalues = new Object[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    nrows[i] = rows[is[i].intValue()];
                    nvalues[i] = values[is[i].intValue()];
                }

                rows = nrows;
                values = nvalues;
            }

            // 'G' groups rows by equal value. Any other type keeps one entry per row.
            if ('G' == type) {
                return groupByValue(values, rows, boxContext, cellFactory);
            } else {
                return buildArrayValue(values, rows, boxContext, cellFactory);
            }

        }

        public Object resolveColumnCount(String name, Node[] nodes) {
            DataModel dataModel = getDataModel(name);
            try {
                return new Integer(dataModel.getColumnCount());
            } catch (TableDataException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
                return new Integer(0);
            }
        }

        public Object resolveColumnName(String name, Node[] nodes) {
            if (nodes.length == 0 || nodes[0] == null) {
                return "";
            }
            Node node = nodes[0];
            Object columnIdentity = null;
            try {
                columnIdentity = calculator.evalValue(node);
            } catch (UtilEvalError uee) {
                String message = "error happens at calculate formula\n" + "formula expression is " + node + "\n" + "error message is " + uee.getMessage();
                FRContext.getLogger().error(message, uee);
            }

            String resultColumnName = null;
            // Numbers are 1-based column positions, so 1 gives column 0. A non-number or a failed
            // lookup falls back to the formula text.
            if (columnIdentity instanceof Number) { // 如果值为数字类型, 按照数字作为索引分配
                int index = ((Number) columnIdentity).intValue() - 1;
                DataModel dataModel = getDataModel(name);
                try {
                    resultColumnName = dataModel.getColumnName(index);
                } catch (TableDataException ex) {
                    FRContext.getLogger().error(ex.getMessage(), ex);
                }
            }

            if (resultColumnName == null) {
                resultColumnName = node.toString();
            }

            return resultColumnName;
        }

        /**
         * The data set is looked up by name first, then in a cell, then as the default data set.
         * temp[0] is the label in every case.
         */
        private Object[] resolveDataModel(String name, BoxElement boxContext) {
            Object[] temp = lookupDataSource(name);
            String label = (String) temp[0];

            if (temp[1] == null) {
                // 如果没找到数据集, 那么试着从单元格中找一下
                temp[1] = findDataModelInCell(boxContext, label);
            }

            if (temp[1] == null) {
                // 如果最终还是没找到, 那么用默认数据集
                temp[1] = findDefaultDataModel(label);
            }
            return temp;
        }

        public Object resolveColumn(String fname, Node[] nodes) {
            if (nodes.length < 1) {
                return null;
            }

            BoxElement boxContext = getCurrentLead();
            Object[] temp = resolveDataModel(fname, boxContext);
            String label = (String) temp[0];
            DataModel dataModel = (DataModel) temp[1];
            int col = evalColumnIndex(nodes[0], dataModel, calculator);

            int[] rows;
            ExpandNode node = getCurrentNode();
            // 有可能遇到直接把数据集取出来字段排, 所以这里要处理一下.
            RowsDataModel rm = (RowsDataModel) calculator.getAttribute(RowsDataModel.class);
            if (rm != null && dataModel == rm) {
                rows = rm.getRows();
            } else if (node instanceof ExpandableCell) {
                rows = cellRowIndexes((ExpandableCell) node, dataModel);
            } else {
                if (node == null) {
                    if (dataModel != null) {
                        try {
                            rows = IntList.range(dataModel.getRowCount());
                        } catch (TableDataException ex) {
                            FRContext.getLogger().error(ex.getMessage(), ex);
                            rows = new int[0];
                        }
                    } else {
                        rows = new int[0];
                    }
                } else {
                    rows = rowIndexesOf((BoxElement) node, dataModel);
                }
            }

            // 建立数据集和索引关联
            boxContext.label = label;
            boxContext.dataModel = dataModel;
            Map lcHash = (Map) calculator.getAttribute(HASH_MAP_KEY);
            lcHash.put(boxContext, rows);

            Object[] values = new Object[rows.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = DataUtils.getTableDataValue(dataModel, rows[i], col);
            }

            return buildArrayValue(values, rows, boxContext, cellFactory);
        }

        public Object resolveValue(String name, Node[] nodes) {
            if (nodes.length < 2) {
                return null;
            }

            DataModel ds = getDataModel(name);

            Node row = nodes[0];
            Node column = nodes[1];

            // Row numbers are 1-based. Integer.MIN_VALUE is passed on when the row formula is
            // missing, not a number, or fails.
            int rowIndex = Integer.MIN_VALUE;
            try {
                if (row != null) {
                    Object c = calculator.evalValue(row);
                    if (c instanceof Number) {
                        rowIndex = ((Number) c).intValue() - 1;
                    }
                }
            } catch (UtilEvalError uee) {
                String message = "error happens at calculate formula\n" + "formula expression is " + row + "\n" + "error message is " + uee.getMessage();
                FRContext.getLogger().error(message, uee);
            }
            int columnIndex = evalColumnIndex(column, ds, calculator);
            return DataUtils.getTableDataValue(ds, rowIndex, columnIndex);
        }
    }

    /**
     * Sorts positions into values, not the values themselves. Descending negates each comparison.
     */
    private static final class IndexValueComparator implements Comparator {
        private Object[] values;
        private boolean asc;

        IndexValueComparator(Object[] values, boolean asc) {
            this.values = values;
            this.asc = asc;
        }

        public int compare(Object o1, Object o2) {
            int i1 = ((Integer) o1).intValue();
            int i2 = ((Integer) o2).intValue();
            int rtn = ComparatorUtils.compare(values[i1], values[i2]);
            return asc ? rtn : -rtn;
        }
    }

    private abstract class AbstractSheetPager {
        private CellElementCaseHelper caseHelper;
        private AxisStrategy spanCalc;
        private AxisAccessor spanIndexHelper;
        private CellHelper helper;
        private boolean expandRight;

        AbstractSheetPager(CellHelper helper, CellElementCaseHelper caseHelper,
                AxisStrategy spanCalc,
                AxisAccessor spanIndexHelper, boolean expandRight) {
            this.helper = helper;
            this.caseHelper = caseHelper;
            this.spanCalc = spanCalc;
            this.spanIndexHelper = spanIndexHelper;
            this.expandRight = expandRight;
        }

        protected abstract ExpandableCell createCell(BoxElement elementExpander);

        protected abstract ResultCellElement getCellElement2(PageRWorkSheet sheet, int oppoEnd, int oppoPivot);

        private void layoutGroups(List groups, CellMatrix matrix) {
            if (groups.size() == 0) {
                return;
            }

            CellGroup[] cgs = (CellGroup[]) groups.toArray(new CellGroup[groups.size()]);
            Arrays.sort(cgs, spanCalc.getComparator());

            int i = 0;
            int e = 0;
            int totalSpan = 0;
            List spanIndexes = new ArrayList();
            List appendCells = new ArrayList();
            List groupCells = new ArrayList();
            while (i < cgs.length) {
                groupCells.clear();
                CellGroup cg = cgs[i];
                e = spanCalc.getEnd(cg);
                // Groups are sorted by start, so each one that starts at or before the running end
                // joins the current cluster and may stretch it. Example: spans [0,2], [1,4] and
                // [6,6] form the clusters [0,4] and [6,6]. A group's start never exceeds its own
                // end, so each pass takes at least one group.
                while (spanCalc.getStart(cg) <= e) {
                    e = Math.max(e, spanCalc.getEnd(cg));
                    groupCells.add(cg);
                    i++;
                    if (i >= cgs.length) {
                        break;
                    }
                    cg = cgs[i];
                }
                // totalSpan is the room added by earlier clusters, so every later cluster is
                // placed after it.
                totalSpan += placeGroupCells(groupCells, totalSpan, spanIndexes, appendCells);
            }

            spanIndexHelper.applyIndexes(matrix, spanIndexes);

            // 将当前组内的cell填充到matrix中去
            for (int j = 0; j < cgs.length; j++) {
                CellGroup cg = cgs[j];
                for (int k = 0; k < cg.cells.length; k++) {
                    matrix.cells[cg.cells[k].getRow()][cg.cells[k].getColumn()] = cg.cells[k];
                }
            }
            for (int j = 0; j < appendCells.size(); j++) {
                ExpandableCell appendCell = (ExpandableCell) appendCells.get(j);
                matrix.cells[appendCell.getRow()][appendCell.getColumn()] = appendCell;
            }
        }

        private int placeGroupCells(List groups, int extendCells, List spanIndexes, List appendCells) {
            int startExtend = 0;
            int minStart = Integer.MAX_VALUE;
            int maxEnd = Integer.MIN_VALUE;
            for (int i = 0, size = groups.size(); i < size; i++) {
                CellGroup cg = (CellGroup) groups.get(i);
                startExtend = Math.max(startExtend, cg.cells.length);
                int s = spanCalc.getStart(cg);
                int e = spanCalc.getEnd(cg);
                minStart = Math.min(minStart, s);
                maxEnd = Math.max(maxEnd, e);
            }
            // startExtend becomes the number of extra copies of the cluster, one fewer than the
            // longest group's cell count.
            startExtend--;

            int newSpan = maxEnd - minStart + 1;
            int appendSpan = 0;
            if (startExtend > 0) { // 连续指标区域增加伸缩
                // Example: a cluster spanning 3..5 whose longest group has 4 cells gives
                // startExtend 3, appendSpan 3 * 3 = 9 and the record {6, 3, 5, 3}.
                appendSpan = (maxEnd - minStart + 1) * startExtend; // 需要增加的额外指标区域
                spanIndexes.add(new int[]{maxEnd + 1, minStart, maxEnd, startExtend});
            }

            for (int i = 0; i <= startExtend; i++) {
                for (int j = 0, size = groups.size(); j < size; j++) {
                    CellGroup cg = (CellGroup) groups.get(j);
                    ExpandableCell cell = null;
                    if (cg.cells.length > i) {
                        cell = cg.cells[i];
                    } else {
                        if (cg.cells.length > 0) {
                            ExpandableCell template = cg.cells[0];
                            if (template != null) {
                                BoxElement tBox = template.getBox();
                                cell = cellFactory.createElement(Primitive.NULL, tBox);
                                appendCells.add(cell);
                                tBox.addElement(cell);
                                propagateCell(tBox, cell);
                            }
                        }
                    }
                    // Copy i sits newSpan * i units further along, after the extendCells already
                    // added.
                    int start = newSpan * i;
                    int column = spanCalc.getStartWithOffset(cg, extendCells, start);
                    int row = spanCalc.getEndWithOffset(cg, extendCells, start);
                    if (cell != null) {
                        cell.setRow(column);
                        cell.setColumn(row);
                    }
                }
            }
            return appendSpan;
        }

        /**
         * Every template child of the padded cell gets its own box whose parent is the new cell:
         * the left parent when expanding right, otherwise the up parent. Each box holds a NULL
         * cell, and recursion continues until a template node has no children.
         */
        private void propagateCell(BoxElement parent, ExpandableCell cell) {
            CellElement template = parent.getTemplateElement();
            ElementNode tparent = cellGrid2[template.getRow()][template.getColumn()];
            List children = tparent.children;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    ElementNode child = (ElementNode) children.get(i);
                    BoxElement box;
                    if (expandRight) {
                        box = cellFactory.createBox((ExpandNode) cell, null);
                    } else {
                        box = cellFactory.createBox(null, (ExpandNode) cell);
                    }
                    LeadCell sub = getGridCellAt(child.element.getColumn(), child.element.getRow(), true);
                    if (sub != null) {
                        ExpandableCell grandSon = cellFactory.createElement(Primitive.NULL, box);
                        box.addElement(grandSon);
                        box.group = sub;
                        box.group.addBox(box);
                        propagateCell(box, grandSon);
                    }
                }
            }
        }

        /**
         * The result is the number of slots the cell covers along the axis. It starts at 1 for the
         * cell itself. Empty slots whose template index lies within [extendCells, k] are claimed
         * by writing the cell into them, so the matrix is changed. The count stops at another cell
         * or out of range.
         */
        public int countSpanCells(ExpandableCell cell, CellMatrix cellMatrix, int extendCells, int k) {
            CellHelper helper = this.helper;
            int[] indexes = spanIndexHelper.getIndexes(cellMatrix);
            int h = 1;
            int opposite = helper.getOppositeIndex(cell);
            ExpandableCell[][] cells = cellMatrix.cells;
            for (int i = helper.getIndex(cell) + 1; i < indexes.length; i++) { // 往下找空白单元格
                if (spanIndexHelper.getCell(cells, i, opposite) == cell) {
                    h++;
                    continue;
                } else if (spanIndexHelper.getCell(cells, i, opposite) == null) { // 隐藏单元格,如果需要的话,加入matrix
                    if (indexes[i] > k || indexes[i] < extendCells) { // 超出当前扩展范围的范围.
                        break;
                    }
                    // 在下方放上一个占位cell
                    spanIndexHelper.setCell(cells, i, opposite, cell);
                    h++;
                } else { // 有其他的cell,停止
                    break;
                }
            }
            return h;
        }

        public PageRWorkSheet paginate(PageRWorkSheet reportSheet, WorkSheetAttr reportSheetAttr, CellMatrix cellMatrix) {
            int[] indexes = spanIndexHelper.getIndexes(cellMatrix);
            IntList headList = new IntList();
            if (reportSheetAttr.getIndexsToCopy().length() > 0) {
                // The list holds 1-based template indexes. Every result position whose mapped
                // index equals the template index is collected, so an expanded header unit repeats
                // whole.
                IntList ilist = IntList.toIntListDecimal(reportSheetAttr.getIndexsToCopy(), ',');
                for (int i = 0; i < ilist.size(); i++) {
                    if (ilist.get(i) > 0) {
                        int m = ilist.get(i) - 1;
                        for (int n = m, size = indexes.length; n < size; n++) {
                            if (indexes[n] == ilist.get(i) - 1) {
                                headList.add(n);
                            }
                        }
                    }
                }
            }

            int startIndex = 0;
            int endIndex;
            int reserved = 0; // 每段的单元格数
            int span = 0;
            if (reportSheetAttr.getStartIndex() > -1) {
                startIndex = spanIndexHelper.computeIndex(cellMatrix, reportSheetAttr.getStartIndex(), true);
            }

            if (reportSheetAttr.getEndIndex() > -1) {
                endIndex = spanIndexHelper.computeIndex(cellMatrix, reportSheetAttr.getEndIndex(), false);
            } else {
                endIndex = caseHelper.getUnitSize(reportSheet) - 1;
            }

            if (reportSheetAttr.getMaxCount() > 0) {
                reserved = reportSheetAttr.getMaxCount();
            } else if (reportSheetAttr.getCount() > 0) {
                // maxCount is a unit count and wins over count, which is a segment count turned
                // into units per segment.
                reserved = (endIndex - startIndex) / reportSheetAttr.getCount() + 1;
            }

            PageRWorkSheet resultSheet = reportSheet;
            // With no segment size the input sheet is returned unchanged.
            if (reserved > 0) { // 折行不为0
                // span is the number of segments. Example: startIndex 0, endIndex 99 and count 3
                // give reserved 99 / 3 + 1 = 34, so span is 99 / 34 + 1 = 3, with segments 0-33,
                // 34-67 and 68-99.
                span = (endIndex - startIndex) / (reserved) + 1; // 折行数
                int size = caseHelper.getOppoUnitSize(reportSheet);
                try {
                    resultSheet = reportSheet.cloneWithoutCell();
                } catch (CloneNotSupportedException e) {
                    resultSheet = new PageRWorkSheet();
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                resultSheet.setCellCase(new DefaultCellCase());
                // 给多出来的表头赋高度
                DynamicUnitList oldUnitList = caseHelper.getSizeList(reportSheet);
                DynamicUnitList newUnitList = caseHelper.getSizeList(resultSheet);
                // Segment i is laid out i * size units along the opposite axis, so the opposite
                // sizes are repeated for every segment after the first.
                for (int i = 1; i < span; i++) {
                    for (int j = 0; j < size; j++) {
                        newUnitList.set(j + i * size, oldUnitList.get(j));
                    }
                }

                // 对于起始单元格在endIndex之前的单元格,每次循环其高度都要置为原来，对于起始单元格大于endIndex的单元格，每次循环高度自动累加
                Iterator iterator = reportSheet.cellIterator();
                CellHelper helper = this.helper;
                while (iterator.hasNext()) {
                    ResultCellElement te = (ResultCellElement) iterator.next();
                    int column = helper.getIndex(te);
                    int pivot = helper.getOppositeIndex(te);
                    int columnSize = helper.getSpan(te);
                    int pivotSize = helper.getOppositeSpan(te);
                    // Units before startIndex stay in place. Those in headList are repeated once
                    // per segment.
                    if (column < startIndex) { //  判断在分页位置前的单元格,在表头折叠
                        if (headList.contain(column)) {
                            for (int i = 0; i < span; i++) {
                                CellElement cell = (CellElement) helper.derive(te, pivot + i * size, column);
                                resultSheet.addCellElement((ResultCellElement) cell);
                            }
                        } else {
                            resultSheet.addCellElement(te);
                        }
                    }
                    if (column >= startIndex && column <= endIndex) {
                        // u and v are the segments holding the cell's first and last unit. When
                        // they differ, the cell is cut into one piece per segment. Example:
                        // reserved 34, startIndex 0, a cell at 30 spanning 6 units gives a 4-unit
                        // piece at 30 in segment 0 and a 2-unit piece at 0 in segment 1.
                        int u = (column - startIndex) / reserved;
                        int v = (column + columnSize - 1 - startIndex) / reserved;
                        if (u >= v) {
                            resultSheet.addCellElement((ResultCellElement) helper.derive(te, pivot + u * size, startIndex + (column - startIndex) % reserved));
                        } else {
                            for (int m = u, index = column; m <= v; m++) {
                                if (index + columnSize > startIndex + (m + 1) * reserved) {
                                    ResultCellElement cell = (ResultCellElement) helper.derive(te, pivot + m * size, startIndex + (index - startIndex) % reserved, pivotSize, reserved - (index - startIndex) % reserved);
                                    resultSheet.addCellElement((ResultCellElement) cell);
                                    index = startIndex + (m + 1) * reserved;
                                } else {
                                    ResultCellElement cell = (ResultCellElement) helper.derive(te, pivot + m * size, startIndex + (index - startIndex) % reserved, pivotSize, column + columnSize - index);
                                    resultSheet.addCellElement((ResultCellElement) cell);
                                }
                            }
                        }
                    }
                    if (column > endIndex) {
                        // 最折叠后面的单元格
                        newUnitList.set(column - endIndex + startIndex - 1 + reserved, oldUnitList.get(column));
                        if (headList.contain(column)) {
                            for (int i = 0; i < span; i++) {
                                ResultCellElement cell1 = (ResultCellElement) helper.derive(te, pivot + i * size, column - endIndex - 1 + startIndex + reserved);
                                resultSheet.addCellElement((ResultCellElement) cell1);
                            }
                        } else {
                            ResultCellElement cell2 = (ResultCellElement) helper.derive(te, pivot, column - endIndex - 1 + startIndex + reserved);
                            resultSheet.addCellElement((ResultCellElement) cell2);
                        }
                    }
                }
                //会有多出一些是空白单元格才添加
                if ((endIndex - startIndex + 1) % reserved != 0 && reportSheetAttr.isShowBlank() == true) {
                    for (int i = 0; i < size; i++) {
                        ResultCellElement cell1;
                        try {
                            CellElement templeteCell = getCellElement2(reportSheet, endIndex, i);
                            if (templeteCell == null) {
                                continue;
                            }
                            cell1 = (ResultCellElement) templeteCell.clone();
                            cell1.setValue(null);
                        } catch (CloneNotSupportedException e) {
                            cell1 = new DefaultPageCellElement();
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                        for (int m = (endIndex - startIndex + 1) % reserved; m < reserved; m++) {
                            CellElement cell = (CellElement) helper.derive(cell1, i + (span - 1) * size, m + startIndex);
                            resultSheet.addCellElement((ResultCellElement) cell);
                        }
                    }
                }
            }
            return resultSheet;
        }

        /**
         * This returns the result position whose template index equals index. The template cell's
         * own position is used as a starting point, and the search goes forward or backward by the
         * difference. When nothing matches, index is returned unchanged.
         */
        public int findNextIndex(BoxElement boxElement, int index, CellMatrix matrix) {
            int row = index;
            ExpandableCell c = createCell(boxElement);
            int[] indexes = spanIndexHelper.getIndexes(matrix);
            if (c == null) { // 找不到模板cell
                for (int i = index; i < indexes.length; i++) {
                    if (indexes[i] == index) {
                        row = i;
                        break;
                    }
                }
                return row;
            }
            CellHelper helper = this.helper;
            int r = indexes[helper.getIndex(c)];
            if (index == r) {
                row = helper.getIndex(c);
            } else {
                if (index > r) {
                    for (int i = helper.getIndex(c) + (index - r), size = indexes.length; i < size; i++) {
                        if (indexes[i] == index) {
                            row = i;
                            break;
                        }
                    }
                } else if (index < r) {
                    for (int i = helper.getIndex(c) - (r - index); i >= 0; i--) {
                        if (indexes[i] == index) {
                            row = i;
                            break;
                        }
                    }
                }
            }
            return row;
        }

    }

    private static final class CellGroup {
        int column;
        int firstRow;
        int lastColumn;
        int columnSpan;
        int columnSpan2;
        int columnOffset;
        ExpandableCell[] cells;

        CellGroup(int column, int firstRow, int lastColumn, int columnSpan, int columnSpan2, int columnOffset) {
            this.column = column;
            this.firstRow = firstRow;
            this.lastColumn = lastColumn;
            this.columnSpan2 = columnSpan2;
            this.columnSpan = columnSpan;
            this.columnOffset = columnOffset;
        }

        /**
         * The first call keeps the passed array itself. Later calls append into a new array.
         */
        private void addCells(ExpandableCell[] _cells) {
            if (cells == null) {
                cells = _cells;
                return;
            }
            ExpandableCell[] old = cells;
            cells = new ExpandableCell[old.length + _cells.length];
            System.arraycopy(old, 0, cells, 0, old.length);
            for (int i = 0; i < _cells.length; i++) {
                cells[i + old.length] = _cells[i];
            }
        }

        public String toString() {
            return cells.length + "*[" + column + "," + firstRow + "]" + "\u2605" + "[" + lastColumn + "," + columnSpan + "," + columnSpan2 + "," + columnOffset + "]";
        }
    }

    private static final class KeyedCellComparator implements Comparator {
        private int order = 1;

        public KeyedCellComparator(int order) {
            this.order = order;
        }

        public int compare(Object o1, Object o2) {
            KeyedCell kc1 = (KeyedCell) o1;
            KeyedCell kc2 = (KeyedCell) o2;
            int rtn = ComparatorUtils.compare(kc1.key, kc2.key);
            // Order 1 is ascending. Any other value is descending.
            return (order == 1) ? rtn : 0 - rtn;
        }
    }

    private static final class KeyedCell {
        private Object key;
        private ExpandableCell cell;

        public KeyedCell(ExpandableCell cell, Object key) {
            this.cell = cell;
            this.key = key;
        }
    }

}
