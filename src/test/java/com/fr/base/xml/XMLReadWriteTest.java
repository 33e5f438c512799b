/*
 * Exercises the XML layer in three ways. A Formula is written inside an F element with
 * writeOutputStreamXML and read back with readInputStreamXML. An XMLableReader is driven over a
 * small tree while a list records each callback. A reader's version is set from text.
 */
package com.fr.base.xml;

import com.fr.base.Formula;
import com.fr.base.XMLTools;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The XML writer and reader as the first commit's readXML and writeXML use them.
 */
public class XMLReadWriteTest {

    @Test
    public void formulaWritesAndReadsBackWithTextAttributesAndResult() throws Exception {
        // The content mixes <, & and both kinds of quote, so the round trip checks escaping.
        final Formula formula = new Formula("=IF(A1 < 3, \"a&b\", '<x>')");
        formula.setReserveInResult(true);
        formula.setResult(new Integer(42));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLTools.writeOutputStreamXML(new XMLWriter() {
            public void writeXML(XMLPrintWriter writer) {
                writer.startTAG("F");
                formula.writeXML(writer);
                writer.end();
            }
        }, out);
        String xml = out.toString("UTF-8");
        // The declaration shows the stream is UTF-8, which the toString above relies on.
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));

        final Formula read = new Formula();
        XMLTools.readInputStreamXML(read, new ByteArrayInputStream(out.toByteArray()));
        assertEquals(formula.getContent(), read.getContent());
        assertTrue(read.isReserveInResult());
        // Only reserveInResult was set on the written formula, yet reserveOnWriteOrAnaly is
        // asserted true after reading.
        assertTrue(read.isReserveOnWriteOrAnaly());
        assertEquals(new Integer(42), read.getResult());
    }

    @Test
    public void readerEventsFollowTheElementTree() throws Exception {
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(
                "<R a=\"7\" b=\"x\" c=\"true\" d=\"1.5\"><Skip><Deep/></Skip>text<Kid n=\"k\"><Leaf>v</Leaf></Kid><Empty/></R>"));
        final List events = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isAttr()) {
                    // Traced: a=7, b=x, c=true, d=1.5; the missing attribute gives its default -1,
                    // and x is not an int, so getAttrAsInt("b", 3) gives 3, producing
                    // 7xtrue1.5-13.
                    events.add("attr:" + r.getAttrAsInt("a", 0) + r.getAttrAsString("b", null) + r.getAttrAsBoolean("c", false)
                            + r.getAttrAsDouble("d", 0) + r.getAttrAsInt("missing", -1) + r.getAttrAsInt("b", 3));
                } else if (r.isCharacters()) {
                    events.add(r.getTagName() + ":" + r.getContent());
                } else if (r.isChildNode()) {
                    // Skip is not read into here, and Deep still reaches this same callback as a
                    // child.
                    events.add("child:" + r.getTagName());
                    if ("Kid".equals(r.getTagName())) {
                        // Reading Kid with its own callback consumes Leaf, so Leaf never reaches
                        // the outer callback.
                        r.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader k) {
                                if (k.isChildNode()) {
                                    events.add("leaf:" + k.getElementValue());
                                }
                            }
                        });
                    } else if ("Empty".equals(r.getTagName())) {
                        // An element without content gives null here.
                        events.add("empty:" + r.getElementValue());
                    }
                }
            }
        });
        assertEquals("[attr:7xtrue1.5-13, child:Skip, child:Deep, R:text, child:Kid, leaf:v, child:Empty, empty:null]", events.toString());
        // When readXMLObject returns, the reader is back on R rather than on a child.
        assertEquals("R", reader.getTagName());
        assertFalse(reader.isChildNode());
    }

    @Test
    public void versionIsReadFromItsText() throws Exception {
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader("<R/>"));
        reader.setXmlVersionByString("6.5.4");
        assertTrue(reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION());
        reader.setXmlVersionByString("not a version");
        // The unreadable text leaves the version taken from 6.5.4, which is 6.54.
        assertEquals(6.54, reader.getXMLVersion().getVersion(), 1e-9);
    }
}
