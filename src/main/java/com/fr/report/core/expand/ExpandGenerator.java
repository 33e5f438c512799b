/*
 * Expands a report template's cells into a grid of boxes and expanded cells. collectFormulaRefs
 * walks every template cell, gathering formula references into SIL and BIL lists and building
 * cellGrid2, where each node links to its left and up parent and lists its children. toLeadCell
 * turns each node into a LeadCell holding one BoxElement, placed in the matching slot of its
 * parents' box children arrays. calculateCell then computes parents before children, expands each
 * box with the shared calculator and distributes the result. Data-column cells reuse a neighbour's
 * data model or load one through a parameter-keyed buffer, while formula cells can expand into one
 * cell per array element.
 */
package com.fr.report.core.expand;
import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.TemplateUtils;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.CellElement;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateElementCase;
import com.fr.report.TemplateReport;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.Group;
import com.fr.report.cellElement.core.RecordGrouper;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.KV;
import com.fr.report.core.PageCalRelationRuntimeException;
import com.fr.report.painter.BiasTextPainter;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;
import com.fr.report.script.PageCalObj;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.Expression;
import com.fr.report.script.core.parser.UtilEvalError;
import antlr.ANTLRException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 扩展生成器
 */
public final class ExpandGenerator extends AbstractExpander {
    private TemplateReport templateReport;

    /**
     * Template cell case whose row and column counts size the grids and whose lookups resolve
     * parent cells by column and row.
     */
    private TemplateElementCase elementCase;

    /*
     * 模版所对应的跟指定扩展器相关的格结构.
     */
    private ElementNode[][] cellGrid2;

    /*
     * 扩展后最终要生成的单元格结构.
     */
    private LeadCell[][] cellBlocks;

    /*
     * 记录模板中的每个单元格是否已经计算过.
     */
    private boolean[][] computed;
    
    /*
     * buffer, 用来判断格子内是否有循环依赖
     */
    private List cellBuffer = new ArrayList();
    /*
     * key --- 数据集名, value --- 该数据集用过的参数组合(参数名 -> 参数值)构成的List.
     * "数据集名_$_ List中的Index号"作为从buffer中取datamodel的keyname
     */
    private Map paramModels = new HashMap();
    
    /**
     * Creates the boxes built in toLeadCell and the plain or indexed cells produced during
     * expansion.
     */
    private BaseFactory cellFactory;
    
    private CellFactory calcContext;

    /*
     * 计算器属性的键值, 对应的LinkedList保存正在排序的单元格.
     */
    private static final Object nullMarker = new Object();

    /*
     * 公式计算引擎计算结果会被临时保存到此Map中的键值.
     */
    private static final Object HASH_MAP_KEY = new Object();
    /**
     * Expanded cell that also carries an int array of data model row indexes, such as the rows of
     * one group.
     */
    private interface IndexedCell extends ExpandableCell {
        int[] getIndexes();
        void setIndexes(int[] indexes);
    }
    
    /**
     * 展开的单元格
     */
    interface ExpandableCell extends CellElement, ExpandNode {
        /**
         * 设置索引
         * @param i 索引
         */
        void setIndex(int i);
        /**
         * @return 索引
         */
        int getIndex2();
        /**
         * 返回盒子
         * @return 盒子
         */
        BoxElement getBox();
        /**
         * 设置盒子
         * @param box 盒子
         */
        void setBox(BoxElement box);
        /**
         * @return 获得值
         */
        Object getValue2();
        /**
         * Whether this cell can be expanded further.
         */
        boolean isExpandable();
        /**
         * 判断是不是领导单元格
         * @return true则是领导单元格
         */
        boolean isLeadCell();
    }

    /**
     * 扩展结构中的节点
     */
    public interface ExpandNode {
        /**
         * Left parent of this node in the expand structure, or null when it has none.
         */
        ExpandNode getLeftNeighbor();

        /**
         * Up parent of this node in the expand structure, or null when it has none.
         */
        ExpandNode getUpNeighbor();

        /**
         * Template position this node belongs to.
         */
        ColumnRow getColumnRow();

        /**
         * Cells currently held by this node.
         */
        ExpandableCell[] getElements();
    }
    
    /**
     * Orders KeyedCell entries by their key. An order of 1 keeps ascending order, and any other
     * value reverses it.
     */
    private static final class KeyedCellComparator implements Comparator {
        private int order = 1;

        public KeyedCellComparator(int order) {
            this.order = order;
        }

        // see super interface for details
        public int compare(Object o1, Object o2) {
            // Example: keys 3 and 5 give a negative result, so with order 1 the 3 comes first,
            // while any other order negates it and puts 5 first.
            KeyedCell key1 = (KeyedCell) o1;
            KeyedCell key2 = (KeyedCell) o2;
            int result = ComparatorUtils.compare(key1.key, key2.key);
            return order == 1? result : 0 - result;
        }
    }
    
    /**
     * Pairs an expanded cell with the value its sort formula produced, so the cells can be sorted
     * and then written back.
     */
    private static final class KeyedCell {
        private ExpandableCell cell;
        private Object key;
        
        public KeyedCell(ExpandableCell cell, Object key) {
            this.cell = cell;
            this.key = key;
        }
        
    }
    
    /**
     * Starts from the template node at this lead cell's position and searches its left parent,
     * then its up parent.
     */
    private void collectGroupCells(LeadCell cell, DSColumn column, List lefts, List ups) {
        ElementNode node = cellGrid2[cell.getRowIndex()][cell.getColumnIndex()];
        if (node.left != null) {
            collectExpandCell(node.left, column, lefts, ups);
        }
        if (node.up != null) {
            collectExpandCell(node.up, column, lefts, ups);
        }
    }
    
    /**
     * A parent that reads the same data set is collected only when it is not reselected, has no
     * data set parameters, and groups with a non-custom FunctionGrouper in divide mode 1.
     * Direction 1 adds it to ups, direction 2 passes it by, and any other direction adds it to
     * lefts; collecting it ends that branch. Any other parent is passed through, and the search
     * continues from its own parents.
     */
    private void collectExpandCell(ElementNode element, DSColumn column, List lefts, List ups) {
        Object object = element.element.getValue();
        LeadCell cell = cellBlocks[element.element.getRow()][element.element.getColumn()];
        if (object instanceof DSColumn) {
            DSColumn dsColumn = (DSColumn) object;
            if (column.getDSName().equals(dsColumn.getDSName())) {
                // 对于重选数据集的扩展,不能重用
                // 对于有数据集参数的扩展,也不能进行重用
                if (dsColumn.isReselect() || dsColumn.getParameters().length > 0) {
                    return;
                }
                RecordGrouper grouper = dsColumn.getGrouper();
                if (grouper instanceof FunctionGrouper && !((FunctionGrouper) grouper).isCustom()
                        && ((FunctionGrouper) grouper).getDivideMode() == 1) {
                    CellExpandAttr ce = element.element.getCellExpandAttr();
                    if (ce == null) {
                        // With no expand attributes, a default CellExpandAttr supplies the
                        // direction.
                        ce = new CellExpandAttr();
                    }
                    if (ce.getDirection() != 2) {
                        if (ce.getDirection() == 1) {
                            ups.add(cell);
                        } else {
                            lefts.add(cell);
                        }
                        return;
                    }
                }
            }
        }
        // Keeps climbing through this parent's own left and up parents.
        collectGroupCells(cell, column, lefts, ups);
    }
    
    /**
     * Takes one neighbour's left and up leads into account. If either is BEB_ERROR, the error
     * spreads to cellBEB and false is returned. A lead that points to another box becomes a
     * candidate and counts once. A self-lead counts only when the neighbour has a template parent
     * in that direction.
     */
    private boolean resolveLeadPair(LeadCell cellBEB, LeadCell cell, LeadCell neighbor, 
                                int[] counters, BoxElementBase[] links) {
        // The left lead is checked first, so an erroneous left lead returns before the up lead is
        // looked at.
        if (neighbor.leftLeadBEB == BoxElementBase.BEB_ERROR) {
            markLeadError(cellBEB);
            return false;
        } else if (neighbor.leftLeadBEB != neighbor) {
            links[0] = neighbor.leftLeadBEB;
            counters[0]++;
        } else {
            if (hasLeadNeighbor(neighbor, true)) {
                counters[0]++;
            }
        }
        if (neighbor.upLeadBEB == BoxElementBase.BEB_ERROR) {
            markLeadError(cellBEB);
            return false;
        } else if (neighbor.upLeadBEB != neighbor) {
            links[1] = neighbor.upLeadBEB;
            counters[1]++;
        } else {
            if (hasLeadNeighbor(neighbor, false)) {
                counters[1]++;
            }
        }
        return true;
    }
    
    /*
     * neighbour有两个, left和up.
     * 从neighbour中找cellLeftLead和cellUpLead;
     * 左或上方向上找到的领导单元格不多于一个时, 设为自己的cellLeftLead和cellUpLead(没有则取自身),
     * 否则标记为错误.
     */
    private void resolveLeadBEB(LeadCell cellBEB, LeadCell left, LeadCell up,
                                LeadCell leftNeighbour, LeadCell upNeighbour) {
        // counts[d] greater than 1 means more than one lead in direction d. Example: a left
        // neighbour and an up neighbour that both lead themselves and have no parents give
        // candidates[0]=left neighbour, temp[1]=up neighbour and counts {1,1}. The cell then takes
        // the left neighbour as left lead and the up neighbour as up lead.
        int[] counts = new int[2]; // 0 --- left; 1 --- up
        BoxElementBase[] candidates = new BoxElementBase[2]; // 从左邻居得到的候选领导单元格
        if (leftNeighbour != null) {
            if (!resolveLeadPair(cellBEB, left, leftNeighbour, counts, candidates)) {
                return;
            }
            // The neighbour gave no lead of its own, so it becomes the left candidate. It counts
            // here only if resolveLeadPair did not already count it for having a left parent, so
            // it is never counted twice.
            if (candidates[0] == null && candidates[1] == null) {
                // 没有扩展标记, 将左邻居作为候选者
                candidates[0] = leftNeighbour;
                if (!hasLeadNeighbor(leftNeighbour, true)) {
                    counts[0]++;
                }
            }
        } else if (left != null) {
            // A left parent with no neighbour box still counts as one lead, though it gives no
            // candidate.
            counts[0]++;
        }
        BoxElementBase[] temp = new BoxElementBase[2];
        if (upNeighbour != null) {
            if (!resolveLeadPair(cellBEB, up, upNeighbour, counts, temp)) { 
                return;
            }
            if (temp[0] == null && temp[1] == null) {
                // 没有扩展标记, 将上邻居作为候选者
                temp[1] = upNeighbour;
                if (!hasLeadNeighbor(upNeighbour, false)) {
                    counts[1]++;
                }
            }
        } else if (up != null) {
            counts[1]++;
        }
        
        // Candidates from the left neighbour take precedence over those from the up neighbour, and
        // with neither the cell leads itself.
        if (counts[0] <= 1 && counts[1] <= 1) {
            if (candidates[1] != null) {
                cellBEB.upLeadBEB = candidates[1];
            } else if (temp[1] != null) {
                cellBEB.upLeadBEB = temp[1];
            } else {
                cellBEB.upLeadBEB = cellBEB;
            }
            if (candidates[0] != null) {
                cellBEB.leftLeadBEB = candidates[0];
            } else if (temp[0] != null) {
                cellBEB.leftLeadBEB = temp[0];
            } else {
                cellBEB.leftLeadBEB = cellBEB;
            }
        } else {
            markLeadError(cellBEB);
        }
    }
    
    /**
     * Both directions are set to BEB_ERROR together, so later resolveLeadPair checks pass the
     * error on to any cell that depends on this one.
     */
    private void markLeadError(LeadCell lead) {
        lead.upLeadBEB = BoxElementBase.BEB_ERROR;
        lead.leftLeadBEB = BoxElementBase.BEB_ERROR;  
    }
    
    /*
     *  判断一个节点是否有左或者上的邻居.
     */
    private boolean hasLeadNeighbor(LeadCell src, boolean left) {
        // Looks only at template parent links in cellGrid2, not at resolved leads. Because &&
        // binds tighter than ||, the check is (left and has left parent) or (up and has up
        // parent).
        ElementNode node = cellGrid2[src.getRowIndex()][src.getColumnIndex()];
        if (left && node.left != null || !left && node.up != null) {
            return true;
        }
        return false;
    }
    
    /*
     * 判断同一分组, 但是领导单元格为空的情况下的两个单元格的领导单元格是否应该是一样的
     */
    private boolean isSameGroup(LeadCell cell, LeadCell other) {
        // True only when other holds a DSColumn grouped by a non-custom FunctionGrouper in divide
        // mode 1, and both cells' first boxes point to the very same dataModel instance (reference
        // comparison). Only box 0 of each cell is compared.
        CellElement element = other.templateElement;
        if (element.getValue() instanceof DSColumn) {
            RecordGrouper grouper = ((DSColumn) element.getValue()).getGrouper();
            if (grouper instanceof FunctionGrouper) {
                if (((FunctionGrouper) grouper).isCustom()) {
                    return false;
                }
                if (((FunctionGrouper) grouper).getDivideMode() == 1
                    && cell.getBoxes()[0].dataModel == other.getBoxes()[0].dataModel) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 构造数据
     * 依据单元格依赖关系创建cellGrid2(与模板中的单元格是一一对应的),但是仅仅是链表关系。
     * @return 从公式中收集的SIL和BIL列表
     */
    private List[] collectFormulaRefs() {
        // Rebuilt on every call, so nodes from an earlier run are dropped. The path list is shared
        // across all cells but is empty between top-level builds, because buildExpandCell removes
        // each cell on return.
        cellGrid2 = new ElementNode[elementCase.getRowCount()][elementCase.getColumnCount()];
        ArrayList path = new ArrayList();
        Iterator cellIt = elementCase.cellIterator();
        List sil = new ArrayList();
        List bil = new ArrayList();
        while(cellIt.hasNext()) {
            TemplateCellElement cipher = (TemplateCellElement) cellIt.next();                    
            if (cipher != null) { 
                //公式.
                Object value = cipher.getValue();
                // A formula that fails to parse is logged and adds no references, but the cell
                // still gets its node below.
                if (value instanceof Formula) {                        
                    try {                        
                        Expression escaped = calculator.parse(((Formula) value).getContent());
                        escaped.trav4HuntSIL(sil);
                        escaped.trav4HuntBIL(bil);
                    } catch(ANTLRException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    } 
                }
            }
            // A null entry from the iterator is passed on and yields no node.
            buildExpandCell(cipher, path);
        }
        return new List[] {sil, bil};
    }

    // 建立存放扩展信息的单元格
    private ElementNode buildExpandCell(TemplateCellElement cellElement,
                                    List path) {
        // Memoised through cellGrid2, so each template cell gets one node however many children
        // reach it. The path holds the current chain of parents being resolved. Example: A1 with
        // left parent B1, whose left parent is A1, throws with path [A1, B1, A1].
        if (cellElement == null) {
            return null;
        }
        //先前已经处理过了就不需要继续了
        if (cellGrid2[cellElement.getRow()][cellElement.getColumn()] != null) {
            return cellGrid2[cellElement.getRow()][cellElement.getColumn()];
        }
        //真的不幸, death cycle
        if (path.contains(cellElement)) {
            // Appended before throwing so the message shows the full cycle, ending with the
            // repeated cell.
            path.add(cellElement);
            throw new DeathCycleException("Death cycle exists when calculate parent: "
                + path);
        }
        path.add(cellElement);
        CellExpandAttr ea = cellElement.getCellExpandAttr();
        if (ea == null) {
            ea = new CellExpandAttr();
        }
        ElementNode cellLeft = null, cellUp = null;
        
        ColumnRow columnRow;
        //先往左
        if ((columnRow = ea.getLeftParentColumnRow()) != null) {
            // If the template lookup yields null, the recursion returns null and no left link is
            // made.
            cellLeft = buildExpandCell(elementCase.getTemplateCellElement(columnRow.column,
                                           columnRow.row), path);
        }
        //再往上
        if ((columnRow = ea.getUpParentColumnRow()) != null) {
            cellUp = buildExpandCell(elementCase.getTemplateCellElement(columnRow.column,
                                           columnRow.row), path);
        }
        //创建节点, 带上左父节点和上父节点
        ElementNode cell = new ElementNode(cellElement, cellLeft, cellUp);
        //加到对应的位置
        cellGrid2[cellElement.getRow()][cellElement.getColumn()] = cell;
        // Removed only after the node is stored, so a later branch that reaches this cell again
        // gets the memoised node instead of a false cycle.
        path.remove(cellElement);
        //给父节点添加后代链接
        if (cellLeft != null) {
            if (cellLeft.children == null) {
                cellLeft.children = new ArrayList();
            }
            // Children keep the order in which they attach. toLeadCell uses that position as the
            // slot index in the parent box's children array. A node whose left and up parent are
            // the same is added twice, once here and once below.
            cellLeft.children.add(cell);
        }
        if (cellUp != null) {
            if (cellUp.children == null) {
                cellUp.children = new ArrayList();
            }
            cellUp.children.add(cell);
        }
        return cell;
    }
    
    // 给一个扩展单元格计算其对应的领导单元格, recu
    private LeadCell toLeadCell(ElementNode element) {
        // Memoised through cellBlocks. Parents are converted first so their boxes exist before
        // this box is linked in, and the recursion ends because buildExpandCell already rejected
        // cycles.
        if (element == null) {
            return null;
        }
        //如果有这样的领导单元格, 就直接返回吧.
        TemplateCellElement cellElement = element.element;
        LeadCell result = cellBlocks[cellElement.getRow()][cellElement.getColumn()];
        if (result != null) {
        	return result;//看来早就被计算过了.                     
        }   

        BoxElement left = null, up = null;
        int leftIndex = -1, upIndex = -1;
        if (element.left != null) {
            left = (BoxElement) toLeadCell(element.left).getBoxes()[0];
            // The position among the parent's children picks this box's slot in the parent box's
            // children array.
            leftIndex = element.left.children.indexOf(element);
        }
        if (element.up != null) {
            up = (BoxElement) toLeadCell(element.up).getBoxes()[0];
            // lastIndexOf keeps this slot apart from the left one when the same node is both left
            // and up parent, since that node lists the child twice.
            upIndex = element.up.children.lastIndexOf(element);
        }

        BoxElement e = cellFactory.createBox((ExpandNode) left, (ExpandNode) up);
        result = new LeadCell(new BoxElement[]{e}, cellElement);
        cellBlocks[cellElement.getRow()][cellElement.getColumn()] = result;

        if (element.children != null) {
            // Sized from the template children count, so every child filled in later through
            // toLeadCell has a slot.
            e.children = new BoxElement[element.children.size()];
        }
        if (left != null) {
            ((BoxElement) left).children[leftIndex] = e;
        }
        if (up != null) {
            ((BoxElement) up).children[upIndex] = e;
        }
        return result;
    }
    
    /**
     * Runs once per template cell, guarded by computed, and cellBuffer detects cycles through
     * parents. Order: collect and apply this cell's parameters, compute the left parent, then the
     * up parent, expand every box of this cell, and distribute the results.
     */
    private void calculateCell(TemplateCellElement cellElement) {
        if (cellElement == null) {
            return;
        }
        //扩展出来的每个单元格应该只用计算一次即可.
        if (computed[cellElement.getRow()][cellElement.getColumn()]) {
            return;
        }
        ColumnRow columnRow = ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
        // The cell is already being computed further up the recursion. It is appended so the
        // exception lists the whole cycle.
        if (cellBuffer.contains(columnRow)) {
            cellBuffer.add(columnRow);
            throw new DeathCycleException("Death cycle exists: " + cellBuffer);
        } 
        cellBuffer.add(columnRow);
        //计算前准备
        List sil = new ArrayList();
        collectParameters(cellElement, sil);
        applyParameterValues(sil);
        // The list is only needed to apply parameters before the parents are computed.
        sil.clear();

        //递归调用前准备
        ElementNode element = cellGrid2[cellElement.getRow()][cellElement.getColumn()];
        //找出左父节点
        if (element.left != null) {
            calculateCell(element.left.element);
        }
        //找出上父节点
        if (element.up != null) {
            calculateCell(element.up.element);
        }
        //扩展完成
        BoxElement[] boxes = getGridCell(columnRow, false).getBoxes();
        for(int i = 0; i < boxes.length; i ++){
            boxes[i].expandElements(calculator);
        }
        //分配到使用它的盒子中
        distributeCells(boxes);
        //计算结束
        cellBuffer.remove(columnRow);
        // Set only after expansion succeeds, so a cell whose expansion threw is not marked as
        // done.
        computed[columnRow.row][columnRow.column] = true;
    }

    /**
     * A leading "=" is stripped from the sort formula, and a blank formula leaves the cells
     * unsorted. Each box with more than one cell has the formula evaluated once per cell. The
     * calculator attribute under nullMarker must already hold a LinkedList, which receives the
     * current cell during each evaluation.
     */
    private void sortExpandedCells(TemplateCellElement cellElement) {
        if (cellElement == null) {
            return;
        }
        CellExpandAttr attr = cellElement.getCellExpandAttr();
        String sortFormula = attr.getSortFormula();
        // 拿到正确的排序公式
        if (sortFormula != null && sortFormula.startsWith("=")) {
            sortFormula = sortFormula.substring(1);
        }
        if (StringUtils.isBlank(sortFormula)) {
            return;
        }

        BoxElement[] boxes = getGridCellAt(cellElement.getColumn(), cellElement.getRow(), false).getBoxes();
        if (ArrayUtils.isEmpty(boxes)) {
            return;
        }
        for (int i = 0; i < boxes.length; i++) {
            ExpandableCell[] elements = boxes[i].elements;
            //只拥有0或者1个扩展单元格就不能排序了
            if (elements != null && elements.length > 1) {
                KeyedCell[] cells = new KeyedCell[elements.length];
                LinkedList columnRow = (LinkedList) calculator.getAttribute(nullMarker);
                //放置当前值的值空间,每一次切换当前单元格时,就把当前值值空间里的值改变
                CurrentValueNameSpace currentValueNameSpace = new CurrentValueNameSpace(null);
                calculator.pushNameSpace(currentValueNameSpace);
                for (int j = 0; j < elements.length; j++) {
                    Object result = null;
                    columnRow.add(elements[j]);
                    // The temporary namespace exposes the cell's value as the current value while
                    // the formula runs.
                    currentValueNameSpace.setCurrentValue(elements[j].getValue());
                    //将表达式放在try块中,防止执行异常
                    try {
                    	result = calculator.evalValue(sortFormula);
                    } catch(UtilEvalError e) {
                        String errorInfo = "error happens at After-Expand.sort\n" +
                                "formula expression is " + sortFormula + "\n" +
                                "error message is " + e.getMessage();
                        // A failed evaluation is logged, and that cell's key stays null.
                        FRContext.getLogger().error(errorInfo, e);
                    }
                    // Removed after each evaluation, so the shared list is back to its earlier
                    // contents once the loop ends.
                    columnRow.removeLast();
                    cells[j] = new KeyedCell(elements[j], result);
                }
                //清楚临时值空间;
                calculator.removeNameSpace(currentValueNameSpace);
                //排序
                Arrays.sort(cells, new KeyedCellComparator(attr.getOrder()));
                //配置排序后单元格
                for (int j = 0; j < cells.length; j++) {
                    // Sorted cells are written back into the same array and numbered from 1.
                    // Example: keys 30, 10, 20 with order 1 give cells keyed 10, 20, 30 with
                    // indexes 1, 2, 3.
                    elements[j] = cells[j].cell;
                    elements[j].setIndex(j + 1);
                }
            }
        }
    }

    /**
     * True only when expand attributes exist and their order is not 0.
     */
    private boolean hasExpandOrder(TemplateCellElement cellElement) {
        if (cellElement == null) {
            return false;
        }
        CellExpandAttr attr = cellElement.getCellExpandAttr();
        if (attr == null) {
            return false;
        }
        return attr.getOrder() != 0;
    }

    /*
     * 按数据列扩展盒子中的单元格.
     */
    private ExpandableCell[] expandColumnCells(BoxElement box,
                                                       DSColumn dsColumn) {
        // resolveDataSource returns the data set name at index 0 and any model it already has at
        // index 1.
        Object[] o = resolveDataSource(dsColumn.getDSName());
        String ds = (String) o[0];
        DataModel dataModel = (DataModel) o[1];
        if (dataModel == null) {
            // 从已有的扩展单元格中取
            if (!dsColumn.isReselect()) {
                // A cell that does not reselect first reuses the model recorded on an ancestor box
                // for the same data set name.
                dataModel = findDataModelInCell(box, ds);
            }
            if (dataModel == null) {
                if (dsColumn.getParameters().length > 0) {
                    // Cells with data set parameters load through the buffer keyed by parameter
                    // values, and others load by name.
                    dataModel = loadDataModelWithParams(ds, 
                            dsColumn.getParameters());
                } else {
                    dataModel = loadDataModel(ds);
                }
            }
        }

        int rowCnt = 0, colCnt = 0;
        try {
            colCnt = dataModel.getColumnCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }

        int column = dsColumn.getColumn().getColumnIndex(dataModel, 
                calculator);
        int[] rows = null;
        // A column outside the model gives an empty row set. The box is then not labelled, so
        // descendants cannot reuse this model through it.
        if (column < -1 || column >= colCnt) {
            rows = new int[0];
        } else {
            rows = getRowIndexes(box, dataModel, dsColumn);
            // 记下box所用的数据集名和数据表
            box.label = ds;
            // The label and model let findDataModelInParent hand this model to boxes derived from
            // this one.
            box.dataModel = dataModel;
        }
        Group[] groups = dsColumn.dealwith_condition_group_sort_select_result(
                dataModel, column, rows, calculator);
        // With no groups the box still gets one cell, holding NULL with no row indexes.
        if (groups.length == 0) {
            return new ExpandableCell[]{cellFactory.createIndexedElement(new int[]{},
                    Primitive.NULL, box)};
        } else {
            IndexedCell[] cells = new IndexedCell[groups.length];
            for (int i = 0; i < groups.length; i++) {
                cells[i] = cellFactory.createIndexedElement(groups[i].getArray(),
                        groups[i].getValue(), box);
            }
            return cells;
        }
    }
    
    /**
     * <p>说明：一旦把值空间里的值对应起来了, 那么就说明不必去取值.
     * <p>点子：</p><pre>
     *      首先通过数据集名加参数列表将其保存起来, 再返回.
     * </pre>
     */
    private DataModel loadDataModelWithParams(String dsName, 
            Parameter[] parameters) {
        // Each formula parameter with non-blank content is evaluated without its first character.
        // If evaluation fails, the Formula object itself stays as the value. Example: the first
        // call for data set "emp" with {id=1} loads a model, stores it at list index 0 and buffers
        // it as "emp_$_0". A later call with an equal map finds index 0 and reuses it.
        Map m = new HashMap();
        for (int j = 0; j < parameters.length; j++) {
            Object obj = parameters[j].getValue();
            if (obj instanceof Formula
                    && StringUtils.isNotBlank(((Formula) obj).getContent())) {
                try {
                    obj = calculator.evalValue(((Formula)obj).getContent().substring(1));
                } catch(UtilEvalError e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            m.put(parameters[j].getName(), obj);
        }
        if (!paramModels.containsKey(dsName)) {
            paramModels.put(dsName, new ArrayList());
        }
        List pl = (List) paramModels.get(dsName);
        int rowCutIndex = -1;
        DataModel dataModel = null;
        // indexOf relies on HashMap equality, so two maps with the same names and values find the
        // same buffered model.
        if ((rowCutIndex = pl.indexOf(m)) > -1) {
            dataModel = (DataModel) dataModelBuffer.get(dsName + "_$_" + rowCutIndex);
        } else {
            dataModel = loadDataModelFromMap(dsName, m);
            pl.add(m);
            dataModelBuffer.put(dsName + "_$_" + (pl.size() - 1), dataModel);
        }
        return dataModel;
    }
    
    /*
     * 将dsName转化为DataModel.
     *
     *   检查box左邻居和上邻居中的BoxElement中的label和dataModel, 如果有符合要求的,那么就肯定是他了.
     *   两边都找到时依据扩展方向选择, 否则返回null.
     */
    private DataModel findDataModelInCell(BoxElement box,
                                                 String dsName) {
        // Searches the left and up neighbours and their ancestors for a box labelled with dsName.
        // If only one side finds a model, that one is used. If both do, direction 0 picks left and
        // direction 1 picks up, and anything else, including missing expand attributes, gives
        // null.
        if (box == null || dsName == null) {
            return null;
        }
        DataModel leftModel = findDataModelInParent((ExpandableCell)box.leftNeighbor, dsName);
        DataModel upModel = findDataModelInParent((ExpandableCell)box.upNeighbor, dsName);
        if (leftModel == null && upModel == null) {
            return null;
        }
        if (leftModel == null) {
            return upModel;
        }
        if (upModel == null) {
            return leftModel;
        }
        if (box.getTemplateElement().getCellExpandAttr() != null) {
            if (box.getTemplateElement().getCellExpandAttr().getDirection() == 0) {
                return leftModel;
            } else if (box.getTemplateElement().getCellExpandAttr().getDirection() == 1) {
                return upModel;
            }
        }
        return null;
    }

    /**
     * Only IndexedCell neighbours, which come from data column expansion, can provide a model. A
     * matching label returns that box's model, and otherwise the search moves on to the neighbour
     * box's own neighbours.
     */
    private DataModel findDataModelInParent(ExpandableCell cell, 
            String dsName) {
        if (cell == null || dsName == null) {
            return null;
        } else if (!(cell instanceof IndexedCell)) {
            return null;
        } else if (cell.getBox().label != null 
                && cell.getBox().label.equals(dsName)) {
            return cell.getBox().dataModel;
        }
        return findDataModelInCell(cell.getBox(), dsName);
    }

    /**
     * Calculator shared by every expansion step in this generator.
     */
    public Calculator getCurrentCalculator(){
    	return calculator;
    }
    
    /*
     * 取出相应的下标.
     */
    private int[] getRowIndexes(BoxElement box, DataModel dataModel,
                                DSColumn column) {
        // Reselect takes IntList.range over the model's full row count, and if the count cannot be
        // read it falls back to an empty array. Otherwise rowIndexesOf derives the rows from the
        // box. A null result also becomes an empty array.
        if (dataModel == null) {
            return new int[0];
        }
        
        int[] result = null;
        if (column.isReselect()) {
            try {
                result = IntList.range(dataModel.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                result = new int[0];
            }
        } else {
            result = rowIndexesOf(box, dataModel);
        }
        return result == null ? new int[0] : result;
    }
    
    /*
     * 给value赋值,求公式.
     */
    private ExpandableCell[] expandValueCells(BoxElement box, 
            Object value) {
        // The formula runs with the box's position as the current cell, and its content is
        // evaluated without the first character. A page-relation exception yields PageCalObj.MARK.
        // An evaluation error is logged, and the result stays null.
        if (value instanceof Formula) {
            String formulaString = ((Formula) value).getContent();
            Object evalResult = null;
            try {
                calculator.setCurrentColumnRow(box.getColumnRow());
                evalResult = calculator.evalValue(formulaString.substring(1));
            } catch(PageCalRelationRuntimeException e) {
                evalResult = PageCalObj.MARK;
            } catch(UtilEvalError e) {
                String errorInfo = "error happens at calculating formula\n" +
                        "cell is " + box.getTemplateElement() + "\n" +
                        "formula expression is " + formulaString + "\n" +
                        "error message is " + e.getMessage();
                FRContext.getLogger().error(errorInfo);
            }
            /*
             * 这个时候evalResult可能是一个数组, 比如[3,4,44,11],
             * 那么依据这个数组生成扩展单元格组.
             */
            if (evalResult instanceof FArray) {
                // An array result marks the box as expanded by a formula and is then expanded
                // below like any FArray value.
                box.getBEB().leftLeadBEB = BoxElementBase.BEB_SELF_MARK_EXPAND_FORMULA;
                value = evalResult;
            } else if (((Formula) value).isReserveInResult()
                    || ((Formula) value).isReserveOnWriteOrAnaly()
                    || evalResult == PageCalObj.MARK) {
                //为了防止相互影响, 就重新获取一个 formula
                try {
                    // Kept formulas are cloned before the result is set, so the template's own
                    // Formula object is left as it is. If cloning fails, the plain result is used.
                    value = ((Formula) value).clone();
                    ((Formula) value).setResult(evalResult);
                } catch(CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    value = evalResult;
                }                
            } else {
                value = evalResult;
            }
        }
        // Example: [3,4,44,11] on a box with no cells creates four cells. A later array of length
        // 4 replaces their values in place. A later array of length 2 sets only the first cell to
        // 3 and clears its indexes if it is indexed.
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            // 检查以前是否已经扩展过了.
            // 如果已经扩展过了, 扩展出来单元格就不要再扩展了, 保持数量不变的情况下值变化即可...
            ExpandableCell[] cells = box.elements;
            // 尚未扩展过, 依据数组创建单元格
            if (cells == null) {
                int len = array.length();
                ExpandableCell[] elements = new ExpandableCell[len];
                for (int k = 0; k < len; k++) {
                    elements[k] = cellFactory.createElement(array.elementAt(k), box);
                }
                // An empty array still gives one NULL cell, so the box is never left without
                // cells.
                if (elements.length == 0) {
                    return new ExpandableCell[]{cellFactory.createElement(Primitive.NULL, box)};
                } else {
                    return elements;
                }
            } else if (cells.length == array.length()) {
                for (int k = 0; k < cells.length; k++) {
                    cells[k].setValue(array.elementAt(k));
                }
            } else if (cells.length > 0 && array.length() > 0) {
                // 数量值发生了变化, 对于这种情况就需要重新赋值了
                cells[0].setValue(array.elementAt(0));
                if (cells[0] instanceof IndexedCell) {
                    ((IndexedCell) cells[0]).setIndexes(new int[0]);
                }
            }
            return cells;
        }  else if (value instanceof Formula) {
            // Kept formulas become one indexed cell whose rows come from the map stored under
            // HASH_MAP_KEY, looked up by this box.
            Map map = (Map) calculator.getAttribute(HASH_MAP_KEY);
            int[] rows = (int[]) map.get(box);
            return new ExpandableCell[]{cellFactory.createIndexedElement(rows, value,
                    box)};
        } else {
            return new ExpandableCell[]{cellFactory.createElement(value, box)};
        }
    }
    

}
