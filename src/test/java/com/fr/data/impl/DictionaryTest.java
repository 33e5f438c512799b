/*
 * Exercises four dictionary kinds, each answering get(key, calculator) for one key and
 * entrys(calculator) for all its pairs: one over a database table addressed by key and value
 * column indexes, one over a parameterised table data, one whose keys and values come from
 * formulas, and one read from template XML. The class setup first creates the shared table T
 * through DBTableDataTest. It then swaps the current env for a local one rooted in a fresh
 * temporary WEB-INF, because the table-based dictionaries read their rows through that env.
 * Teardown puts back the env that was current before.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.dav.Env;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.web.dav.LocalEnv;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Iterator;

import static org.junit.Assert.*;

/**
 * Dictionaries map values to display values: from a database table, a table data, formulas and a
 * custom list. The table-based ones read their rows through the current env's preview.
 */
public class DictionaryTest {
    /**
     * Env in force before setUp, kept so tearDown can restore it; static because the class hooks
     * run once for all tests.
     */
    private static Env oldEnv;

    @BeforeClass
    public static void setUp() throws Exception {
        DBTableDataTest.createTable();
        oldEnv = FRContext.getCurrentEnv();
        // The env gets its WEB-INF under a new temporary directory, so each run starts from an
        // empty folder.
        File webInf = new File(Files.createTempDirectory("dict").toFile(), "WEB-INF");
        webInf.mkdirs();
        FRContext.setCurrentEnv(new LocalEnv(webInf.getAbsolutePath()));
    }

    @AfterClass
    public static void tearDown() {
        FRContext.setCurrentEnv(oldEnv);
    }

    /**
     * Builds a connection to the same database that DBTableDataTest.createTable filled, with its
     * driver and URL.
     */
    private static JDBCDatabaseConnection db() {
        return new JDBCDatabaseConnection(DBTableDataTest.DRIVER, DBTableDataTest.URL, "sa", "");
    }

    @Test
    public void databaseDictionaryMapsByColumns() {
        // Column 0 is the key and column 1 the value, so key 2 maps to n2; key 9 has no row and
        // gives null, and the five rows give five entries.
        DatabaseDictionary dict = new DatabaseDictionary(db(), "T", 0, 1);
        Calculator c = Calculator.createCalculator();
        assertEquals("n2", dict.get(new Integer(2), c));
        assertNull(dict.get(new Integer(9), c));
        assertEquals(5, count(dict.entrys(c)));

        // a value formula over the key ($$$) replaces the value column
        dict.setFormula(new Formula("=$$$ * 10"));
        // Reset after changing the formula; key 3 then evaluates to 3 * 10 = 30 in place of the
        // name column's value.
        dict.reset();
        assertEquals(30, ((Number) dict.get(new Integer(3), c)).intValue());

        // a failing connection gives an empty dictionary, no error
        DatabaseDictionary broken = new DatabaseDictionary(
                new JDBCDatabaseConnection(DBTableDataTest.DRIVER, "jdbc:nosuchdb:x", "sa", ""), "T", 0, 1);
        // The URL matches no loaded driver, yet the lookup yields null and the iterator is empty
        // instead of an exception reaching the test.
        assertNull(broken.get(new Integer(2), c));
        assertFalse(broken.entrys(c).hasNext());
    }

    @Test
    public void tableDataDictionaryUsesTheParameters() throws Exception {
        // The key is column 1 (id) and the value column 0 (name), the reverse of the query's
        // column order.
        TableDataDictionary dict = new TableDataDictionary(
                DBTableDataTest.readTableData("select name, id from t where id > ${a} order by id", DBTableDataTest.URL), 1, 0);
        // getDependence reports the query's one parameter, a, taken from its ${a} placeholder.
        assertEquals("a", dict.getDependence(null)[0]);
        // With a = 3 only rows with id above 3 are read, so key 4 resolves but key 3 gives null.
        Calculator c = DBTableDataTest.calculator("a", new Integer(3));
        assertEquals("n4", dict.get(new Integer(4), c));
        assertNull(dict.get(new Integer(3), c));
        Iterator it = dict.entrys(c);
        // Entries come back as key-value pairs in the query's id order, 4 then 5, and nothing
        // after.
        assertEquals(new Dictionary.MV(new Integer(4), "n4"), it.next());
        assertEquals(new Dictionary.MV(new Integer(5), "n5"), it.next());
        assertFalse(it.hasNext());
    }

    @Test
    public void formulaDictionaryEvaluatesKeysAndValues() {
        FormulaDictionary dict = new FormulaDictionary();
        // The produce formula yields the keys 1, 2 and 3, and the execute formula turns each key,
        // bound to $$$, into its value: 2 maps to 102, 7 is no key and gives null, and there are
        // three entries.
        dict.setProduceFormula("=[1, 2, 3]");
        dict.setExcuteFormula("=$$$ + 100");
        Calculator c = Calculator.createCalculator();
        assertEquals(102, ((Number) dict.get(new Integer(2), c)).intValue());
        assertNull(dict.get(new Integer(7), c));
        assertEquals(3, count(dict.entrys(c)));
    }

    @Test
    public void customDictionaryFromTemplate() throws Exception {
        String xml = "<Dictionary class=\"com.fr.data.impl.CustomDictionary\"><CustomDictAttr>"
                + "<Dict><K><O><![CDATA[M]]></O></K><V><O><![CDATA[Male]]></O></V></Dict>"
                + "<Dict><K><O t=\"I\"><![CDATA[1]]></O></K><V><O><![CDATA[One]]></O></V></Dict>"
                + "</CustomDictAttr></Dictionary>";
        // Each Dict element is one pair; t="I" makes the second key an Integer, so a lookup by
        // Integer 1 finds One while the untyped key M stays a string. A null calculator is passed
        // throughout.
        Dictionary dict = DataXMLUtils.readXMLDictionary(XMLableReader.createXMLableReader(new StringReader(xml)));
        assertEquals("Male", dict.get("M", null));
        assertEquals("One", dict.get(new Integer(1), null));
        assertNull(dict.get("F", null));
        assertEquals(2, count(dict.entrys(null)));
    }

    /**
     * Counts entries by advancing the iterator until it is exhausted, which uses it up.
     */
    private static int count(Iterator it) {
        int n = 0;
        for (; it.hasNext(); it.next()) {
            n++;
        }
        return n;
    }
}
