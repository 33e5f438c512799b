/*
 * Checks embedded table data in two ways. Parsed from template XML, the column declarations set
 * names and types and each R element becomes one row. Built by EmbeddedTableData.embedify from the
 * database table data of DBTableDataTest, it copies either every row or a part chosen by two extra
 * numbers.
 */
package com.fr.data.impl;

import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import org.junit.Test;

import java.io.StringReader;

import static org.junit.Assert.*;

/**
 * Embedded table data: read from a template and returning its rows, and made from another table
 * data as the designer's preview makes it.
 */
public class EmbeddedTableDataTest {

    @Test
    public void embeddedTableDataReturnsItsRows() throws Exception {
        String xml = "<TableData class=\"com.fr.data.impl.EmbeddedTableData\">"
                + "<ColumnNames><Column name=\"id\" class=\"java.lang.Integer\"/><Column name=\"name\"/></ColumnNames>"
                + "<RowData><R><V>1</V><V>a</V></R><R><V>2</V><V null=\"true\"/></R><R><V>x</V></R></RowData></TableData>";
        // The id column declares Integer, so its text values are read as Integers where they
        // parse; name declares no class and stays text.
        TableData td = DataXMLUtils.readXMLTableData(XMLableReader.createXMLableReader(new StringReader(xml)));
        DataModel dm = td.createDataModel(Calculator.createCalculator());
        assertEquals(2, dm.getColumnCount());
        assertEquals("name", dm.getColumnName(1));
        assertEquals(3, dm.getRowCount());
        assertEquals(new Integer(2), dm.getValueAt(1, 0));
        assertEquals("a", dm.getValueAt(0, 1));
        // null="true" gives a null cell, not empty text.
        assertNull(dm.getValueAt(1, 1));
        // a value that is no Integer stays text; a short row is filled with null
        assertEquals("x", dm.getValueAt(2, 0));
        assertNull(dm.getValueAt(2, 1));
        // hasRow is true only for 0 to rowCount - 1, here 0 to 2.
        assertTrue(dm.hasRow(2));
        assertFalse(dm.hasRow(3));
        assertFalse(dm.hasRow(-1));
    }

    @Test
    public void embedifyTakesTheAskedRows() throws Exception {
        // Creates table T here, since this class has no class-level setup of its own.
        DBTableDataTest.createTable();
        TableData db = DBTableDataTest.readTableData("select * from t where id > ${a} order by id", DBTableDataTest.URL);
        Calculator c = DBTableDataTest.calculator("a", new Integer(0));

        EmbeddedTableData all = EmbeddedTableData.embedify(db, c);
        assertEquals(5, all.getRowCount());
        // Names and classes come from the query result, so the database's upper-case ID and the
        // Integer class appear.
        assertEquals("ID", all.getColumnName(0));
        assertEquals(Integer.class, all.getColumnClass(0));
        assertEquals("n5", all.getValueAt(4, 1));

        // rowCount rows from startRow, as the preview pages them
        EmbeddedTableData page = EmbeddedTableData.embedify(db, c, 2, 3);
        assertEquals(2, page.getRowCount());
        assertEquals(new Integer(4), page.getValueAt(0, 0));
        assertEquals(1, EmbeddedTableData.embedify(db, c, 2, 4).getRowCount());
        assertEquals(0, EmbeddedTableData.embedify(db, c, 0, 0).getRowCount());
        assertEquals(2, EmbeddedTableData.embedify(db, c, 0, 0).getColumnCount());
    }
}
