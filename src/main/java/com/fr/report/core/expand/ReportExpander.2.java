package com.fr.report.core.expand;
import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Constants;
import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.ResultFormula;
import com.fr.base.ShrinkFitable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AnDSColumn;
import com.fr.report.CalculatableResWorkSheet;
import com.fr.report.CellCase;
import com.fr.report.CellElement;
import com.fr.report.CellElementValueConverter;
import com.fr.report.FloatElement;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateReport;
import com.fr.report.WriteCellElement;
import com.fr.report.WriteReport;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellInsertPolicyAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.FormException;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.BlockIntervalLiteral;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.DatasetFunctionCall;
import com.fr.report.script.core.parser.SheetIntervalLiteral;
import com.fr.report.web.ui.FieldEditor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Expand and Reference.
 *
 */
public final class ReportExpander extends BaseExpander {
    private List cellBuffer = new ArrayList();

    private TemplateReport templateReport;

    private int state;

    private CellMatrix cellGrid;

    /**
     * 数据集函数解析
     */
    private ReportDataSetFunction dataSetFunction = null;

    /**
     * 单元格工厂
     */
    private BaseFactory cellFactory;

    private SheetRegistry calcContext;

    private BlockRegistry blockRegistry;

    /**
     * 计算主表格操作类
     * 
     * 
     */
    private final class CellNameSpace extends AbstractNameSpace {
        /**
         * 取得变量的值
         * 
         * @param key 键
         * @param calculator 计算器
         * @return Object 变量的值
         */
        public Object getVariable(Object key, Calculator calculator) {
            if ("$$son_range_indexlist".equals(key)) {
                ColumnRow cr = (ColumnRow) calculator.getAttribute(ColumnRow.class);

                IntList toFill = null;

                if (cr != null) {
                    toFill = computeSonIndexList(cr);
                }

                // This key never resolves to null. A missing ColumnRow attribute, an empty
                // position or a cell that does not expand all give an empty list.
                return toFill != null ? (Object) toFill : (Object) new ArrayList();
            }

            return null;
        }

        /**
         * 计算在扩展中子单元格对应的行
         * 
         * @return IntList 行索引列表
         */
        private IntList computeSonIndexList(ColumnRow cr) {
            //defaultFalse
            IntList fRowIndexList = new IntList(cellGrid.getRowCount());

            ExpandableCell source = cellGrid.getCell(cr.getRow(), cr.getColumn());

            if (source == null) {
                return null;
            }

            CellExpandAttr cea = source.getBox().getTemplateElement().getCellExpandAttr();

            // Direction 2 means this cell has no child range, so the caller gets an empty list.
            if ((cea == null) || (cea.getDirection() == 2)) {
                return null;
            }

            IntList sonIndexList = new IntList();

            // The list is built as flags indexed by row (or column): 1 marks an index covered by
            // the source or one of its descendants. The source's own span is then cleared, so only
            // descendant indexes remain. For example, a source on rows 3-4 with a child on row 5
            // gives flags 3,4,5, which become 5 only, and the result is [-1, 5].
            if ((cea.getDirection() == 0) &&
                    ((cea.getExtendable() == 0)
                            || (cea.getExtendable() == 1))) {
                markSpanRows(source, fRowIndexList, true);

                for (int i = 0; i < source.getRowSpan(); i++) {
                    fRowIndexList.set(source.getRow() + i, 0);
                }

                // The first entry is a sentinel placed before the descendant indexes: -1 in the
                // vertical case and the grid's row count in the horizontal case.
                sonIndexList.add(-1);
            } else if ((cea.getDirection() == 1) &&
                    ((cea.getExtendable() == 0)
                            || (cea.getExtendable() == 2))) {
                markSpanRows(source, fRowIndexList, false);

                for (int i = 0; i < source.getColumnSpan(); i++) {
                    fRowIndexList.set(source.getColumn() + i, 0);
                }

                sonIndexList.add(cellGrid.getRowCount());
            } else {
                return null;
            }

            for (int ll = 0; ll < fRowIndexList.size(); ll++) {
                if (fRowIndexList.get(ll) == 1) {
                    sonIndexList.add(ll);
                }
            }

            return sonIndexList;
        }

        /**
		 * 在索引列表中标记出给定cell所扩展的行(或列)
		 * 
		 * @param src
		 *            原始值
		 * @param fRowIndexList
		 *            当前cell所扩展的所有行所对应的原始值
		 */
        private void markSpanRows(ExpandableCell src, IntList fRowIndexList,
                final boolean fVertical) {
            if (fVertical) {
                for (int i = 0; i < src.getRowSpan(); i++) {
                    // The flag list grows with zeros on demand, so a span past the current size
                    // never causes an out-of-range set.
                    while (fRowIndexList.size() <= (src.getRow() + i)) {
                        fRowIndexList.add(0); //defaultFalse
                    }

                    fRowIndexList.set(src.getRow() + i, 1);
                }
            } else {
                for (int i = 0; i < src.getColumnSpan(); i++) {
                    while (fRowIndexList.size() <= (src.getColumn() + i)) {
                        fRowIndexList.add(0); //defaultFalse
                    }

                    fRowIndexList.set(src.getColumn() + i, 1);
                }
            }

            CellVisitor cVisitor = new CellVisitor() {
                public void visitCell(ExpandableCell cell) {
                    markSpanRows(cell, fRowIndexList, fVertical);
                }
            };

            // This recurses through every cell that visitLeads reports for src, so descendants at
            // any depth are flagged. It ends only if that lead relation has no cycles.
            visitLeads(src, cVisitor);
        }

    }

    /**
	 * 对于一个ExpandGroup中的所有ExpandableCell执行相同操作
	 * 
	 * 
	 */
    protected abstract static class CellArrayConsumer {
        /**
         * 对每一个ExpandGroup中的ExpandableCell调用相应的操作
         * 
         * @param cells
         *            组成一个ExpandableGroup的Cell集合
         */
        public abstract void handle(ExpandableCell cells[]);
    }

    /**
     * 对集合中的每一个单元格分别调用visitCell
     */
    protected abstract static class CellVisitor extends CellArrayConsumer {
        /**
         * Fans a group out to visitCell one cell at a time, in array order.
         */
        public void handle(ExpandableCell[] cells) {
            for (int i = 0; i < cells.length; i++) {
                visitCell(cells[i]);
            }
        }

        protected abstract void visitCell(ExpandableCell cell);
    }

    /**
     * 封装了Cell以及相应的BoxELement的功能，一个Box上可以放置多个Cell
     * 
     */
    static interface ExpandableCell extends CellElement, ExpandNode {
        public void setIndex(int index);

        public int getExpandIndex();

        public BoxElement getBox();

        public void setBox(BoxElement br);

        public Object getSourceValue();

        public boolean isExpandable();

        public boolean isLeadCell();
    }

    public static interface ExpandNode {
        public ExpandNode getLeftNeighbor();

        public ExpandNode getUpNeighbor();

        public ColumnRow getColumnRow();

        public ExpandableCell[] getCells();
    }

    private class ReportNameSpace extends AbstractNameSpace {
        ReportNameSpace() {
        }

        public Object getRelateCellElements(ColumnRow cr, Calculator calculator) {
            Object result = null;

            ExpandableCell[] ecs = elementsAt(cr);

            // Returns null for no cell, the cell itself for one, and an array for several, so
            // callers must handle all three shapes.
            if (ArrayUtils.isEmpty(ecs)) {
                return result;
            } else if (ecs.length == 1) {
                return ecs[0];
            } else {
                return ecs;
            }

        }

        public Object getVariable(Object key, Calculator calculator) {
            Object result = null;

            // The order of these checks decides which resolver wins. Analysis data columns are
            // resolved only when the analysis feature is licensed. The dataset function resolver
            // is created on first use and reused.
            if (key instanceof ColumnRowRange) {
                result = elementsInRange((ColumnRowRange) key);
            } else if(key instanceof DatasetFunctionCall){
                if(dataSetFunction == null){
                    dataSetFunction = new ReportDataSetFunction();
                }
                result = dataSetFunction.resolveDatasetFunction((DatasetFunctionCall)key);
            } else if (key instanceof CRAddress) {
				result = evalAddress((CRAddress) key);
			} else if (key instanceof ColumnRow) {
                result = elementsAt((ColumnRow) key);
            } else if(LicenseManager.Features.isAnalysisEnabled() &&
            			key instanceof AnDSColumn){
	    		result = getColumnValue(((AnDSColumn)key).getDsName(), ((AnDSColumn)key).getColumn());
            } else if(key instanceof SheetIntervalLiteral) {
            	SheetIntervalLiteral si = (SheetIntervalLiteral) key;
            	result = resolveSheetReference(calcContext, si.getSheetAtom(), si.getSheetName());
            } else if(key instanceof BlockIntervalLiteral) {
            	BlockIntervalLiteral bi = (BlockIntervalLiteral) key;
            	result = resolveBlockReference(blockRegistry, bi.getBlockAtom(), bi.getBlockName());
            }

            if (result != null) {
                return result;
            }

			// Plain string names are tried only when no structured key produced a value.
			return resolveCellName(key instanceof String ? (String) key : null, calculator);

        }

        private Object resolveCellName(String cellName, Calculator calculator) {
        	if(cellName == null) {
        		return null;
        	}
            // A name is read as a cell reference only when it is "$", then one or more non-digit
            // word characters, then digits, e.g. "$B3" reads cell B3.
            if (cellName.matches("\\$[\\w&&\\D]+\\d+")) {
                Object evalValue = getCellValue(ColumnRow.valueOf(cellName.substring(1)), calculator);

                if (evalValue != null) {
                    return evalValue;
                }
            }
			return null;
		}
    }

    // refer to cell formula
    private class CellReferenceNameSpace extends AbstractNameSpace {
        private Map cellMap;

        CellReferenceNameSpace(Map cellMap) {
            this.cellMap = cellMap;
        }

        /**
         * @param key 关键字
         * @param calculator 计算器
         */
        public Object getVariable(Object key, Calculator calculator) {
            if (key instanceof String) {
                String kstr = (String) key;

                // Same pattern as the report namespace, but cells come from the cached map and are
                // converted with the non-merging flag, unlike createMergedCell.
                if (kstr.matches("\\$[\\w&&\\D]+\\d+")) {
                    Object ce = CellElementValueConverter.cv_of_ce_array(elementsAtCached(ColumnRow.valueOf(kstr.substring(1)), cellMap), false);
                    return ce;
                }
            }

            return null;
        }
    }

    private final class CellMatrix implements CellCase {
        private static final long serialVersionUID = 1L;
        int[] rowIndexes;
        int[] columnIndexes;
        ExpandableCell[][] cells;
        private List pendingElements = new ArrayList();

        CellMatrix(int rows, int cols) {
            rowIndexes = new int[rows];

            // Row and column index maps start as the identity mapping.
            for (int i = 0; i < rows; i++)
                rowIndexes[i] = i;

            columnIndexes = new int[cols];

            for (int j = 0; j < cols; j++)
                columnIndexes[j] = j;

            cells = new ExpandableCell[rows][cols];
        }

        /**
         * 
         * @param row 行号
         * @param col 列号
         * @return 该位置的单元格，越界时为null
         */
        private ExpandableCell getCell(int row, int col) {
            // Out-of-range coordinates return null instead of throwing. placeCell has no such
            // check.
            if (row >= 0 && row < cells.length && col >= 0 && col < cells[row].length) {
                return cells[row][col];
            }
            return null;
        }

        /**
         * 
         * @param ec 要放置的单元格
         * @param row 行号
         * @param col 列号
         * @return 放置的单元格
         */
        private ExpandableCell placeCell(ExpandableCell ec, int row, int col) {
            ec.setColumn(col);
            ec.setRow(row);

            cells[row][col] = ec;

            return ec;
        }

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
                if (rowIndex < 0 || rowIndex >= cells.length) {
                    current = null;
                    return;
                }

                while (nextIndex < cells[rowIndex].length) {
                    ExpandableCell cell = cells[rowIndex][nextIndex];

                    // 当前索引后移到下一位置,以供下一次判断
                    columnIndex = nextIndex;
                    nextIndex++;

                    // 如果该单元格不为空,且以当前位置为起点
                    if (cell != null && cell.getColumn() == columnIndex && cell.getRow() == rowIndex) {
                        current = cell;
                        return;
                    }
                }

                current = null;
            }
        }

        /**
         * 把多个单元格的值合并到一个新单元格里并放到指定位置.
         * @param row 行号
         * @param col 列号
         * @return 合并后的单元格
         */
        private ExpandableCell createMergedCell(ExpandableCell[] ecs, int row, int col) {
            // ecs must not be empty, because the box is taken from its first element.
            Object value = CellElementValueConverter.cv_of_ce_array(ecs, true);

            ExpandableCell merged = cellFactory.createElement(value, ecs[0].getBox());

            // The merged cell becomes the box's only element. Children that pointed at any cell of
            // this box as left or up neighbor are repointed to it so expansion links stay on live
            // cells.
            merged.getBox().elements = new ExpandableCell[] { merged };

            merged.setColumn(col);
            merged.setRow(row);

            if (merged.getBox().children != null) {
                for (int i = 0; i < merged.getBox().children.length; i++) {
                    BoxElement child = merged.getBox().children[i];

                    if (child.leftNeighbor instanceof ExpandableCell
                            && ((ExpandableCell) child.leftNeighbor).getBox() == merged.getBox())
                        child.leftNeighbor = merged;

                    if (child.upNeighbor instanceof ExpandableCell
                            && ((ExpandableCell) child.upNeighbor).getBox() == merged.getBox())
                        child.upNeighbor = merged;
                }
            }
            cells[row][col] = merged;
            return merged;
        }
    }

    /*
     * 按插入策略新插入的单元格
     */
    private static final class InsertPolicyCell extends BaseExpandCell {
        private static final long serialVersionUID = 1L;

        InsertPolicyCell(Object value, BoxElement box) {
            super(value, box);
            setNewInsert(true);
        }

        public Object getSourceValue() {
            TemplateCellElement tce = owner.box.getTemplateElement();
            if (tce.getCellInsertPolicyAttr() != null && CellInsertPolicyAttr.INSERT_POLICY_DEFAULT
                    .equals(tce.getCellInsertPolicyAttr().getInsertPolicy())) {
                return getValue();
            } else {

                return tce.getValue();
            }
        }
    }

    /**
     * <p>这个类所有多余的实现可以不必理会(不应该调用)
     */
    final class ECResultSheet extends CalculatableResWorkSheet implements WriteReport, ShrinkFitable {

        /**
         * 按插入策略为给定的单元格插入新单元格，并连接新单元格之间的扩展关系.
         * @param startRanges 每个原单元格的起始范围
         * @param endRanges 每个原单元格的结束范围
         * @param sourceCells 要插入的原单元格
         * @param rowAnalyzer 计算插入位置的策略
         * @return ColumnRow 第一个带FieldEditor控件的插入单元格坐标，没有则为null
         */
        private ColumnRow buildCellRows(List startRanges, List endRanges, List sourceCells, RangeStrategy rowAnalyzer) {
            CellRange CR, ER;
            // Both unions start from an inverted range (MAX, MAX, MIN, MIN), so the first union
            // takes the first range whole. With an empty list the range stays inverted.
            ER = new CellRange(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            for (int i = 0, len = startRanges.size(); i < len; i++) {
                CR = (CellRange) startRanges.get(i);
                ER.union(CR);
            }
            CellRange endUnion = new CellRange(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            for (int i = 0, len = endRanges.size(); i < len; i++) {
                CR = (CellRange) endRanges.get(i);
                endUnion.union(CR);
            }

            rowAnalyzer.expandRange(endUnion, ER);

            ColumnRow usCr = null;
            ExpandableCell recalCell = null;
            List insCellsList = new ArrayList();//保存所有的插入单元格的队列
            Map processFormulaRecal = new HashMap();
            for (int i = 0, len = sourceCells.size(); i < len; i++) {
                recalCell = (ExpandableCell) sourceCells.get(i);
                if (recalCell != null) {//cells中可能有空值
                    Object value = null;
                    TemplateCellElement tce = recalCell.getBox().getTemplateElement();

                    if (tce.getCellInsertPolicyAttr() != null) {
                        if (CellInsertPolicyAttr.INSERT_POLICY_COPY.equals(tce.getCellInsertPolicyAttr().getInsertPolicy())) {
                            //says that clone each time.
                            Object refValue = tce.getValue();
                            // Under the copy policy, data columns and formulas not kept on write
                            // become an empty value. Any other value is cloned. If cloning fails,
                            // the failure is logged and the value stays null.
                            if (refValue instanceof DSColumn || (refValue instanceof Formula && !((Formula) refValue).isReserveOnWriteOrAnaly())) {
                                //意味着NULL
                                value = null;
                            } else {
                                try {
                                    value = BaseCoreUtils.cloneObject(refValue);
                                } catch (CloneNotSupportedException e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                }
                            }
                        } else if (CellInsertPolicyAttr.INSERT_POLICY_DEFAULT
                                .equals(tce.getCellInsertPolicyAttr().getInsertPolicy())) {
                            value = tce.getCellInsertPolicyAttr().getDefaultInsertValue();
                            //这样value就可以不是Formula了
                            if (value instanceof FCloneable) {
                                try {
                                    value = ((FCloneable) value).clone();
                                    if (value instanceof Formula) {
                                        value = ScriptUtils.executeNormalFormula(ReportExpander.this.calculator, (Formula) value);
                                    }
                                } catch (CloneNotSupportedException e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                }
                            }
                        } else {
                            value = null;
                        }
                    }

                    CellRange start = (CellRange) startRanges.get(i);
                    CellRange end = (CellRange) endRanges.get(i);
                    ColumnRow[] crs = rowAnalyzer.computeCells(end, start, endUnion, ER);
                    // Only the first source cell whose widget is a FieldEditor and which gets at
                    // least one position sets the returned coordinate.
                    if (usCr == null) {
                        if (tce.getWidget() instanceof FieldEditor && crs.length > 0) {
                            usCr = crs[0];
                        }
                    }

                    for (int j = 0, rowLen = crs.length; j < rowLen; j++) {
                        List originCells, insertCells;
                        if (insCellsList.size() > j) {
                            List[] aList = (List[]) insCellsList.get(j);
                            originCells = aList[0];
                            insertCells = aList[1];
                        } else {
                            originCells = new ArrayList();
                            insertCells = new ArrayList();
                            insCellsList.add(new List[]{originCells, insertCells});
                        }
                        ColumnRow insertCr = crs[j];
                        // The box is assigned later in relinkCells.
                        InsertPolicyCell insertCe = new InsertPolicyCell(value, null);
                        cellGrid.placeCell(insertCe, insertCr.row, insertCr.column);
                        originCells.add(recalCell);
                        insertCells.add(insertCe);

                        //遇到公式需要置换我
                        if (value instanceof Formula) {
                            processFormulaRecal.put(insertCr, insertCe);
                        }
                    }

                }
            }

            List originCells, insertCells;
            // Each slot j pairs the j-th inserted position of every source cell with its origin,
            // in the same order. Relinking slot by slot lets a neighbor reference be mapped to the
            // cell inserted alongside it.
            for (int p = 0; p < insCellsList.size(); p++) {
                List[] cells = (List[]) insCellsList.get(p);
                originCells = cells[0];
                insertCells = cells[1];
                relinkCells((ExpandableCell[]) originCells.toArray(new ExpandableCell[originCells.size()]),
                        (ExpandableCell[]) insertCells.toArray(new ExpandableCell[originCells.size()])
                );
            }

            // 处理一下需要execute formula字段,看来只需要改一下value
            Iterator itera = processFormulaRecal.entrySet().iterator();
            while (itera.hasNext()) {
                Map.Entry entry = (Map.Entry) itera.next();
                ColumnRow insertColumnRow = (ColumnRow) entry.getKey();
                CellElement insertExpandableCell = (CellElement) entry.getValue();

                Formula oriFormula = (Formula) insertExpandableCell.getValue();
                ResultFormula dest = new ResultFormula(oriFormula);
                dest.setTransferContent(ReportExpander.this.calculator.exStatement(insertColumnRow, oriFormula.getContent().substring(1)));

                insertExpandableCell.setValue(dest);
            }

            return usCr;
        }

        public Object resolveColumnRowRange(ColumnRowRange crr, ColumnRow base) {
            // The base position stays set on the shared calculator after this call, so relative
            // ranges in later lookups also resolve against it.
            ReportExpander.this.calculator.setAttribute(ColumnRow.class, base);
            return ReportExpander.this.calculator.resolveVariable(crr);
        }

        private void relinkCells(ExpandableCell[] originCells, ExpandableCell[] cellsToInsert) {
            for (int i = 0; i < originCells.length; i++) {
                ExpandableCell oCell = originCells[i];
                ExpandableCell iCell = cellsToInsert[i];

                ExpandableCell leftExpandNeiBor = (ExpandableCell) oCell.getBox().leftNeighbor;
                ExpandableCell upExpandNeiBor = (ExpandableCell) oCell.getBox().upNeighbor;
                // Neighbors are matched by identity against the origins of this slot only. -1
                // means the neighbor is not being inserted here.
                int leftIndex = leftExpandNeiBor == null ? -1 : Arrays.asList(originCells).indexOf(leftExpandNeiBor);
                int upIndex = upExpandNeiBor == null ? -1 : Arrays.asList(originCells).indexOf(upExpandNeiBor);

                //上面没有左边没有代表两个cell有公共的boxElement
                BoxElement iBox;
                // When neither neighbor is inserted in this same slot, the inserted cell joins the
                // origin's box. Otherwise it gets a new box in the same group. Its neighbors point
                // to the inserted counterparts where they exist and to the original neighbors
                // otherwise.
                if (leftIndex == -1 && upIndex == -1) {
                    iBox = oCell.getBox();
                } else {
                    iBox = cellFactory.createBox((ExpandNode) null, (ExpandNode) null);
                    oCell.getBox().group.addBox(iBox);
                    iBox.group = oCell.getBox().group;
                    if (leftIndex == -1) {
                        iBox.leftNeighbor = leftExpandNeiBor;
                    } else {
                        iBox.leftNeighbor = cellsToInsert[leftIndex];
                    }

                    if (upIndex == -1) {
                        iBox.upNeighbor = upExpandNeiBor;
                    } else {
                        iBox.upNeighbor = cellsToInsert[upIndex];
                    }
                }
                iCell.setBox(iBox);
                iBox.addElement(iCell);
            }
        }

        /**
		 * 删除指定行列号的cell的数据。
		 * 
		 * @param colRow
		 *            要删除单元格的坐标。
		 * @throws FormException
		 *             如果指定坐标单元格不存在
		 */
        public void deleteData(ColumnRow colRow) throws FormException {
            ColumnRow cr = elementsAt(colRow);

            // An empty position is ignored silently, but a position with no cell throws.
            if (cr == null) {
                return;
            }

            int column = cr.column;
            int row = cr.row;
            ExpandableCell ec = cellGrid.getCell(row, column);

            if (ec == null) {
                throw new FormException(cr + Inter.getLocText("Not_Exsit"));
            }

            setCellDeleted(ec, true);
        }

        /**
		 * 删除指定行列号的cell的数据。
		 * 
		 * @param colRow 要删除单元格的坐标。
		 * @throws FormException 如果指定坐标单元格不存在
		 */
        public void simpleDeleteData(ColumnRow colRow) throws FormException {
            if (colRow == null) {
                return;
            }

            int column = colRow.column;
            int row = colRow.row;
            ExpandableCell ec = cellGrid.getCell(row, column);

            if (ec == null) {
                throw new FormException(colRow + Inter.getLocText("Not_Exsit"));
            }

            // 向左找到行高相同的单元格
            while (ec.getLeftNeighbor() != null && ec.getExpandIndex() < 2
                    && ((ExpandableCell) ec.getLeftNeighbor()).getRowSpan() == ec.getRowSpan()) {
                ec = (ExpandableCell) ec.getLeftNeighbor();
            }

            setCellDeleted(ec, true);
        }

        /**
         * 重新显示删除的数据
         * @param colRow 坐标
         * @throws FormException in case of exception.
         */
        public void unDeleteData(ColumnRow colRow) throws FormException {
            // colRow must not be null here, unlike in simpleDeleteData.
            int column = colRow.column;
            int row = colRow.row;
            ExpandableCell ec = cellGrid.getCell(row, column);

            if (ec == null) {
                throw new FormException(colRow + Inter.getLocText("Not_Exsit"));
            }

            // Only cells already marked deleted are restored.
            if (((WriteCellElement) ec).isDel()) {
                setCellDeleted(ec, false);
            }
        }

        /**
         * 标记当前单元格是否被删除
         * @param ec cell
         * @param delete 是否删除
         */
        private void setCellDeleted(ExpandableCell ec, boolean delete) {
            ((WriteCellElement) ec).setDel(delete);

            // Deleting hides every row the cell spans by setting its height to zero. Restoring
            // takes each height back from the template element case.
            for (int i = 0; i < ec.getRowSpan(); i++) {
                if (delete) {
                    setRowHeight(ec.getRow() + i, UNIT.ZERO);
                } else {
                    setRowHeight(ec.getRow() + i, ReportExpander.this.elementCase.getRowHeight(ec.getRow() + i));
                }
            }

            // Leads are deleted or restored with the cell, recursively.
            visitLeads(ec, new CellVisitor() {
                public void visitCell(ExpandableCell cell) {
                    setCellDeleted(cell, delete);
                }
            });
        }

        /*
         * get relation map of report.
         */
        public Map getRelationMap() {
            return ReportExpander.this.cellInfoMap;
        }

        /*
         * 
         *get index of current report in all report.
         */
        public int getCurrentSheetIndex() {
            return calcContext.indexOfSheet(ReportExpander.this);
        }

        /*
         * 
         * get index of specified report by using name.
         */
        public int getReportIndexBySheetName(String sheetName) {
            return calcContext.indexOfSheetName(sheetName);
        }

        /*
         *  get cell data of report
         */
        public Map getCellValueMap() {
            return ReportExpander.this.cellValueMap;
        }

        public void dealWithValue4Recal(CellElement ce) {
            WriteCellElement wce = (WriteCellElement) ce;
            // The original value is recorded only the first time. Later recalculations keep the
            // value from before any edit.
            if (wce.getOriValue() == Constants.INIT_NULL) {
                wce.setOriValue(wce.getValue());
            }
        }

        /**
         * The shape of this result sheet is fixed by expansion, so every structural edit below
         * throws.
         */
        public void addCellElement(CellElement ce) {
            throw new UnsupportedOperationException();
        }

        public void addCellElement(CellElement ce, boolean isModifyFormula) {
            throw new UnsupportedOperationException();
        }

        public void addCellElement(WriteCellElement ce) {
            throw new UnsupportedOperationException();
        }

        public void addCellElement(WriteCellElement ce, boolean isModifyFormula) {
            throw new UnsupportedOperationException();
        }

        public void addFloatElement(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void bringFloatElementForward(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void bringFloatElementToFront(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void insertColumn(int col) {
            throw new UnsupportedOperationException();
        }

        public void insertRow(int row) {
            throw new UnsupportedOperationException();
        }

        public void merge(int row1, int column1, int row2, int column2) {
            throw new UnsupportedOperationException();
        }

        public void readXML(XMLableReader reader) {
            throw new UnsupportedOperationException();
        }

        public void removeAllCellElements() {
            throw new UnsupportedOperationException();
        }

        public void removeAllFloatElements() {
            throw new UnsupportedOperationException();
        }

        public boolean removeCellElement(CellElement ce) {
            throw new UnsupportedOperationException();
        }

        public boolean removeCellElement(WriteCellElement ce) {
            throw new UnsupportedOperationException();
        }

        public CellElement removeCellElement(int row, int col) {
            throw new UnsupportedOperationException();
        }

        public WriteCellElement removeWriteCellElement(int row, int col) {
            throw new UnsupportedOperationException();
        }

        public void removeColumn(int col) {
            throw new UnsupportedOperationException();
        }

        public FloatElement removeFloatElement(String name) {
            throw new UnsupportedOperationException();
        }

        public boolean removeFloatElement(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void removeRow(int row) {
            throw new UnsupportedOperationException();
        }

        public void sendFloatElementBackward(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void sendFloatElementToBack(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void writeXML(XMLPrintWriter writer) {
            throw new UnsupportedOperationException();
        }

        protected CellElement createDefaultCellElementCase() {
            throw new UnsupportedOperationException();
        }

        public WriteCellElement getWriteCellElement(int col, int row) {
            return (WriteCellElement) super.getCellElement(col, row);
        }

        public void shrinkTOFit(){
            cellGrid.prepareCells(this, false, false, false);
        }
    }

    /**
     * Parameter names give the roles: protectR and sourceR are the unions of the end and start
     * ranges built in buildCellRows.
     */
    private static interface RangeStrategy {
        public void expandRange(CellRange protectR, CellRange sourceR);

        public ColumnRow[] computeCells(CellRange er, CellRange sr, CellRange pr, CellRange wr);

        public int computeStart(CellRange endRange, CellRange source, CellRange protectR, CellRange sourceR);

        public int computeEnd(CellRange endRange, CellRange source, CellRange protectR, CellRange sourceR);
    }

    private static final Object placeholder = new Object();
}
