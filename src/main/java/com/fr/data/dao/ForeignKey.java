/*
 * Describes a foreign-key constraint and renders it as an ALTER TABLE ... ADD CONSTRAINT statement
 * for a given table and SQL dialect. The referenced table is placed in the owning table's schema.
 * The constraint name and every column name are written through the dialect's column2SQL.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

/**
 * 表的外键约束, 建表后用ALTER TABLE加上.
 */
public class ForeignKey {
    private String name;
    private String[] columnNames;
    private String referencedTableName;
    private String[] referencedColumnNames;
    private boolean referencesPrimaryKey;
    private boolean delCascade;

    /**
     * 构造函数
     *
     * @param name 约束名
     * @param columnNames 本表的列
     * @param referencedTableName 参考的表
     * @param referencedColumnNames 参考的列
     * @param referencesPrimaryKey 是否参考主键
     * @param delCascade 参考的行删除时是否一起删除
     */
    public ForeignKey(String name, String[] columnNames, String referencedTableName, String[] referencedColumnNames,
                      boolean referencesPrimaryKey, boolean delCascade) {
        this.name = name;
        this.columnNames = columnNames;
        this.referencedTableName = referencedTableName;
        this.referencedColumnNames = referencedColumnNames;
        this.referencesPrimaryKey = referencesPrimaryKey;
        this.delCascade = delCascade;
    }

    public String getName() {
        return name;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public String getReferencedTableName() {
        return referencedTableName;
    }

    public String[] getReferencedColumnNames() {
        return referencedColumnNames;
    }

    public boolean isReferencesPrimaryKey() {
        return referencesPrimaryKey;
    }

    public boolean isDelCascade() {
        return delCascade;
    }

    /**
     * 加外键的语句, 如 "ALTER TABLE t ADD CONSTRAINT fk FOREIGN KEY (a) REFERENCES r (id) ON DELETE CASCADE".
     *
     * @param table 本表
     * @param dialect 方言
     */
    public String createAddForeignKeySql(Table table, Dialect dialect) {
        StringBuffer sb = new StringBuffer("ALTER TABLE ");
        // The owning table renders itself, while the constraint name goes through column2SQL like
        // the columns.
        sb.append(table.toStatementSQLString(dialect));
        sb.append(" ADD CONSTRAINT ").append(dialect.column2SQL(name));
        sb.append(" FOREIGN KEY (");
        appendColumns(sb, columnNames, dialect);
        // The referenced table is built with the owning table's schema, so the reference always
        // points into that schema.
        sb.append(") REFERENCES ").append(dialect.table2SQL(new Table(table.getSchema(), referencedTableName)));
        sb.append(" (");
        appendColumns(sb, referencedColumnNames, dialect);
        sb.append(')');
        // Without delCascade no ON DELETE clause is written, so the database's default action
        // applies.
        if (delCascade) {
            sb.append(" ON DELETE CASCADE");
        }
        return sb.toString();
    }

    private static void appendColumns(StringBuffer sb, String[] columns, Dialect dialect) {
        // Writes the names separated by ", ": for columns [a, b] it writes the dialect form of a,
        // then ", ", then the dialect form of b.
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(dialect.column2SQL(columns[i]));
        }
    }
}
