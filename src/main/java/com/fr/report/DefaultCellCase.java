/*
 * Keeps a spreadsheet-like grid of cells as a list of rows, each row an array of slots. A cell
 * spanning several columns or rows is stored by reference in every slot it covers, and counts as
 * anchored only at the slot matching its own column and row. Placing and clearing go through
 * __nailCellElement and __liftCellElement, and any edit must keep the slots in step with the
 * column, row and spans stored on each cell. The row count is the list size, while columnCount is
 * a separate field that the mutators widen, step by one or recompute. The iterators yield a cell
 * at its anchor, or for area queries at its first slot inside the area, so none repeats a cell,
 * and their remove methods go through removeCell.
 */
package com.fr.report;

import com.fr.base.core.list.FRCacheList;
import com.fr.report.core.ReportUtils;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 存放Cell数组
 */

public class DefaultCellCase implements CellCase {
    /**
     * Holds Row objects in order; its size is the row count, and toCache may swap it for a
     * cache-backed list.
     */
    private List rowList; // 行的向量表
    /**
     * Exclusive upper bound on used columns: add widens it, insertColumn and column removal move
     * it by one, and recalculateColumnCount resets it from the rows.
     */
    private int columnCount = 0; // 列数

    public DefaultCellCase() {
        this(1, 1);
    }

    /**
     * Starts with r rows, each pre-sized to c empty slots, so an r by c grid exists before any
     * cell is placed; the default constructor gives 1 by 1.
     */
    public DefaultCellCase(int r, int c) {
        rowList = new ArrayList(r);

        for (int i = 0; i < r; i++) {
            rowList.add(new Row(c));
        }

        columnCount = c;
    }

    /**
     * Moves the rows into an FRCacheList built with the given buffer settings and the tag "CE",
     * then empties the old list; a second call does nothing because the list is already cached.
     */
    public void toCache(int bufferSize, int bufferNumber, boolean compress){
        if(!(this.rowList instanceof FRCacheList)) {
            List list = this.rowList;
            this.rowList = new FRCacheList(bufferSize, bufferNumber, "CE", compress);
            this.rowList.addAll(list);
            
            list.clear();
        }
    }
    
    /**
     * Only a cached grid is emptied; columnCount keeps its value.
     */
    public void releaseCache(){ 
        if (rowList instanceof FRCacheList) {
            rowList.clear();
        }
    }

    // 本类中的Iterator每次都扫一遍rowList的每一个row上所有的列(从第零列到最后一列)。

    /**
     * 遍历
     *
     * @return 迭代器
     */

    public Iterator cellIterator() {
        // Row-major walk over anchored cells, so a cell spanning 2 by 2 is returned once, at its
        // top-left slot.
        return new CellIterator();
    }

    /**
     * 遍历
     *
     * @param from_column
     * @param from_row
     * @param width
     * @param height
     * @return 迭代器
     */
    public Iterator intersect(int from_column, int from_row, int width, int height) {
        // The area is clamped to the current grid size when the iterator is made; a cell that only
        // partly overlaps it is still returned, once.
        return new IntersectIterator(from_column, from_row, width, height);
    }

    /**
     * 遍历
     *
     * @param idx
     * @return 迭代器
     */
    public Iterator getColumn(int idx) {
        // Yields cells anchored in column idx, top to bottom; an index outside every row yields an
        // empty iterator.
        return new ColumnIterator(idx);
    }

    /**
     * 遍历行
     *
     * @param idx
     * @return 迭代器
     */
    public Iterator getRow(int idx) {
        // Yields cells anchored in row idx, left to right; an index outside the rows yields an
        // empty iterator.
        return new RowIterator(idx);
    }

    /**
     * 行数
     *
     * @return 行数
     */
    public int getRowCount() {
        return rowList.size();
    }

    /**
     * 列数
     *
     * @return 列数
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * 增加类元素
     *
     * @param def     元素
     * @param remover 是否删除
     */
    public void add(Cell def, boolean remover) {
        // A null cell, a negative position or a span below 1 is ignored without error.
        if (def == null) {
            return;
        }

        int _row = def.getRow();
        int _row_span = def.getRowSpan();

        int _col = def.getColumn();
        int _col_span = def.getColumnSpan();

        if (_row < 0 || _row_span <= 0 || _col < 0 || _col_span <= 0) {
            return;
        }

        // With remover set, every cell touching any slot of the new area is removed whole first,
        // even one anchored outside it; otherwise the new references simply overwrite the slots.
        // removeCell may trim rows here, and __nailCellElement grows them back.
        if (remover) {
            for (int i = 0; i < _row_span; i++) {
                for (int j = 0; j < _col_span; j++) {
                    removeCell(_col + j, _row + i);
                }
            }
        }

        __nailCellElement(def);

        // Example: a cell at column 3 with span 2 raises columnCount to at least 5; rows are grown
        // inside __nailCellElement.
        columnCount = Math.max(columnCount, _col + _col_span);
    }

    /**
     * 获取单元格
     *
     * @param col 列
     * @param row 行
     * @return CellElement 元素
     */
    public Cell get(int col, int row) {
        // The result is whatever cell covers the slot, which may be anchored to the left or above;
        // Row.getElement returns null for a column out of range.
        if (row < rowList.size() && row >= 0) {
            return ((Row) rowList.get(row)).getElement(col);
        } else {
            return null;
        }
    }

    /**
     * 清除单元格
     *
     * @param col 列
     * @param row 行
     * @return 元素
     */
    public Cell removeCell(int col, int row) {
        Cell def = get(col, row);

        // Returns null when no cell covers the slot; otherwise the whole cell is removed, even
        // when (col, row) is not its anchor.
        if (def == null || !__liftCellElement(def)) {
            return null;
        }

        // Recounting runs only when the cell reached the right or bottom edge; trailing rows left
        // empty are dropped, so getRowCount can shrink.
        if (def.getColumn() + def.getColumnSpan() == columnCount) {
            recalculateColumnCount();
        }

        if (def.getRow() + def.getRowSpan() == rowList.size()) {
            recalculateRowCount();
        }
        return def;
    }

    /**
     * 清除
     */
    public void clear() {
        rowList.clear();
        columnCount = 0;
    }

    /**
     * 增加绘制列
     *
     * @param col 列
     */
    public void insertColumn(int col) {
        // Within each row, anchored cells at or right of col move one column right, scanning right
        // to left so a spanning cell is not met again at its next slot, which would then match its
        // new column, and moved twice.
        for (int i = 0; i < rowList.size(); i++) {
            Row list = (Row) rowList.get(i);

            for (int j = list.width() - 1; j >= col; j--) {
                Cell cd = list.getElement(j);

                if (cd != null && cd.getColumn() == j && cd.getRow() == i) {
                    cd.setColumn(cd.getColumn() + 1);
                }
            }

            // Read before the insert: if the cell here starts left of col, the new slot lies
            // inside its span, so the slot is filled and the span grows, only in the anchor row so
            // it grows once. Example: a cell at column 1 with span 3, insert at 2, ends covering
            // columns 1 to 4.
            Cell cd = list.getElement(col);

            // Row.insert does nothing when col is at or past the row's width, so short rows are
            // not padded.
            list.insert(col);

            if (cd != null && cd.getColumn() < col) {
                if (cd.getRow() == i) {
                    cd.setColumnSpan(cd.getColumnSpan() + 1);
                }

                list.setElement(col, cd);
            }
        }

        // Raised by one even when no row was wide enough to take the new slot.
        columnCount++;
    }

    /**
     * Adds an empty row at index row, which may equal the row count to append; a larger index is
     * ignored. Anchored cells in rows from row down move one row lower, scanned bottom-up so a
     * tall cell is not moved again at its next slot.
     */
    public void insertRow(int row) {
        if (row > rowList.size()) {
            return;
        }

        for (int i = rowList.size() - 1; i >= row; i--) {
            Row list = (Row) rowList.get(i);

            for (int j = 0, len = list.width(); j < len; j++) {
                Cell cd = list.getElement(j);

                if (cd != null && cd.getColumn() == j && cd.getRow() == i) {
                    cd.setRow(cd.getRow() + 1);
                }
            }
        }

        Row list = new Row();

        // Cells in the row being pushed down that start above it now span the new row, so they are
        // copied into it and their row span grows once, at their anchor column; columnCount is
        // unchanged.
        if (row < rowList.size()) {
            Row comp = (Row) rowList.get(row);

            for (int j = 0, len = comp.width(); j < len; j++) {
                Cell cd = comp.getElement(j);

                if (cd == null || cd.getRow() >= row) {
                    continue;
                }

                if (cd.getColumn() == j) {
                    cd.setRowSpan(cd.getRowSpan() + 1);
                }

                list.setElement(j, cd);
            }
        }

        rowList.add(row, list);
    }

    /**
     * 移除每列
     *
     * @param columnOrRow 列
     * @param proxy       代理
     * @return 计数
     */
    private static int removeColumnOrRow(int columnOrRow, Proxy proxy) {
        // Out-of-range indexes skip both steps. Otherwise cells on the index are trimmed or
        // removed first, while slots still sit at their old positions, and only then are later
        // cells shifted back and the slot dropped.
        if (!proxy.interrupt(columnOrRow)) {
            proxy.processByIndex(columnOrRow);

            proxy.processByLGIndex(columnOrRow);
        }

        // count is a proxy field that processCell raises for each cell removed outright, that is,
        // anchored on the index with span 1 along the axis.
        return proxy.count;
    }

    /**
     * 移除列
     *
     * @param col 列
     * @return int
     */
    public int removeColumn(int col) {
        return removeColumnOrRow(col, REMOVE_COLUMN_PROXY);
    }

    /**
     * 排除每行
     *
     * @param row 行
     * @return 计数
     */
    public int removeRow(int row) {
        // Row removal leaves columnCount unchanged.
        return removeColumnOrRow(row, REMOVE_ROW_PROXY);
    }

    /**
     * 重新计算
     */
    public void recalculate() {
        recalculateRowCount();

        recalculateColumnCount();
    }

    /**
     * Uses the widest row measured to its last non-null slot, so trailing empty slots do not
     * count; an empty grid gives 0.
     */
    private void recalculateColumnCount() {
        int col_count = 0;
        int len = rowList.size();

        for (int i = 0; i < len; i++) {
            col_count = Math.max(col_count, ((Row) rowList.get(i)).getNotNullWidth());
        }

        columnCount = col_count;
    }

    /**
     * Drops empty rows from the bottom only, stopping at the first row that still holds a cell;
     * empty rows between filled ones stay.
     */
    private void recalculateRowCount() {
        int len = rowList.size();

        for (int i = len - 1; i >= 0; i--) {
            Row list = (Row) rowList.get(i);
            int notNullWidth = list.getNotNullWidth();

            if (notNullWidth == 0) {
                rowList.remove(i);
            } else {
                break;
            }
        }
    }

    /**
     * Appends empty rows until the list holds at least size rows; it never removes any.
     */
    private void ensureCapacity(int size) {
        while (size > rowList.size()) {
            rowList.add(new Row());
        }
    }

    /**
     * Writes the same reference into every slot of the cell's area, growing rows and arrays as
     * needed, without touching columnCount or clearing what was there. Example: a cell at column
     * 1, row 2 with spans 2 by 3 fills rows 2 to 4, columns 1 and 2.
     */
    public void __nailCellElement(Cell def) {
        int row = def.getRow(), col = def.getColumn();

        ensureCapacity(row + def.getRowSpan());

        for (int i = 0, row_span = def.getRowSpan(); i < row_span; i++) {
            Row list = (Row) rowList.get(row + i);

            for (int j = 0, col_span = def.getColumnSpan(); j < col_span; j++) {
                list.setElement(col + j, def);
            }
        }
    }

    /**
     * Clears only slots still holding this exact reference, so a cell written over part of the
     * area keeps its slots. The rows of the area must exist, or rowList.get fails; a non-null cell
     * gets true.
     */
    public boolean __liftCellElement(Cell def) {
        if (def == null) {
            return false;
        }

        int row = def.getRow(), col = def.getColumn();
        int rowSpan = def.getRowSpan();
        for (int i = 0; i < rowSpan; i++) {
            Row list = (Row) rowList.get(row + i);
            int columnSpan = def.getColumnSpan();
            for (int j = 0; j < columnSpan; j++) {
                if (list.getElement(col + j) == def) {
                    list.setElement(col + j, null);
                }
            }
        }
        return true;
    }

    /**
     * Builds a separate grid by cloning each anchored cell and placing the copy; each stored cell
     * is cast to CellElement. Only rows some cell reaches are created, so trailing empty rows are
     * not carried over, while columnCount is copied as is.
     */
    public Object clone() throws CloneNotSupportedException {
        DefaultCellCase dcc = new DefaultCellCase(0, 0);
        dcc.columnCount = columnCount;

        dcc.rowList = new ArrayList(rowList.size());

        Iterator iterator = cellIterator();

        while (iterator.hasNext()) {
            CellElement tempCE = (CellElement) iterator.next();

            dcc.__nailCellElement((CellElement) tempCE.clone());
        }

        return dcc;
    }

    /**
     * row column行列存放
     */
    private static class Row implements Serializable, Cloneable {
        private static final long serialVersionUID = 4518514222514670793L;

        /**
         * Slots by column; null until the first write, and arrays are allocated at exact size with
         * no spare room.
         */
        private Cell[] elementData = null;

        Row() {
        }

        /**
         * width counts these empty slots, while getNotNullWidth ignores them.
         */
        Row(int len) {
            elementData = new Cell[len];
        }

        /**
         * Grows the array to reach index; storing null trims trailing nulls, so clearing the last
         * cell shortens the row.
         */
        public void setElement(int index, Cell def) {
            ensureCapacity(index + 1);
            elementData[index] = def;
            if (def == null) {
                shrink_array();
            }
        }

        /**
         * Example: slots [A, null, null] become [A]; a row of only nulls becomes a zero-length
         * array, not null.
         */
        private void shrink_array() {
            int i = elementData.length - 1;

            while (i >= 0 && elementData[i] == null) {
                i--;
            }
            if (i + 1 < width()) {
                Cell[] old_array = elementData;

                // New arrays here and below are created as CellElement[], so storing another kind
                // of Cell in them raises ArrayStoreException.
                elementData = new CellElement[i + 1];
                System.arraycopy(old_array, 0, elementData, 0, elementData.length);
            }
        }

        /**
         * Shifts slots from col one step right into an array grown by one and empties col; for col
         * outside 0 to width-1 nothing changes. Example: [A, B, C] with col 1 becomes [A, null, B,
         * C].
         */
        public void insert(int col) {
            int len = width();

            if (col < len && col >= 0) {
                ensureCapacity(len + 1);
                System.arraycopy(elementData, col, elementData, col + 1, len - col);
                // 空出插入的格子。
                elementData[col] = null;
            }
        }

        public Cell getElement(int index) {
            if (index < width() && index >= 0) {
                return elementData[index];
            } else {
                return null;
            }
        }

        /**
         * Drops one slot and closes the gap, so the row gets one shorter; an index outside the row
         * does nothing.
         */
        public void removeColumn(int index) {
            int len = width();

            if (!(index < len && index >= 0)) {
                return;
            }

            Cell[] old_array = elementData;

            elementData = new CellElement[len - 1];

            if (index > 0) {
                System.arraycopy(old_array, 0, elementData, 0, index);
            }

            // Copies the tail after index; when index is the last slot the length is 0 and nothing
            // is copied.
            System.arraycopy(old_array, index + 1, elementData, index, elementData.length - index);
        }

        public int width() {
            return elementData == null ? 0 : elementData.length;
        }

        /**
         * Position after the last non-null slot, or 0 when none; the grid uses it for row
         * emptiness and the column count.
         */
        public int getNotNullWidth() {
            if (elementData == null) {
                return 0;
            }

            for (int i = elementData.length - 1; i >= 0; i--) {
                if (elementData[i] != null) {
                    return i + 1;
                }
            }

            return 0;
        }

        public String toString() {
            return "size:" + width();
        }

        /**
         * Grows to exactly size, keeping existing slots; a smaller size leaves the array as is.
         */
        private void ensureCapacity(int size) {
            if (elementData == null) {
                elementData = new CellElement[size];
            } else if (size > elementData.length) {
                Cell[] old_array = elementData;

                elementData = new CellElement[size];
                System.arraycopy(old_array, 0, elementData, 0, old_array.length);
            }
        }
    }

    /**
     * Removal of one column or row; subclasses supply the axis-specific range check, walk, span
     * edits and shift.
     */
    private abstract class Proxy implements Serializable {
        protected int count = 0;

        protected abstract boolean interrupt(int columnOrRow);

        protected abstract void processByIndex(int index);

        /**
         * If the cell is anchored at (c_col, c_row) it is lifted, and when it spans more than one
         * step along the axis its anchor moves one step on and its span drops by one before it is
         * put back; otherwise it is gone and counted. A cell starting before the index loses one
         * span, checked only in its anchor row or column so it happens once.
         */
        protected void processCell(Cell cellElement, int c_col, int c_row) {
            if (cellElement == null) {
                return;
            }

            if (cellElement.getColumn() == c_col && cellElement.getRow() == c_row) {
                __liftCellElement(cellElement);

                if (isSpanLargerThan1(cellElement)) {
                    modCellOnSpanLargerThan1(cellElement);

                    __nailCellElement(cellElement);
                } else {
                    count++;
                }
            } else if (isCrossCurrentIndex(cellElement, c_col, c_row)) {
                decreaseSpan(cellElement);
            }
        }

        protected abstract boolean isSpanLargerThan1(Cell cellElement);

        protected abstract void modCellOnSpanLargerThan1(Cell cellElement);

        protected abstract boolean isCrossCurrentIndex(Cell cellElement, int c_col, int c_row);

        protected abstract void decreaseSpan(Cell cellElement);

        // 这里不管是列excel向左移还是行excel向上移，都是要去掉空的列或行
        protected abstract void processByLGIndex(int colOrRowIndex);
    }

    // 移除列时，这个代理只管理移除的列本身（包括合并格子），而列后面的if中的代码是趁机把该列以后的列向前移动。
    private Proxy REMOVE_COLUMN_PROXY = new Proxy() {

        // Range is checked against columnCount, not row widths.
        public boolean interrupt(int columnOrRow) {
            return columnOrRow < 0 || columnOrRow >= columnCount;
        }

        // Visits slot columnOrRow in every row; rows shorter than that give null, which
        // processCell skips.
        public void processByIndex(int columnOrRow) {
            int len = rowList.size();

            for (int j = 0; j < len; j++) {
                Row row_list = (Row) rowList.get(j);
                Cell cellElement = row_list.getElement(columnOrRow);

                processCell(cellElement, columnOrRow, j);
            }
        }

        @Override
        protected boolean isSpanLargerThan1(Cell cellElement) {
            return cellElement.getColumnSpan() > 1;
        }

        @Override
        protected void modCellOnSpanLargerThan1(Cell cellElement) {
            // Example: a cell at column 4 with span 3, removing column 4, becomes column 5 with
            // span 2 over slots 5 and 6; processByLGIndex then moves it back to column 4.
            cellElement.setColumn(cellElement.getColumn() + 1);
            cellElement.setColumnSpan(cellElement.getColumnSpan() - 1);
        }

        @Override
        protected boolean isCrossCurrentIndex(Cell cellElement, int c_col, int c_row) {
            return cellElement.getColumn() < c_col && cellElement.getRow() == c_row;
        }

        @Override
        protected void decreaseSpan(Cell cellElement) {
            cellElement.setColumnSpan(cellElement.getColumnSpan() - 1);
        }

        @Override
        protected void processByLGIndex(int colOrRowIndex) {
            // Later slots are scanned left to right and anchored cells move one column back; a
            // spanning cell is met first at its anchor, so its later slots no longer match and it
            // moves once. Only then is the slot dropped from every row and columnCount lowered by
            // one.
            int len = rowList.size();

            int j, i, colLen;
            Cell cellElement;
            for (j = 0; j < len; j++) {
                Row list = (Row) rowList.get(j);

                colLen = list.width();
                for (i = colOrRowIndex + 1; i < colLen; i++) {
                    cellElement = list.getElement(i);

                    if (cellElement == null) {
                        continue;
                    }

                    if (cellElement.getColumn() == i && cellElement.getRow() == j) {
                        cellElement.setColumn(cellElement.getColumn() - 1);
                    }
                }
            }

            len = rowList.size();
            for (j = 0; j < len; j++) {
                Row list = (Row) rowList.get(j);

                list.removeColumn(colOrRowIndex);
            }

            columnCount--;

        }
    };

    private Proxy REMOVE_ROW_PROXY = new Proxy(){

        public boolean interrupt(int columnOrRow) {
            // Range is the current number of rows in the list.
            return columnOrRow < 0 || columnOrRow >= rowList.size();
        }
        
    	// Only the removed row is walked; slots of tall cells anchored above it are found here and
    	// lose one row of span.
    	public void processByIndex(int columnOrRow){
            Row list = (Row) rowList.get(columnOrRow);
            
            for(int i = 0, len = list.width(); i < len; i++){
                Cell cellElement = list.getElement(i);
                
                processCell(cellElement, i, columnOrRow);
            }
        }

        protected boolean isSpanLargerThan1(Cell cellElement){
            return cellElement.getRowSpan() > 1;
        }

        protected void modCellOnSpanLargerThan1(Cell cellElement){
            // Example: a cell at row 3 spanning 3, removing row 3, becomes row 4 spanning 2, and
            // processByLGIndex moves it back to row 3.
            cellElement.setRow(cellElement.getRow() + 1);
            cellElement.setRowSpan(cellElement.getRowSpan() - 1);
        }

        protected boolean isCrossCurrentIndex(Cell cellElement,int c_col,int c_row){
            return cellElement.getRow() < c_row && cellElement.getColumn() == c_col;
        }

        protected void decreaseSpan(Cell cellElement){
            cellElement.setRowSpan(cellElement.getRowSpan() - 1);
        }

        public void processByLGIndex(int colOrRowIndex) {
            // Rows below the removed one have their anchored cells moved up, top to bottom so a
            // tall cell moves only at its anchor; the row itself is then taken out of the list.
            int len = rowList.size();

            int j, i, rowLen;
            Cell cellElement;
            for (j = colOrRowIndex + 1; j < len; j++) {
                Row list = (Row) rowList.get(j);

                rowLen = list.width();
                for (i = 0; i < rowLen; i++) {
                    cellElement = list.getElement(i);

                    if (cellElement == null) {
                        continue;
                    }

                    if (cellElement.getColumn() == i && cellElement.getRow() == j) {
                        cellElement.setRow(cellElement.getRow() - 1);
                    }
                }
            }

            rowList.remove(colOrRowIndex);
        }
    };

    /**
     * Scans rows top to bottom and slots left to right, stopping only at anchor slots.
     */
    private class CellIterator implements Iterator {
        /**
         * Row and column of the cell last returned, used by remove; -1 before the first call to
         * next.
         */
        int current_raw = -1;
        int current_col = -1;

        /**
         * Slot where the pending cell was found; the scan resumes just after it.
         */
        int next_row = 0;
        int next_col = -1;
        Cell next = null;

        CellIterator() {
            findNext();
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            if (!this.hasNext()) {
                throw new java.util.NoSuchElementException("At last element");
            }

            Cell result = next;

            current_raw = next_row;
            current_col = next_col;

            // The following cell is found right away, so hasNext only checks next.
            findNext();

            return result;
        }

        public void remove() {
            // Removes the whole cell last returned; before any next call the position is (-1, -1),
            // where get finds nothing.
            removeCell(current_col, current_raw);
        }

        private void findNext() {
            // Resumes one slot after the last find, with x reset to 0 for each new row; running
            // past the last row sets next to null.
            int y = next_row;
            int x = next_col + 1;

            while (y < rowList.size()) {
                Row list = (Row) rowList.get(y);

                while (x < list.width()) {
                    Cell cd = list.getElement(x);

                    if (cd != null && cd.getColumn() == x && cd.getRow() == y) {
                        next_row = y;
                        next_col = x;
                        next = cd;
                        return;
                    }

                    x++;
                }

                x = 0;
                y++;
            }

            next = null;
        }
    }

    /**
     * Walks only the slots inside the requested area and yields each cell overlapping it.
     */
    private class IntersectIterator implements Iterator {

        //交集迭代器

        private int LeftSide = -1;

        private int RightSide = -1;

        private int UpSide = -1;

        private int DownSide = -1;
        //总列数

        private int oldColumn = 0;
        //总行数

        private int oldRow = 0;
        //对象所在行

        private int curRow = -1;
        //对象所在列

        private int curCol = -1;
        //下个对象所在行

        private int nextRow = 0;
        //下个对象所在列

        private int nextColumn = -1;
        Cell next = null;

        private IntersectIterator(int col, int row, int columns, int rows) {
            // The area is clamped to the grid as it is now. Example: col -2 and columns 5 on a
            // 10-column grid give LeftSide 0 and RightSide 2. A non-positive size or an area past
            // the grid leaves the right or lower bound below the left or upper one, and nothing is
            // returned.
            oldColumn = DefaultCellCase.this.columnCount;
            oldRow = rowList.size();

            LeftSide = Math.max(col, 0);
            RightSide = Math.min(col + columns - 1, oldColumn - 1);
            UpSide = Math.max(row, 0);
            DownSide = Math.min(row + rows - 1, oldRow - 1);

            curRow = -1;
            curCol = -1;
            nextRow = UpSide;
            nextColumn = LeftSide - 1;

            findNext();
        }


        public boolean hasNext() {
            return next != null;
        }


        public Object next() {
            if (!this.hasNext()) {
                throw new java.util.NoSuchElementException("At last element");
            }

            Cell result = next;

            curCol = nextColumn;
            curRow = nextRow;

            findNext();

            /* 下一个对象一般在将自身返回前就已经获得(见next()方法), 这里直接返回即可 */
            return result;
        }


        public void remove() {
            removeCell(curCol, curRow);
        }

        private void findNext() {
            int y = nextRow;
            int x = nextColumn + 1;

            // The size check also stops the scan if rows have been dropped since construction.
            while (y <= DownSide && rowList.size() > y) {
                Row list = (Row) rowList.get(y);

                while (x <= RightSide) {
                    Cell cd = list.getElement(x);

                    if (cd != null) {
                        //取一个交集

                        Rectangle intersection = ReportUtils.intersection(cd.getColumn(),
                                cd.getColumn() + cd.getColumnSpan(),
                                cd.getRow(),
                                cd.getRow() + cd.getRowSpan(),
                                LeftSide, RightSide + 1,
                                UpSide, DownSide + 1);

                        // The cell and area extents go to ReportUtils.intersection as half-open
                        // ranges, hence the +1 on the area's ends; taking the cell only at the
                        // slot equal to the result's x and y, with positive size, returns a cell
                        // covering several visited slots, even one anchored outside the area,
                        // once.
                        if (intersection.width > 0 && intersection.height > 0 && intersection.x == x && intersection.y == y) {
                            nextRow = y;
                            nextColumn = x;
                            next = cd;
                            return;
                        }
                    }

                    x++;
                }

                // Later rows restart at the area's left edge, not column 0.
                x = LeftSide;
                y++;
            }

            next = null;
        }
    }

    /**
     * Walks one row left to right; cells spanning into it from above are skipped since their
     * anchor row differs.
     */
    private class RowIterator implements Iterator {

        //对象所在列

        int curCol = -1;
        //下个对象所在列

        int nextColumn = 0;
        /* 对象所在行 */
        private int rowIndex = -1;
        Cell next = null;

        public RowIterator(int index) {
            // An index outside the rows makes findNext return at once, leaving next null and the
            // iterator empty.
            this.rowIndex = index;
            findNext();
        }


        public boolean hasNext() {
            return next != null;
        }


        public Object next() {
            if (!this.hasNext()) {
                throw new java.util.NoSuchElementException("At last element");
            }

            Cell result = next;
            // findNext moves curCol while scanning, so it is reset afterwards to the returned
            // cell's column for remove.
            findNext();
            curCol = result.getColumn();

            /* 下一个对象一般在将自身返回前就已经获得(见next()方法), 这里直接返回即可 */
            return result;
        }


        public void remove() {
            // Removes the whole cell last returned; before any next call curCol is -1, which
            // matches no slot.
            removeCell(curCol, rowIndex);
        }

        private void findNext() {
            if (!(rowIndex >= 0 && rowIndex < rowList.size())) return;
            Row row = (Row) rowList.get(rowIndex);
            // nextColumn moves past each slot examined, so the next call resumes after the last
            // find.
            while (nextColumn < row.width()) {
                Cell cd = row.getElement(nextColumn);

                curCol = nextColumn;

                nextColumn++;

                if (cd != null && cd.getColumn() == curCol && cd.getRow() == rowIndex) {
                    next = cd;
                    return;
                }
            }

            next = null;
        }
    }

    /**
     * Walks one column top to bottom; cells spanning into it from the left are skipped since their
     * anchor column differs.
     */
    private class ColumnIterator implements Iterator {

        //对象所在行

        private int curRow = -1;
        //下个对象所在行

        private int nextRow = 0;
        /* 对象所在的列 */
        private int columnIndex = -1;
        private Cell next = null;

        ColumnIterator(int index) {
            this.columnIndex = index;
            findNext();
        }


        public boolean hasNext() {
            return next != null;
        }


        public Object next() {
            if (!this.hasNext()) {
                throw new java.util.NoSuchElementException("At last element");
            }

            Cell result = next;
            // As in RowIterator, curRow is reset after findNext moved it.
            findNext();
            curRow = result.getRow();

            /* 下一个对象一般在将自身返回前就已经获得(见next()方法), 这里直接返回即可 */
            return result;
        }


        public void remove() {
            removeCell(columnIndex, curRow);
        }

        private void findNext() {
            // Rows shorter than columnIndex, or a negative index, give null slots and are passed
            // over.
            while (nextRow < rowList.size()) {
                Row row = (Row) rowList.get(nextRow);
                Cell cd = row.getElement(columnIndex);

                curRow = nextRow;
                nextRow++;

                if (cd != null && cd.getColumn() == columnIndex && cd.getRow() == curRow) {
                    next = cd;
                    return;
                }
            }

            next = null;
        }
    }
}
