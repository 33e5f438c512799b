/*
 * Keeps connection-pool settings and saves them as attributes of a DBCPAttr element.
 * createDataSource turns them into a commons-dbcp BasicDataSource, together with the driver, URL
 * and credentials the caller passes. Each call builds a new, separate pool object. By default no
 * connections are opened up front, at most 50 are active and 10 idle, and a borrower waits up to
 * 10000 ms for a free connection.
 */
package com.fr.data.pool;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 连接池的属性, 由commons-dbcp的BasicDataSource实现连接池.
 */
public class DBCPConnectionPoolAttr implements XMLable, Serializable {
    public static final String XML_TAG = "DBCPAttr";

    private int initialSize = 0;
    private int maxActive = 50;
    private int maxIdle = 10;
    private int minIdle = 0;
    /**
     * Milliseconds a borrower waits in BasicDataSource for a free connection before the borrow
     * fails.
     */
    private long maxWait = 10000;
    private String validationQuery = null;
    /**
     * When true, the pool checks each connection as it is borrowed.
     */
    private boolean testOnBorrow = false;

    public int getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(int initialSize) {
        this.initialSize = initialSize;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public int getMinIdle() {
        return minIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    public void setValidationQuery(String validationQuery) {
        this.validationQuery = validationQuery;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    /**
     * 按这些属性建一个连接池.
     */
    public BasicDataSource createDataSource(String driver, String url, String user, String password) {
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName(driver);
        ds.setUrl(url);
        ds.setUsername(user);
        ds.setPassword(password);
        ds.setInitialSize(initialSize);
        ds.setMaxActive(maxActive);
        ds.setMaxIdle(maxIdle);
        ds.setMinIdle(minIdle);
        ds.setMaxWait(maxWait);
        // A null query is not passed on, so BasicDataSource keeps its own default rather than
        // being handed null.
        if (validationQuery != null) {
            ds.setValidationQuery(validationQuery);
        }
        ds.setTestOnBorrow(testOnBorrow);
        return ds;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Each attribute falls back to the current value, so a partial element overrides only
            // the settings it names and does not reset the others to defaults.
            setInitialSize(reader.getAttrAsInt("initialSize", initialSize));
            setMaxActive(reader.getAttrAsInt("maxActive", maxActive));
            setMaxIdle(reader.getAttrAsInt("maxIdle", maxIdle));
            setMinIdle(reader.getAttrAsInt("minIdle", minIdle));
            setMaxWait(reader.getAttrAsLong("maxWait", maxWait));
            setValidationQuery(reader.getAttrAsString("validationQuery", validationQuery));
            setTestOnBorrow(reader.getAttrAsBoolean("testOnBorrow", testOnBorrow));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("initialSize", initialSize)
                .attr("maxActive", maxActive)
                .attr("maxIdle", maxIdle)
                .attr("minIdle", minIdle)
                .attr("maxWait", maxWait);
        if (validationQuery != null) {
            writer.attr("validationQuery", validationQuery);
        }
        // testOnBorrow is written only when true. Reading an element without it keeps the current
        // value, which is false on a fresh instance.
        if (testOnBorrow) {
            writer.attr("testOnBorrow", true);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DBCPConnectionPoolAttr)) {
            return false;
        }
        DBCPConnectionPoolAttr other = (DBCPConnectionPoolAttr) obj;
        return initialSize == other.initialSize && maxActive == other.maxActive
                && maxIdle == other.maxIdle && minIdle == other.minIdle && maxWait == other.maxWait
                && testOnBorrow == other.testOnBorrow
                && (validationQuery == null ? other.validationQuery == null : validationQuery.equals(other.validationQuery));
    }

    public int hashCode() {
        // Covers only the four int sizes, which equal objects share. For the defaults 0, 50, 10, 0
        // this gives ((0*31+50)*31+10)*31+0 = 48360.
        return ((initialSize * 31 + maxActive) * 31 + maxIdle) * 31 + minIdle;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive or an immutable String.
        return super.clone();
    }
}
