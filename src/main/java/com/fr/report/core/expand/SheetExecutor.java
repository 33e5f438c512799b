/*
 * Expands a template worksheet into a result sheet. Each template cell is first linked to a left
 * and an up parent. It is then expanded into boxes of result cells, one box per matching pair of
 * parent cells. The boxes are laid out into a grid of result rows and columns, and that grid fills
 * a page, write, form or analysis result sheet. Formulas evaluated during the run resolve cell
 * references against a context: a stack of boxes and cells kept in the calculator under
 * nullMarker, or the calculator's current ColumnRow. execute fixes the order of the run:
 * buildCellTree, calculateCell over the template cells (parents before children),
 * CellMatrix.layout, then createResultSheet.
 */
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
import com.fr.report.script.core.ExTool;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowLocation;
import com.fr.report.script.core.parser.LocationDim;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.base.DeathCycleException;
import com.fr.base.ResultFormula;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.AbstractPageCellElement;
import com.fr.report.AbstractResECWorkSheet;
import com.fr.report.AnalyCellElement;
import com.fr.report.AbstractWriteCellElement;
import com.fr.report.DefaultWriteCellElement;
import com.fr.report.FloatElement;
import com.fr.report.FormCellElement;
import com.fr.report.FormRWorkSheet;
import com.fr.report.PageRWorkSheet;
import com.fr.report.ResultCellElement;
import com.fr.report.ResultReport;
import com.fr.report.WidgetAttrElem;
import com.fr.report.WorkSheet;
import com.fr.report.WriteCellElement;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
import java.awt.Image;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.KV;
import com.fr.report.painter.BiasTextPainter;
import com.fr.base.Formula;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.core.FormException;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.DatasetFunctionCall;
import com.fr.report.script.core.parser.SheetIntervalLiteral;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The executor's state is filled in stages by execute. The lookup methods rely on cellGrid2 and
 * cellBlocks being built before a formula is evaluated, and on the calculator's node stack
 * describing the current context.
 */
public final class SheetExecutor extends AbstractExpander {
    private TemplateReport templateReport;
    private TemplateElementCase elementCase;

    /**
     * Both counts are read from the template in buildCellTree and size cellGrid2 and cellBlocks.
     * Cells beyond them are skipped wherever those arrays are indexed.
     */
    private int rowCount; // 行数
    private int columnCount; // 列数
    private int lastColumn;

    /**
     * The template tree, indexed by template row and column: the node of each template cell with
     * its left and up parent and its children. Slots without a template cell stay null.
     */
    private ElementNode[][] cellGrid2;
    /**
     * The LeadCell of each calculated template cell, at the same row and column. A slot stays null
     * until calculateCell reaches that cell, which is how getGridCellAt tells calculated positions
     * apart.
     */
    private LeadCell[][] cellBlocks;

    /**
     * The laid out result grid, created by execute after the calculation pass. getCurrentCell
     * reads the calculator's current result position from it.
     */
    private CellMatrix cellGrid;
    /**
     * Positions of the template cells whose calculation has begun. calculateCell adds a position
     * before recursing into the parents, so a repeated request for the same cell returns at once.
     */
    private java.util.List cellBuffer = new ArrayList();

    /**
     * While this is false, resolveCellElements refuses a reference that carries a left or up
     * location and raises RegistEditionException.
     */
    private static boolean fastMode;

    /**
     * Joins the target position and the text of the context map in the keys of elementsCache.
     */
    private static final String SEPARATOR = "_$_";

    /**
     * Set by execute from the result type. It chooses the cell factory and decides whether formula
     * cells keep their formula.
     */
    private ExpandConfig expandConfig;

    // key of the calculator attribute that holds the stack of current expand nodes
    private static final Object nullMarker;

    /**
     * Receives the expanded cells of each box that visitLeads finds under a lead cell.
     */
    protected abstract static class CellArrayConsumer {
        public abstract void handle(ExpandableCell[] cells);
    }

    /**
     * Resolves names such as "$B3" to the values of that template position's result cells. They
     * are matched against the context map fixed at construction, not against the calculator's
     * current node.
     */
    private class CellReferenceNameSpace extends AbstractNameSpace {
        private Map cellMap;

        CellReferenceNameSpace(Map cellMap) {
            this.cellMap = cellMap;
        }

        public Object getVariable(Object name, Calculator c) {
            Object retVal = null;
            if(name instanceof String) {
                String nameString = (String) name;
                // The name must be "$", then one or more non-digit word characters, then digits,
                // as in "$AB12". The part after "$" is parsed as the template position.
                if(nameString.matches("\\$[\\w&&\\D]+\\d+")) {
                    ExpandableCell[] cells = elementsAtCached(
                        ColumnRow.valueOf(nameString.substring(1)), cellMap);
                    retVal = CellElementValueConverter.cv_of_ce_array(cells, false);
                }
            }
            return retVal;
        }
    }

    /**
     * A result cell that keeps the data model rows of its group. restrictRows hands these rows on
     * to the cells expanded under it.
     */
    private interface IndexedCell extends ExpandableCell {
        int[] getIndexes();

        void setIndexes(int[] indexes);
    }

    // 扩展的单元格
    interface ExpandableCell extends CellElement, ExpandNode {
        void setIndex(int i);

        /**
         * The 1-based position of the cell within its box, set by BoxElement.expandElements.
         * Location indexes in formulas are compared with it.
         */
        int getIndex2();

        BoxElement getBox();

        void setBox(BoxElement b);

        Object getValue2();

        /**
         * True for write and form result cells, false for page and analysis cells.
         */
        boolean isExpandable();

        boolean isLeadCell();
    }

    /**
     * Creates boxes and page result cells. ExpandConfig picks a subclass that makes the write,
     * form or analysis kinds instead.
     */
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

    /**
     * A link in the parent chain of a result cell or box. findElementsIn walks it, left before up,
     * to find the cells of a template position.
     */
    public interface ExpandNode {
        ExpandNode getLeftNeighbor();

        ExpandNode getUpNeighbor();

        ColumnRow getColumnRow();

        ExpandableCell[] getCells();
    }

    /**
     * Finds the result cells of the template cell current for a reference that carries locations,
     * a condition and a start and end. The target is calculated, and its chains of template
     * parents to the left and above are collected. Each side's location becomes one index per
     * parent in its chain, and the target's boxes are filtered by those indexes. indexAt then
     * picks the cell of each box to keep, the condition filters those, and start and end cut the
     * final list.
     */
    private ExpandableCell[] resolveCellElements(ColumnRow current, ColumnRowLocation leftLocation,
                                                 ColumnRowLocation upLocation, Node expression,
                                                 Node startNode, Node endNode, Map cellMap) {
        TemplateCellElement ce = elementCase.getTemplateCellElement(current.column, current.row);
        if(ce == null)
            return new ExpandableCell[0];

        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        // A target not yet calculated is calculated here, so its boxes exist before getLeads reads
        // them.
        if(!cellBuffer.contains(cr)) {
            calculateCell(ce);
        }
        ElementNode node = cellGrid2[ce.getRow()][ce.getColumn()];

        // chain of cells from the outermost left parent down to this cell
        List currentRows = new ArrayList();
        // The chain is built from the target outwards and then reversed, so the target is the last
        // entry. The index computed for it lands at indexes[length - 1], which indexAt reads.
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

        // Unless fastMode is set, a location on either side is refused with a message naming the
        // target cell.
        if(!fastMode) {
            if(leftLocation != null || upLocation != null) {
                throw new RegistEditionException(LicenseManager.ADVANCED_FORMULA, false,
                    new StringBuffer().append(Inter.getLocText("the_target_cell_is_at")).append(" ").append(cr).append(".").toString());
            }
        }

        // A location given on one side only is copied to the other side when one of its dims names
        // the target itself, so the target's own index filters in both directions. A side given as
        // ALL is not copied.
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
        // The four cases depend on which side is ALL. ALL on both sides keeps every box. Each side
        // that is not ALL has its indexes computed and filters the boxes: left indexes through the
        // left parents (column true), up indexes through the up parents.
        if(leftLocation == ColumnRowLocation.ALL && upLocation == ColumnRowLocation.ALL) {
            found_baseboxes = getLeads(cr);
        } else if(leftLocation != ColumnRowLocation.ALL && upLocation == ColumnRowLocation.ALL) {
            int[] indexes = computeIndexes(leftLocation, cellMap, currentRows);
            found_baseboxes = getLeads(cr);
            found_baseboxes = filterLeads(indexes, found_baseboxes, true);
            // The last index belongs to the target itself. 0 keeps every cell of a box, a positive
            // n the nth cell, and a negative n the nth cell from the end.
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
            // With both sides filtered, the target's left index is used unless it is 0, in which
            // case the up index is used.
            indexAt = leftIndexAt == 0 ? up_indexes[up_indexes.length - 1] : leftIndexAt;
        }

        // Example for a box of 4 cells: indexAt 0 adds all 4, indexAt 2 adds the second, and
        // indexAt -1 adds f_cells[3], the last. indexAt 5 or -5 adds nothing from that box.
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

        // The condition is evaluated once for each candidate, with the candidate pushed on the
        // node stack so that references inside the condition resolve relative to it. "$" names
        // resolve through a map built before the loop, relative to the context the reference was
        // made from.
        if(expression != null) {
            CellReferenceNameSpace ns = new CellReferenceNameSpace(collectCellMap());
            calculator.pushNameSpace(ns);
            List new_cells = new ArrayList();
            LinkedList lead = (LinkedList) calculator.getAttribute(nullMarker);
            for(int i = 0, len = cells.size(); i < len; ++i) {
                ExpandableCell c = (ExpandableCell) cells.get(i);
                lead.add(c);
                try {
                    // Only a Boolean TRUE keeps the cell. Any other result drops it, and so does
                    // an evaluation error, which is logged.
                    if(Boolean.TRUE.equals(calculator.evalValue(expression))) {
                        new_cells.add(c);
                    }
                } catch(UtilEvalError e) {
                    String infoMessage = new StringBuffer().append("error happens at calculate formula\nformula expression is ")
                        .append(expression).append("\nerror message is ").append(e.getMessage()).toString();
                    FRContext.getLogger().error(infoMessage, e);
                }
                // Removes the candidate so the node stack is back at the outer context for the
                // next candidate.
                lead.removeLast();
            }
            cells = new_cells;
            calculator.removeNameSpace(ns);
        }

        // Positions are 1-based, and start 1 with end -1 means the whole list. A start given
        // without an end also sets the end, which selects that single position.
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
        // Example with 5 cells: start 2 and end 4 give indices 1 to 3, the 2nd to 4th cells. Start
        // -2 alone gives index 3 at both ends, the 4th cell. A start past the end, or an end
        // before the start, yields an empty array.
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

            // Start is clamped to 0 and end to the last index, so out-of-range values shrink the
            // selection instead of failing.
            end_row = Math.min(end_row, cells.size() - 1);
            ret = new ArrayList();
            for(int i = start_row; i <= end_row; i++)
                ret.add(cells.get(i));
        }

        return (ExpandableCell[]) ret.toArray(new ExpandableCell[ret.size()]);
    }

    /**
     * Gives the 1-based box index of the context's result cell of the template position named by
     * the address. Gives 0 when the context holds no cell of that template.
     */
    private Object evalAddress(CRAddress node) {
        ColumnRow cr = node.getTarget();
        ExpandableCell e = findCell(cr);
        if(e != null)
            return new Integer(e.getIndex2());

        return new Integer(0);
    }

    /**
     * Gives the value of the context's result cell of that template position, or null when the
     * context has none. The lookup depends only on the context findCell sees.
     */
    private Object getCellValue(ColumnRow cr, Calculator c) {
        ExpandableCell e = findCell(cr);
        if(e != null) {
            return e.getValue();
        } else
            return null;
    }

    /**
     * Groups runs of equal adjacent values, compared with ComparatorUtils.equals, and gives the
     * run values as an FArray. Values [a, a, b, a] with original indexes [4, 5, 6, 7] give [a, b,
     * a] with row groups [4, 5], [6] and [7]. Values are not sorted first, so the last a forms its
     * own group. When self has no elements yet, one indexed cell with a NULL value is made per
     * group.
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
        // Closes the last run, which the loop leaves open.
        indexList.add(currentIndexes.toArray());
        if(self != null && self.elements == null) {
            IndexedCell[] cells = new IndexedCell[uniqueValues.size()];
            for(int i = 0; i < cells.length; ++i) {
                cells[i] = factory.createIndexedElement((int[]) indexList.get(i), Primitive.NULL, self);
            }
            self.elements = cells;
        }

        return new FArray(uniqueValues);
    }

    /**
     * Works like groupByValue without grouping. Every value stays in the FArray, and each original
     * index gets its own single-row cell when self has no elements yet.
     */
    private static Object buildArrayValue(Object[] values, int[] originalIndexes, BoxElement self,
                                          BaseFactory factory) {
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
     * A numeric result is a 1-based column number, so 3 gives index 2. Any other non-null result
     * is matched as a column name, and the first matching column wins. No match, a null result, a
     * data error or an evaluation error all give Integer.MIN_VALUE.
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
     * Finds the context's result cell of the template position. The search starts from the
     * calculator's current result cell when one is set, otherwise from the top of the node stack,
     * and walks up through parents. Gives null when no cell is found.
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

    /**
     * Searches the left parent chain of the box first, then the up chain.
     */
    private static ExpandableCell findInLead(BoxElement box, ColumnRow cr) {
        ExpandableCell e = findInCell((ExpandableCell) box.left, cr);
        if(e != null)
            return e;

        return findInCell((ExpandableCell) box.up, cr);
    }

    /**
     * Checks the cell itself by template position, then its parents. The first match is therefore
     * the nearest one in a left-first search.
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
     * Builds the context map used by elementsAtCached and CellReferenceNameSpace: template
     * position to the 1-based index of the context cell and of every parent above it. The top of
     * the node stack is used when it is a cell or a box. The calculator's current result cell is
     * used only otherwise.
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

    /**
     * Records both parents of a box, left first.
     */
    private void collectLeadMap(BoxElement b, Map map) {
        putCellEntry((ExpandableCell) b.left, map);
        putCellEntry((ExpandableCell) b.up, map);
    }

    /**
     * Recurses through the parents of e. When one template position is reached through both the
     * left and the up chain, the up chain is visited later, and its index is the one kept.
     */
    private void putCellEntry(ExpandableCell e, Map map) {
        if(e == null)
            return;

        int index = e.getIndex2();

        CellElement ce = e.getBox().getTemplateElement();
        map.put(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), new Integer(index));
        collectLeadMap(e.getBox(), map);
    }

    /**
     * Gives one index per template position in cells, ordered from the outermost parent to the
     * target. A position the location does not name takes its index from the context map, or 0
     * when absent. A named position starts from its context index: op 1 adds the location's index,
     * op 2 subtracts it, and any other op uses it as an absolute position, or keeps the context
     * index when it is 0. Example: context index 3 with op 1 and index 1 gives 4.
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
     * Keeps the boxes whose parent chain on one side matches indexes: the left side when column is
     * true, otherwise the up side. Parents are compared from the nearest one outwards, a 0 skips
     * that level, and the target's own last index is left to the caller. If every index is 0, the
     * boxes are returned unfiltered.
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
        // Starts one before the last entry, skipping the target's own index.
        int lastIndex = indexes.length - 2;
        boolean matched = true;
        for(int i = 0; i < boxes.length; ++i) {
            ExpandableCell current = (ExpandableCell) (column ? boxes[i].left : boxes[i].up);

            for(int j = lastIndex; j >= 0; --j) {
                if(indexes[j] == 0) {
                    current = column ? (ExpandableCell) current.getBox().left
                                    : (ExpandableCell) current.getBox().up;
                    continue;
                }
                // A parent matches by its 1-based index or by the same position counted from the
                // end of its box. The 3rd cell of a box of 5 gives 3 - 5 - 1 = -3, so -3 also
                // matches it. A missing parent fails the box.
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
            matched = true;
        }

        return (BoxElement[]) ret.toArray(new BoxElement[ret.size()]);
    }

    /**
     * Gives the boxes of the template cell at cr. The array is empty when the cell has no LeadCell
     * or lies outside the grid.
     */
    private BoxElement[] getLeads(ColumnRow cr) {
        LeadCell cell = getGridCell(cr, false);
        return cell.getBoxes();
    }

    /**
     * Gives the top of the calculator's node stack, or null when the stack is empty.
     */
    private ExpandNode getCurrentNode() {
        LinkedList lead = (LinkedList) calculator.getAttribute(nullMarker);
        if(lead.size() > 0) {
            return (ExpandNode) lead.getLast();
        }

        return null;
    }

    /**
     * Gives the nearest box on the node stack, searching from the top, or null when the stack
     * holds no box.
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

    /**
     * Reads the result cell at the calculator's current result position from the laid out grid.
     */
    private ExpandableCell getCurrentCell() {
        ColumnRow cr = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        if(cr == null)
            return null;
        return cellGrid.getCell(cr.row, cr.column);
    }

    /**
     * Gives the values of a data column for the current context. Rows come from a RowsDataModel
     * attribute when it wraps the same model. Otherwise they are the current cell's group rows or
     * the rows of the current box's parents. With no current node, restrictRows finds nothing and
     * all rows are read. An empty or failing model gives null, one row gives the plain value, and
     * several rows give an FArray.
     */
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
                // A row that fails to read is logged and left null in the array.
                FRContext.getLogger().error(e.getMessage(),e);
            }
        }
        if (array.length == 0)
            return null;

        if (array.length == 1)
            return array[0];

        return new FArray(array);
    }

    /**
     * Gives the result cells of template position cr that belong with currentCell, using
     * currentCell and its parents as the context map. With no current cell the map is empty and
     * every cell of cr matches.
     */
    private ExpandableCell[] findElementsAt(ColumnRow cr, ExpandableCell currentCell) {
        HashMap map = new HashMap();
        if(currentCell != null)
            putCellEntry(currentCell, map);
        return elementsAtCached(cr, map);
    }

    /**
     * Walks the parent links depth first, left before up, and gives the cells of the first node
     * whose template position is target. Gives null when nothing matches or when either argument
     * is null.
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
     * Visits the child template cells of the lead cell's template. For each child, every box
     * expanded directly under leadCell on either side is passed to the consumer. Boxes not yet
     * expanded are skipped.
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
     * With r false, a missing or out-of-range position gives an empty LeadCell, so callers can
     * read its boxes without a null check. With r true it gives null instead.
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

    /**
     * Places count copies across one row: computeCells gives their positions in row rowRange.top,
     * and expandRange inserts columns into cellGrid.
     */
    private class RowExpandStrategy extends ExpandStrategy {
        public RowExpandStrategy(boolean forward1, int count1) {
            super(forward1, count1);
        }

        public ColumnRow[] computeCells(CellRange rowRange, CellRange target, CellRange source,
                                        CellRange tableRange) {
            ColumnRow[] cells = new ColumnRow[count];
            for(int i = 0; i < count; ++i) {
                // Example: source.right 4, target.left 2, tableRange.left 1 and count 2 give
                // columns 5 and 6 going forward, and 6 and 7 otherwise. The non-forward case
                // starts one column further.
                int row = forward ? i : i + 1;
                cells[i] = ColumnRow.valueOf(source.right + row + target.left - tableRange.left,
                    rowRange.top);
            }
            return cells;
        }

        public int computeEnd(CellRange rowRange, CellRange target, CellRange source,
                              CellRange tableRange) {
            // The first column after the source, shifted by the target's offset within the table
            // range.
            return source.right + 1 + target.left - tableRange.left;
        }

        public int computeStart(CellRange rowRange, CellRange target, CellRange source,
                                CellRange tableRange) {
            return rowRange.top;
        }

        /**
         * The columns of IntList.range(target.left, target.right + count) are inserted at
         * rowRange.right, or one column further when not forward.
         */
        public void expandRange(CellRange rowRange, CellRange target) {
            int[] rows = IntList.range(target.left, target.right + count);
            cellGrid.insertColumns(rowRange.right + (forward ? 0 : 1), rows);
        }
    }

    /**
     * Places count copies down one column, each a whole table height apart.
     */
    private class ColumnExpandStrategy extends ExpandStrategy {
        public ColumnExpandStrategy(boolean forward1, int count1) {
            super(forward1, count1);
        }

        public ColumnRow[] computeCells(CellRange rowRange, CellRange target, CellRange source,
                                        CellRange tableRange) {
            ColumnRow[] cells = new ColumnRow[count];
            for(int i = 0; i < count; ++i) {
                // Example: source.bottom 5, tableRange top 2 and bottom 4 (a height of 3),
                // target.top 3 and count 2 give rows 4 and 7 going forward, and 7 and 10
                // otherwise.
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
            // The first row after the source, shifted by the target's offset within the table
            // range.
            return source.bottom + 1 + target.top - tableRange.top;
        }

        /**
         * The template rows target.top to target.bottom are inserted count times at
         * rowRange.bottom, or one row further when not forward.
         */
        public void expandRange(CellRange rowRange, CellRange target) {
            int[] rows = IntList.range(target.top, target.bottom + 1);
            cellGrid.repeatRows(rowRange.bottom + (forward ? 0 : 1), rows, count);
        }
    }

    /**
     * Holds the direction flag and the copy count that both strategies use.
     */
    private abstract static class ExpandStrategy implements RangeStrategy {
        boolean forward;
        int count;

        protected ExpandStrategy(boolean forward1, int count1) {
            forward = forward1;
            count = count1;
        }
    }

    /**
     * The steps a placement strategy supplies: the positions of the copies, the start and end
     * positions, and the insertion into cellGrid.
     */
    private interface RangeStrategy {
        void expandRange(CellRange rowRange, CellRange target);

        ColumnRow[] computeCells(CellRange rowRange, CellRange target, CellRange source,
                                 CellRange tableRange);

        int computeEnd(CellRange rowRange, CellRange target, CellRange source, CellRange tableRange);

        int computeStart(CellRange rowRange, CellRange target, CellRange source, CellRange tableRange);
    }

    /**
     * The write result sheet. It keeps its executor, so rows inserted after the run join the
     * executor's boxes, and template positions in formulas resolve through the executor's context
     * matching.
     */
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
            // When current is valid, the result cell there is the context for every lookup. Null
            // positions are skipped, and on equal sizes the earlier position wins.
            if(ArrayUtils.isEmpty(lowRows)) {
                return new ExpandableCell[0];
            } else {
                ExpandableCell currentCell = null;
                if(ColumnRow.validate(current)) {
                    currentCell = (ExpandableCell) getCellElement(current.column, current.row);
                }

                ExpandableCell[] collected = new ExpandableCell[0];
                ExpandableCell[] small = null;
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
    
        protected CellElement createDefaultCellElementCase() {
            return new DefaultWriteCellElement();
        }

        /**
         * Formula relations by result position, filled by recordRelations while formulas are
         * transferred.
         */
        public Map getRelationMap() {
            return owner.relationMap;
        }

        /**
         * The executor's index in the workbook run, or 0 when it runs alone or is not found.
         */
        public int getCurrentSheetIndex() {
            return owner.cellFactory == null ? 0 : Math.max(owner.cellFactory.indexOf(owner), 0);
        }

        /**
         * Gives -1 when the sheet runs alone.
         */
        public int getReportIndexBySheetName(String sheetName) {
            return owner.cellFactory == null ? -1 : owner.cellFactory.indexOf(sheetName);
        }

        /**
         * Keeps the value the cell had from the run before it is first changed.
         */
        public void dealWithValue4Recal(CellElement cellElement) {
            // Only the first call records a value, because later calls find the original no longer
            // null and leave it alone.
            if (cellElement instanceof WriteCellElement && ((WriteCellElement) cellElement).getOriValue() == null) {
                ((WriteCellElement) cellElement).setOriValue(cellElement.getValue());
            }
        }

        /**
         * Adds the cell with merge set to true.
         */
        public void addCellElement(WriteCellElement cellElement) {
            super.addCellElement(cellElement, true);
        }

        public void addCellElement(WriteCellElement cellElement, boolean merge) {
            super.addCellElement(cellElement, merge);
        }

        public boolean removeCellElement(WriteCellElement cellElement) {
            return super.removeCellElement(cellElement);
        }

        public WriteCellElement getWriteCellElement(int column, int row) {
            return (WriteCellElement) getCellElement(column, row);
        }

        public WriteCellElement removeWriteCellElement(int column, int row) {
            return (WriteCellElement) removeCellElement(column, row);
        }

        /**
         * The template cells that expand, whose result size a filled in sheet may change.
         */
        public List findUnCertainWriteExpandRect() {
            List list = new ArrayList();
            for (int r = 0; r < owner.rowCount; r++) {
                for (int c = 0; c < owner.columnCount; c++) {
                    ElementNode node = owner.cellGrid2[r][c];
                    // Every template cell whose direction is not 2, meaning it expands down or
                    // across. The template cells are listed, not their result cells.
                    if (node != null && directionOf(node.element) != 2) {
                        list.add(node.element);
                    }
                }
            }
            return list;
        }

        /**
         * The number of cells in the box of the result cell at x, y; 0 when there is none.
         */
        public int getBoxExpandSize(int x, int y) {
            CellElement ce = getCellElement(x, y);
            // A cell that is not expandable, or has no box, gives 0.
            if (!(ce instanceof ExpandableCell) || ((ExpandableCell) ce).getBox() == null) {
                return 0;
            }
            ExpandableCell[] cells = ((ExpandableCell) ce).getBox().elements;
            return cells == null ? 0 : cells.length;
        }

        /**
         * Inserts count copies of the row (or, for a cell expanding across, the column) of the
         * result cell before or after it; the copies take the insert policy of their template
         * cell. Gives the first inserted position.
         */
        public ColumnRow appendData(ColumnRow columnRow, boolean beforePoint, int count) throws FormException {
            return insertLines(columnRow, beforePoint, count, true);
        }

        public ColumnRow simpleAppendData(ColumnRow columnRow, boolean beforePoint, int count) throws FormException {
            return insertLines(columnRow, beforePoint, count, false);
        }

        /**
         * Does the work of appendData (checkExpand true) and simpleAppendData (false). With
         * checkExpand, the cell must be an expanding result cell, its copies join its boxes,
         * existing formulas keep their template references, and formulas are transferred again.
         * Without it, the line of any cell is copied and nothing else is updated.
         */
        private ColumnRow insertLines(ColumnRow columnRow, boolean beforePoint, int count, boolean checkExpand)
            throws FormException {
            CellElement ce = getCellElement(columnRow.column, columnRow.row);
            if (ce == null) {
                throw new FormException(Inter.getLocText("Cannot_Insert_Row") + ": " + columnRow);
            }
            // A cell expands across when the template of its box has direction 1; then whole
            // columns are inserted, otherwise rows.
            boolean across = ce instanceof ExpandableCell && ((ExpandableCell) ce).getBox() != null
                && directionOf(((ExpandableCell) ce).getBox().getTemplateElement()) == 1;
            // checkExpand refuses cells without a box and cells whose template does not expand.
            if (checkExpand && !(ce instanceof ExpandableCell && ((ExpandableCell) ce).getBox() != null
                && directionOf(((ExpandableCell) ce).getBox().getTemplateElement()) != 2)) {
                throw new FormException(Inter.getLocText("Cannot_Insert_Row") + ": " + columnRow);
            }
            int line = across ? ce.getColumn() : ce.getRow();
            // Inserts before the cell's line, or after its span. Example: a cell in row 6 with row
            // span 2 inserts at row 8 when not before.
            int at = beforePoint ? line : line + (across ? ce.getColumnSpan() : ce.getRowSpan());
            // A count of 0 or less inserts one line.
            count = Math.max(count, 1);
            List source = new ArrayList();
            // The source line is read before inserting, because the insertion can shift those
            // cells off that index.
            Iterator it = across ? getColumn(line) : getRow(line);
            while (it.hasNext()) {
                source.add(it.next());
            }
            // the formulas keep their template references, which the insert would shift
            Map contents = new java.util.IdentityHashMap();
            // Runs only with checkExpand. Formula contents are saved by formula object identity so
            // they can be set back after the insert.
            for (it = cellIterator(); checkExpand && it.hasNext();) {
                Object value = ((CellElement) it.next()).getValue();
                if (value instanceof ResultFormula) {
                    contents.put(value, ((ResultFormula) value).getContent());
                }
            }
            for (int k = 0; k < count; k++) {
                if (across) {
                    insertColumn(at);
                } else {
                    insertRow(at);
                }
            }
            for (it = contents.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                ((ResultFormula) entry.getKey()).setContent((String) entry.getValue());
            }
            // Copy k lands at line at + k. Each source cell is cloned into that line with span 1
            // in the inserted direction, keeping its span in the other direction.
            for (int k = 0; k < count; k++) {
                Map copies = new java.util.IdentityHashMap();
                for (int i = 0; i < source.size(); i++) {
                    CellElement src = (CellElement) source.get(i);
                    try {
                        WriteCellElement copy = (WriteCellElement) ((ResultCellElement) src).clone(
                            across ? at + k : src.getColumn(), across ? src.getRow() : at + k,
                            across ? 1 : src.getColumnSpan(), across ? src.getRowSpan() : 1);
                        copy.setValue(insertValue(src));
                        if (copy instanceof AbstractWriteCellElement) {
                            ((AbstractWriteCellElement) copy).setNewInsert(true);
                        }
                        addCellElement(copy, false);
                        copies.put(src, copy);
                    } catch (CloneNotSupportedException e) {
                        throw new FormException(e.getMessage());
                    }
                }
                for (it = copies.keySet().iterator(); it.hasNext();) {
                    Object src = it.next();
                    if (checkExpand && src instanceof ExpandableCell && ((ExpandableCell) src).getBox() != null) {
                        // Before the point, every copy goes in at the index of src and pushes src
                        // back. After it, the kth copy goes 1 + k places after src, following the
                        // earlier copies.
                        registerCopy((ExpandableCell) src, copies, beforePoint ? 0 : 1 + k);
                    }
                }
            }
            // the copies join the cells the formulas and the submit find; the formulas are moved
            // to the result cells again, the copies' to their own row
            if (checkExpand) {
                owner.elementsCache.clear();
                owner.transferFormulas(this);
            }
            // Gives the first inserted line, in the requested column when rows were inserted or in
            // the requested row when columns were.
            return across ? ColumnRow.valueOf(at, columnRow.row) : ColumnRow.valueOf(columnRow.column, at);
        }

        /**
         * Registers the copy of src as the run registers the cells it expands: in a new box of
         * the template cell of src when a parent of src was copied with it (under that copy),
         * otherwise in the box of src, offset places after src.
         */
        private void registerCopy(ExpandableCell src, Map copies, int offset) {
            ExpandableCell copy = (ExpandableCell) copies.get(src);
            BoxElement box = src.getBox();
            ExpandNode left = (ExpandNode) copies.get(box.left);
            ExpandNode up = (ExpandNode) copies.get(box.up);
            // When a parent of src was copied too, the copy gets a new box under the copied
            // parent. The box is added to the template's LeadCell by rebuilding its boxes array,
            // and the copy is that box's only cell, with index 1.
            if (left != null || up != null) {
                BoxElement b = owner.factory.createBox(left == null ? box.left : left, up == null ? box.up : up);
                b.group = box.group;
                b.dataModel = box.dataModel;
                b.elements = new ExpandableCell[] {copy};
                List boxes = new ArrayList(Arrays.asList(box.group.boxes));
                boxes.add(b);
                box.group.boxes = (BoxElement[]) boxes.toArray(new BoxElement[boxes.size()]);
                copy.setBox(b);
                copy.setIndex(1);
                return;
            }
            List cells = new ArrayList(Arrays.asList(box.elements));
            // Example: elements [c1, c2, c3] with src c2 and offset 1 give [c1, c2, copy, c3];
            // offset 0 gives [c1, copy, c2, c3].
            cells.add(cells.indexOf(src) + offset, copy);
            box.elements = (ExpandableCell[]) cells.toArray(new ExpandableCell[cells.size()]);
            // All indexes are renumbered from 1, so location references count the copies too.
            for (int i = 0; i < box.elements.length; i++) {
                box.elements[i].setIndex(i + 1);
            }
        }

        /**
         * The value an inserted copy of the cell starts with: a formula cell keeps its formula, a
         * cell whose insert policy copies keeps its value, any other starts empty.
         */
        private Object insertValue(CellElement src) {
            Object value = src.getValue();
            if (value instanceof ResultFormula) {
                // The formula is copied with its transfer content and an empty result, so it is
                // worked out again for the new line.
                ResultFormula rf = new ResultFormula((ResultFormula) value);
                rf.setTransferContent(((ResultFormula) value).getTransferContent());
                rf.setResult(null);
                return rf;
            }
            if (src instanceof AbstractWriteCellElement) {
                com.fr.report.cellElement.CellInsertPolicyAttr policy =
                    ((AbstractWriteCellElement) src).getCellInsertPolicyAttr();
                if (policy != null && com.fr.report.cellElement.CellInsertPolicyAttr.INSERT_POLICY_COPY.equals(policy.getInsertPolicy())) {
                    return value;
                }
                if (policy != null && com.fr.report.cellElement.CellInsertPolicyAttr.INSERT_POLICY_DEFAULT.equals(policy.getInsertPolicy())) {
                    return policy.getDefaultInsertValue();
                }
            }
            return null;
        }

        public void simpleDeleteData(ColumnRow columnRow) throws FormException {
            CellElement ce = getCellElement(columnRow.column, columnRow.row);
            if (ce == null) {
                throw new FormException(Inter.getLocText("Cannot_Delete_Row") + ": " + columnRow);
            }
            // Removes the whole row of the cell. Boxes, relations and the expansion of the cell
            // are not checked or updated.
            removeRow(ce.getRow());
        }

        /**
         * Marks the cells of the row of the result cell deleted; they are deleted from the
         * database when the sheet is submitted.
         */
        public void deleteData(ColumnRow columnRow) throws FormException {
            markDeleted(columnRow, true);
        }

        public void unDeleteData(ColumnRow columnRow) throws FormException {
            markDeleted(columnRow, false);
        }

        /**
         * Flags every write cell in the row of the given cell; other cells are left as they are. A
         * missing cell raises FormException.
         */
        private void markDeleted(ColumnRow columnRow, boolean del) throws FormException {
            CellElement ce = getCellElement(columnRow.column, columnRow.row);
            if (ce == null) {
                throw new FormException(Inter.getLocText("Cannot_Delete_Row") + ": " + columnRow);
            }
            Iterator it = getRow(ce.getRow());
            while (it.hasNext()) {
                Object cell = it.next();
                if (cell instanceof WriteCellElement) {
                    ((WriteCellElement) cell).setDel(del);
                }
            }
        }

        /**
         * Evaluates the value verifiers of the template's write attribute over this sheet, once
         * for each row (or column) the template cells of a verifier's formula expanded into, not
         * deleted, with the names of those result cells; each gets its type set: success, error
         * (the formula is not true) or warning (the formula cannot be evaluated).
         */
        public com.fr.report.write.ValueVerifier[] checkValueVerifiers() {
            // Only a TemplateECReport template carries verifiers; any other template gives an
            // empty array.
            com.fr.report.ReportWriteAttr attr = owner.templateReport instanceof com.fr.report.TemplateECReport
                ? ((com.fr.report.TemplateECReport) owner.templateReport).getReportWriteAttr() : null;
            if (attr == null) {
                return new com.fr.report.write.ValueVerifier[0];
            }
            // A fresh calculator, with this result sheet as its Report attribute, evaluates the
            // verifiers.
            Calculator c = Calculator.createCalculator();
            c.setAttribute(com.fr.report.Report.class, this);
            final List verifiers = new ArrayList();
            for (int i = 0; i < attr.getValueVerifierCount(); i++) {
                final com.fr.report.write.ValueVerifier verifier = attr.getValueVerifier(i);
                final ColumnRow[] related = verifier.getFormula().getRelatedColumnRows();
                Action check = new Action() {
                    public void run(int index, Calculator c) throws Exception {
                        // Rows marked deleted are skipped, so their values are not checked.
                        ColumnRow cur = c.getCurrentColumnRow();
                        CellElement current = cur == null ? null : getCellElement(cur.column, cur.row);
                        if (current instanceof WriteCellElement && ((WriteCellElement) current).isDel()) {
                            return;
                        }
                        // Each run works on a clone, so the verifier of the write attribute gets
                        // no type or positions from a run.
                        com.fr.report.write.ValueVerifier checked = (com.fr.report.write.ValueVerifier) verifier.clone();
                        try {
                            Object value = c.evalValue(checked.getFormula());
                            checked.setType(Boolean.TRUE.equals(value) ? com.fr.report.write.ValueVerifier.SUCCESS
                                : com.fr.report.write.ValueVerifier.ERROR);
                        } catch (UtilEvalError e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                            checked.setType(com.fr.report.write.ValueVerifier.WARNING);
                        }
                        // Records, as text such as "B5", the result positions of every related
                        // template cell that go with the current cell.
                        List names = new ArrayList();
                        for (int j = 0; j < related.length; j++) {
                            ExpandableCell[] cells = owner.findElementsAt(related[j], current instanceof ExpandableCell ? (ExpandableCell) current : null);
                            for (int k = 0; k < cells.length; k++) {
                                names.add(ColumnRow.valueOf(cells[k].getColumn(), cells[k].getRow()).toString());
                            }
                        }
                        checked.setColumnRows((String[]) names.toArray(new String[names.size()]));
                        verifiers.add(checked);
                    }
                };
                try {
                    // When the formula relates to no expanded cells, the check runs once with no
                    // current position set by this method.
                    if (setCurrentColumnRow(related, null, c, check) <= 0) {
                        check.run(0, c);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            return (com.fr.report.write.ValueVerifier[]) verifiers.toArray(new com.fr.report.write.ValueVerifier[verifiers.size()]);
        }

        /**
         * The positions of the result cells that the related template cells (current) expanded
         * into, those of the related cell that expanded the most: under the selected result cell
         * columnRow when there is one, all of them when there is none (a whole-report submit).
         */
        public List getExtendedColumnRowList(ColumnRow[] current, ColumnRow columnRow) {
            ColumnRow selected = null;
            // A columnRow that is invalid, or that is not an expandable result cell, gives no
            // context, so every cell of the related positions matches.
            if (ColumnRow.validate(columnRow) && getCellElement(columnRow.column, columnRow.row) instanceof ExpandableCell) {
                selected = columnRow;
            }
            ExpandableCell[] cells = collectFromRows(selected, current);
            List list = new ArrayList();
            for (int i = 0; i < cells.length; i++) {
                // Cells not yet laid out, which have a negative position, are left out.
                if (cells[i] != null && cells[i].getColumn() >= 0 && cells[i].getRow() >= 0) {
                    list.add(ColumnRow.valueOf(cells[i].getColumn(), cells[i].getRow()));
                }
            }
            return list;
        }

        /**
         * Runs the action once for each position getExtendedColumnRowList gives, with the position
         * set as the calculator's current cell; a template cell position the action resolves
         * (a column value of a submit) gives the value of its result cell that goes with that
         * position. Gives the number of runs.
         */
        public int setCurrentColumnRow(ColumnRow[] columnRows, ColumnRow columnRow1, Calculator calculator,
                                       Action action) throws Exception {
            List positions = getExtendedColumnRowList(columnRows, columnRow1);
            // The previous current position is restored, and the namespace removed, in finally
            // even when the action throws.
            ColumnRow old = calculator.getCurrentColumnRow();
            TemplatePositionNameSpace ns = new TemplatePositionNameSpace();
            calculator.pushNameSpace(ns);
            try {
                for (int i = 0; i < positions.size(); i++) {
                    calculator.setCurrentColumnRow((ColumnRow) positions.get(i));
                    action.run(i, calculator);
                }
            } finally {
                calculator.removeNameSpace(ns);
                calculator.setCurrentColumnRow(old);
            }
            return positions.size();
        }

        /**
         * Resolves a template cell position (or a range of them) to the values of its result
         * cells that go with the calculator's current result cell.
         */
        private class TemplatePositionNameSpace extends AbstractNameSpace {
            /**
             * Names other than a position or a range give null. A range lists its positions, and
             * the cells of all of them are converted together.
             */
            public Object getVariable(Object name, Calculator c) {
                ColumnRow[] crs;
                if (name instanceof ColumnRow) {
                    crs = new ColumnRow[] {(ColumnRow) name};
                } else if (name instanceof ColumnRowRange) {
                    crs = ((ColumnRowRange) name).getColumnRows();
                } else {
                    return null;
                }
                ColumnRow cur = c.getCurrentColumnRow();
                CellElement current = cur == null ? null : getCellElement(cur.column, cur.row);
                List cells = new ArrayList();
                for (int i = 0; i < crs.length; i++) {
                    cells.addAll(Arrays.asList(owner.findElementsAt(crs[i],
                        current instanceof ExpandableCell ? (ExpandableCell) current : null)));
                }
                return cells.isEmpty() ? null : CellElementValueConverter.cv_of_ce_array(
                    (CellElement[]) cells.toArray(new CellElement[cells.size()]), false);
            }

            public Object getRelateCellElements(ColumnRow columnRow, Calculator c) {
                ColumnRow cur = c.getCurrentColumnRow();
                CellElement current = cur == null ? null : getCellElement(cur.column, cur.row);
                ExpandableCell[] cells = owner.findElementsAt(columnRow,
                    current instanceof ExpandableCell ? (ExpandableCell) current : null);
                // Copies the found cells into a WriteCellElement array. No cells give null.
                WriteCellElement[] found = new WriteCellElement[cells.length];
                System.arraycopy(cells, 0, found, 0, cells.length);
                return cells.length == 0 ? null : found;
            }
        }

        /**
         * Resolves the range against this sheet; columnRow is not passed on.
         */
        public Object resolveColumnRowRange(ColumnRowRange columnRowRange, ColumnRow columnRow) {
            return com.fr.report.core.SimpleColumnRowNameSpace.resolveColumnRowRange(columnRowRange, this);
        }

        /**
         * Shrinks the row height for each cell of the sheet in turn.
         */
        public void shrinkTOFit() {
            Iterator it = cellIterator();
            while (it.hasNext()) {
                shrinkTOFitRowHeightForCellElement((CellElement) it.next());
            }
        }
    }

    // ------------------------------------------------------------------
    // The run: the template tree, the expansion of the cells into boxes,
    // the layout of the boxes and the result sheet.
    // ------------------------------------------------------------------

    static {
        // The key is created once and shared by all executors. Each executor uses it only as an
        // attribute key in its own calculator.
        nullMarker = new Object();
    }

    /**
     * The workbook run, null when the sheet runs alone. Sheet indexes and references to other
     * sheets go through it.
     */
    private CellFactory cellFactory;
    private TableDataSource tableDataSource;
    /**
     * Replaced in execute by the factory for the requested result type.
     */
    private BaseFactory factory = new BaseFactory();
    /**
     * Formula relations by result ColumnRow, filled while formulas of a write result are
     * transferred.
     */
    private Map relationMap = new HashMap();
    /**
     * Lookups by target and context text. They are cleared after rows are inserted, since the
     * boxes changed.
     */
    private Map elementsCache = new HashMap();
    /**
     * Template positions whose calculateCell is running. Lookups of these positions are not
     * cached, because their boxes may still be incomplete.
     */
    private java.util.Set calculating = new java.util.HashSet();
    /**
     * Set at the end of execute. It stays as before when the run fails.
     */
    private ResultReport result;

    /**
     * @param sheet the sheet to execute (a copy of the template sheet, changed by the run)
     * @param parameters the parameters of the run
     * @param cellFactory the context of the workbook run, or null for a sheet executed alone
     * @param tableDataSource where the table data of the sheet are found
     */
    public SheetExecutor(WorkSheet sheet, Map parameters, CellFactory cellFactory, TableDataSource tableDataSource) {
        // The parameter namespace is pushed first, then the cell reference namespace. The
        // attributes give formulas the data source, an empty node stack, this executor (read by
        // BoxElement.expandElements) and the live result sets. In a workbook run, the sheet
        // registers under the names of the sheets its formulas reference.
        super(parameters);
        this.templateReport = sheet;
        this.elementCase = sheet;
        this.cellFactory = cellFactory;
        this.tableDataSource = tableDataSource;
        this.calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(this.parameters));
        calculator.pushNameSpace(new ExpandNameSpace());
        calculator.setAttribute(TableDataSource.class, tableDataSource);
        calculator.setAttribute(nullMarker, new LinkedList());
        calculator.setAttribute(SheetExecutor.class, this);
        calculator.setAttribute(CUR_LIVE_RS, liveResultSets);
        if (cellFactory != null) {
            cellFactory.register(sheetReferences(), this);
        }
    }

    /**
     * Executes the sheet into its result: 0 a page sheet, 1 a write sheet, 2 a form sheet, 3 an
     * analysis sheet.
     */
    public ResultReport execute(int type) {
        // The factory is chosen before any cell is created, so every result cell is of the kind
        // the result type needs.
        expandConfig = new ExpandConfig(type);
        factory = expandConfig.createFactory();
        try {
            buildCellTree();
            // All template cells are gathered first, then each is calculated. calculateCell skips
            // the ones already done as parents of earlier cells.
            Iterator it = elementCase.cellIterator();
            List cells = new ArrayList();
            while (it.hasNext()) {
                cells.add(it.next());
            }
            for (int i = 0; i < cells.size(); i++) {
                calculateCell((TemplateCellElement) cells.get(i));
            }
            // Layout comes after calculation because it reads the elements of every box.
            cellGrid = new CellMatrix();
            cellGrid.layout();
            result = createResultSheet(type);
        } finally {
            // afterExecute runs even when the run fails.
            afterExecute();
        }
        return result;
    }

    /**
     * The result of the last run, null before it.
     */
    public ResultReport getResult() {
        return result;
    }

    /**
     * The names of the sheets the formulas of the sheet refer to ('Sheet2'!A1).
     */
    private List sheetReferences() {
        // Scans each formula for "'!" and takes the text back to the previous quote, so
        // "=SUM('Sheet2'!A1)" yields Sheet2. Each name is listed once, and references without
        // quotes are not found.
        List refs = new ArrayList();
        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            Object value = ((CellElement) it.next()).getValue();
            if (!(value instanceof com.fr.base.Formula)) {
                continue;
            }
            String content = ((com.fr.base.Formula) value).getContent();
            int end = content == null ? -1 : content.indexOf("'!");
            while (end > 0) {
                // The search starts at end - 1, skipping the closing quote itself.
                int start = content.lastIndexOf('\'', end - 1);
                if (start >= 0) {
                    String name = content.substring(start + 1, end);
                    if (!refs.contains(name)) {
                        refs.add(name);
                    }
                }
                end = content.indexOf("'!", end + 2);
            }
        }
        return refs;
    }

    /**
     * Finds the left and up parent of every template cell. A cell names its parents in its expand
     * attribute; by default the left parent is the nearest cell on its left in the same row that
     * expands down, and the up parent the nearest cell above in the same column that expands
     * across.
     */
    private void buildCellTree() {
        // Nodes for every template cell are made first, so a parent named anywhere in the grid
        // exists before any link is set. Cells outside the row or column count get no node.
        rowCount = elementCase.getRowCount();
        columnCount = elementCase.getColumnCount();
        lastColumn = columnCount - 1;
        cellGrid2 = new ElementNode[rowCount][columnCount];
        cellBlocks = new LeadCell[rowCount][columnCount];
        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            TemplateCellElement ce = (TemplateCellElement) it.next();
            if (ce.getRow() < rowCount && ce.getColumn() < columnCount) {
                cellGrid2[ce.getRow()][ce.getColumn()] = new ElementNode(ce, null, null);
            }
        }
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                ElementNode node = cellGrid2[r][c];
                if (node == null) {
                    continue;
                }
                CellExpandAttr attr = node.element.getCellExpandAttr();
                if (attr != null && !attr.isLeftParentDefault()) {
                    node.left = nodeAt(attr.getLeftParentColumnRow());
                } else {
                    // The default search stops at the nearest cell to the left that expands down.
                    // Cells in between that do not expand are passed over.
                    for (int i = c - 1; i >= 0 && node.left == null; i--) {
                        if (cellGrid2[r][i] != null && directionOf(cellGrid2[r][i].element) == 0) {
                            node.left = cellGrid2[r][i];
                        }
                    }
                }
                if (attr != null && !attr.isUpParentDefault()) {
                    node.up = nodeAt(attr.getUpParentColumnRow());
                } else {
                    // The default search stops at the nearest cell above that expands across.
                    for (int i = r - 1; i >= 0 && node.up == null; i--) {
                        if (cellGrid2[i][c] != null && directionOf(cellGrid2[i][c].element) == 1) {
                            node.up = cellGrid2[i][c];
                        }
                    }
                }
                // a parent that leads back to the cell itself is no parent
                if (node.left == node || leadsTo(node.left, node)) {
                    node.left = null;
                }
                if (node.up == node || leadsTo(node.up, node)) {
                    node.up = null;
                }
                // Children are registered only after the cycle check, so visitLeads and childBoxes
                // follow only the links that were kept.
                addChild(node.left, node);
                addChild(node.up, node);
            }
        }
    }

    /**
     * Gives null for a null or out-of-range position and for a position without a cell.
     */
    private ElementNode nodeAt(ColumnRow cr) {
        if (cr == null || cr.row < 0 || cr.column < 0 || cr.row >= rowCount || cr.column >= columnCount) {
            return null;
        }
        return cellGrid2[cr.row][cr.column];
    }

    /**
     * Searches breadth first through left and up links from from, and gives true when a visited
     * node has target as a parent. The seen set stops a loop elsewhere in the links from running
     * forever.
     */
    private static boolean leadsTo(ElementNode from, ElementNode target) {
        java.util.Set seen = new java.util.HashSet();
        LinkedList todo = new LinkedList();
        if (from != null) {
            todo.add(from);
        }
        while (!todo.isEmpty()) {
            ElementNode n = (ElementNode) todo.removeFirst();
            if (!seen.add(n)) {
                continue;
            }
            if (n.left == target || n.up == target) {
                return true;
            }
            if (n.left != null) {
                todo.add(n.left);
            }
            if (n.up != null) {
                todo.add(n.up);
            }
        }
        return false;
    }

    /**
     * A null parent is ignored, and the children list is created on the first child.
     */
    private static void addChild(ElementNode parent, ElementNode child) {
        if (parent == null) {
            return;
        }
        if (parent.children == null) {
            parent.children = new ArrayList();
        }
        parent.children.add(child);
    }

    /**
     * The direction the template cell expands in: 0 down, 1 across, 2 not at all. Only a data
     * column (or a formula giving several values) expands.
     */
    private static int directionOf(TemplateCellElement ce) {
        // A cell without an expand attribute does not expand.
        CellExpandAttr attr = ce.getCellExpandAttr();
        if (attr == null) {
            return 2;
        }
        return attr.getDirection();
    }

    /**
     * Expands the template cell: its parents first, then one box per pair of left and up parent
     * cells that belong together, each box filled with the result cells of the template cell
     * under those parents.
     */
    private void calculateCell(TemplateCellElement ce) {
        // Null cells and cells outside the template grid are ignored.
        if (ce == null || ce.getRow() >= rowCount || ce.getColumn() >= columnCount) {
            return;
        }
        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        // A cell already begun returns at once, which stops recursion through parent links.
        if (cellBuffer.contains(cr)) {
            return;
        }
        cellBuffer.add(cr);
        calculating.add(cr);
        ElementNode node = cellGrid2[ce.getRow()][ce.getColumn()];
        if (node == null) {
            calculating.remove(cr);
            return;
        }
        if (node.left != null) {
            calculateCell(node.left.element);
        }
        if (node.up != null) {
            calculateCell(node.up.element);
        }
        // A missing parent stands as a single null, so the product below still makes one box. A
        // parent with no result cells gives no boxes, so the cell produces nothing. Example: a
        // left parent with 3 cells and an up parent with 2 give up to 6 boxes, fewer when
        // belongTogether rejects a pair.
        ExpandableCell[] lefts = node.left == null ? new ExpandableCell[] {null} : cellsOf(node.left);
        ExpandableCell[] ups = node.up == null ? new ExpandableCell[] {null} : cellsOf(node.up);
        List boxes = new ArrayList();
        for (int i = 0; i < lefts.length; i++) {
            for (int j = 0; j < ups.length; j++) {
                if (belongTogether(lefts[i], ups[j])) {
                    boxes.add(factory.createBox(lefts[i], ups[j]));
                }
            }
        }
        // The LeadCell is stored before its boxes are expanded, so formulas evaluated during
        // expansion can find this cell's boxes.
        LeadCell lead = new LeadCell((BoxElement[]) boxes.toArray(new BoxElement[boxes.size()]), ce);
        cellBlocks[ce.getRow()][ce.getColumn()] = lead;
        if (node.left != null) {
            lead.leftParBEB = cellBlocks[node.left.element.getRow()][node.left.element.getColumn()];
        }
        if (node.up != null) {
            lead.upParBEB = cellBlocks[node.up.element.getRow()][node.up.element.getColumn()];
        }
        // leftLeadBEB is this LeadCell when the cell expands down, otherwise its left parent's
        // LeadCell. upLeadBEB is set the same way for across.
        lead.leftLeadBEB = directionOf(ce) == 0 ? lead : lead.leftParBEB;
        lead.upLeadBEB = directionOf(ce) == 1 ? lead : lead.upParBEB;
        for (int i = 0; i < lead.boxes.length; i++) {
            lead.boxes[i].expandElements(calculator);
        }
        // The position is removed from calculating only when the calculation returns normally.
        calculating.remove(cr);
    }

    /**
     * The result cells of a template cell, box after box.
     */
    private ExpandableCell[] cellsOf(ElementNode node) {
        // Boxes not yet expanded are expanded here. A template cell without a LeadCell gives no
        // cells.
        LeadCell lead = cellBlocks[node.element.getRow()][node.element.getColumn()];
        if (lead == null || lead.boxes == null) {
            return new ExpandableCell[0];
        }
        List cells = new ArrayList();
        for (int i = 0; i < lead.boxes.length; i++) {
            ExpandableCell[] es = lead.boxes[i].expandElements(calculator);
            cells.addAll(Arrays.asList(es));
        }
        return (ExpandableCell[]) cells.toArray(new ExpandableCell[cells.size()]);
    }

    /**
     * A left and an up parent cell belong together unless one was expanded under another cell of
     * the other's template.
     */
    private static boolean belongTogether(ExpandableCell left, ExpandableCell up) {
        if (left == null || up == null) {
            return true;
        }
        // Example: if up is a B1 cell and left descends from a B1 cell, the pair is kept only when
        // that ancestor is up itself. When left's chain holds no B1 cell, the same test runs the
        // other way round.
        ExpandableCell found = findInCell(left, templatePosition(up));
        if (found != null) {
            return found == up;
        }
        found = findInCell(up, templatePosition(left));
        return found == null || found == left;
    }

    /**
     * Gives the position of the template cell that cell's box was expanded from.
     */
    private static ColumnRow templatePosition(ExpandableCell cell) {
        CellElement te = cell.getBox().getTemplateElement();
        return ColumnRow.valueOf(te.getColumn(), te.getRow());
    }

    /**
     * The result cells of one box: the groups of a data column over the rows of its parents, the
     * values of a formula, or the template value.
     */
    private ExpandableCell[] expandBox(BoxElement box) {
        TemplateCellElement ce = box.getTemplateElement();
        Object value = ce.getValue();
        if (value instanceof DSColumn) {
            return expandColumn(box, (DSColumn) value);
        }
        if (value instanceof com.fr.base.Formula) {
            return expandFormula(box, (com.fr.base.Formula) value);
        }
        // A chart is cloned before its formulas are dealt with, so the template's collection is
        // not changed. A clone failure is logged and the original chart is used.
        if (value instanceof com.fr.chart.ChartCollection) {
            try {
                com.fr.chart.ChartCollection cc = (com.fr.chart.ChartCollection) ((com.fr.chart.ChartCollection) value).clone();
                cc.dealFormula(calculator);
                value = cc;
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        if (value instanceof SubReport) {
            return expandSubReportCells(box, (SubReport) value);
        }
        // The painter's text is rendered as a template with the sheet calculator, on a clone of
        // the painter.
        if (value instanceof BiasTextPainter) {
            try {
                value = ((BiasTextPainter) value).clone();
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            String text = ((BiasTextPainter)value).getText();
            ((BiasTextPainter)value).setText(TemplateUtils.renderTpl(calculator, text));
        }
        // Any other value, a chart included, becomes a single cell holding it.
        return new ExpandableCell[] {factory.createElement(value, box)};
    }

    /*
     * 扩展子报表.
     */
    private ExpandableCell[] expandSubReportCells(BoxElement box, 
            SubReport subReport) {
        // A parameter whose value is a Formula is evaluated from its content minus the first
        // character. A failure stops the run with a RuntimeException naming the cell, whereas
        // errors in cell formulas are only logged.
        Map params = new HashMap();
        KV[] kvs = subReport.getParameterKVS();
        for(int i = 0, len = kvs == null ? 0 : kvs.length; i < len; i++) {
            KV kv = kvs[i];
            String name = kv.getKey();
            Object value = kv.getValue();
            if (value instanceof Formula) {
                String formulaString = ((Formula) value).getContent();
                try {
                    value = calculator.evalValue(formulaString.substring(1));
                } catch (UtilEvalError e) {
                    String errorInfo = "error happens at calculating formula\n" +
                        "cell is " + box.getTemplateElement() + "\n" +
                        "formula expression is " + formulaString + "\n" +
                        "error message is " + e.getMessage();
                    throw new RuntimeException(errorInfo, e);
                }
            }
            params.put(name, value);
        }
        
        /*
         * 把所在报表的参数传递给子报表, 子报表自己设定的参数优先.
         */
        if (subReport.isExtendOwnerParameters()) {
	        Iterator entries = parameters.entrySet().iterator();
	        while (entries.hasNext()) {
	            Map.Entry entry = (Map.Entry) entries.next();
	            if (!params.containsKey(entry.getKey())) {
	                params.put(entry.getKey(), entry.getValue());
	            }
	        }
        }
        // The sub report runs with the collected parameters, and its result is the value of a
        // single cell.
        ResultSubReport sub = subReport.execute(params);
        return new ExpandableCell[]{factory.createElement(sub, box)};
    }

    private void evaluateReportHeaderFooter(Report report, boolean newCalculator) {
        if (report == null) {
            return;
        }
        // Headers and footers at indexes 0 to 4 are evaluated.
        for (int i = 0; i <= 4; i++) {
            evaluateHFFormulas(report.getHeader(i), newCalculator);
            evaluateHFFormulas(report.getFooter(i), newCalculator);
        }
    }

    /**
     * In each of the three lists, every formula element is replaced by its evaluated element.
     */
    private void evaluateHFFormulas(ReportHF rhf, boolean newCalculator) {
        if (rhf == null) {
            return;
        }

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
        // A leading "=" is stripped before evaluation.
        if (formulaContent.startsWith("=")) {
            formulaContent = formulaContent.substring(1);
        }
        Calculator calculator;

        // newCalculator gives a fresh calculator that knows only the parameters. Otherwise the
        // sheet's calculator is used, with its node stack and cell namespace.
        if (newCalculator) {
            calculator = Calculator.createCalculator();
            calculator.pushNameSpace(VariableNameSpace.fromMap(parameters));
        } else {
            calculator = SheetExecutor.this.calculator;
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

        // An Image result replaces the element with an ImageHFElement. Any other result becomes
        // the element's text: null as an empty string, and an evaluation error also as empty.
        if (value instanceof Image) {
            return new ImageHFElement((Image) value);
        } else {
            formulaElement.setText(value == null ? "" : value.toString());
            return formulaElement;
        }
    }

    private ExpandableCell[] expandColumn(BoxElement box, DSColumn column) {
        DataModel dm = getDataModel(column.getDSName());
        box.dataModel = dm;
        // A missing data set still gives one empty cell, with no rows and a null value, so the box
        // keeps a place in the layout and its children have a parent.
        if (dm == null) {
            return new ExpandableCell[] {factory.createIndexedElement(new int[0], null, box)};
        }
        // A DSColumn without a column gives index -1.
        int columnIndex = column.getColumn() == null ? -1 : column.getColumn().getColumnIndex(dm, calculator);
        // The rows are limited to those of the box's parents before grouping, so each parent group
        // expands only its own rows.
        int[] rows = rowIndexesOf(box, dm);
        com.fr.report.cellElement.core.Group[] groups =
            column.dealwith_condition_group_sort_select_result(dm, columnIndex, rows, calculator);
        if (groups.length == 0) {
            return new ExpandableCell[] {factory.createIndexedElement(new int[0], null, box)};
        }
        ExpandableCell[] cells = new ExpandableCell[groups.length];
        for (int i = 0; i < groups.length; i++) {
            // Each group becomes one indexed cell holding its rows and its value.
            cells[i] = factory.createIndexedElement(groups[i].getArray(), groups[i].getValue(), box);
        }
        return cells;
    }

    /**
     * Evaluates the formula under the parents of the box. An expanding cell whose formula gives an
     * array expands into one cell per element.
     */
    private ExpandableCell[] expandFormula(BoxElement box, com.fr.base.Formula formula) {
        Object value;
        try {
            value = calculator.evalValue(formula);
        } catch (UtilEvalError e) {
            String infoMessage = new StringBuffer().append("error happens at calculate formula\nformula expression is ")
                .append(formula.getContent()).append("\nerror message is ").append(e.getMessage()).toString();
            FRContext.getLogger().error(infoMessage, e);
            value = null;
        }
        Object[] values;
        // An array splits only when the template cell expands; a non-expanding cell keeps the
        // whole array as one value.
        if (value instanceof FArray && directionOf(box.getTemplateElement()) != 2) {
            FArray array = (FArray) value;
            values = new Object[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.elementAt(i);
            }
        } else {
            values = new Object[] {value};
        }
        // An empty array still yields one cell, with a null value.
        ExpandableCell[] cells = new ExpandableCell[Math.max(values.length, 1)];
        for (int i = 0; i < cells.length; i++) {
            Object v = i < values.length ? values[i] : null;
            // For write and analysis results, each value is wrapped in a ResultFormula. It carries
            // the formula, the formula content as transfer content, and the value as result.
            if (expandConfig.keepsFormulas()) {
                ResultFormula rf = new ResultFormula(formula);
                rf.setTransferContent(formula.getContent());
                rf.setResult(v);
                v = rf;
            }
            cells[i] = factory.createElement(v, box);
        }
        return cells;
    }

    /**
     * The rows of the model the cell stands on: its own group rows when it is a data cell of the
     * model, otherwise the rows of its parents.
     */
    private int[] cellRowIndexes(ExpandableCell cell, DataModel dm) {
        // When neither the cell nor its parents restrict the model, all rows are used.
        int[] rows = restrictRows(cell, dm);
        return rows == null ? allRows(dm) : rows;
    }

    /**
     * The rows of the model the parents of the box stand on, all rows when no parent reads it.
     */
    private int[] rowIndexesOf(BoxElement box, DataModel dm) {
        // When no parent restricts the model, all rows are used.
        int[] rows = restrictRows(box, dm);
        return rows == null ? allRows(dm) : rows;
    }

    /**
     * A cell of the same model that has group indexes gives its own rows. Otherwise the search
     * moves on to its box's parents, so cells of another data set never supply rows for dm.
     */
    private static int[] restrictRows(ExpandableCell cell, DataModel dm) {
        if (cell == null || cell.getBox() == null) {
            return null;
        }
        if (cell instanceof IndexedCell && cell.getBox().dataModel == dm
            && ((IndexedCell) cell).getIndexes() != null) {
            return ((IndexedCell) cell).getIndexes();
        }
        return restrictRows(cell.getBox(), dm);
    }

    private static int[] restrictRows(BoxElement box, DataModel dm) {
        if (box == null) {
            return null;
        }
        int[] left = box.left instanceof ExpandableCell ? restrictRows((ExpandableCell) box.left, dm) : null;
        int[] up = box.up instanceof ExpandableCell ? restrictRows((ExpandableCell) box.up, dm) : null;
        if (left == null) {
            return up;
        }
        if (up == null) {
            return left;
        }
        // Example: left rows [1, 2, 5] and up rows [2, 5, 7] give [2, 5], in left order. When only
        // one side restricts, its rows are used unchanged.
        java.util.Set upSet = new java.util.HashSet();
        for (int i = 0; i < up.length; i++) {
            upSet.add(new Integer(up[i]));
        }
        IntList both = new IntList();
        for (int i = 0; i < left.length; i++) {
            if (upSet.contains(new Integer(left[i]))) {
                both.add(left[i]);
            }
        }
        return both.toArray();
    }

    /**
     * The data set functions of a formula (ds1.select(col)) read the rows of the current cell.
     */
    protected int[] getContextRows(DataModel dm) {
        // With no current node, all rows of the model are read.
        ExpandNode current = getCurrentNode();
        if (current instanceof ExpandableCell) {
            return cellRowIndexes((ExpandableCell) current, dm);
        }
        if (current instanceof BoxElement) {
            return rowIndexesOf((BoxElement) current, dm);
        }
        return allRows(dm);
    }

    /**
     * The result cells of the template cell at cr that go with the context: cellMap gives the
     * index of the context cell and of each of its parents by template position, and a box of the
     * target is kept only when its parents with those positions have those indexes.
     */
    private ExpandableCell[] elementsAtCached(ColumnRow cr, Map cellMap) {
        if (cr == null) {
            return new ExpandableCell[0];
        }
        // The key joins the target and the text of the map, so the same target under the same
        // context returns the cached array.
        String key = new StringBuffer().append(cr).append(SEPARATOR).append(cellMap).toString();
        ExpandableCell[] cached = (ExpandableCell[]) elementsCache.get(key);
        if (cached != null) {
            return cached;
        }
        TemplateCellElement ce = elementCase.getTemplateCellElement(cr.column, cr.row);
        if (ce == null) {
            return new ExpandableCell[0];
        }
        // The target is calculated on demand before its boxes are read.
        calculateCell(ce);
        BoxElement[] boxes = getLeads(cr);
        // When the context map holds an index for the target itself, only the cell with that index
        // is kept from each matching box. Otherwise every cell of the box is kept.
        Integer own = (Integer) cellMap.get(cr);
        List cells = new ArrayList();
        for (int i = 0; i < boxes.length; i++) {
            if (!matchesContext(boxes[i], cellMap)) {
                continue;
            }
            ExpandableCell[] es = boxes[i].expandElements(calculator);
            for (int j = 0; j < es.length; j++) {
                if (own == null || es[j].getIndex2() == own.intValue()) {
                    cells.add(es[j]);
                }
            }
        }
        ExpandableCell[] found = (ExpandableCell[]) cells.toArray(new ExpandableCell[cells.size()]);
        // Nothing is cached while the target is being calculated, because its boxes may still
        // change.
        if (!calculating.contains(cr)) {
            elementsCache.put(key, found);
        }
        return found;
    }

    private static boolean matchesContext(BoxElement box, Map cellMap) {
        return matchesContext((ExpandableCell) box.left, cellMap) && matchesContext((ExpandableCell) box.up, cellMap);
    }

    /**
     * Example: a box under the A1 cell with index 2 is rejected when the map gives A1 the index 3.
     * Parents whose position is not in the map are accepted, and the check continues up through
     * their own parents.
     */
    private static boolean matchesContext(ExpandableCell parent, Map cellMap) {
        if (parent == null) {
            return true;
        }
        Integer index = (Integer) cellMap.get(templatePosition(parent));
        if (index != null && index.intValue() != parent.getIndex2()) {
            return false;
        }
        return matchesContext(parent.getBox(), cellMap);
    }

    /**
     * The values of the cells at the range, in the context of the current cell.
     */
    private Object resolveRange(ColumnRowRange range) {
        return CellElementValueConverter.cv_of_ce_array(rangeCells(range), false);
    }

    /**
     * The result cells of the range, in the context of the current cell.
     */
    private CellElement[] rangeCells(ColumnRowRange range) {
        ColumnRowLiteral from = range.getFrom();
        // A single literal that carries locations, a condition or a start and end goes through
        // resolveCellElements. Plain positions and ranges look up each position under the same
        // context map.
        if (range.getTo() == null && from != null && !from.isPureColumnRow()) {
            return resolveCellElements(from.getTargetColumnRow(), from.getLeftLocation(),
                from.getUpLocation(), from.getCondition(), from.getStart(), from.getEnd(), collectCellMap());
        }
        ColumnRow[] crs = range.getColumnRows();
        Map map = collectCellMap();
        List cells = new ArrayList();
        for (int i = 0; i < crs.length; i++) {
            cells.addAll(Arrays.asList(elementsAtCached(crs[i], map)));
        }
        return (CellElement[]) cells.toArray(new CellElement[cells.size()]);
    }

    /**
     * The result cells of the template cells of the range in the result of another sheet of the
     * run ('Sheet2'!A1); null when there is no such sheet or it has no result yet.
     */
    private CellElement[] sheetRangeCells(String sheetName, ColumnRowRange range) {
        if (cellFactory == null) {
            return null;
        }
        AbstractExpander executor = cellFactory.getExecutor(cellFactory.indexOf(sheetName));
        if (!(executor instanceof SheetExecutor) || ((SheetExecutor) executor).result == null) {
            return null;
        }
        ResultReport other = ((SheetExecutor) executor).result;
        if (!(other instanceof com.fr.report.ElementCase)) {
            return null;
        }
        com.fr.report.ElementCase ec = (com.fr.report.ElementCase) other;
        ColumnRow[] crs = range.getColumnRows();
        List cells = new ArrayList();
        // Each position scans all cells of the other result, and a cell is added once for every
        // position it matches.
        for (int i = 0; i < crs.length; i++) {
            Iterator it = ec.cellIterator();
            while (it.hasNext()) {
                CellElement c = (CellElement) it.next();
                if (c instanceof ExpandableCell && crs[i].equals(templatePosition((ExpandableCell) c))) {
                    cells.add(c);
                }
            }
        }
        return (CellElement[]) cells.toArray(new CellElement[cells.size()]);
    }

    /**
     * The values of the cells of another sheet of the run ('Sheet2'!A1), read from its result.
     */
    private Object resolveSheetRange(String sheetName, ColumnRowRange range) {
        // Gives null when there is no such sheet or result.
        CellElement[] cells = sheetRangeCells(sheetName, range);
        return cells == null ? null : CellElementValueConverter.cv_of_ce_array(cells, false);
    }

    /**
     * Resolves the cell references of the formulas evaluated during the run.
     */
    private class ExpandNameSpace extends AbstractNameSpace {
        /**
         * Tries a range, then an address, then a range qualified by sheet, then a data set
         * function. Any other name gives null, leaving it to the other namespaces.
         */
        public Object getVariable(Object name, Calculator c) {
            if (name instanceof ColumnRowRange) {
                return resolveRange((ColumnRowRange) name);
            }
            if (name instanceof CRAddress) {
                return evalAddress((CRAddress) name);
            }
            if (name instanceof SheetIntervalLiteral) {
                SheetIntervalLiteral sil = (SheetIntervalLiteral) name;
                if (sil.getSheetAtom() instanceof ColumnRowRange) {
                    return resolveSheetRange(sil.getSheetName(), (ColumnRowRange) sil.getSheetAtom());
                }
            }
            if (name instanceof DatasetFunctionCall) {
                return new DatasetResolver().resolveDatasetFunction((DatasetFunctionCall) name);
            }
            return null;
        }

        /**
         * Gives the result cells of the position under the current context, or null when there are
         * none.
         */
        public Object getRelateCellElements(ColumnRow columnRow, Calculator c) {
            ExpandableCell[] cells = elementsAtCached(columnRow, collectCellMap());
            return cells.length == 0 ? null : cells;
        }
    }

    /**
     * What the run makes: the kind of result, the kind of result cells, and whether formula cells
     * keep their formula (a write result works them out again when values are filled in).
     */
    private static final class ExpandConfig {
        private final int type;

        ExpandConfig(int type) {
            this.type = type;
        }

        int getType() {
            return type;
        }

        /**
         * Formulas are kept for write (1) and analysis (3) results.
         */
        boolean keepsFormulas() {
            return type == 1 || type == 3;
        }

        /**
         * Type 1 makes write cells, 2 form cells and 3 analysis cells; 0 and any other type make
         * page cells.
         */
        BaseFactory createFactory() {
            if (type == 1) {
                return new WriteFactory();
            }
            if (type == 2) {
                return new FormFactory();
            }
            if (type == 3) {
                return new AnalyFactory();
            }
            return new BaseFactory();
        }
    }

    /**
     * Makes write result cells; cells that are not data groups get null indexes.
     */
    private static class WriteFactory extends BaseFactory {
        public ExpandableCell createElement(Object value, BoxElement box) {
            return new WriteExpandCell(null, value, box);
        }

        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new WriteExpandCell(indexes, value, box);
        }
    }

    /**
     * Makes form result cells; cells that are not data groups get null indexes.
     */
    private static class FormFactory extends BaseFactory {
        public ExpandableCell createElement(Object value, BoxElement box) {
            return new FormExpandCell(null, value, box);
        }

        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new FormExpandCell(indexes, value, box);
        }
    }

    /**
     * Makes analysis result cells; cells that are not data groups get null indexes.
     */
    private static class AnalyFactory extends BaseFactory {
        public ExpandableCell createElement(Object value, BoxElement box) {
            return new AnalyExpandCell(null, value, box);
        }

        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new AnalyExpandCell(indexes, value, box);
        }
    }

    /**
     * The place of a result cell and the box it was expanded in. Column and row stay -1 until the
     * cell is laid out. Indexes are the rows of the cell's group, null for a cell that is no data
     * column group.
     */
    private static class CellAttributes implements java.io.Serializable {
        int column = -1;
        int row = -1;
        int columnSpan = 1;
        int rowSpan = 1;
        /**
         * The 1-based position in the box, read through getIndex2.
         */
        int boxIndex;
        /**
         * The box and indexes are transient, so a serialized cell loses them.
         */
        transient BoxElement box;
        transient int[] indexes;

        CellAttributes(int[] indexes, BoxElement box) {
            this.indexes = indexes;
            this.box = box;
        }

        ColumnRow getColumnRow() {
            return box.getColumnRow();
        }

        Object getTemplateValue() {
            return box.getTemplateElement().getValue();
        }

        /**
         * The attributes of a copy of the cell at column, row with the given spans.
         */
        CellAttributes copy(int column, int row, int columnSpan, int rowSpan) {
            // The copy shares the box and the index array and changes only position and spans, so
            // copies of a cell match the same context as the cell.
            CellAttributes copy = new CellAttributes(indexes, box);
            copy.boxIndex = boxIndex;
            copy.column = column;
            copy.row = row;
            copy.columnSpan = columnSpan;
            copy.rowSpan = rowSpan;
            return copy;
        }
    }

    /**
     * A result cell that keeps its place and box in its CellAttributes. The page, write, form and
     * analysis cells extend different cell classes; what they share stands here.
     */
    private interface AttributedCell extends ExpandableCell {
        CellAttributes getCellAttributes();

        default BoxElement getBox() {
            return getCellAttributes().box;
        }

        default void setBox(BoxElement box) {
            getCellAttributes().box = box;
        }

        default ExpandNode getLeftNeighbor() {
            return getCellAttributes().box.getLeftNeighbor();
        }

        default ExpandNode getUpNeighbor() {
            return getCellAttributes().box.getUpNeighbor();
        }

        default ColumnRow getColumnRow() {
            return getCellAttributes().getColumnRow();
        }

        default ExpandableCell[] getCells() {
            return new ExpandableCell[] {this};
        }

        default int getColumn() {
            return getCellAttributes().column;
        }

        default void setColumn(int column) {
            getCellAttributes().column = column;
        }

        default int getRow() {
            return getCellAttributes().row;
        }

        default void setRow(int row) {
            getCellAttributes().row = row;
        }

        default int getColumnSpan() {
            return getCellAttributes().columnSpan;
        }

        default void setColumnSpan(int span) {
            getCellAttributes().columnSpan = span;
        }

        default int getRowSpan() {
            return getCellAttributes().rowSpan;
        }

        default void setRowSpan(int span) {
            getCellAttributes().rowSpan = span;
        }

        /**
         * Writes the box index that location references and context maps compare.
         */
        default void setIndex(int index) {
            getCellAttributes().boxIndex = index;
        }

        default int getIndex2() {
            return getCellAttributes().boxIndex;
        }

        /**
         * Gives the value of the template cell, not the result value.
         */
        default Object getValue2() {
            return getCellAttributes().getTemplateValue();
        }

        default boolean isLeadCell() {
            return false;
        }
    }

    /**
     * An attributed cell that keeps the rows of its group.
     */
    private interface AttributedIndexedCell extends AttributedCell, IndexedCell {
        default int[] getIndexes() {
            return getCellAttributes().indexes;
        }

        default void setIndexes(int[] indexes) {
            getCellAttributes().indexes = indexes;
        }
    }

    /**
     * A result cell of a page sheet.
     */
    private static class CellElementImpl extends AbstractPageCellElement implements AttributedCell {
        private static final long serialVersionUID = 1L;
        private CellAttributes attributes;

        CellElementImpl(Object value, BoxElement box) {
            setValue(value);
            this.attributes = new CellAttributes(null, box);
        }

        public CellAttributes getCellAttributes() {
            return attributes;
        }

        /**
         * Page result cells report themselves as not expandable.
         */
        public boolean isExpandable() {
            return false;
        }

        /**
         * The clone gets its own CellAttributes, so its position can change without moving the
         * original.
         */
        public Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
            CellElementImpl cloned = (CellElementImpl) clone();
            cloned.attributes = attributes.copy(column, row, columnSpan, rowSpan);
            return cloned;
        }

        /**
         * A cell without a box shows its result position instead of its template position.
         */
        public String toString() {
            if (getBox() == null) {
                return "CE:" + getColumn() + "," + getRow() + "<" + hashCode() + ">";
            }
            return "CE:" + getColumnRow() + "<" + hashCode() + ">";
        }
    }

    /**
     * A result cell of a data column group: it keeps the rows of the group.
     */
    private static final class GroupIndexedCell extends CellElementImpl implements AttributedIndexedCell {
        private static final long serialVersionUID = 1L;

        GroupIndexedCell(int[] indexes, Object value, BoxElement box) {
            super(value, box);
            // The indexes are set through the attributes that the super constructor created.
            setIndexes(indexes);
        }
    }

    /**
     * A result cell of a write sheet; indexes are the rows of its group, null for a cell that is
     * no data column group.
     */
    private static final class WriteExpandCell extends AbstractWriteCellElement implements AttributedIndexedCell {
        private static final long serialVersionUID = 1L;
        private CellAttributes attributes;

        WriteExpandCell(int[] indexes, Object value, BoxElement box) {
            setValue(value);
            this.attributes = new CellAttributes(indexes, box);
        }

        public CellAttributes getCellAttributes() {
            return attributes;
        }

        /**
         * Write result cells report themselves as expandable.
         */
        public boolean isExpandable() {
            return true;
        }

        public Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
            WriteExpandCell cloned = (WriteExpandCell) clone();
            cloned.attributes = attributes.copy(column, row, columnSpan, rowSpan);
            return cloned;
        }

        public String toString() {
            return "CE:" + getColumn() + "," + getRow() + "<" + hashCode() + ">";
        }
    }

    /**
     * A result cell of a form sheet.
     */
    private static final class FormExpandCell extends com.fr.report.AbstractFormCellElement implements AttributedIndexedCell {
        private static final long serialVersionUID = 1L;
        private CellAttributes attributes;

        FormExpandCell(int[] indexes, Object value, BoxElement box) {
            setValue(value);
            this.attributes = new CellAttributes(indexes, box);
        }

        public CellAttributes getCellAttributes() {
            return attributes;
        }

        /**
         * Form result cells report themselves as expandable.
         */
        public boolean isExpandable() {
            return true;
        }

        public Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
            FormExpandCell cloned = (FormExpandCell) clone();
            cloned.attributes = attributes.copy(column, row, columnSpan, rowSpan);
            return cloned;
        }

        public String toString() {
            return "CE:" + getColumn() + "," + getRow() + "<" + hashCode() + ">";
        }
    }

    /**
     * A result cell of an analysis sheet: besides its place and box it knows the cells expanded
     * under it, so that a sort moves them with it and a filter hides them with it.
     */
    private static final class AnalyExpandCell extends ExpandValueBase implements AttributedIndexedCell {
        private CellAttributes attributes;
        /**
         * The cells expanded under this one, added by createResultSheet for analysis results.
         */
        private List sons;

        AnalyExpandCell(int[] indexes, Object value, BoxElement box) {
            setValue(value);
            this.attributes = new CellAttributes(indexes, box);
        }

        public CellAttributes getCellAttributes() {
            return attributes;
        }

        public ElementBox getBoxElement() {
            return attributes.box;
        }

        public ReportElementLink getLeftNE() {
            return attributes.box == null ? null : attributes.box.getLeftNE();
        }

        public ReportElementLink getUpNE() {
            return attributes.box == null ? null : attributes.box.getUpNE();
        }

        public int getSonBoxCESize() {
            return sons == null ? 0 : sons.size();
        }

        public AnalyCellElement getSonBoxCE(int index) {
            return (AnalyCellElement) sons.get(index);
        }

        /**
         * The list is created on the first son, and a son already present is not added again.
         */
        public void addSonBoxCE(ExpandValueBase sonCE) {
            if (sons == null) {
                sons = new ArrayList(4);
            }
            if (!sons.contains(sonCE)) {
                sons.add(sonCE);
            }
        }

        public boolean isExpandable() {
            return false;
        }

        public Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
            AnalyExpandCell cloned = (AnalyExpandCell) clone();
            cloned.attributes = attributes.copy(column, row, columnSpan, rowSpan);
            // The clone gets its own list of the same sons, so adding to it does not change the
            // original's list.
            cloned.sons = sons == null ? null : new ArrayList(sons);
            return cloned;
        }

        public String toString() {
            return "CE:" + getColumn() + "," + getRow() + "<" + hashCode() + ">";
        }
    }

    /**
     * The result cells one template cell made under one pair of left and up parent cells.
     */
    private static class BoxElement extends ElementBox implements ExpandNode {
        /**
         * The parent cells the box was expanded under; null where the template cell has no parent
         * on that side.
         */
        ExpandNode left;
        ExpandNode up;
        /**
         * Set by the LeadCell constructor; it gives the box its template cell.
         */
        LeadCell group;
        /**
         * Set by expandColumn. restrictRows compares it to decide whether a cell's group rows
         * belong to a model.
         */
        DataModel dataModel;

        /**
         * Null until expandElements fills it.
         */
        ExpandableCell[] elements;
        /**
         * True while expandElements runs for this box. A second entry means a formula reached the
         * box from within its own expansion.
         */
        private boolean expanding;

        BoxElement(ExpandNode left, ExpandNode up) {
            this.left = left;
            this.up = up;
        }

        public ExpandNode getLeftNeighbor() {
            return left;
        }

        public ExpandNode getUpNeighbor() {
            return up;
        }

        /**
         * Gives the template position of the box, taken from its LeadCell.
         */
        public ColumnRow getColumnRow() {
            return group.getColumnRow2();
        }

        public ExpandableCell[] getCells() {
            return elements;
        }

        /**
         * Works out the result cells of the box once. The box stands on the calculator's node stack
         * while its formulas are evaluated, so they see its parents.
         */
        ExpandableCell[] expandElements(Calculator calculator) {
            // The result is kept after the first successful expansion. A failed expansion leaves
            // elements null.
            if (elements != null) {
                return elements;
            }
            if (expanding) {
                throw new DeathCycleException(new StringBuffer().append("Death cycle exists at calculating ")
                    .append(getTemplateElement()).toString());
            }
            expanding = true;
            // The box is pushed on the node stack so its formulas see its parents, and popped in
            // finally.
            LinkedList stack = (LinkedList) calculator.getAttribute(nullMarker);
            stack.add(this);
            try {
                SheetExecutor executor = (SheetExecutor) calculator.getAttribute(SheetExecutor.class);
                ExpandableCell[] cells = executor.expandBox(this);
                CellExpandAttr attr = getTemplateElement().getCellExpandAttr();
                // Padding example: multiple 4 with 6 cells adds 2 NULL cells, making 8; 8 cells
                // get nothing added. A multiple of 0 or less, or no attribute, pads nothing.
                int multiple = attr == null ? -1 : attr.getMultipleNumber();
                if (multiple > 0 && cells.length % multiple != 0) {
                    List list = new ArrayList(Arrays.asList(cells));
                    for (int i = cells.length % multiple; i < multiple; i++) {
                        list.add(executor.factory.createIndexedElement(new int[0], Primitive.NULL, this));
                    }
                    cells = (ExpandableCell[]) list.toArray(new ExpandableCell[list.size()]);
                }
                // Indexes are set after padding, from 1, so padding cells count too.
                for (int i = 0; i < cells.length; i++) {
                    cells[i].setIndex(i + 1);
                }
                elements = cells;
            } finally {
                stack.removeLast();
                expanding = false;
            }
            return elements;
        }

        TemplateCellElement getTemplateElement() {
            return group.templateElement;
        }

        public BoxElementBase getBEB() {
            return group;
        }

        public ReportElementLink getLeftNE() {
            return left instanceof ReportElementLink ? (ReportElementLink) left : null;
        }

        public ReportElementLink getUpNE() {
            return up instanceof ReportElementLink ? (ReportElementLink) up : null;
        }

        /**
         * Gives an empty iterator before the box is expanded.
         */
        public Iterator getResultBoxIterator() {
            return Arrays.asList(elements == null ? new Object[0] : elements).iterator();
        }

        public int getResultBoxSize() {
            return elements == null ? 0 : elements.length;
        }

        public void readXML(XMLableReader reader) {
        }

        public String toString() {
            return "BE:" + group.getColumnRow2() + "<" + hashCode() + ">";
        }
    }

    /**
     * The boxes of one template cell.
     */
    private static class LeadCell extends BoxElementBase {
        BoxElement[] boxes;
        TemplateCellElement templateElement;

        /**
         * Every box learns its LeadCell here, which is how a box finds its template cell.
         */
        LeadCell(BoxElement[] boxes, TemplateCellElement te) {
            for (int i = 0; i < boxes.length; i++) {
                boxes[i].group = this;
            }
            this.boxes = boxes;
            this.templateElement = te;
        }

        ColumnRow getColumnRow2() {
            return ColumnRow.valueOf(templateElement.getColumn(), templateElement.getRow());
        }

        BoxElement[] getBoxes() {
            return boxes;
        }

        /**
         * Gives the same boxes array as getBoxes.
         */
        public com.fr.report.core.A.CellBox[] getSonBoxElement() {
            return boxes;
        }

        public int getColumnIndex() {
            return templateElement == null ? -1 : templateElement.getColumn();
        }

        public int getRowIndex() {
            return templateElement == null ? -1 : templateElement.getRow();
        }

        /**
         * A lead without a template cell counts as not expanding.
         */
        protected int getExpandDirection() {
            return templateElement == null ? 2 : directionOf(templateElement);
        }

        public void readXML(XMLableReader reader) {
        }

        public String toString() {
            return "BEB[" + (templateElement == null ? "" : getColumnRow2().toString()) + ":"
                + (boxes == null ? 0 : boxes.length) + "]";
        }
    }

    /**
     * The result grid: where each result cell stands, and the template row and column each result
     * row and column comes from. A vertically expanding cell takes one result row per cell of its
     * box (and as many as its children need); a horizontally expanding one columns likewise; a
     * parent cell spans the rows or columns of its children.
     */
    private final class CellMatrix {
        /**
         * The template row of each result row.
         */
        int[] rowMapping = new int[0];
        /**
         * The template column of each result column.
         */
        int[] columnMapping = new int[0];
        /**
         * The cell covering each result slot, both its anchor and the slots it spans.
         */
        ExpandableCell[][] grid = new ExpandableCell[0][0];
        /**
         * Each cell's offset within the result rows of its template row, keyed by cell identity.
         */
        private Map rowOffsets = new java.util.IdentityHashMap();
        private Map columnOffsets = new java.util.IdentityHashMap();
        /**
         * Memoized row spans of cells, keyed by identity; columnSpans does the same for columns.
         */
        private Map rowSpans = new java.util.IdentityHashMap();
        private Map columnSpans = new java.util.IdentityHashMap();

        /**
         * Runs two passes. First, each template row and column is sized as the most result lines
         * any of its root boxes needs, and its start is the running sum of the sizes before it.
         * Then every cell of every box is placed at its template line's start plus its offset.
         */
        void layout() {
            int[] rowStart = new int[rowCount];
            int[] rowSize = new int[rowCount];
            int totalRows = 0;
            for (int r = 0; r < rowCount; r++) {
                rowSize[r] = layoutLine(r, true);
                rowStart[r] = totalRows;
                totalRows += rowSize[r];
            }
            int[] columnStart = new int[columnCount];
            int[] columnSize = new int[columnCount];
            int totalColumns = 0;
            for (int c = 0; c < columnCount; c++) {
                columnSize[c] = layoutLine(c, false);
                columnStart[c] = totalColumns;
                totalColumns += columnSize[c];
            }
            // Each result row and column is mapped back to its template row and column.
            rowMapping = mapping(rowSize, totalRows);
            columnMapping = mapping(columnSize, totalColumns);
            grid = new ExpandableCell[totalRows][totalColumns];
            for (int r = 0; r < rowCount; r++) {
                for (int c = 0; c < columnCount; c++) {
                    LeadCell lead = cellBlocks[r][c];
                    if (lead == null) {
                        continue;
                    }
                    for (int b = 0; b < lead.boxes.length; b++) {
                        ExpandableCell[] cells = lead.boxes[b].elements;
                        for (int i = 0; cells != null && i < cells.length; i++) {
                            place(cells[i], lead.templateElement, rowStart, rowSize, columnStart, columnSize);
                        }
                    }
                }
            }
        }

        private void place(ExpandableCell e, TemplateCellElement te, int[] rowStart, int[] rowSize,
                           int[] columnStart, int[] columnSize) {
            Integer ro = (Integer) rowOffsets.get(e);
            Integer co = (Integer) columnOffsets.get(e);
            // A cell missing either offset is not placed and keeps column and row -1.
            if (ro == null || co == null) {
                return;
            }
            int r = te.getRow();
            int c = te.getColumn();
            int row = rowStart[r] + ro.intValue();
            int column = columnStart[c] + co.intValue();
            int rs = spanOf(e, true);
            // A merged template cell on an unexpanded row spans to the end of its last template
            // row. Example: template row 2 with row span 2, rowStart[2] 4, rowSize[2] 1,
            // rowStart[3] 5 and rowSize[3] 3 give a span of 5 + 3 - 4 = 4 rows.
            if (rs == 1 && te.getRowSpan() > 1 && rowSize[r] == 1) {
                int last = Math.min(r + te.getRowSpan() - 1, rowCount - 1);
                rs = rowStart[last] + rowSize[last] - row;
            }
            int cs = spanOf(e, false);
            if (cs == 1 && te.getColumnSpan() > 1 && columnSize[c] == 1) {
                int last = Math.min(c + te.getColumnSpan() - 1, columnCount - 1);
                cs = columnStart[last] + columnSize[last] - column;
            }
            e.setRow(row);
            e.setColumn(column);
            e.setRowSpan(Math.max(rs, 1));
            e.setColumnSpan(Math.max(cs, 1));
            // Slots already taken keep their cell, so the first cell placed there wins, in
            // template row-major order.
            for (int i = row; i < row + e.getRowSpan() && i < grid.length; i++) {
                for (int j = column; j < column + e.getColumnSpan() && j < grid[i].length; j++) {
                    if (grid[i][j] == null) {
                        grid[i][j] = e;
                    }
                }
            }
        }

        /**
         * Example: sizes [1, 3, 2] give [0, 1, 1, 1, 2, 2].
         */
        private int[] mapping(int[] sizes, int total) {
            int[] map = new int[total];
            int k = 0;
            for (int i = 0; i < sizes.length; i++) {
                for (int j = 0; j < sizes[i]; j++) {
                    map[k++] = i;
                }
            }
            return map;
        }

        /**
         * Lays out the cells of one template row (rows true) or column, starting from the cells
         * whose parent on that side is not in the same row or column; gives the number of result
         * rows or columns it takes.
         */
        private int layoutLine(int line, boolean rows) {
            // size starts at 1, so a template line without cells still takes one result line.
            int size = 1;
            int count = rows ? columnCount : rowCount;
            for (int k = 0; k < count; k++) {
                ElementNode node = rows ? cellGrid2[line][k] : cellGrid2[k][line];
                LeadCell lead = rows ? cellBlocks[line][k] : cellBlocks[k][line];
                if (node == null || lead == null) {
                    continue;
                }
                ElementNode parent = rows ? node.left : node.up;
                // Cells whose parent on this side lies in the same line are skipped here; they are
                // placed through their parent's placeCell.
                if (parent != null && lineOf(parent.element, rows) == line) {
                    continue;
                }
                for (int b = 0; b < lead.boxes.length; b++) {
                    size = Math.max(size, placeBox(lead.boxes[b], 0, rows));
                }
            }
            return size;
        }

        private int lineOf(TemplateCellElement ce, boolean rows) {
            return rows ? ce.getRow() : ce.getColumn();
        }

        /**
         * True when the template expands along the layout direction, down for rows and across for
         * columns. Only then do its cells take successive lines.
         */
        private boolean sequential(BoxElement box, boolean rows) {
            return directionOf(box.getTemplateElement()) == (rows ? 0 : 1);
        }

        /**
         * Example: A1 expands down, its first cell has three B1 children expanding down, and its
         * second cell has one. The spans are 3 and 1, so the A1 cells sit at offsets 0 and 3 and
         * the box takes 4 rows. A box that does not expand this way puts its cells at the same
         * offset and takes the largest span.
         */
        private int placeBox(BoxElement box, int offset, boolean rows) {
            ExpandableCell[] cells = box.elements == null ? new ExpandableCell[0] : box.elements;
            boolean seq = sequential(box, rows);
            int o = offset;
            int extent = 0;
            for (int i = 0; i < cells.length; i++) {
                int s = spanOf(cells[i], rows);
                placeCell(cells[i], o, rows);
                if (seq) {
                    o += s;
                    extent += s;
                } else {
                    extent = Math.max(extent, s);
                }
            }
            return offset + extent;
        }

        /**
         * Child boxes start at the same offset as their parent cell.
         */
        private void placeCell(ExpandableCell e, int offset, boolean rows) {
            (rows ? rowOffsets : columnOffsets).put(e, new Integer(offset));
            BoxElement[] childBoxes = childBoxes(e, rows);
            for (int i = 0; i < childBoxes.length; i++) {
                placeBox(childBoxes[i], offset, rows);
            }
        }

        /**
         * The boxes of the children in the same row (or column) that were expanded under the cell.
         */
        private BoxElement[] childBoxes(ExpandableCell e, boolean rows) {
            // Only children whose parent on this side is this template cell, and which share its
            // line, are taken; of their boxes, only those expanded under e.
            TemplateCellElement te = e.getBox().getTemplateElement();
            ElementNode node = cellGrid2[te.getRow()][te.getColumn()];
            List found = new ArrayList();
            int len = node.children == null ? 0 : node.children.size();
            for (int i = 0; i < len; i++) {
                ElementNode child = (ElementNode) node.children.get(i);
                if ((rows ? child.left : child.up) != node || lineOf(child.element, rows) != lineOf(te, rows)) {
                    continue;
                }
                LeadCell lead = cellBlocks[child.element.getRow()][child.element.getColumn()];
                for (int b = 0; lead != null && b < lead.boxes.length; b++) {
                    if ((rows ? lead.boxes[b].left : lead.boxes[b].up) == e) {
                        found.add(lead.boxes[b]);
                    }
                }
            }
            return (BoxElement[]) found.toArray(new BoxElement[found.size()]);
        }

        /**
         * A cell with no child boxes in its line spans 1; spans are computed once per cell.
         */
        private int spanOf(ExpandableCell e, boolean rows) {
            Map spans = rows ? rowSpans : columnSpans;
            Integer known = (Integer) spans.get(e);
            if (known != null) {
                return known.intValue();
            }
            int span = 1;
            BoxElement[] childBoxes = childBoxes(e, rows);
            for (int i = 0; i < childBoxes.length; i++) {
                span = Math.max(span, placeBoxExtent(childBoxes[i], rows));
            }
            spans.put(e, new Integer(span));
            return span;
        }

        /**
         * Uses the same sum or maximum as placeBox but records no offsets. A box without elements
         * gives 0, and spanOf still keeps the span at least 1.
         */
        private int placeBoxExtent(BoxElement box, boolean rows) {
            ExpandableCell[] cells = box.elements == null ? new ExpandableCell[0] : box.elements;
            boolean seq = sequential(box, rows);
            int extent = 0;
            for (int i = 0; i < cells.length; i++) {
                int s = spanOf(cells[i], rows);
                extent = seq ? extent + s : Math.max(extent, s);
            }
            return extent;
        }

        ExpandableCell getCell(int row, int column) {
            if (row < 0 || row >= grid.length || column < 0 || column >= grid[row].length) {
                return null;
            }
            return grid[row][column];
        }

        /**
         * Inserts data.length empty columns before column, with data as their template columns.
         */
        int insertColumns(int column, int[] data) {
            int newLength = data.length;
            int[] oldMapping = columnMapping;
            columnMapping = new int[oldMapping.length + newLength];
            System.arraycopy(oldMapping, 0, columnMapping, 0, column);
            System.arraycopy(data, 0, columnMapping, column, newLength);
            System.arraycopy(oldMapping, column, columnMapping, column + newLength, oldMapping.length - column);
            for (int j = 0; j < grid.length; j++) {
                ExpandableCell[] oldCells = grid[j];
                grid[j] = new ExpandableCell[oldMapping.length + newLength];
                System.arraycopy(oldCells, 0, grid[j], 0, column);
                System.arraycopy(oldCells, column, grid[j], column + newLength, oldCells.length - column);
                // Only a cell anchored in this row at the shifted slot is moved, so a cell
                // spanning several rows or columns has its column changed once.
                for (int i = column + newLength; i < grid[j].length; i++) {
                    ExpandableCell cell = grid[j][i];
                    if (cell != null && cell.getRow() == j && cell.getColumn() == i - newLength) {
                        cell.setColumn(i);
                    }
                }
            }
            return data.length;
        }

        /**
         * Inserts data.length * count empty rows before row, whose template rows are data
         * repeated count times.
         */
        int repeatRows(int row, int[] data, int count) {
            // Example: data [3, 4] with count 2 inserts four rows, mapped to template rows 3, 4, 3
            // and 4.
            int newLength = data.length * count;
            int[] oldMapping = rowMapping;
            rowMapping = new int[oldMapping.length + newLength];
            System.arraycopy(oldMapping, 0, rowMapping, 0, row);
            for (int i = 0; i < count; i++) {
                System.arraycopy(data, 0, rowMapping, row + i * data.length, data.length);
            }
            System.arraycopy(oldMapping, row, rowMapping, row + newLength, oldMapping.length - row);
            ExpandableCell[][] oldGrid = grid;
            grid = new ExpandableCell[oldGrid.length + newLength][];
            System.arraycopy(oldGrid, 0, grid, 0, row);
            // The new rows are empty and as wide as columnMapping.
            for (int i = row; i < row + newLength; i++) {
                grid[i] = new ExpandableCell[columnMapping.length];
            }
            System.arraycopy(oldGrid, row, grid, row + newLength, oldGrid.length - row);
            // Only a cell anchored at this slot is moved, so each cell gets its row changed once.
            for (int i = row + newLength; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    ExpandableCell cell = grid[i][j];
                    if (cell != null && cell.getRow() == i - newLength && cell.getColumn() == j) {
                        cell.setRow(i);
                    }
                }
            }
            return data.length;
        }
    }

    /**
     * Makes the result sheet of the kind asked for and fills it with the laid out cells, each with
     * the style and attributes of its template cell.
     */
    private ResultReport createResultSheet(int type) {
        AbstractResECWorkSheet sheet;
        // Type 1 gives the write sheet, 2 a form sheet and 3 an analysis sheet built on
        // cellBlocks; anything else gives a page sheet.
        if (type == 1) {
            sheet = new ECResultSheet(this);
        } else if (type == 2) {
            sheet = new FormRWorkSheet();
        } else if (type == 3) {
            sheet = new com.fr.analysis.core.AnalysisRWorkSheet(cellBlocks);
        } else {
            sheet = new PageRWorkSheet();
        }
        // The sheet takes the template's settings without its cells, and a clone failure stops the
        // run.
        try {
            ((WorkSheet) templateReport).cloneWithoutCellCase(sheet);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // Headers and footers are evaluated with the sheet's own calculator.
        evaluateReportHeaderFooter(sheet, false);
        // Each result row takes the height of its template row through rowMapping, and columns
        // take widths likewise.
        for (int i = 0; i < cellGrid.rowMapping.length; i++) {
            sheet.setRowHeight(i, elementCase.getRowHeight(cellGrid.rowMapping[i]));
        }
        for (int i = 0; i < cellGrid.columnMapping.length; i++) {
            sheet.setColumnWidth(i, elementCase.getColumnWidth(cellGrid.columnMapping[i]));
        }
        for (int r = 0; r < cellGrid.grid.length; r++) {
            for (int c = 0; c < cellGrid.grid[r].length; c++) {
                ExpandableCell cell = cellGrid.grid[r][c];
                // Each cell is handled once, at its anchor slot; the other slots it spans are
                // skipped.
                if (cell == null || cell.getRow() != r || cell.getColumn() != c) {
                    continue;
                }
                copyTemplateAttributes(cell.getBox().getTemplateElement(), cell);
                // The chart size is the sum of the spanned column widths and row heights,
                // converted with toPixI(96), and its id joins the template and result positions.
                if (cell.getValue() instanceof com.fr.chart.ChartCollection) {
                    int width = 0;
                    for (int i = c; i < c + cell.getColumnSpan(); i++) {
                        width += sheet.getColumnWidth(i).toPixI(96);
                    }
                    int height = 0;
                    for (int i = r; i < r + cell.getRowSpan(); i++) {
                        height += sheet.getRowHeight(i).toPixI(96);
                    }
                    Object painter = chartPainterOf((com.fr.chart.ChartCollection) cell.getValue(),
                        "Cells__" + cell.getColumnRow() + "__" + ColumnRow.valueOf(c, r), ColumnRow.valueOf(c, r), width, height);
                    if (painter != null) {
                        cell.setValue(painter);
                    }
                }
                // The cast follows the sheet kind, which matches the cell kind the factory made
                // for the same type.
                if (sheet instanceof ECResultSheet) {
                    ((ECResultSheet) sheet).addCellElement((WriteCellElement) cell, false);
                } else if (sheet instanceof FormRWorkSheet) {
                    ((FormRWorkSheet) sheet).addCellElement((FormCellElement) cell, false);
                } else if (sheet instanceof PageRWorkSheet) {
                    ((PageRWorkSheet) sheet).addCellElement((ResultCellElement) cell, false);
                } else {
                    ((com.fr.analysis.core.AnalysisRWorkSheet) sheet).addCellElement((com.fr.report.AnalyCellElement) cell, false);
                    // the cell joins the cells of its parents, which a sort or filter takes along
                    if (cell.getLeftNeighbor() instanceof ExpandValueBase) {
                        ((ExpandValueBase) cell.getLeftNeighbor()).addSonBoxCE((ExpandValueBase) cell);
                    }
                    if (cell.getUpNeighbor() instanceof ExpandValueBase) {
                        ((ExpandValueBase) cell.getUpNeighbor()).addSonBoxCE((ExpandValueBase) cell);
                    }
                }
            }
        }
        // Formulas are transferred only for write and analysis results.
        if (expandConfig.keepsFormulas()) {
            transferFormulas(sheet);
        }
        // Float formulas are evaluated with the sheet calculator. Float charts are worked out
        // without a result cell, sized as the float.
        Iterator flts = sheet.floatIterator();
        while (flts.hasNext()) {
            FloatElement fe = (FloatElement) flts.next();
            Object value = fe.getValue();
            if (value instanceof com.fr.base.Formula) {
                try {
                    fe.setValue(calculator.evalValue((com.fr.base.Formula) value));
                } catch (UtilEvalError e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            } else if (value instanceof com.fr.chart.ChartCollection) {
                com.fr.chart.ChartCollection cc = (com.fr.chart.ChartCollection) value;
                cc.dealFormula(calculator);
                Object painter = chartPainterOf(cc, "Float__" + fe.getName(), null,
                    fe.getWidth().toPixI(96), fe.getHeight().toPixI(96));
                if (painter != null) {
                    fe.setValue(painter);
                }
            }
        }
        // The mappings let the sheet tell the template row and column of each result line.
        sheet.setRowMappingArray(cellGrid.rowMapping);
        sheet.setColumnMappingArray(cellGrid.columnMapping);
        return (ResultReport) sheet;
    }

    /**
     * Moves the references of the formulas the result keeps to the result cells they stand for
     * in the context of each formula cell (the transfer content a recalculation evaluates,
     * SUM(B1) becoming SUM(B1,B2,B3)); a write result also records the cells each formula
     * depends on, so that a changed cell gets its dependents worked out again.
     */
    private void transferFormulas(AbstractResECWorkSheet sheet) {
        // Relations are recorded only for a write sheet, under that sheet's index in the run.
        boolean relate = sheet instanceof ECResultSheet;
        int sheetIndex = relate ? ((ECResultSheet) sheet).getCurrentSheetIndex() : 0;
        FormulaTransfer transfer = new FormulaTransfer();
        // The transfer is installed as the ExTool attribute for the loop. Afterwards the old tool
        // is restored, or the attribute removed, even on failure.
        Object oldTool = calculator.getAttribute(ExTool.TAG);
        calculator.setAttribute(ExTool.TAG, transfer);
        LinkedList stack = (LinkedList) calculator.getAttribute(nullMarker);
        try {
            Iterator it = sheet.cellIterator();
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                if (!(ce instanceof ExpandableCell) || !(ce.getValue() instanceof ResultFormula)
                    || ((ResultFormula) ce.getValue()).getContent() == null) {
                    continue;
                }
                ResultFormula rf = (ResultFormula) ce.getValue();
                String body = rf.getContent().startsWith("=") ? rf.getContent().substring(1) : rf.getContent();
                // The lists are cleared per cell, so they hold only this formula's references when
                // recordRelations reads them.
                transfer.refs.clear();
                transfer.maps.clear();
                // The formula cell is pushed on the stack, so ranges inside it resolve relative to
                // that cell.
                stack.add(ce);
                try {
                    rf.setTransferContent(calculator.exStatement(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), body));
                } finally {
                    stack.removeLast();
                }
                if (relate) {
                    recordRelations(ce, sheetIndex, transfer);
                }
            }
        } finally {
            if (oldTool == null) {
                calculator.removeAttribute(ExTool.TAG);
            } else {
                calculator.setAttribute(ExTool.TAG, oldTool);
            }
        }
    }

    /**
     * The formula cell ce depends on the cells its transfer found; each of them gets ce as a
     * dependent, in the relation map of its own sheet.
     */
    private void recordRelations(CellElement ce, int sheetIndex, FormulaTransfer transfer) {
        // Each referenced cell becomes a precedent of ce. ce becomes a dependent in the relation
        // map of the referenced cell's sheet, which the parallel maps list supplies.
        com.fr.report.core.engine.FormulaRelation fr = relationOf(relationMap, ce);
        for (int i = 0; i < transfer.refs.size(); i++) {
            com.fr.report.core.engine.SheetCellRef ref = (com.fr.report.core.engine.SheetCellRef) transfer.refs.get(i);
            fr.addPrecedent(ref);
            relationOf((Map) transfer.maps.get(i), ref.getCellElement()).addDependent(ce, sheetIndex);
        }
    }

    /**
     * A relation is created on first use and kept under the cell's result position.
     */
    private static com.fr.report.core.engine.FormulaRelation relationOf(Map map, CellElement ce) {
        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        com.fr.report.core.engine.FormulaRelation fr = (com.fr.report.core.engine.FormulaRelation) map.get(cr);
        if (fr == null) {
            fr = new com.fr.report.core.engine.FormulaRelation();
            map.put(cr, fr);
        }
        return fr;
    }

    /**
     * Writes the ranges of a formula as the result cells they expanded to around the current
     * cell, and keeps those cells with the relation map of their sheet.
     */
    private class FormulaTransfer implements ExTool {
        private final List refs = new ArrayList();
        private final List maps = new ArrayList();

        /**
         * The argument has no effect; relations are recorded by transferFormulas whenever the
         * result is a write sheet.
         */
        public void setCreateRelation(boolean createRelation) {
        }

        /**
         * Example: a range B1 whose result cells stand at B1, B2 and B3 becomes "B1,B2,B3". A
         * range without placed cells keeps its own text.
         */
        public String ex(Calculator c, ColumnRowRange range) {
            List cells = exBoxs(range);
            int sheetIndex = cellFactory == null ? 0 : Math.max(cellFactory.indexOf(SheetExecutor.this), 0);
            return join(null, cells, sheetIndex, relationMap, range.toString());
        }

        public List exBoxs(ColumnRowRange range) {
            return laidOut(rangeCells(range));
        }

        /**
         * Cells of another sheet are written with the quoted sheet name before each position, as
         * in "'Sheet2'!B1,'Sheet2'!B2", and their relations go to that sheet's map. Gives null
         * when the sheet, its result or any placed cell is missing.
         */
        public String exSIL(Calculator c, String sheetName, ColumnRowRange range) {
            CellElement[] cells = sheetRangeCells(sheetName, range);
            if (cells == null) {
                return null;
            }
            int index = cellFactory.indexOf(sheetName);
            SheetExecutor other = (SheetExecutor) cellFactory.getExecutor(index);
            return join("'" + sheetName + "'!", laidOut(cells), index, other.relationMap, null);
        }

        // the cells with a place in the result, each once
        private List laidOut(CellElement[] cells) {
            // Cells without a position are left out, and each cell is kept once.
            List list = new ArrayList();
            for (int i = 0; cells != null && i < cells.length; i++) {
                if (cells[i] != null && cells[i].getColumn() >= 0 && cells[i].getRow() >= 0 && !list.contains(cells[i])) {
                    list.add(cells[i]);
                }
            }
            return list;
        }

        private String join(String header, List cells, int sheetIndex, Map relations, String none) {
            if (cells.isEmpty()) {
                // Each cell is added to refs and maps at the same list position, so
                // recordRelations can pair them.
                return none;
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < cells.size(); i++) {
                CellElement cell = (CellElement) cells.get(i);
                refs.add(new com.fr.report.core.engine.SheetCellRef(sheetIndex, cell));
                maps.add(relations);
                if (i > 0) {
                    sb.append(',');
                }
                if (header != null) {
                    sb.append(header);
                }
                sb.append(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
            }
            return sb.toString();
        }
    }

    /**
     * The painter of a chart of the result, its data worked out at the result cell it stands in
     * (none for a float), sized as that cell or float; null for a collection without charts.
     */
    private com.fr.chart.ChartPainter chartPainterOf(com.fr.chart.ChartCollection cc, String id, ColumnRow at,
                                                    int width, int height) {
        // The ColumnRow attribute is set to at while the chart data is worked out, and restored
        // after even on failure; a float passes null.
        cc.setID(id);
        Object old = calculator.getAttribute(ColumnRow.class);
        calculator.setAttribute(ColumnRow.class, at);
        try {
            return com.fr.chart.ChartHyperlink.dealWithChartData(calculator, cc, width, height);
        } finally {
            calculator.setAttribute(ColumnRow.class, old);
        }
    }

    /**
     * Copies the template cell's style, GUI attributes, hyperlinks and page attributes onto the
     * result cell, and its widget when the cell takes one.
     */
    private static void copyTemplateAttributes(TemplateCellElement te, CellElement cell) {
        cell.setStyle(te.getStyle());
        cell.setCellGUIAttr(te.getCellGUIAttr());
        cell.setNameHyperlinkGroup(te.getNameHyperlinkGroup());
        cell.setCellPageAttr(te.getCellPageAttr());
        if (cell instanceof WidgetAttrElem) {
            ((WidgetAttrElem) cell).setWidget(te.getWidget());
        }
    }
}
