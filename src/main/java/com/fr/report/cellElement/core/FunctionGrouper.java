/*
 * Splits the rows a data column expands over into Group objects by the column's value, in one of
 * three ways chosen by divideMode. The custom flag never changes how rows are grouped. It is only
 * saved and restored by readXML/writeXML and counted by equals/hashCode. Values come from valueAt,
 * so with column -1 every value is null and every row compares equal.
 */
package com.fr.report.cellElement.core;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups by equal values. Divide mode 0 puts all rows with the same value into one group (in the
 * order the values first appear), 1 lists every row as its own group, 2 groups only runs of
 * adjacent rows with the same value. A custom grouper is one the designer set by hand; it groups
 * the same way.
 */
public class FunctionGrouper extends RecordGrouper {

    public static final int GROUPING = 0;
    public static final int LIST = 1;
    public static final int CONTINUUM = 2;

    private int divideMode = GROUPING;
    private boolean custom = false;

    public int getDivideMode() {
        return divideMode;
    }

    public void setDivideMode(int divideMode) {
        this.divideMode = divideMode;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public Group[] group(DataModel dm, int column, int[] rows, Calculator calculator) {
        List groups = new ArrayList();
        if (divideMode == LIST) {
            for (int i = 0; i < rows.length; i++) {
                groups.add(new Group(valueAt(dm, rows[i], column), new int[]{rows[i]}));
            }
        } else if (divideMode == CONTINUUM) {
            // In continuum mode, "current == null" starts the first run even when the first value
            // is null, because null equals the initial null of last; for values A,A,B,A the groups
            // are A[r0,r1], B[r2], A[r3].
            Object last = null;
            IntList current = null;
            for (int i = 0; i < rows.length; i++) {
                Object value = valueAt(dm, rows[i], column);
                if (current == null || !ComparatorUtils.equals(last, value)) {
                    if (current != null) {
                        groups.add(new Group(last, current.toArray()));
                    }
                    current = new IntList();
                    last = value;
                }
                current.add(rows[i]);
            }
            // Flushes the last run; with no rows current stays null and no group is made.
            if (current != null) {
                groups.add(new Group(last, current.toArray()));
            }
        } else {
            // This branch also serves any divideMode other than 1 or 2. For values A,B,A it gives
            // A[r0,r2], B[r1], in first-seen order. The linear search with ComparatorUtils.equals
            // costs one pass over the distinct values per row.
            List values = new ArrayList();
            List rowLists = new ArrayList();
            for (int i = 0; i < rows.length; i++) {
                Object value = valueAt(dm, rows[i], column);
                int index = -1;
                for (int j = 0; j < values.size(); j++) {
                    if (ComparatorUtils.equals(values.get(j), value)) {
                        index = j;
                        break;
                    }
                }
                if (index < 0) {
                    values.add(value);
                    rowLists.add(new IntList());
                    index = values.size() - 1;
                }
                ((IntList) rowLists.get(index)).add(rows[i]);
            }
            for (int i = 0; i < values.size(); i++) {
                groups.add(new Group(values.get(i), ((IntList) rowLists.get(i)).toArray()));
            }
        }
        return (Group[]) groups.toArray(new Group[groups.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes fall back to GROUPING and false, the same defaults the fields
            // start with.
            divideMode = reader.getAttrAsInt("divideMode", GROUPING);
            custom = reader.getAttrAsBoolean("custom", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("divideMode", divideMode);
        // custom is written only when true; since readXML defaults it to false, a round trip keeps
        // it.
        if (custom) {
            writer.attr("custom", true);
        }
    }

    public boolean equals(Object o) {
        return o instanceof FunctionGrouper && ((FunctionGrouper) o).divideMode == divideMode
                && ((FunctionGrouper) o).custom == custom;
    }

    public int hashCode() {
        // Gives each (divideMode, custom) pair its own code, matching equals; for example mode 2
        // with custom gives 5.
        return divideMode * 2 + (custom ? 1 : 0);
    }
}
