/*
 * Builds a single-column INSERT for one value, clearing the parameter list first so the statement
 * binds only this value.
 */
package com.fr.data.impl;

import com.fr.report.script.Calculator;

/**
 * 表单数据源的插入操作: 每个值插入为新的一行, 值以参数绑定.
 */
public class DBInsert extends AbstractDBOperation {

    public String createSql(Object value, String columnName, Calculator calculator) {
        clearParameters();
        return new StringBuffer("INSERT INTO ").append(tableSQL()).append(" (").append(columnName)
                .append(") VALUES (").append(addParameter(value, calculator)).append(")").toString();
    }
}
