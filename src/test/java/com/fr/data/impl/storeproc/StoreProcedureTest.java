/*
 * Creates an in-memory HSQLDB table and two procedures once, then reads stored procedure table
 * data from template XML and checks the StoreProcedureDataModel it creates. The model lists its
 * outputs as name objects, the returned result set first and then each out parameter. setIndex
 * chooses which output the row and value calls read. Each test ends with release once the model
 * has been read.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.NameObject;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/**
 * A stored procedure table data against an in-process HSQLDB procedure returning a result set and
 * an out value.
 */
public class StoreProcedureTest {
    /**
     * Loaded in createProcedure and named again in each XML, so the table data connects to the
     * same database.
     */
    private static final String DRIVER = "org.hsqldb.jdbcDriver";
    /**
     * The mem: URL keeps the database inside the test's own process; the fixed name lets every
     * connection reach the tables made here.
     */
    private static final String URL = "jdbc:hsqldb:mem:storeproceduretest";
    /**
     * Schema codes written into the parameter lists: IN is given to minid, which p_list declares
     * IN; OUT is given to total and code, which are declared OUT.
     */
    private static final int IN = 0x7ffffffe;
    private static final int OUT = 0x7ffffffd;

    @BeforeClass
    public static void createProcedure() throws Exception {
        // Loads the driver class so DriverManager can find a driver for the URL.
        Class.forName(DRIVER);
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE p_t (id INT, name VARCHAR(20))");
        st.execute("INSERT INTO p_t VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        // p_list returns one result set of the rows with id above minid and sets total to the
        // count of all rows; with minid 1 it returns ids 2 and 3, and total is 3.
        st.execute("CREATE PROCEDURE p_list(IN minid INT, OUT total INT) READS SQL DATA DYNAMIC RESULT SETS 1 "
                + "BEGIN ATOMIC DECLARE r CURSOR WITH RETURN FOR SELECT id, name FROM p_t WHERE id > minid ORDER BY id; "
                + "SET total = (SELECT COUNT(*) FROM p_t); OPEN r; END");
        // p_code only sets a CHAR(3) out value and returns no result set.
        st.execute("CREATE PROCEDURE p_code(OUT code CHAR(3)) BEGIN ATOMIC SET code = 'abc'; END");
        st.close();
        conn.close();
    }

    @Test
    public void procedureReturnsItsResultSetAndOutValue() throws Exception {
        // The parameter list is one bracketed string holding a name, SQL type, schema and value
        // group per parameter, in the order p_list declares them.
        String xml = "<TableData class=\"com.fr.data.impl.storeproc.StoreProcedure\">"
                + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr url=\"" + URL + "\" driver=\"" + DRIVER + "\" user=\"sa\" password=\"\"/></Connection>"
                + "<Query><![CDATA[p_list]]></Query>"
                + "<ParamterList><![CDATA[[name:minid][type:" + Types.INTEGER + "][schema:" + IN + "][value:0]"
                + "[name:total][type:" + Types.INTEGER + "][schema:" + OUT + "][value:0]]]></ParamterList></TableData>";
        TableData td = DataXMLUtils.readXMLTableData(XMLableReader.createXMLableReader(new StringReader(xml)));
        assertTrue(td instanceof StoreProcedure);

        Calculator c = Calculator.createCalculator();
        // The pushed namespace supplies minid = 1, and the two rows expected below (ids 2 and 3,
        // not 1 to 3) show it takes effect over the listed value 0.
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("minid", new Integer(1))));
        StoreProcedureDataModel dm = (StoreProcedureDataModel) td.createDataModel(c);

        // the first output is the returned table, named Table1
        List outputs = dm.getTableDataNameObjectList();
        // Two outputs: Table1 for the result set and total for the out value.
        assertEquals(2, outputs.size());
        assertEquals("Table1", ((NameObject) outputs.get(0)).getName());
        assertEquals(2, dm.getColumnCount());
        assertEquals("ID", dm.getColumnName(0));
        assertEquals(2, dm.getRowCount());
        assertEquals("b", dm.getValueAt(0, 1));
        assertEquals(new Integer(3), dm.getValueAt(1, 0));
        // Reading past the last of the two rows gives null, not an exception.
        assertNull(dm.getValueAt(2, 0));

        // the out parameter follows, as a one-cell table
        assertEquals("total", ((NameObject) outputs.get(1)).getName());
        // After setIndex(1) the same model answers for the total parameter: one row holding 3.
        dm.setIndex(1);
        assertEquals(1, dm.getRowCount());
        assertEquals(new Integer(3), dm.getValueAt(0, 0));
        dm.release();
    }

    @Test
    public void charOutValueIsKept() throws Exception {
        String xml = "<TableData class=\"com.fr.data.impl.storeproc.StoreProcedure\">"
                + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr url=\"" + URL + "\" driver=\"" + DRIVER + "\" user=\"sa\" password=\"\"/></Connection>"
                + "<Query><![CDATA[p_code]]></Query>"
                + "<ParamterList><![CDATA[[name:code][type:" + Types.CHAR + "][schema:" + OUT + "][value:x]]]></ParamterList></TableData>";
        TableData td = DataXMLUtils.readXMLTableData(XMLableReader.createXMLableReader(new StringReader(xml)));
        // With no result set, output 0 is the out parameter itself, and the listed default x is
        // replaced by the abc the procedure set.
        StoreProcedureDataModel dm = (StoreProcedureDataModel) td.createDataModel(Calculator.createCalculator());
        assertEquals("abc", dm.getValueAt(0, 0));
        dm.release();
    }
}
