/*
 * Tests DBTableData against an in-process HSQLDB table t with ids 1 to 5 and names n1 to n5.
 * readTableData builds template XML with a parameter a whose stored value is 3, a JDBC connection
 * and a query, then reads it with DataXMLUtils. calculator pushes a one-entry parameter map, or an
 * empty one. The tests cover ${...} substitution, row and column bounds, the switch to a disk
 * cache past the memory row limit, and TableDataException from bad SQL or a bad connection.
 */
package com.fr.data.impl;

import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Database table data over an in-process HSQLDB, read from its template XML and run as a report
 * runs it: createDataModel with the report's parameters in the calculator.
 */
public class DBTableDataTest {
    static final String DRIVER = "org.hsqldb.jdbcDriver";
    static final String URL = "jdbc:hsqldb:mem:dbtabledatatest";

    @BeforeClass
    public static void createTable() throws Exception {
        // Loads the driver so DriverManager can resolve the URL.
        Class.forName(DRIVER);
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        Statement st = conn.createStatement();
        // Dropping first lets the table be rebuilt from scratch when the class runs again in the
        // same JVM.
        st.execute("DROP TABLE t IF EXISTS");
        st.execute("CREATE TABLE t (id INT, name VARCHAR(20))");
        for (int i = 1; i <= 5; i++) {
            st.execute("INSERT INTO t VALUES (" + i + ", 'n" + i + "')");
        }
        st.close();
        conn.close();
    }

    static TableData readTableData(String query, String url) throws Exception {
        // The query sits in CDATA so that <, > and quotes pass through the XML unescaped; url lets
        // a test point at a connection that fails.
        String xml = "<TableData class=\"com.fr.data.impl.DBTableData\">"
                + "<Parameters><Parameter><Attributes name=\"a\"/><O t=\"I\"><![CDATA[3]]></O></Parameter></Parameters>"
                + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr url=\"" + url + "\" driver=\"" + DRIVER + "\" user=\"sa\" password=\"\"/>"
                + "</Connection><Query><![CDATA[" + query + "]]></Query></TableData>";
        return DataXMLUtils.readXMLTableData(XMLableReader.createXMLableReader(new StringReader(xml)));
    }

    static Calculator calculator(String name, Object value) {
        Calculator c = Calculator.createCalculator();
        Map map = new HashMap();
        // A null name leaves the map empty, so the stored parameter value applies.
        if (name != null) {
            map.put(name, value);
        }
        c.pushNameSpace(ParameterMapNameSpace.create(map));
        return c;
    }

    @Test
    public void parameterizedQueryReturnsRowsAndColumns() throws Exception {
        // With a = 2 the query keeps ids 3, 4 and 5 in id order.
        TableData td = readTableData("select * from t where id > ${a} order by id", URL);
        assertTrue(td instanceof DBTableData);

        DataModel dm = td.createDataModel(calculator("a", new Integer(2)));
        assertEquals(2, dm.getColumnCount());
        // HSQLDB reports unquoted column names in upper case.
        assertEquals("ID", dm.getColumnName(0));
        assertEquals("NAME", dm.getColumnName(1));
        assertEquals(3, dm.getRowCount());
        assertEquals(new Integer(3), dm.getValueAt(0, 0));
        // Row 2 is id 5.
        assertEquals("n5", dm.getValueAt(2, 1));
        dm.release();

        // no value in the calculator: the parameter's own default (3) is used
        dm = td.createDataModel(calculator(null, null));
        assertEquals(2, dm.getRowCount());
        assertEquals(new Integer(4), dm.getValueAt(0, 0));
        dm.release();
    }

    @Test
    public void parameterSubstitution() throws Exception {
        // a formula in the SQL, a name given in another case, a text value in quotes
        TableData td = readTableData("select name from t where ${if(a > 3, \"id > \" + a, \"1 = 1\")}", URL);
        // A given as upper-case A still fills a: 4 > 3 gives "id > 4", one row; a = 1 gives "1 =
        // 1", all five rows.
        assertEquals(1, td.createDataModel(calculator("A", new Integer(4))).getRowCount());
        assertEquals(5, td.createDataModel(calculator("a", new Integer(1))).getRowCount());
        // The quotes are in the SQL, so the text value n2 is compared as a string literal.
        DataModel dm = readTableData("select id from t where name = '${a}'", URL).createDataModel(calculator("a", "n2"));
        assertEquals(1, dm.getRowCount());
        assertEquals(new Integer(2), dm.getValueAt(0, 0));
        assertEquals("a", td.getParameters(null)[0].getName());
    }

    @Test
    public void rowAndColumnBounds() throws Exception {
        // The text "2" still filters to ids 1 and 2.
        DataModel dm = readTableData("select id, name from t where id <= ${a} order by id", URL)
                .createDataModel(calculator("a", "2"));
        // Out-of-range rows and columns give false or null rather than an exception.
        assertFalse(dm.hasRow(-1));
        assertTrue(dm.hasRow(1));
        assertFalse(dm.hasRow(2));
        assertNull(dm.getValueAt(2, 0));
        assertNull(dm.getValueAt(0, 2));
        assertEquals(2, dm.getRowCount());
        dm.release();

        // past the memory row limit the rows go to disk; they read back the same
        DBTableData td = (DBTableData) readTableData("select * from t order by id", URL);
        // A limit of 2 rows in memory is below the five rows returned, so the model must cache on
        // disk.
        td.setMaxMemRowCount(2);
        dm = td.createDataModel(calculator(null, null));
        assertTrue(dm instanceof DiskCacheDBDataModel);
        assertEquals(5, dm.getRowCount());
        assertEquals("n1", dm.getValueAt(0, 1));
        assertEquals("n4", dm.getValueAt(3, 1));
        assertEquals(new Integer(2), dm.getValueAt(1, 0));
        dm.release();
        // With a limit of 10 all five rows fit, and the memory-cached model is used.
        td.setMaxMemRowCount(10);
        assertTrue(td.createDataModel(calculator(null, null)) instanceof MemCachedDBDataModel);
    }

    @Test
    public void wrongSqlAndFailingConnectionThrowTableDataException() throws Exception {
        // createDataModel does not fail on bad SQL; the error comes at the first call that needs
        // the data.
        DataModel dm = readTableData("select * from no_such_table where id > ${a}", URL)
                .createDataModel(calculator(null, null));
        try {
            dm.getRowCount();
            fail("wrong SQL");
        } catch (TableDataException e) {
            // The message names the missing table.
            assertTrue(e.getMessage(), e.getMessage().indexOf("no_such_table") >= 0);
        }
        try {
            dm.getColumnCount();
            fail("wrong SQL, columns");
        } catch (TableDataException e) {
            // expected
        }

        // No loaded driver accepts this URL, so the first data access fails.
        dm = readTableData("select * from t", "jdbc:nosuchdb://127.0.0.1/none")
                .createDataModel(calculator(null, null));
        try {
            dm.getValueAt(0, 0);
            fail("failing connection");
        } catch (TableDataException e) {
            // expected
        }
    }
}
