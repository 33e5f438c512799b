/*
 * Stands for a database connection defined in the server's datasource manager and looks it up by
 * name on every call. Testing, opening a connection and both charset names are delegated to that
 * target. When the name does not resolve to a database connection, the charset getters fall back
 * to the superclass values, while testing and opening throw. Only the name is stored, in a
 * DatabaseName element, and it alone decides equality.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.file.DatasourceManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 按名字引用服务器数据源管理器中定义的数据库连接.
 */
public class NameDatabaseConnection extends AbstractDatabaseConnection {
    private static final long serialVersionUID = 1L;

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 名字所指的数据库连接, 没有或不是数据库连接时抛出异常.
     */
    private DatabaseConnection getDatabaseConnection() throws Exception {
        Connection conn = DatasourceManager.getInstance().getConnection(name);
        // instanceof is also false for null, so an unknown name and a connection that is not a
        // database connection give the same error.
        if (!(conn instanceof DatabaseConnection)) {
            throw new Exception("Cannot find the database connection named \"" + name + "\".");
        }
        return (DatabaseConnection) conn;
    }

    public void testConnection() throws Exception {
        getDatabaseConnection().testConnection();
    }

    public java.sql.Connection createConnection() throws Exception {
        return getDatabaseConnection().createConnection();
    }

    public String getOriginalCharsetName() {
        Connection conn = DatasourceManager.getInstance().getConnection(name);
        return conn instanceof DatabaseConnection
                ? ((DatabaseConnection) conn).getOriginalCharsetName() : super.getOriginalCharsetName();
    }

    public String getNewCharsetName() {
        Connection conn = DatasourceManager.getInstance().getConnection(name);
        return conn instanceof DatabaseConnection
                ? ((DatabaseConnection) conn).getNewCharsetName() : super.getNewCharsetName();
    }

    public void readXML(XMLableReader reader) {
        // Only a DatabaseName child is handled. A null element value keeps the current name.
        if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            if (text != null) {
                setName(text);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseName").textNode(name).end();
    }

    public boolean equals(Object obj) {
        // Compared by name only; superclass state is not consulted.
        return obj instanceof NameDatabaseConnection
                && ComparatorUtils.equals(name, ((NameDatabaseConnection) obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return "[Name:" + name + "]";
    }
}
