package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;

/**
 * One step of a location: a parent cell and the expanded index wanted for it. Op 0 takes the
 * index as it is (0 keeps the current one), op 1 adds it to the current index ("B1:+1"), op 2
 * subtracts it ("B1:-1").
 */
public class LocationDim implements java.io.Serializable {

    public static final int ABSOLUTE = 0;
    public static final int PLUS = 1;
    public static final int MINUS = 2;

    private ColumnRow columnrow;
    private int op;
    private int index;

    public LocationDim(ColumnRow columnrow, int op, int index) {
        this.columnrow = columnrow;
        this.op = op;
        this.index = index;
    }

    public ColumnRow getColumnrow() {
        return columnrow;
    }

    public int getOp() {
        return op;
    }

    public int getIndex() {
        return index;
    }

    public boolean equals(Object obj) {
        return obj instanceof LocationDim && ((LocationDim) obj).op == op
                && ((LocationDim) obj).index == index
                && (columnrow == null ? ((LocationDim) obj).columnrow == null
                : columnrow.equals(((LocationDim) obj).columnrow));
    }

    /**
     * Consistent with equals: a null cell hashes as 0, and op and index are mixed in, so "B1:1"
     * and "B1:+1" differ.
     */
    public int hashCode() {
        return (columnrow == null ? 0 : columnrow.hashCode()) * 31 + op * 7 + index;
    }

    /**
     * ABSOLUTE writes no sign, so it prints back as "B1:2", PLUS as "B1:+1" and MINUS as "B1:-1".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer().append(columnrow).append(':');
        if (op == PLUS) {
            sb.append('+');
        } else if (op == MINUS) {
            sb.append('-');
        }
        return sb.append(index).toString();
    }
}
