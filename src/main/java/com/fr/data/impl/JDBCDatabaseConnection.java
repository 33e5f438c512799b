/*
 * Opens JDBC connections either straight from the configured driver or, when pool attributes are
 * set, from a DBCP BasicDataSource shared through a static map. createConnection picks the path by
 * whether dbcpAttr is null. getDataSource builds a key from the driver, URL, user, password and
 * the pool attributes' hash, and drops this instance's previous pool when that key changes. Driver
 * classes are loaded with the thread context class loader first, then with this class's loader.
 * The settings are stored as attributes of a JDBCDatabaseAttr element followed by the pool
 * attributes, and clone gives the copy its own pool attributes.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.pool.DBCPConnectionPoolAttr;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 通过JDBC驱动连接数据库. 设置了连接池属性时, 连接从共享的连接池中取得.
 */
public class JDBCDatabaseConnection extends AbstractDatabaseConnection {
    private static final long serialVersionUID = 1L;

    /**
     * 同样驱动, URL, 用户, 密码与池属性的连接共用一个连接池.
     */
    private static final Map POOLS = new HashMap();

    private String driver = null;
    private String url = null;
    private String user = null;
    private String password = null;
    private DBCPConnectionPoolAttr dbcpAttr = null;
    /**
     * Key of the pool this instance used last, so getDataSource can find and close that pool after
     * the settings change; it is transient and starts as null after deserialization.
     */
    private transient String poolKey = null;

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public DBCPConnectionPoolAttr getDbcpAttr() {
        return dbcpAttr;
    }

    public void setDbcpAttr(DBCPConnectionPoolAttr dbcpAttr) {
        this.dbcpAttr = dbcpAttr;
    }

    /**
     * 直接用驱动建立一个连接再关闭, 不经过连接池.
     */
    public void testConnection() throws Exception {
        java.sql.Connection conn = createDriverConnection();
        if (conn == null) {
            throw new Exception("Cannot connect to database: " + url);
        }
        conn.close();
    }

    public java.sql.Connection createConnection() throws Exception {
        // Without pool attributes each call opens a new physical connection through the driver.
        if (dbcpAttr == null) {
            return createDriverConnection();
        }
        return getDataSource().getConnection();
    }

    private BasicDataSource getDataSource() {
        // The four strings are joined with newline separators and dbcpAttr.hashCode() is appended;
        // a null field appends as the text "null". Connections with equal strings and pool
        // attributes of equal hash therefore share one pool.
        String key = new StringBuffer().append(driver).append('\n').append(url).append('\n')
                .append(user).append('\n').append(password).append('\n').append(dbcpAttr.hashCode()).toString();
        synchronized (POOLS) {
            // The old pool is removed and closed. Any other instance still holding that old key
            // finds no entry on its next call and builds a new pool under the same key.
            if (poolKey != null && !poolKey.equals(key)) {
                BasicDataSource old = (BasicDataSource) POOLS.remove(poolKey);
                if (old != null) {
                    try {
                        old.close();
                    } catch (java.sql.SQLException e) {
                        // 旧连接池关闭失败, 忽略
                    }
                }
            }
            poolKey = key;
            BasicDataSource ds = (BasicDataSource) POOLS.get(key);
            if (ds == null) {
                ds = dbcpAttr.createDataSource(driver, url, user, password);
                // The pool is given the context class loader when there is one, the same loader
                // loadDriverClass tries first.
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader != null) {
                    ds.setDriverClassLoader(loader);
                }
                POOLS.put(key, ds);
            }
            return ds;
        }
    }

    private java.sql.Connection createDriverConnection() throws Exception {
        Class driverClass = loadDriverClass(driver);
        Properties props = new Properties();
        if (user != null) {
            props.put("user", user);
        }
        if (password != null) {
            props.put("password", password);
        }
        // 驱动可能由别的类加载器加载, DriverManager不认, 故直接用驱动连接.
        Driver d = (Driver) driverClass.newInstance();
        // Driver.connect returns null when the driver does not accept the URL; DriverManager is
        // then tried with the same user and password properties.
        java.sql.Connection conn = d.connect(url, props);
        if (conn == null) {
            conn = DriverManager.getConnection(url, props);
        }
        return conn;
    }

    private static Class loadDriverClass(String driver) throws ClassNotFoundException {
        if (driver == null) {
            throw new ClassNotFoundException("No JDBC driver.");
        }
        // Trimmed so spaces around the stored class name do not make the lookup fail.
        String name = driver.trim();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                // Loading with initialization lets a JDBC driver run its static setup, including
                // registering itself.
                return Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                // 再用本类的加载器
            }
        }
        return Class.forName(name);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both tag names are read the same way. Only attributes present in the element
            // overwrite fields, so an absent attribute keeps the field's current value.
            if ("JDBCDatabaseAttr".equals(tagName) || "DatabaseAttr".equals(tagName)) {
                String tmp;
                if ((tmp = reader.getAttrAsString("driver", null)) != null) {
                    setDriver(tmp);
                }
                if ((tmp = reader.getAttrAsString("url", null)) != null) {
                    setURL(tmp);
                }
                if ((tmp = reader.getAttrAsString("user", null)) != null) {
                    setUser(tmp);
                }
                if ((tmp = reader.getAttrAsString("password", null)) != null) {
                    setPassword(tmp);
                }
            } else if (DBCPConnectionPoolAttr.XML_TAG.equals(tagName)) {
                // A new attribute object is filled from the child element and replaces any earlier
                // one.
                DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
                reader.readXMLObject(attr);
                setDbcpAttr(attr);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("JDBCDatabaseAttr");
        if (url != null) {
            writer.attr("url", url);
        }
        if (driver != null) {
            writer.attr("driver", driver);
        }
        if (user != null) {
            writer.attr("user", user);
        }
        if (password != null) {
            writer.attr("password", password);
        }
        writer.end();
        // Pool attributes are written only after the JDBCDatabaseAttr element has been closed, and
        // only when they are set.
        if (dbcpAttr != null) {
            dbcpAttr.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        // The superclass's equality must hold too, and the pool attributes are compared with their
        // own equals.
        if (!(obj instanceof JDBCDatabaseConnection) || !super.equals(obj)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection) obj;
        return ComparatorUtils.equals(driver, other.driver) && ComparatorUtils.equals(url, other.url)
                && ComparatorUtils.equals(user, other.user) && ComparatorUtils.equals(password, other.password)
                && ComparatorUtils.equals(dbcpAttr, other.dbcpAttr);
    }

    public int hashCode() {
        // Uses only URL and user, a subset of the fields equals compares, so objects that are
        // equal always get equal hashes.
        return (url == null ? 0 : url.hashCode()) * 31 + (user == null ? 0 : user.hashCode());
    }

    public Object clone() throws CloneNotSupportedException {
        JDBCDatabaseConnection cloned = (JDBCDatabaseConnection) super.clone();
        if (dbcpAttr != null) {
            // The clone gets its own copy of the pool attributes, so a later change to its pool
            // settings does not go through the original's object.
            cloned.dbcpAttr = (DBCPConnectionPoolAttr) dbcpAttr.clone();
        }
        return cloned;
    }

    public String toString() {
        // The password is left out of the text.
        return new StringBuffer().append("[Driver:").append(driver).append(", URL:").append(url)
                .append(", User:").append(user).append("]").toString();
    }
}
