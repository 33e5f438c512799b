/*
 * A Select whose SQL text, in both placeholder and inline form, is whatever the superclass's
 * noResultSQL returns, whatever dialect is passed in. It also carries the TableObject it was built
 * for, returned unchanged by getTableObject.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;

/**
 * 检查表是否存在用的查询: 选出表对象的各列, 但不取任何行(where 1=2).
 */
public class AbstractTableObjectClosure extends Select {
    private TableObject tableObject;

    public AbstractTableObjectClosure(TableObject tableObject, Table table, Dialect dialect) {
        super(table, dialect);
        this.tableObject = tableObject;
    }

    public TableObject getTableObject() {
        return tableObject;
    }

    public String toStatementSQLString(Dialect dialect) {
        return noResultSQL();
    }

    public String toNormalSQLString(Dialect dialect) {
        return noResultSQL();
    }
}
