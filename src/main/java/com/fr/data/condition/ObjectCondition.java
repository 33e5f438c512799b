/*
 * Tests values against a single Compare held by the condition, rather than against a named column.
 * Before each test, resolveCompare turns a formula or parameter compare value into a concrete
 * value on a cloned Compare, so the stored Compare keeps its formula for later runs. eval checks
 * one value, and evalTableData filters the rows of a data model on one column. The remaining
 * methods pass row and column edits, formula evaluation, XML and JSON through to the Compare.
 */
package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.data.core.Compare;
import com.fr.report.script.Calculator;

/**
 * 拿值本身(而不是某一列)与Compare比较的条件.
 */
public class ObjectCondition extends AbstractCondition {
    private Compare compare;

    public ObjectCondition() {
    }

    public ObjectCondition(Compare compare) {
        this.compare = compare;
    }

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    /**
     * 比较值是公式或参数时, 先算出来.
     */
    private Compare resolveCompare(Calculator calculator) {
        if (compare == null) {
            return null;
        }
        Object value = compare.getValue();
        Object resolved = null;
        try {
            // A formula needs a calculator; without one the formula is left as it is, and
            // Compare.eval then uses the formula's stored result.
            if (value instanceof Formula && calculator != null) {
                resolved = calculator.evalValue(((Formula) value).getContent());
            } else if (value instanceof Parameter) {
                resolved = ((Parameter) value).getValue();
            }
        } catch (Exception e) {
            // A failed evaluation is logged and treated as unresolved, so the stored Compare is
            // used.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // Resolved is also null for values that are neither formula nor parameter, and for a
        // formula or parameter that yields null; in these cases the stored Compare is returned
        // unchanged.
        if (resolved == null) {
            return compare;
        }
        try {
            // Clones so that the stored compare value is not overwritten: a compare whose formula
            // evaluates to 5 gives a copy that compares against 5, while the original keeps the
            // formula.
            Compare c = (Compare) compare.clone();
            c.setValue(resolved);
            return c;
        } catch (CloneNotSupportedException e) {
            // If cloning is refused, the unresolved Compare is used rather than changing the
            // stored one.
            return compare;
        }
    }

    public boolean eval(Object obj, Calculator calculator) {
        Compare c = resolveCompare(calculator);
        // With no Compare, the condition never matches.
        if (c == null) {
            return false;
        }
        return c.eval(ConditionResult.getObject(obj, this));
    }

    public int[] evalTableData(DataModel dm, int[] rows, int columnIndex, Calculator calculator) {
        Compare c = resolveCompare(calculator);
        // A missing model, a missing Compare or a negative column index gives an empty result
        // rather than an error.
        if (dm == null || c == null || columnIndex < 0) {
            return new int[0];
        }
        IntList result = new IntList();
        try {
            int rowCount = dm.getRowCount();
            if (rows == null) {
                // A null row list stands for all rows, built from the row count.
                rows = IntList.range(rowCount);
            }
            for (int i = 0; i < rows.length; i++) {
                // Row indices outside 0..rowCount-1 are skipped; with rows {0,5,2} and 3 rows,
                // only 0 and 2 are tested, in that order.
                if (rows[i] >= 0 && rows[i] < rowCount && c.eval(dm.getValueAt(rows[i], columnIndex))) {
                    result.add(rows[i]);
                }
            }
        } catch (TableDataException e) {
            // A read failure is logged, and the rows matched before it are still returned.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return result.toArray();
    }

    public void modColumnRow(MOD_COLUMN_ROW mod4CR) {
        if (compare != null) {
            compare.modColumnRow(mod4CR);
        }
    }

    public void fm2Value(Calculator calculator) {
        if (compare != null) {
            compare.fm2Value(calculator);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ("Compare".equals(reader.getTagName()) || "Condition".equals(reader.getTagName()))) {
            // Both Compare and Condition tags are read as the compare: a new Compare with op 0 and
            // an empty value is created, then filled by the reader.
            compare = new Compare(0, "");
            reader.readXMLObject(compare);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (compare != null) {
            compare.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ObjectCondition && ComparatorUtils.equals(compare, ((ObjectCondition) obj).compare);
    }

    public Object clone() throws CloneNotSupportedException {
        // Deep copy of the Compare, so resolving or editing a copy leaves this condition's Compare
        // untouched.
        ObjectCondition cloned = (ObjectCondition) super.clone();
        if (compare != null) {
            cloned.compare = (Compare) compare.clone();
        }
        return cloned;
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        if (compare != null) {
            jo.put("compare", compare.createJSON());
        }
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // A missing compare key leaves the current Compare in place.
        if (jo.has("compare")) {
            Compare c = new Compare();
            c.parseJSON(jo.getJSONObject("compare"));
            setCompare(c);
        }
    }

    public String toString() {
        return String.valueOf(compare);
    }
}
