package com.fr.report.core.expand;

import com.fr.base.ColumnRow;
import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartCollection;
import com.fr.data.DataModel;
import com.fr.report.AbstractFormCellElement;
import com.fr.report.AbstractPageCellElement;
import com.fr.report.AnalyCellElement;
import com.fr.report.CellElement;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateReport;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Expands template cells into boxes and result cells. The static keys below are private identity
 * objects used as Calculator attribute keys, so no other attribute can share them.
 */
public final class ReportExpander extends AbstractExpander {

    private TemplateReport templateReport;
    private ElementNode[][] cellGrid2;
    private CellFactory calcContext;

    /**
     * REPORT_KEY holds this expander, nullMarker the LinkedList of boxes in expansion order,
     * HASH_SET_KEY the set of boxes in progress and HASH_MAP_KEY a map whose entry for a box is
     * removed once that box is expanded.
     */
    private static final Object REPORT_KEY = new Object();
    private static final Object nullMarker = new Object();
    private static final Object HASH_SET_KEY = new Object();
    private static final Object HASH_MAP_KEY = new Object();

    /**
     * The four IndexedCell types pair with the factories and box types below. Their indexes field
     * is transient, so it is null after deserialization.
     */
    private static final class ColumnRangeBox extends BaseExpandCell implements IndexedCell {
        private static final long serialVersionUID = 1L;
        transient int[] indexes;

        ColumnRangeBox(int[] indexes, Object value, BoxElement box) {
            super(value, box);
            this.indexes = indexes;
        }

        public int[] getIndexes() {
            return indexes;
        }

        public void setIndexes(int[] indexes) {
            this.indexes = indexes;
        }
    }

    private static final class BoxIndexedCell extends BoxExpandCell implements IndexedCell {
        private static final long serialVersionUID = 1L;
        transient int[] indexes;

        BoxIndexedCell(int[] indexes, Object value, BoxElement box) {
            super(value, box);
            this.indexes = indexes;
        }

        public int[] getIndexes() {
            return indexes;
        }

        public void setIndexes(int[] indexes) {
            this.indexes = indexes;
        }
    }

    private static final class ColumnIndexedCell extends ExpandFormCell implements IndexedCell {
        private static final long serialVersionUID = 1L;
        transient int[] indexes;

        ColumnIndexedCell(int[] indexes, Object value, BoxElement box) {
            super(value, box);
            this.indexes = indexes;
        }

        public int[] getIndexes() {
            return indexes;
        }

        public void setIndexes(int[] indexes) {
            this.indexes = indexes;
        }
    }

    private static final class GroupIndexedCell extends CellElementImpl implements IndexedCell {
        private static final long serialVersionUID = 1L;
        transient int[] indexes;

        GroupIndexedCell(int[] indexes, Object value, BoxElement box) {
            super(value, box);
            this.indexes = indexes;
        }

        public int[] getIndexes() {
            return indexes;
        }

        public void setIndexes(int[] indexes) {
            this.indexes = indexes;
        }
    }

    /**
     * A result cell that also carries an int[] of indexes. Padding cells get an empty array.
     */
    private interface IndexedCell extends ExpandableCell {

        int[] getIndexes();

        void setIndexes(int[] indexes);
    }

    /**
     * Result cell that reports isExpandable() as true. Span, row and column live in
     * CellAttributes; position and template value come from the box.
     */
    private static class ExpandFormCell extends AbstractFormCellElement implements ExpandableCell {
        private static final long serialVersionUID = 1L;
        private CellAttributes attributes;

        ExpandFormCell(Object value, BoxElement box) {
            super();
            this.value = value;
            this.attributes = new CellAttributes(box);
        }

        public BoxElement getBox() {
            return attributes.getBox();
        }

        public void setBox(BoxElement box) {
            attributes.setBox(box);
        }

        public ExpandNode getLeftNeighbor() {
            return attributes.getLeftNeighbor();
        }

        public ExpandNode getUpNeighbor() {
            return attributes.getUpNeighbor();
        }

        public ColumnRow getColumnRow() {
            return attributes.getColumnRow();
        }

        public ExpandableCell[] getCells() {
            return new ExpandableCell[] {this};
        }

        public int getColumn() {
            return attributes.getColumn2();
        }

        public void setColumn(int column) {
            attributes.setColumn2(column);
        }

        public int getColumnSpan() {
            return attributes.getColumnSpan2();
        }

        public void setColumnSpan(int span) {
            attributes.setColumnSpan2(span);
        }

        public int getRow() {
            return attributes.getRow2();
        }

        public void setRow(int row) {
            attributes.setRow2(row);
        }

        public int getRowSpan() {
            return attributes.getRowSpan2();
        }

        public void setRowSpan(int span) {
            attributes.setRowSpan2(span);
        }

        public void setIndex(int index) {
            attributes.setBEIndex(index);
        }

        public int getIndex2() {
            return attributes.getBEIndex2();
        }

        public Object getValue2() {
            return attributes.getTemplateValue();
        }

        public boolean isExpandable() {
            return true;
        }

        public boolean isLeadCell() {
            return false;
        }

        public String toString() {
            return "CE:" + getColumnRow() + "<" + hashCode() + ">";
        }
    }

    /**
     * Result cell that reports isExpandable() as false. Otherwise it behaves like ExpandFormCell.
     */
    private static class CellElementImpl extends AbstractPageCellElement implements ExpandableCell {
        private static final long serialVersionUID = 1L;

        private CellAttributes attributes;

        CellElementImpl(Object value, BoxElement box) {
            super();
            this.value = value;
            this.attributes = new CellAttributes(box);
        }

        public BoxElement getBox() {
            return attributes.getBox();
        }

        public void setBox(BoxElement box) {
            attributes.setBox(box);
        }

        public ExpandNode getLeftNeighbor() {
            return attributes.getLeftNeighbor();
        }

        public ExpandNode getUpNeighbor() {
            return attributes.getUpNeighbor();
        }

        public ColumnRow getColumnRow() {
            return attributes.getColumnRow();
        }

        public ExpandableCell[] getCells() {
            return new ExpandableCell[] {this};
        }

        public int getColumn() {
            return attributes.getColumn2();
        }

        public void setColumn(int column) {
            attributes.setColumn2(column);
        }

        public int getColumnSpan() {
            return attributes.getColumnSpan2();
        }

        public void setColumnSpan(int span) {
            attributes.setColumnSpan2(span);
        }

        public int getRow() {
            return attributes.getRow2();
        }

        public void setRow(int row) {
            attributes.setRow2(row);
        }

        public int getRowSpan() {
            return attributes.getRowSpan2();
        }

        public void setRowSpan(int span) {
            attributes.setRowSpan2(span);
        }

        public void setIndex(int index) {
            attributes.setBEIndex(index);
        }

        public int getIndex2() {
            return attributes.getBEIndex2();
        }

        public Object getValue2() {
            return attributes.getTemplateValue();
        }

        public boolean isExpandable() {
            return false;
        }

        public boolean isLeadCell() {
            return false;
        }

        public String toString() {
            // getColumnRow() goes through the box, so with no box the raw column and row are
            // printed instead.
            if (getBox() == null) {
                return "CE:" + getColumn() + "," + getRow() + "<" + hashCode() + ">";
            } else {
                return "CE:" + getColumnRow() + "<" + hashCode() + ">";
            }
        }
    }

    /**
     * Cell attribute group.
     */
    private static class CellAttributes {
        private static final long serialVersionUID = 1L;

        /**
         * Column and row stay -1 until the cell is placed. Spans start at 1.
         */
        protected int column = -1;
        protected int row = -1;
        protected int columnSpan = 1;
        protected int rowSpan = 1;
        transient BoxElement box;

        int boxIndex;

        CellAttributes(BoxElement box) {
            super();
            this.box = box;
        }

        public BoxElement getBox() {
            return box;
        }

        public void setBox(BoxElement box) {
            this.box = box;
        }

        /**
         * Neighbours, position and template value all read through box, so they need a non-null
         * box.
         */
        public ExpandNode getLeftNeighbor() {
            return box.getLeftNeighbor();
        }

        public ExpandNode getUpNeighbor() {
            return box.getUpNeighbor();
        }

        public ColumnRow getColumnRow() {
            return box.getColumnRow();
        }

        public int getColumn2() {
            return column;
        }

        public void setColumn2(int column) {
            this.column = column;
        }

        public int getColumnSpan2() {
            return columnSpan;
        }

        public void setColumnSpan2(int span) {
            columnSpan = span;
        }

        public int getRow2() {
            return row;
        }

        public void setRow2(int row) {
            this.row = row;
        }

        public int getRowSpan2() {
            return rowSpan;
        }

        public void setRowSpan2(int span) {
            rowSpan = span;
        }

        public void setBEIndex(int index) {
            this.boxIndex = index;
        }

        public int getBEIndex2() {
            return boxIndex;
        }

        public Object getTemplateValue() {
            return box.getTemplateElement().getValue();
        }
    }

    /**
     * A cell produced by expansion. Its index is 1-based within its box.
     */
    interface ExpandableCell extends CellElement, ExpandNode {
        void setIndex(int index);

        int getIndex2();

        BoxElement getBox();

        void setBox(BoxElement box);

        Object getValue2();

        boolean isExpandable();

        boolean isLeadCell();
    }

    /**
     * Each factory keeps a box type and its cell types together. The box's own
     * createIndexedElement must return the same indexed type as the factory's, since padding cells
     * are created through the box.
     */
    private static class SimpleBoxFactory extends BaseFactory {

        public BoxElement createBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            return new LeftLeadBox(leftNeighbor, upNeighbor);
        }

        public ExpandableCell createElement(Object value, BoxElement box) {
            return new BaseExpandCell(value, box);
        }

        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new ColumnRangeBox(indexes, value, box);
        }
    }

    private static class RowBoxFactory extends BaseFactory {
        public BoxElement createBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            return new AnalysisBox(leftNeighbor, upNeighbor);
        }

        public ExpandableCell createElement(Object value, BoxElement box) {
            return new BoxExpandCell(value, box);
        }

        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new BoxIndexedCell(indexes, value, box);
        }
    }

    private static class CrossBoxFactory extends BaseFactory {

        public BoxElement createBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            return new CrossLeadBox(leftNeighbor, upNeighbor);
        }


        public ExpandableCell createElement(Object value, BoxElement box) {
            return new ExpandFormCell(value, box);
        }


        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new ColumnIndexedCell(indexes, value, box);
        }
    }

    /**
     * Default pairing: BoxElement with CellElementImpl and GroupIndexedCell.
     */
    private static class BaseFactory {
        public BoxElement createBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            return new BoxElement(leftNeighbor, upNeighbor);
        }

        public ExpandableCell createElement(Object value, BoxElement box) {
            return new CellElementImpl(value, box);
        }

        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new GroupIndexedCell(indexes, value, box);
        }

    }

    /**
     * expandable element.
     */
    private static class BoxElement extends ElementBox implements ExpandNode {

        ExpandNode leftNeighbor;
        ExpandNode upNeighbor;

        LeadCell group;

        String label;
        DataModel dataModel;

        /**
         * Null until expandElements or addElement fills it. A non-null array is treated as already
         * expanded and returned as is.
         */
        ExpandableCell[] elements;

        BoxElement[] children;

        BoxElement(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            super();
            this.leftNeighbor = leftNeighbor;
            this.upNeighbor = upNeighbor;
        }

        public ExpandNode getLeftNeighbor() {
            return leftNeighbor;
        }

        public ExpandNode getUpNeighbor() {
            return upNeighbor;
        }

        public ColumnRow getColumnRow() {
            return group.getColumnRow2();
        }

        public ExpandableCell[] getCells() {
            return elements;
        }

        /**
         * Finds child by identity and splices replacer in its place. For example, [A,B,C] with B
         * replaced by [X,Y] becomes [A,X,Y,C], of length 3+2-1. An empty replacer removes the
         * child. If child is absent, nothing changes. children must be non-null.
         */
        private void replaceChild(BoxElement child, BoxElement[] replacer) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] == child) {
                    if (replacer.length == 1) {
                        children[i] = replacer[0];
                    } else {
                        BoxElement[] old = children;
                        children = new BoxElement[old.length + replacer.length - 1];
                        System.arraycopy(old, 0, children, 0, i);
                        System.arraycopy(replacer, 0, children, i, replacer.length);
                        System.arraycopy(old, i + 1, children, i + replacer.length, old.length - i - 1);
                    }
                    return;
                }
            }
        }

        /**
         * Replicates every descendant box howManyPass times. Each original box maps to its block
         * in expandTable, and each block is appended to the list for its template cell in
         * masterExpand.
         */
        private void expandChildren(Map expandTable, int howManyPass, Map masterExpand) {
            if (this.children == null) {
                return;
            }
            // Iterates the array as it was on entry, even if this.children is reassigned later.
            BoxElement[] children = this.children;
            for (int i = 0; i < children.length; i++) {
                // A box reached twice, through another parent or an earlier pass, is replicated
                // only once.
                if (!expandTable.containsKey(children[i])) {
                    // Slot 0 keeps the original and the other slots get clones. With howManyPass 0
                    // the block is empty, but the box is still recorded.
                    BoxElement[] block = new BoxElement[howManyPass];
                    if (howManyPass > 0) {
                        block[0] = children[i];
                    }
                    for (int j = 1; j < howManyPass; j++) {
                        try {
                            block[j] = (BoxElement) children[i].clone();
                        } catch (CloneNotSupportedException e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                            // If cloning fails, the original is reused in that slot, so the block
                            // holds the same box more than once.
                            block[j] = children[i];
                        }
                    }
                    expandTable.put(children[i], block);
                    TemplateCellElement templateCell = children[i].getTemplateElement();
                    List master = (List) masterExpand.get(templateCell);
                    if (master == null) {
                        master = new ArrayList();
                        masterExpand.put(templateCell, master);
                    }
                    master.addAll(Arrays.asList(block));
                    // Recursion runs on the original, so only its children are recorded. The
                    // clones' children arrays stay as clone() left them.
                    children[i].expandChildren(expandTable, howManyPass, masterExpand);
                }
            }
        }

        /**
         * Identity search among the group's boxes. Returns -1 when this box is not in them.
         */
        private int indexInGroup() {
            BoxElement[] bro = group.boxes;
            int howMany = bro.length;
            for (int i = 0; i < howMany; i++) {
                if (bro[i] == this) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Computes this box's result cells once and caches them in elements. Calculator attributes
         * HASH_SET_KEY, nullMarker, HASH_MAP_KEY and REPORT_KEY must be set before the first call.
         */
        protected ExpandableCell[] expandElements(Calculator calculator) {
            if (elements == null) {
                // boxes currently being expanded; meeting one again means a cycle
                Set checkRepeat = (Set) calculator.getAttribute(HASH_SET_KEY);
                if (checkRepeat.contains(this)) {
                    throw new DeathCycleException(new StringBuffer().append("Death cycle exists at calculating ").append(
                            getTemplateElement()).toString());
                }
                checkRepeat.add(this);
                // Boxes are pushed here on entry and popped with removeLast on exit, so the list
                // mirrors the nesting of expansions in progress.
                LinkedList expandSequence = (LinkedList) calculator.getAttribute(nullMarker);
                expandSequence.add(this);
                Map el = (Map) calculator.getAttribute(HASH_MAP_KEY);
                Object templateValue = getTemplateElement().getValue();
                ReportExpander report = (ReportExpander) calculator.getAttribute(REPORT_KEY);
                if (templateValue instanceof DSColumn) {
                    // ds column value.
                    elements = report.expandColumnCells(this, (DSColumn) templateValue);
                } else if (templateValue instanceof SubReport) {
                    // sub report value.
                    elements = report.expandSubReportCells(this, (SubReport) templateValue);
                } else if (templateValue instanceof ChartCollection) {
                    try {
                        // dealFormula runs on the object returned by clone(), not on the template
                        // value. The current ColumnRow is set first so formulas resolve against
                        // this box's position.
                        ChartCollection cc = (ChartCollection) ((ChartCollection) templateValue).clone();
                        calculator.setCurrentColumnRow(getColumnRow());
                        cc.dealFormula(calculator);
                        elements = report.expandValueCells(this, cc);
                    } catch (CloneNotSupportedException ce) {
                        ce.printStackTrace();
                    }
                } else {
                    // any other value.
                    elements = report.expandValueCells(this, templateValue);
                }
                // Here the cell's expand attribute must be non-null, unlike in getExpandDirection.
                // Any value other than -1 is used as a divisor, so it must not be 0.
                int multipleNumber  = getTemplateElement().getCellExpandAttr().getMultipleNumber();
                if(multipleNumber != -1) {
                    // pad with empty cells up to a multiple of multipleNumber
                    List cellList = new ArrayList(elements.length);
                    for(int i = 0; i < elements.length; i++) {
                    	cellList.add(elements[i]);
                    }
                    // Pads up to the next multiple. For example, 7 elements with multipleNumber 3
                    // give 7 % 3 = 1, so 2 padding cells are added for 9 in total. A remainder of
                    // 0 adds nothing.
                    for(int i = (elements.length % multipleNumber); i < multipleNumber && i > 0; i++) {
                        // Goes through the overridable createIndexedElement, so padding cells
                        // match this box type.
                        cellList.add(createIndexedElement(new int[0], Primitive.NULL, this));
                    }
                    elements = (ExpandableCell[]) cellList.toArray(new ExpandableCell[cellList.size()]);
                }
                // Numbering is 1-based and runs after padding, so padding cells are numbered too.
                for (int i = 0; i < elements.length; i++) {
                    elements[i].setIndex(i + 1);
                }
                // Bookkeeping is undone only after elements is set. Until then, reaching this box
                // again counts as a cycle.
                checkRepeat.remove(this);
                expandSequence.removeLast();
                el.remove(this);
            }
            return elements;
        }

        protected IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new GroupIndexedCell(indexes, value, box);
        }

        /**
         * A null cell is ignored. The array grows by one per call, and the new cell's index
         * becomes the new length, which keeps numbering 1-based.
         */
        protected void addElement(ExpandableCell cell) {
            if (cell == null) {
                return;
            }
            if (elements == null) {
                elements = new ExpandableCell[] {cell};
            } else {
                ExpandableCell[] old = elements;
                elements = new ExpandableCell[old.length + 1];
                System.arraycopy(old, 0, elements, 0, old.length);
                elements[elements.length - 1] = cell;
            }
            cell.setIndex(elements.length);
        }

        protected TemplateCellElement getTemplateElement() {
            return group.templateElement;
        }

        /**
         * The clone gets its own children array of the same length with every slot null. Other
         * fields are left as super.clone() sets them.
         */
        public Object clone() throws CloneNotSupportedException {
            BoxElement be = (BoxElement) super.clone();
            if (this.children != null) {
                be.children = new BoxElement[this.children.length];
            }
            return be;
        }

        public String toString() {
            return "BE:" + group.getColumnRow2() + "<" + hashCode() + ">";
        }

        public BoxElementBase getBEB() {
            return group;
        }

        /**
         * Only AnalysisBox implements these; other box types throw UnsupportedOperationException.
         */
        protected int getBEIndex() {
            throw new UnsupportedOperationException();
        }

        public ReportElementLink getLeftNE() {
            throw new UnsupportedOperationException();
        }

        public Iterator getResultBoxIterator() {
            throw new UnsupportedOperationException();
        }

        public int getResultBoxSize() {
            throw new UnsupportedOperationException();
        }

        public ReportElementLink getUpNE() {
            throw new UnsupportedOperationException();
        }
    }

    private static class LeftLeadBox extends BoxElement {
        LeftLeadBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            super(leftNeighbor, upNeighbor);
        }
        protected IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new ColumnRangeBox(indexes, value, box);
        }
    }

    private static class AnalysisBox extends BoxElement {
        /**
         * Stays -1 unless set elsewhere. getBEIndex returns it.
         */
        protected int boxIndex = -1;

        public int getAnalysisType() {
            return getBEB().getAnalysisType();
        }

        public int getSortType() {
            return getBEB().getSortType();
        }

        AnalysisBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            super(leftNeighbor, upNeighbor);
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
            // Writes LN and UN tags only for neighbours that exist. Each neighbour must be an
            // AnalyCellElement.
            AnalyCellElement left = (AnalyCellElement) getLeftNE();
            if (left != null) {
                writer.startTAG("LN").attr("col", left.getColumn()).attr("row", left.getRow()).end();
            }
            AnalyCellElement up = (AnalyCellElement) getUpNE();
            if (up != null) {
                writer.startTAG("UN").attr("col", up.getColumn()).attr("row", up.getRow()).end();
            }
        }

        public Iterator getResultBoxIterator() {
            ExpandableCell[] elements = getCells();
            // An unexpanded box yields an empty iterator and a size of 0 rather than throwing.
            return Arrays.asList(elements == null ? new Object[0] : elements).iterator();
        }

        public int getResultBoxSize() {
            ExpandableCell[] elements = getCells();
            return elements == null ? 0 : elements.length;
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
        protected IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new BoxIndexedCell(indexes, value, box);
        }
        public ReportElementLink getLeftNE() {
            return (ReportElementLink) getLeftNeighbor();
        }
        public ReportElementLink getUpNE() {
            return (ReportElementLink) getUpNeighbor();
        }
        protected int getBEIndex() {
            return boxIndex;
        }
    }

    private static class CrossLeadBox extends BoxElement {

        CrossLeadBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            super(leftNeighbor, upNeighbor);
        }
        protected IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new ColumnIndexedCell(indexes, value, box);
        }
    }

    /**
     * A node in row-col expanding context.
     */
    public interface ExpandNode {
        ExpandNode getLeftNeighbor();

        ExpandNode getUpNeighbor();

        ColumnRow getColumnRow();

        ExpandableCell[] getCells();
    }

    /**
     * Groups all boxes made from one template cell. Boxes read their template and ColumnRow
     * through this group, so group must be set before those calls.
     */
    private static class LeadCell extends BoxElementBase {
        BoxElement[] boxes;
        TemplateCellElement templateElement;

        LeadCell(BoxElement[] boxes, TemplateCellElement te) {
            // Every box gets its group before the array is stored. boxes must be non-null with no
            // null entries.
            for (int i = 0; i < boxes.length; i++) {
                boxes[i].group = this;
            }
            this.setBoxes(boxes);
            templateElement = te;
        }

        /**
         * A null box is ignored. The first box creates the array, and every later one copies it
         * with one extra slot.
         */
        private void addBox(BoxElement be) {
            if (be == null) {
                return;
            }
            if (boxes == null) {
                boxes = new BoxElement[1];
            } else {
                BoxElement[] old = boxes;
                boxes = new BoxElement[old.length + 1];
                System.arraycopy(old, 0, boxes, 0, old.length);
            }
            boxes[boxes.length - 1] = be;
            be.group = this;
        }

        private ColumnRow getColumnRow2() {
            return ColumnRow.valueOf(templateElement.getColumn(), templateElement.getRow());
        }

        private BoxElement[] getBoxes() {
            return boxes;
        }

        private void setBoxes(BoxElement[] elements) {
            boxes = elements;
        }

        public String toString() {
            return "BEB[" + getColumnRow2() + ":" + (boxes == null ? 0 : boxes.length) + "]";
        }

        public ElementBox[] getSonBoxElement() {
            return boxes;
        }

        public int getColumnIndex() {
            return templateElement.getColumn();
        }

        public int getRowIndex() {
            return templateElement.getRow();
        }

        protected int getExpandDirection() {
            CellExpandAttr cellExpandAttr = templateElement.getCellExpandAttr();
            if (cellExpandAttr == null) {
                // With no expand attribute, the direction falls back to 2.
                return 2;
            }
            return cellExpandAttr.getDirection();
        }
    }

    /**
     * Sorts Integer positions into values by the values they point to. Descending order negates
     * the comparison result.
     */
    private static final class IndexValueComparator implements Comparator {
        private Object[] values;
        private boolean ascending;
        IndexValueComparator(Object[] values, boolean ascending) {
            this.values = values;
            this.ascending = ascending;
        }
        public int compare(Object o1, Object o2) {
            int i1 = ((Integer) o1).intValue();
            int i2 = ((Integer) o2).intValue();
            int res = ComparatorUtils.compare(values[i1], values[i2]);
            return ascending ? res : -res;
        }
    }

    /**
     * Sorts Integer positions 0..rowIndexes.length-1 by several formulas in turn. The first
     * formula that tells two rows apart decides, and its flag in orders picks ascending (true) or
     * descending.
     */
    private static final class FormulaComparator implements Comparator {
        private Node[] formulas;
        private boolean[] orders;
        private int[] rowIndexes;
        private Calculator calculator;
        private SingleRowNameSpace nameSpace;
        private Object[][] cache;
        FormulaComparator(Node[] formulas, boolean[] orders, int[] rowIndexes, Calculator calculator, SingleRowNameSpace nameSpace) {
            this.formulas = formulas;
            this.orders = orders;
            this.rowIndexes = rowIndexes;
            this.calculator = calculator;
            this.nameSpace = nameSpace;
            // Results are cached per formula and per position in rowIndexes, not per data row
            // number, so each formula is evaluated at most once per row.
            this.cache = new Object[formulas.length][rowIndexes.length];
        }
        public int compare(Object o1, Object o2) {
            int i1 = ((Integer) o1).intValue();
            int i2 = ((Integer) o2).intValue();
            int res = 0;
            // If every formula ties, 0 is returned.
            for (int i = 0; i < cache.length; i++) {
                res = ComparatorUtils.compare(evaluateCell(i, i1), evaluateCell(i, i2));
                if (res != 0) {
                    res = orders[i] ? res : -res;
                    break;
                }
            }
            return res;
        }
        private Object evaluateCell(int i, int j) {
            Object cellValue = cache[i][j];
            // null marks an empty slot, so a formula that evaluates to null is evaluated again on
            // every comparison.
            if (cellValue == null) {
                int index = rowIndexes[j];
                // The shared name space is moved to the row before each evaluation and left on the
                // last row evaluated.
                nameSpace.setRowIndex(index);
                try {
                    cellValue = calculator.evalValue(formulas[i]);
                } catch (UtilEvalError e) {
                    String msg = "error happens at calculate formula\n" +
                            "formula expression is " + formulas[i] + "\n" +
                            "error message is " + e.getMessage();
                    FRContext.getLogger().error(msg, e);
                    // A failed formula is logged and sorts as Primitive.NULL. That value is
                    // cached, so the error is not repeated for the same row.
                    cellValue = Primitive.NULL;
                }
                cache[i][j] = cellValue;
            }
            return cellValue;
        }
    }
}
