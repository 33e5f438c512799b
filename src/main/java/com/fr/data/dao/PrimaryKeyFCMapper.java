package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 主键列; 默认由数据库自增生成.
 */
public class PrimaryKeyFCMapper extends CommonFieldColumnMapper {
    /**
     * True unless a constructor passes false.
     */
    private boolean autoIncrease = true;

    /**
     * 列名与属性名相同, 不为空, 自增.
     */
    public PrimaryKeyFCMapper(String fieldName, int type, ColumnSize columnSize) {
        // The column name equals the field name, nullable is false and auto-increment is true.
        this(fieldName, type, fieldName, columnSize, false, true);
    }

    /**
     * The column name equals the field name. nullable and autoIncrease are taken as given.
     */
    public PrimaryKeyFCMapper(String fieldName, int type, ColumnSize columnSize, boolean nullable, boolean autoIncrease) {
        this(fieldName, type, fieldName, columnSize, nullable, autoIncrease);
    }

    /**
     * 构造函数
     *
     * @param fieldName 属性名
     * @param type 列的类型
     * @param columnName 列名
     * @param columnSize 列的长度
     * @param nullable 是否可为空(主键总是建成NOT NULL)
     * @param autoIncrease 是否由数据库自增生成
     */
    public PrimaryKeyFCMapper(String fieldName, int type, String columnName, ColumnSize columnSize,
                              boolean nullable, boolean autoIncrease) {
        // nullable is passed on as given.
        super(fieldName, type, columnName, columnSize, nullable);
        this.autoIncrease = autoIncrease;
    }

    /**
     * Always true for this mapper, whatever nullable says.
     */
    public boolean isPrimaryKey() {
        return true;
    }

    /**
     * When true, the database generates the key value.
     */
    public boolean isAutoIncrease() {
        return autoIncrease;
    }
}
