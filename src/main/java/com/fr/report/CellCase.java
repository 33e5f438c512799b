package com.fr.report;

import java.util.Iterator;

/**
 * The store of the cells of a sheet. Every grid slot a cell covers refers to the cell.
 */
public interface CellCase extends Cloneable {

    /**
     * Keeps the cells in a compressed cache of bufferNumber buffers of bufferSize rows.
     */
    void toCache(int bufferSize, int bufferNumber, boolean compress);

    /**
     * Drops the cache made by toCache.
     */
    void releaseCache();

    Iterator cellIterator();

    /**
     * fromColumn and fromRow give the top left; width and height count cells.
     */
    Iterator intersect(int fromColumn, int fromRow, int width, int height);

    Iterator getColumn(int column);

    Iterator getRow(int row);

    int getRowCount();

    int getColumnCount();

    /**
     * Adds a cell; with remover set, whatever covered its area is removed first.
     */
    void add(Cell cell, boolean remover);

    Cell get(int column, int row);

    Cell removeCell(int column, int row);

    void clear();

    void insertColumn(int column);

    void insertRow(int row);

    int removeColumn(int column);

    int removeRow(int row);

    /**
     * Rebuilds the slots after cells have moved.
     */
    void recalculate();

    Object clone() throws CloneNotSupportedException;
}
