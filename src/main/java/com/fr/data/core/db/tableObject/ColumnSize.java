/*
 * Holds the length, with an optional second length, that is written into a column type. toString
 * gives "50" when only one length is set, or "first,second" such as "10,2" when both are set.
 */
package com.fr.data.core.db.tableObject;

import com.fr.base.FCloneable;

/**
 * 设置 DB TableObject 字段长度
 */
public class ColumnSize implements FCloneable {
    private int first = 50;

    /**
     * The OUT_LENGTH sentinel (-99) marks the second length as absent.
     */
    private int second = OUT_LENGTH;

    private final static int OUT_LENGTH = -99;

    public ColumnSize() {

    }

    public ColumnSize(int singleLen) {
        init(singleLen, OUT_LENGTH);
    }

    public ColumnSize(int first, int second) {
        init(first, second);
    }

    private void init(int first, int second) {
        this.first = first;
        this.second = second;
    }

    /**
     * @return Returns size string expression
     */
    public String toString() {
        return second == OUT_LENGTH
            ? ("" + first)
            : (first + "," + second);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public ColumnSize cloneNew(){
    	ColumnSize cs;
		try {
			cs = (ColumnSize) clone();
		} catch (CloneNotSupportedException e) {
			// If cloning is refused, a copy is built by hand with the same two lengths, so callers
			// always get a ColumnSize back.
			cs = new ColumnSize();
			cs.first = this.first;
			cs.second = this.second;
		}
		return cs;
    }
}
