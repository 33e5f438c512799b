/*
 * Holds the columns an insert or update writes, as three parallel lists of name, java.sql.Types
 * code and value. The lists are kept in step by addColumn and clearColumns, so index i in every
 * getter refers to the same column. Subclasses read them by index when building SQL text and
 * binding parameters, and isUpdate reports which kind of statement the subclass builds.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.util.ArrayList;
import java.util.List;

/**
 * 要写入的列: 列名, SQL类型与值.
 */
public abstract class InsertOrUpdate extends AbstractDML {
    private List columnNameList = new ArrayList();
    private List columnTypeList = new ArrayList();
    private List columnValueList = new ArrayList();

    public InsertOrUpdate(Table table, Dialect dialect) {
        super(table, dialect);
    }

    /**
     * 加一个要写入的列.
     *
     * @param columnName 列名
     * @param type java.sql.Types中的类型
     * @param value 值
     */
    public void addColumn(String columnName, int type, Object value) {
        columnNameList.add(columnName);
        // The type is boxed to fit the untyped list, and getColumnType unboxes it again.
        columnTypeList.add(new Integer(type));
        columnValueList.add(value);
    }

    public int getColumnCount() {
        return columnNameList.size();
    }

    public String getColumnName(int index) {
        return (String) columnNameList.get(index);
    }

    public int getColumnType(int index) {
        return ((Integer) columnTypeList.get(index)).intValue();
    }

    public Object getColumnValue(int index) {
        return columnValueList.get(index);
    }

    /**
     * All three lists are cleared together so their indexes stay aligned.
     */
    public void clearColumns() {
        columnNameList.clear();
        columnTypeList.clear();
        columnValueList.clear();
    }

    /**
     * 是更新还是插入
     */
    public abstract boolean isUpdate();
}
