/*
 * Holds a table's column names, column classes and rows in memory lists and stores them in XML.
 * Data models it creates read straight from this object. embedify copies another TableData through
 * its DataModel, taking each column's class from its first non-null value. In XML, ColumnNames
 * lists each column with its class name, and RowData holds each row as V text elements. On
 * reading, string2Value turns text back into values by the column's class, and dates travel as
 * millisecond counts. addRow and addColumn keep every row exactly as wide as the column list.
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
import com.fr.report.script.Calculator;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 内置数据集: 列与各行的值都存在本对象里(并写入XML), 不再依赖外部数据源.
 */
public class EmbeddedTableData implements TableData {
    private static final long serialVersionUID = 1L;

    /**
     * Parallel lists: index i of each describes column i.
     */
    private List columnNameList = new ArrayList();
    private List columnClassList = new ArrayList();
    // 每一行是一个List
    private List rowList = new ArrayList();

    public EmbeddedTableData() {
    }

    /**
     * 把数据集的全部数据取出来, 做成内置数据集.
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator) throws TableDataException {
        // rowCount -1 and startRow 0 mean every row from the first.
        return embedify(tableData, calculator, -1, 0);
    }

    /**
     * 把数据集的数据取出来做成内置数据集.
     *
     * @param tableData 数据集
     * @param calculator 计算环境
     * @param rowCount 最多取多少行, 负数表示取到最后一行
     * @param startRow 从第几行(0开始)开始取
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator, int rowCount, int startRow)
            throws TableDataException {
        if (tableData == null) {
            return null;
        }
        // Cloning is used only when the whole embedded set is wanted; a slice goes through the
        // data model like any other source.
        if (tableData instanceof EmbeddedTableData && startRow <= 0 && rowCount < 0) {
            try {
                return (EmbeddedTableData) tableData.clone();
            } catch (CloneNotSupportedException e) {
                throw new TableDataException(e.getMessage(), e);
            }
        }

        DataModel dm = tableData.createDataModel(calculator);
        if (dm == null) {
            return null;
        }
        EmbeddedTableData embedded = new EmbeddedTableData();
        try {
            int columnCount = dm.getColumnCount();
            Class[] classes = new Class[columnCount];
            List rows = new ArrayList();
            // A negative startRow counts as 0. Example: startRow 10 and rowCount 5 read rows 10 to
            // 14, stopping early once hasRow is false.
            int start = Math.max(0, startRow);
            for (int row = start; (rowCount < 0 || row < start + rowCount) && dm.hasRow(row); row++) {
                List values = new ArrayList(columnCount);
                for (int col = 0; col < columnCount; col++) {
                    Object value = dm.getValueAt(row, col);
                    values.add(value);
                    // Only the first non-null value sets the class; later values of other classes
                    // are kept as they are, and a column with only nulls becomes String.
                    if (value != null && classes[col] == null) {
                        classes[col] = value.getClass();
                    }
                }
                rows.add(values);
            }
            // Columns are added only after all rows are read, since their classes are known only
            // then; rows follow so addRow sizes them to the columns.
            for (int col = 0; col < columnCount; col++) {
                embedded.addColumn(dm.getColumnName(col), classes[col] == null ? String.class : classes[col]);
            }
            for (int i = 0; i < rows.size(); i++) {
                embedded.addRow((List) rows.get(i));
            }
        } finally {
            try {
                // Released in finally so the model is freed even when reading fails; a failed
                // release is only logged.
                dm.release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return embedded;
    }

    public void addColumn(String name, Class clazz) {
        columnNameList.add(name);
        // A null class is stored as String, and existing rows get a null cell so they keep the new
        // width.
        columnClassList.add(clazz == null ? String.class : clazz);
        for (int i = 0; i < rowList.size(); i++) {
            ((List) rowList.get(i)).add(null);
        }
    }

    /**
     * 加一行, 多余的值不要, 不足的以null补上.
     */
    public void addRow(List row) {
        // Copies the values into a new list. Example with 3 columns: [a, b, c, d] becomes [a, b,
        // c], [a] becomes [a, null, null], and a null row becomes all nulls.
        List values = new ArrayList(columnNameList.size());
        for (int i = 0; i < columnNameList.size(); i++) {
            values.add(row != null && i < row.size() ? row.get(i) : null);
        }
        rowList.add(values);
    }

    public void removeRow(int rowIndex) {
        rowList.remove(rowIndex);
    }

    public void clear() {
        columnNameList.clear();
        columnClassList.clear();
        rowList.clear();
    }

    public int getColumnCount() {
        return columnNameList.size();
    }

    public String getColumnName(int columnIndex) {
        return (String) columnNameList.get(columnIndex);
    }

    public Class getColumnClass(int columnIndex) {
        return (Class) columnClassList.get(columnIndex);
    }

    public int getRowCount() {
        return rowList.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Indexes outside the lists throw IndexOutOfBoundsException from List.get rather than
        // returning null.
        return ((List) rowList.get(rowIndex)).get(columnIndex);
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        ((List) rowList.get(rowIndex)).set(columnIndex, value);
    }

    public Parameter[] getParameters(Calculator calculator) {
        // Embedded data takes no parameters, so the calculator is ignored.
        return new Parameter[0];
    }

    public DataModel createDataModel(Calculator calculator) {
        // Each call gives a new model over the live lists, so later edits to this object show
        // through models already handed out.
        return new EmbeddedDataModel();
    }

    /**
     * 直接读本数据集的数据.
     */
    private class EmbeddedDataModel extends AbstractDataModel {
        public int getColumnCount() {
            return EmbeddedTableData.this.getColumnCount();
        }

        public String getColumnName(int columnIndex) {
            return EmbeddedTableData.this.getColumnName(columnIndex);
        }

        public int getRowCount() {
            return EmbeddedTableData.this.getRowCount();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return EmbeddedTableData.this.getValueAt(rowIndex, columnIndex);
        }

        /**
         * The model holds no resources of its own, so there is nothing to free.
         */
        public void release() throws Exception {
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ColumnNames".equals(tagName)) {
            columnNameList.clear();
            columnClassList.clear();
            // Reading ColumnNames also drops the rows, so RowData must come after it; writeXML
            // writes them in that order.
            rowList.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", "");
                        Class clazz = String.class;
                        String className = reader.getAttrAsString("class", null);
                        if (className != null) {
                            try {
                                // An unknown class name is logged and the column stays String.
                                clazz = Class.forName(className);
                            } catch (ClassNotFoundException e) {
                                FRContext.getLogger().error(e.getMessage(), e);
                            }
                        }
                        addColumn(name, clazz);
                    }
                }
            });
        } else if ("RowData".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "R".equals(reader.getTagName())) {
                        final List row = new ArrayList();
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && "V".equals(reader.getTagName())) {
                                    // A value's column is its position among the V elements of its
                                    // row.
                                    int col = row.size();
                                    if (reader.getAttrAsBoolean("null", false)) {
                                        row.add(null);
                                    } else {
                                        String text = reader.getElementValue();
                                        // Values beyond the declared columns are read as String;
                                        // addRow then drops them.
                                        Class clazz = col < columnClassList.size() ? (Class) columnClassList.get(col) : String.class;
                                        // Missing text becomes the empty string. For a numeric
                                        // column that text fails to parse and stays as "", not
                                        // null.
                                        row.add(string2Value(text == null ? "" : text, clazz));
                                    }
                                }
                            }
                        });
                        addRow(row);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ColumnNames");
        for (int i = 0; i < columnNameList.size(); i++) {
            writer.startTAG("Column").attr("name", getColumnName(i)).attr("class", getColumnClass(i).getName()).end();
        }
        writer.end();

        writer.startTAG("RowData");
        for (int r = 0; r < rowList.size(); r++) {
            List row = (List) rowList.get(r);
            writer.startTAG("R");
            // Every row holds one value per column, so each R gets exactly getColumnCount V
            // elements.
            for (int c = 0; c < row.size(); c++) {
                Object value = row.get(c);
                writer.startTAG("V");
                if (value == null) {
                    // Null is marked by an attribute rather than empty text, so it reads back as
                    // null and stays distinct from "".
                    writer.attr("null", true);
                } else {
                    writer.textNode(value2String(value));
                }
                writer.end();
            }
            writer.end();
        }
        writer.end();
    }

    private static String value2String(Object value) {
        if (value instanceof Date) {
            // Covers Date and its subclasses, including the java.sql date types, which
            // string2Value rebuilds from the same count.
            return String.valueOf(((Date) value).getTime());
        }
        return value.toString();
    }

    /**
     * 按列的类型把XML里的文本还原成值, 还原不了时就用文本.
     */
    private static Object string2Value(String text, Class clazz) {
        // Dispatch is by exact class, except the final Date check, which takes any other Date
        // subclass. Example: an Integer column turns "42" into 42, but "4.2" fails and stays the
        // text "4.2". Boolean.valueOf never fails, and any text but "true" in any case gives
        // false.
        try {
            if (clazz == String.class) {
                return text;
            } else if (clazz == Integer.class) {
                return Integer.valueOf(text);
            } else if (clazz == Long.class) {
                return Long.valueOf(text);
            } else if (clazz == Double.class) {
                return Double.valueOf(text);
            } else if (clazz == Float.class) {
                return Float.valueOf(text);
            } else if (clazz == Short.class) {
                return Short.valueOf(text);
            } else if (clazz == Byte.class) {
                return Byte.valueOf(text);
            } else if (clazz == BigDecimal.class) {
                return new BigDecimal(text);
            } else if (clazz == BigInteger.class) {
                return new BigInteger(text);
            } else if (clazz == Boolean.class) {
                return Boolean.valueOf(text);
            } else if (clazz == java.sql.Timestamp.class) {
                return new java.sql.Timestamp(Long.parseLong(text));
            } else if (clazz == java.sql.Date.class) {
                return new java.sql.Date(Long.parseLong(text));
            } else if (clazz == java.sql.Time.class) {
                return new java.sql.Time(Long.parseLong(text));
            } else if (Date.class.isAssignableFrom(clazz)) {
                return new Date(Long.parseLong(text));
            }
        } catch (RuntimeException e) {
            // 文本不合类型, 留下文本
        }
        return text;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EmbeddedTableData)) {
            return false;
        }
        EmbeddedTableData other = (EmbeddedTableData) obj;
        // Compares names, classes and every row in order.
        return columnNameList.equals(other.columnNameList)
                && columnClassList.equals(other.columnClassList)
                && rowList.equals(other.rowList);
    }

    public int hashCode() {
        // Uses only names and row count, which equal objects always share, so it agrees with
        // equals.
        return columnNameList.hashCode() * 31 + rowList.size();
    }

    public Object clone() throws CloneNotSupportedException {
        EmbeddedTableData cloned = (EmbeddedTableData) super.clone();
        cloned.columnNameList = new ArrayList(columnNameList);
        cloned.columnClassList = new ArrayList(columnClassList);
        // Each row list is copied, so setValueAt on the clone does not change the original; the
        // cell values themselves are shared.
        cloned.rowList = new ArrayList(rowList.size());
        for (int i = 0; i < rowList.size(); i++) {
            cloned.rowList.add(new ArrayList((List) rowList.get(i)));
        }
        return cloned;
    }

    public String toString() {
        return "EmbeddedTableData[" + columnNameList + "]:" + rowList.size();
    }
}
