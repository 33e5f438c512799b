/*
 * A column reference with an optional table qualifier, stored in XML as a SelectionColumn element
 * with name and table attributes. equals compares both fields. hashCode uses only the name, which
 * stays consistent because equal objects always share a name. toString gives table.name, or just
 * the name when there is no table.
 */
package com.fr.data.core.define;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * 条件中所选的列: 列名与(可选的)所在表.
 */
public class SelectionColumn implements XMLable, Serializable {
    public static final String XML_TAG = "SelectionColumn";

    private String name;
    private String tableName;

    public SelectionColumn() {
    }

    public SelectionColumn(String name) {
        this(null, name);
    }

    public SelectionColumn(String tableName, String name) {
        this.tableName = tableName;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void readXML(XMLableReader reader) {
        // Attributes are read only when the reader is positioned on them, and a missing attribute
        // becomes null.
        if (reader.isAttr()) {
            this.name = reader.getAttrAsString("name", null);
            this.tableName = reader.getAttrAsString("table", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", name);
        // The table attribute is omitted when null, so reading the element back leaves tableName
        // null.
        if (tableName != null) {
            writer.attr("table", tableName);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof SelectionColumn && ComparatorUtils.equals(name, ((SelectionColumn) obj).name)
                && ComparatorUtils.equals(tableName, ((SelectionColumn) obj).tableName);
    }

    public int hashCode() {
        // Columns with the same name in different tables share a hash but are still unequal.
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // String.valueOf prints "null" when the name is null.
        return tableName == null ? String.valueOf(name) : tableName + "." + name;
    }
}
