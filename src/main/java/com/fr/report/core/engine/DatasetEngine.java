package com.fr.report.core.engine;

import com.fr.base.FRContext;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.data.util.function.DataSetFunction;
import com.fr.report.script.Calculator;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.base.core.ComparatorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What executes a report over its table data: it finds the data model of a table data by name,
 * and answers the data set functions of formulas (ds1.select(col), ds1.group(col),
 * ds1.value(row, col)) through a DatasetResolver.
 */
public abstract class DatasetEngine {

    /**
     * The calculator formulas are evaluated with while this engine runs.
     */
    protected abstract Calculator getEngineCalculator();

    /**
     * The data model of the named table data, or null when there is none.
     */
    public abstract DataModel getDataModel(String dsName);

    /**
     * The rows of the model the current context stands on, for select and group. The engine
     * without a context gives every row.
     */
    protected int[] getContextRows(DataModel dm) {
        // Overriding this changes select and group only; resolveXFunction always reads allRows.
        return allRows(dm);
    }

    protected static int[] allRows(DataModel dm) {
        try {
            int count = dm.getRowCount();
            int[] rows = new int[count];
            for (int i = 0; i < count; i++) {
                rows[i] = i;
            }
            return rows;
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }

    /**
     * The values of the first node on each row, after the rows are filtered by the second node
     * (when given); GROUP keeps each value once, in the order met.
     */
    protected Object selectValues(String dsName, Node[] nodes, char type, int[] rows, DataModel dm) {
        Calculator calculator = getEngineCalculator();
        if (nodes == null || nodes.length == 0 || dm == null || calculator == null) {
            return null;
        }
        // The row index stays -1 until the loop sets it for each row.
        SingleRowNameSpace rns = new SingleRowNameSpace(dm, -1, null);
        // Pushed for the loop and removed in finally, so a failing evaluation never leaves it on
        // the calculator.
        calculator.pushNameSpace(rns);
        List values = new ArrayList();
        try {
            for (int i = 0; i < rows.length; i++) {
                rns.setRowIndex(rows[i]);
                if (nodes.length > 1 && nodes[1] != null) {
                    Object pass = calculator.evalValue(nodes[1]);
                    // Only Boolean.TRUE passes the filter; null or any non-boolean result drops
                    // the row.
                    if (!Boolean.TRUE.equals(pass)) {
                        continue;
                    }
                }
                Object value = calculator.evalValue(nodes[0]);
                if (type == DataSetFunction.GROUP) {
                    boolean found = false;
                    // A linear search keeps the order values are first met, with
                    // ComparatorUtils.equals deciding sameness; its cost grows with the square of
                    // the distinct values.
                    for (int j = 0; j < values.size(); j++) {
                        if (ComparatorUtils.equals(values.get(j), value)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        continue;
                    }
                }
                values.add(value);
            }
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            calculator.removeNameSpace(rns);
        }
        if (values.isEmpty()) {
            return null;
        }
        // Null for no value, the value itself for one, an FArray for more.
        return values.size() == 1 ? values.get(0) : new FArray(values);
    }

    /**
     * Answers the data set functions of formulas with this engine's data.
     */
    public class DatasetResolver extends DataSetFunction {

        public Object resolveFunction(String fname, Node[] nodes, char type) {
            DataModel dm = getDataModel(fname);
            if (dm == null) {
                return null;
            }
            return selectValues(fname, nodes, type, getContextRows(dm), dm);
        }

        public Object resolveXFunction(String fname, Node[] nodes, char type) {
            DataModel dm = getDataModel(fname);
            if (dm == null) {
                return null;
            }
            return selectValues(fname, nodes, type, allRows(dm), dm);
        }

        /**
         * ds1.value(row, column): the row is 1-based, the column a 1-based number or a name.
         */
        public Object resolveValue(String fname, Node[] nodes) {
            DataModel dm = getDataModel(fname);
            Calculator calculator = getEngineCalculator();
            if (dm == null || nodes == null || nodes.length < 2 || calculator == null) {
                return null;
            }
            try {
                Object rowObj = calculator.evalValue(nodes[0]);
                Object colObj = calculator.evalValue(nodes[1]);
                if (!(rowObj instanceof Number)) {
                    return null;
                }
                // 1-based to 0-based: value(1, 2) reads row 0, column 1, and intValue truncates
                // fractions.
                int row = ((Number) rowObj).intValue() - 1;
                int col = -1;
                if (colObj instanceof Number) {
                    col = ((Number) colObj).intValue() - 1;
                } else if (colObj != null) {
                    // Names match through tableDataColumnNameEquals; an unknown name leaves col at
                    // -1, so the result is null.
                    for (int i = 0, count = dm.getColumnCount(); i < count; i++) {
                        if (ComparatorUtils.tableDataColumnNameEquals(colObj.toString(), dm.getColumnName(i))) {
                            col = i;
                            break;
                        }
                    }
                }
                // Out-of-range rows and columns give null instead of an exception.
                if (row < 0 || row >= dm.getRowCount() || col < 0 || col >= dm.getColumnCount()) {
                    return null;
                }
                return dm.getValueAt(row, col);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            return null;
        }
    }
}
