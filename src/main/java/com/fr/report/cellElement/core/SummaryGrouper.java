/*
 * Folds every row's column value through a copy of the configured DataFunction and returns exactly
 * one group. That group holds the function's result and the same rows array it was given. The
 * function's class is saved by name and rebuilt from it on read.
 */
package com.fr.report.cellElement.core;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.script.Calculator;

/**
 * Summarises all the rows into one group: its value is the data function (sum, count, average,
 * max, min...) over the column's values.
 */
public class SummaryGrouper extends RecordGrouper {

    private DataFunction function = new SumFunction();

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }

    public Group[] group(DataModel dm, int column, int[] rows, Calculator calculator) {
        DataFunction fn;
        try {
            // The configured function is cloned so one call's running totals never leak into the
            // next. A null function falls back to a new sum. If cloning fails, the shared instance
            // is used, and reset clears it first.
            fn = function == null ? new SumFunction() : (DataFunction) function.clone();
        } catch (CloneNotSupportedException e) {
            fn = function;
        }
        fn.reset();
        for (int i = 0; i < rows.length; i++) {
            fn.addData(valueAt(dm, rows[i], column));
        }
        // Even with no rows one group is returned, holding the function's result over no data.
        return new Group[]{new Group(fn.getResult(), rows)};
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String className = reader.getAttrAsString("function", null);
            if (className != null) {
                function = DataXMLUtils.readXMLDataFunction(className);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (function != null) {
            writer.attr("function", function.getClass().getName());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        SummaryGrouper cloned = (SummaryGrouper) super.clone();
        if (function != null) {
            cloned.function = (DataFunction) function.clone();
        }
        return cloned;
    }
}
