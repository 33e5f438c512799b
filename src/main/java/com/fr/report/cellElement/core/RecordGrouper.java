package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.io.Serializable;

/**
 * How a data column parts the rows it expands over into groups, one result cell each.
 */
public abstract class RecordGrouper implements XMLable, Serializable {

    public static final String XML_TAG = "RG";

    /**
     * Parts the rows into groups by the values of the column (column may be -1 for no column).
     */
    public abstract Group[] group(DataModel dm, int column, int[] rows, Calculator calculator);

    /**
     * The value of the column on a row, null when it cannot be read.
     */
    protected static Object valueAt(DataModel dm, int row, int column) {
        // A column below 0 means no column: every value is null.
        if (dm == null || column < 0) {
            return null;
        }
        try {
            return dm.getValueAt(row, column);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The default reads and writes nothing, for groupers with no state of their own.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * Shallow copy; groupers with mutable state override this.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
