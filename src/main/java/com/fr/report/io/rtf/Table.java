/*
 * Extends iText's table with row heights keyed by row object identity, so rows that compare equal
 * still keep separate heights. Row handles set the heights, and RtfWriter2 reads them as a list in
 * row order.
 */
package com.fr.report.io.rtf;

import com.lowagie.text.BadElementException;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * iText的表格, 加上按行设的行高. 行高随行本身保存, 删行后其余行的行高不变;
 * 由本包的RtfWriter2写进RTF的行定义.
 */
public class Table extends com.lowagie.text.Table {

    // iText的行 -> 行高(twips, 负数为固定行高)
    private Map rowHeights = new IdentityHashMap();

    public Table(int columns) throws BadElementException {
        super(columns);
    }

    public Table(int columns, int rows) throws BadElementException {
        super(columns, rows);
    }

    /**
     * 第index行(从0起), 没有时为null.
     */
    public Row getRow(int index) {
        if (index < 0) {
            return null;
        }
        int i = 0;
        // Walks the rows from the start, so lookup takes index steps. Each call returns a new Row
        // wrapper, but every wrapper writes to the same map entry.
        for (Iterator it = iterator(); it.hasNext(); i++) {
            Object row = it.next();
            if (i == index) {
                return new Row(this, (com.lowagie.text.Row) row);
            }
        }
        return null;
    }

    void setRowHeight(com.lowagie.text.Row row, int height) {
        rowHeights.put(row, new Integer(height));
    }

    /**
     * 各行的行高, 按行的顺序; 没有设行高的行为null.
     */
    public List getRowHeights() {
        List list = new ArrayList();
        for (Iterator it = iterator(); it.hasNext(); ) {
            // Rows never given a height yield null, so the list always has one entry per row.
            list.add(rowHeights.get(it.next()));
        }
        return list;
    }
}
