/*
 * Supplies shared behaviour for data models: a row check derived from the row count, and a text
 * form that lists the class name, the column names and the row count.
 */
package com.fr.data;

/**
 * DataModel的基础实现, hasRow由行数判断.
 */
public abstract class AbstractDataModel implements DataModel {

    public boolean hasRow(int rowIndex) throws TableDataException {
        // Valid rows run from 0 to getRowCount()-1; with 3 rows, index 3 and index -1 both give
        // false.
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName()).append('[');
        try {
            int columnCount = getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(getColumnName(i));
            }
            sb.append("]:").append(getRowCount());
        } catch (TableDataException e) {
            // On failure the message follows whatever names were already written, and the bracket
            // is closed so the text still reads whole.
            sb.append(e.getMessage()).append(']');
        }
        return sb.toString();
    }
}
