/*
 * Mutable rectangle of cell indices with inclusive bounds, grown in place by union to the bounding
 * box of itself and another range.
 */
package com.fr.report.core.expand;

/**
 * Simple cell range structure
 *
 */
class CellRange {
    int left;
    int top;
    int right;
    int bottom;

    protected CellRange(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * A null range leaves this one unchanged; otherwise columns 0-1 by row 2 united with columns
     * 1-3 by rows 0-2 give columns 0-3 by rows 0-2.
     */
    protected void union(CellRange range) {
        if (range == null)
            return;
        this.left = Math.min(left, range.left);
        this.top = Math.min(top, range.top);
        this.right = Math.max(right, range.right);
        this.bottom = Math.max(bottom, range.bottom);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{[").append(left)
                .append("→")
                .append(right)
                .append("],[")
                .append(top)
                .append("↓")
                .append(bottom)
                .append("]}");

        return buf.toString();
    }
}
