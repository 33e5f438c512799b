/*
 * Checks that a table data whose XML names Numbers by its class is read into an instance of that
 * class, together with its stored parameter. It also checks that createDataModel takes the
 * parameter's value from the calculator and falls back to the stored value of 2 when the
 * calculator has none. Numbers reads its row count from its first parameter.
 */
package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import org.junit.Test;

import java.io.StringReader;
import java.util.Collections;

import static org.junit.Assert.*;

/**
 * A class table data: a user's class named in the template, built by class name, given its
 * parameters from the template and their values from the report.
 */
public class ClassTableDataTest {

    /**
     * The user's class: rows 1..n, n from its parameter.
     */
    public static class Numbers extends AbstractParameterTableData {
        public DataModel createDataModel(Calculator calculator) {
            // Resolves the parameters against the calculator; ps[0] must exist and its value must
            // read as an integer, else parseInt throws. A value of 4 gives rows holding 1 to 4.
            Parameter[] ps = processParameters(calculator);
            final int n = Integer.parseInt(String.valueOf(ps[0].getValue()));
            return new AbstractDataModel() {
                public int getColumnCount() {
                    return 1;
                }

                public String getColumnName(int columnIndex) {
                    return "n";
                }

                public int getRowCount() {
                    return n;
                }

                public Object getValueAt(int rowIndex, int columnIndex) {
                    // The column is ignored; row index 3 holds 4.
                    return new Integer(rowIndex + 1);
                }

                public void release() {
                }
            };
        }
    }

    @Test
    public void classTableDataReturnsItsRows() throws Exception {
        String xml = "<TableData class=\"" + Numbers.class.getName() + "\"><Parameters><Parameter>"
                + "<Attributes name=\"n\"/><O t=\"I\"><![CDATA[2]]></O></Parameter></Parameters></TableData>";
        TableData td = DataXMLUtils.readXMLTableData(XMLableReader.createXMLableReader(new StringReader(xml)));
        assertTrue(td instanceof Numbers);
        assertEquals("n", td.getParameters(null)[0].getName());

        // A plain calculator has no n, so the stored value 2 applies.
        DataModel dm = td.createDataModel(Calculator.createCalculator());
        assertEquals(2, dm.getRowCount());
        // Rows are numbered from zero, so only rows 0 and 1 exist.
        assertFalse(dm.hasRow(2));

        Calculator c = Calculator.createCalculator();
        // The text value "4" in the pushed namespace overrides the stored 2.
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("n", "4")));
        dm = td.createDataModel(c);
        assertEquals(4, dm.getRowCount());
        assertEquals("n", dm.getColumnName(0));
        assertEquals(new Integer(4), dm.getValueAt(3, 0));

        // a class that can't be found gives no table data
        xml = "<TableData class=\"com.example.NoSuchTableData\"/>";
        assertNull(DataXMLUtils.readXMLTableData(XMLableReader.createXMLableReader(new StringReader(xml))));
    }
}
