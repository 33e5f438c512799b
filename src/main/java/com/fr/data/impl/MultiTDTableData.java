/*
 * Resolves each listed data set name, first from the attached source and then through the
 * calculator, and stacks all their rows into one in-memory model. Columns are matched by name
 * across data sets, and a new name is appended when it first appears. Each source model is
 * released after it is read. The parameters are the union of the sources' parameters, and the
 * first one seen for a name wins. XML holds only the name list, and writeXMLWithSource adds the
 * definitions of the sets found in the attached source.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractDataModel;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 把同一来源(模板或服务器)中的若干数据集按列名上下合并成一个数据集.
 * 结果的列是各数据集列名的并集, 某数据集没有的列取空值.
 */
public class MultiTDTableData implements TableData {
    private static final long serialVersionUID = 1L;

    private List tableDataNameList = new ArrayList();
    private transient TableDataSource tableDataSource;

    public MultiTDTableData() {
    }

    public void setTableDataSource(TableDataSource tableDataSource) {
        this.tableDataSource = tableDataSource;
    }

    public TableDataSource getTableDataSource() {
        return tableDataSource;
    }

    public void addTableDataName(String name) {
        if (name != null) {
            tableDataNameList.add(name);
        }
    }

    public int getTableDataNameCount() {
        return tableDataNameList.size();
    }

    public String getTableDataName(int index) {
        return (String) tableDataNameList.get(index);
    }

    public void clearTableDataNames() {
        tableDataNameList.clear();
    }

    /**
     * Returns null when a name resolves to this object, so a set that lists its own name does not
     * call into itself.
     */
    private TableData findTableData(String name, Calculator calculator) {
        TableData td = tableDataSource == null ? null : tableDataSource.getTableData(name);
        if (td == null) {
            td = DataUtils.getTableData(calculator, name);
        }
        return td == this ? null : td;
    }

    public Parameter[] getParameters(Calculator calculator) {
        List list = new ArrayList();
        List names = new ArrayList();
        for (int i = 0; i < tableDataNameList.size(); i++) {
            TableData td = findTableData(getTableDataName(i), calculator);
            if (td == null) {
                continue;
            }
            Parameter[] ps = td.getParameters(calculator);
            for (int j = 0; ps != null && j < ps.length; j++) {
                // A parameter whose name was already seen is dropped, so the data set listed first
                // decides which parameter object is kept.
                if (!names.contains(ps[j].getName())) {
                    names.add(ps[j].getName());
                    list.add(ps[j]);
                }
            }
        }
        return (Parameter[]) list.toArray(new Parameter[list.size()]);
    }

    public DataModel createDataModel(Calculator calculator) {
        List columnNames = new ArrayList();
        List rows = new ArrayList();
        for (int i = 0; i < tableDataNameList.size(); i++) {
            TableData td = findTableData(getTableDataName(i), calculator);
            if (td == null) {
                continue;
            }
            DataModel dm = td.createDataModel(calculator);
            try {
                int columnCount = dm.getColumnCount();
                // target maps each source column to its position in the merged list. E.g. merged
                // columns [A, B] and a source with [B, C] give target [1, 2], and C is appended.
                int[] target = new int[columnCount];
                for (int c = 0; c < columnCount; c++) {
                    String name = dm.getColumnName(c);
                    int index = columnNames.indexOf(name);
                    if (index < 0) {
                        columnNames.add(name);
                        index = columnNames.size() - 1;
                    }
                    target[c] = index;
                }
                for (int r = 0; dm.hasRow(r); r++) {
                    // Each row is sized to the columns known so far. Rows from earlier sets are
                    // shorter and read as null past their end, and merged columns this set lacks
                    // stay null.
                    Object[] row = new Object[columnNames.size()];
                    for (int c = 0; c < columnCount; c++) {
                        row[target[c]] = dm.getValueAt(r, c);
                    }
                    rows.add(row);
                }
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                try {
                    // Released in finally, so each source model is released whether reading
                    // succeeded or not.
                    dm.release();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return new MultiDataModel(columnNames, rows);
    }

    private static class MultiDataModel extends AbstractDataModel {
        private List columnNames;
        private List rows;

        MultiDataModel(List columnNames, List rows) {
            this.columnNames = columnNames;
            this.rows = rows;
        }

        public int getColumnCount() {
            return columnNames.size();
        }

        public String getColumnName(int columnIndex) {
            return (String) columnNames.get(columnIndex);
        }

        public int getRowCount() {
            return rows.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Object[] row = (Object[]) rows.get(rowIndex);
            // A row array can be shorter than the column count (see createDataModel); the missing
            // cells read as null.
            return columnIndex < row.length ? row[columnIndex] : null;
        }

        public void release() throws Exception {
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("TableDataNames".equals(reader.getTagName())) {
            // Reading the names element replaces the whole list, and addTableDataName drops null
            // names.
            tableDataNameList.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
                        addTableDataName(reader.getElementValue());
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TableDataNames");
        for (int i = 0; i < tableDataNameList.size(); i++) {
            writer.startTAG("Name").textNode(getTableDataName(i)).end();
        }
        writer.end();
    }

    /**
     * 连同所合并的数据集的定义一起写出.
     */
    public void writeXMLWithSource(XMLPrintWriter writer) {
        writeXML(writer);
        writer.startTAG("TableDataSources");
        for (int i = 0; i < tableDataNameList.size(); i++) {
            String name = getTableDataName(i);
            TableData td = tableDataSource == null ? null : tableDataSource.getTableData(name);
            // Only definitions found in the attached source are written; names that do not resolve
            // there, or that resolve to this object, are skipped.
            if (td != null && td != this) {
                DataXMLUtils.writeXMLTableData(writer, td, name);
            }
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        // Equality and hash use only the ordered name list and ignore the attached source.
        return obj instanceof MultiTDTableData && tableDataNameList.equals(((MultiTDTableData) obj).tableDataNameList);
    }

    public int hashCode() {
        return tableDataNameList.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        MultiTDTableData cloned = (MultiTDTableData) super.clone();
        // The clone gets its own name list, so adding or clearing names on one leaves the other's
        // list unchanged.
        cloned.tableDataNameList = new ArrayList(tableDataNameList);
        return cloned;
    }
}
