package com.fr.report.cellElement.core;

/**
 * One group of the rows a data column expands over: the value the cell shows for the group and
 * the rows of the table data in it.
 */
public class Group {

    private Object value;
    private int[] array;

    public Group(Object value, int[] array) {
        this.value = value;
        // Null is stored as an empty array so getArray never returns null.
        this.array = array == null ? new int[0] : array;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The rows of the group, in table data order.
     */
    public int[] getArray() {
        // Returned without copying; changes to it change the group.
        return array;
    }

    public void setArray(int[] array) {
        this.array = array == null ? new int[0] : array;
    }
}
