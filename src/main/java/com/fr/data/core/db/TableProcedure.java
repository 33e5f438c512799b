/*
 * Describes a database table, view or procedure by schema, name and kind, with an optional dialect
 * used only to render it in SQL. It persists as XML attributes and through Java serialization.
 * Neither form carries the dialect, so a restored object renders through the default dialect.
 */
package com.fr.data.core.db;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;

import java.io.Serializable;

/**
 * 数据库里的一个表, 视图或存储过程: schema, 名字与种类.
 */
public class TableProcedure implements XMLable, Serializable {
    public static final String XML_TAG = "TableProcedure";

    private String schema;
    private String name;
    private String type;
    /**
     * Transient, so it is null after deserialization as well as after readXML.
     */
    private transient Dialect dialect;

    public TableProcedure() {
    }

    public TableProcedure(String schema, String name, String type, Dialect dialect) {
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.dialect = dialect;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Dialect getDialect() {
        return dialect;
    }

    /**
     * 在SQL中引用它的写法.
     */
    public String toSQLString() {
        // Without a dialect, the default one renders it; e.g. schema dbo and name my tab give
        // dbo."my tab" there.
        Dialect d = dialect == null ? DialectFactory.getDefaultDialect() : dialect;
        return d.table2SQL(new Table(schema, name));
    }

    public void readXML(XMLableReader reader) {
        // Attributes missing from the XML become null, matching writeXML, which leaves out null
        // fields.
        if (reader.isAttr()) {
            this.schema = reader.getAttrAsString("schema", null);
            this.name = reader.getAttrAsString("name", null);
            this.type = reader.getAttrAsString("type", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (schema != null) {
            writer.attr("schema", schema);
        }
        if (name != null) {
            writer.attr("name", name);
        }
        if (type != null) {
            writer.attr("type", type);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TableProcedure)) {
            return false;
        }
        TableProcedure other = (TableProcedure) obj;
        return ComparatorUtils.equals(schema, other.schema) && ComparatorUtils.equals(name, other.name)
                && ComparatorUtils.equals(type, other.type);
    }

    public int hashCode() {
        // Uses only the name, which equals also compares, so equal objects always share a hash.
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 名字, 如函数TABLES的结果里显示的那样.
     */
    public String toString() {
        // May return null when the name is unset.
        return name;
    }
}
