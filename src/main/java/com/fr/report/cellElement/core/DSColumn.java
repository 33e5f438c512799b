package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableDataColumn;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The value of a template cell bound to a column of a table data: when the report is executed the
 * cell expands into one result cell per group of the rows it stands on (the rows its parent cells
 * leave it, filtered by its condition), grouped by its grouper and sorted by its order.
 * <p>
 * Reselect makes the cell read all rows of the table data again instead of its parents' rows;
 * parameters give the table data parameters of its own (their values may be formulas).
 */
public class DSColumn implements XMLable, Serializable {

    public static final String XML_TAG = "DSColumn";

    public static final int NO_SORT = 0;
    public static final int ASC = 1;
    public static final int DESC = 2;

    private String dsName;
    private TableDataColumn column;
    private Condition condition;
    /**
     * Never null: setGrouper turns null into this default.
     */
    private RecordGrouper grouper = new FunctionGrouper();
    private int order = NO_SORT;
    private Parameter[] parameters = new Parameter[0];
    private boolean reselect = false;

    public DSColumn() {
    }

    public String getDSName() {
        return dsName;
    }

    public void setDSName(String dsName) {
        this.dsName = dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    public void setColumn(TableDataColumn column) {
        this.column = column;
    }

    public String getColumnName() {
        return column == null ? null : TableDataColumn.getColumnName(column);
    }

    public void setColumnName(String columnName) {
        this.column = columnName == null ? null : TableDataColumn.createColumn(columnName);
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public RecordGrouper getGrouper() {
        return grouper;
    }

    public void setGrouper(RecordGrouper grouper) {
        this.grouper = grouper == null ? new FunctionGrouper() : grouper;
    }

    /**
     * 0 no sort, 1 ascending, 2 descending by the group values.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public boolean isReselect() {
        return reselect;
    }

    public void setReselect(boolean reselect) {
        this.reselect = reselect;
    }

    /**
     * Filters the rows by the condition, parts them into groups by the grouper and sorts the
     * groups by their values when an order is set.
     *
     * @param dm the data model
     * @param columnIndex the column of the model (-1 for none)
     * @param rows the rows the cell stands on
     * @param calculator the calculator conditions are evaluated with
     * @return the groups, one result cell each
     */
    public Group[] dealwith_condition_group_sort_select_result(DataModel dm, int columnIndex, int[] rows,
                                                               Calculator calculator) {
        // A null model or null rows gives no groups, so the cell expands to nothing.
        if (dm == null || rows == null) {
            return new Group[0];
        }
        int[] selected = rows;
        // With no condition every row passes through.
        if (condition != null) {
            try {
                selected = condition.evalTableData(dm, rows, columnIndex, calculator);
            } catch (RuntimeException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                selected = new int[0];
            }
            if (selected == null) {
                selected = new int[0];
            }
        }
        // The grouper sees only the rows that passed the condition.
        Group[] groups = grouper.group(dm, columnIndex, selected, calculator);
        // Any order other than 1 or 2 keeps the groups in the grouper's order.
        if (order == ASC || order == DESC) {
            final boolean asc = order == ASC;
            Arrays.sort(groups, new Comparator() {
                public int compare(Object o1, Object o2) {
                    int c = ComparatorUtils.compare(((Group) o1).getValue(), ((Group) o2).getValue());
                    // Descending negates the comparison. Example: values 3,1,2 sort to 1,2,3
                    // ascending and 3,2,1 descending. Arrays.sort on objects is stable, so equal
                    // values keep the grouper's order.
                    return asc ? c : -c;
                }
            });
        }
        return groups;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                // Missing attributes fall back to the same defaults writeXML leaves out (NO_SORT,
                // not reselect).
                dsName = reader.getAttrAsString("dsName", null);
                column = TableDataColumn.readXML(reader);
                order = reader.getAttrAsInt("order", NO_SORT);
                reselect = reader.getAttrAsBoolean("reselect", false);
            } else if ("Condition".equals(tagName)) {
                condition = DataXMLUtils.readXMLCondition(reader);
            } else if (RecordGrouper.XML_TAG.equals(tagName)) {
                // The grouper is picked by the suffix of the class name writeXML stores. No class
                // means a FunctionGrouper; an unrecognised class keeps the current grouper.
                String className = reader.getAttrAsString("class", null);
                RecordGrouper g = null;
                if (className == null || className.endsWith(".FunctionGrouper")) {
                    g = new FunctionGrouper();
                } else if (className.endsWith(".SummaryGrouper")) {
                    g = new SummaryGrouper();
                } else if (className.endsWith(".CustomGrouper")) {
                    g = new CustomGrouper();
                }
                if (g != null) {
                    reader.readXMLObject(g);
                    grouper = g;
                }
            } else if ("Parameters".equals(tagName)) {
                parameters = BaseXMLUtils.readParameters(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written in the order Attributes, Condition, RG, Parameters; readXML dispatches by tag,
        // so it does not depend on that order.
        writer.startTAG("Attributes");
        if (dsName != null) {
            writer.attr("dsName", dsName);
        }
        TableDataColumn.writeXML(writer, column);
        if (order != NO_SORT) {
            writer.attr("order", order);
        }
        if (reselect) {
            writer.attr("reselect", true);
        }
        writer.end();
        DataXMLUtils.writeXMLCondition(writer, condition);
        if (grouper != null) {
            // The class attribute sits on the RG tag, ahead of the grouper's own attributes, and
            // is read back by the suffix match above.
            writer.startTAG(RecordGrouper.XML_TAG).attr("class", grouper.getClass().getName());
            grouper.writeXML(writer);
            writer.end();
        }
        if (parameters.length > 0) {
            BaseXMLUtils.writeParameters(writer, parameters);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DSColumn cloned = (DSColumn) super.clone();
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        if (grouper != null) {
            cloned.grouper = (RecordGrouper) grouper.clone();
        }
        if (column != null) {
            cloned.column = (TableDataColumn) column.clone();
        }
        // The clone gets its own array, but it holds the same Parameter objects.
        cloned.parameters = (Parameter[]) parameters.clone();
        return cloned;
    }

    public String toString() {
        // "ds.column", with empty parts for nulls; for example "ds1.name", or "." when both are
        // null.
        return (dsName == null ? "" : dsName) + "." + (getColumnName() == null ? "" : getColumnName());
    }
}
