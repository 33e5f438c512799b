package com.fr.report.script;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.script.core.parser.Ambiguity;

/**
 * Gives the formula one row of a data model: a column name (bare, or with a leading "$") reads
 * that column in the current row, $$$ the current value. The row and the value are moved with
 * setRowIndex and setCurrentValue while the rows are walked.
 */
public class SingleRowNameSpace extends AbstractNameSpace {

    /**
     * Null gives no columns, so every name but the current value reads as null.
     */
    private DataModel dataModel;
    private int rowIndex;
    private Object currentValue;

    public SingleRowNameSpace(DataModel dataModel, int rowIndex, Object currentValue) {
        this.dataModel = dataModel;
        this.rowIndex = rowIndex;
        this.currentValue = currentValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public Object getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public Object getVariable(Object var, Calculator calculator) {
        String name;
        if (var instanceof Ambiguity) {
            name = ((Ambiguity) var).getName();
        } else if (var instanceof String) {
            name = (String) var;
        } else {
            return null;
        }
        // The current value is checked before the data model and row, so $$$ works even with no
        // row set.
        if (ScriptConstants.CURRENT.equals(name)) {
            return currentValue;
        }
        if (dataModel == null || rowIndex < 0) {
            return null;
        }
        // Only one leading tag is dropped, so "$name" reads the same column as "name".
        if (name.startsWith(ScriptConstants.DETAIL_TAG)) {
            name = name.substring(1);
        }
        try {
            // A row past the end gives null instead of reading out of range.
            if (rowIndex >= dataModel.getRowCount()) {
                return null;
            }
            int count = dataModel.getColumnCount();
            // The first column whose name matches wins; no match gives null.
            for (int i = 0; i < count; i++) {
                if (ComparatorUtils.tableDataColumnNameEquals(name, dataModel.getColumnName(i))) {
                    return dataModel.getValueAt(rowIndex, i);
                }
            }
        } catch (TableDataException e) {
            // A data error is logged and gives null, so the formula keeps running.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }
}
