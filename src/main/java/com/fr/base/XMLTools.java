package com.fr.base;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class XMLTools {

    private XMLTools() {
    }

    /**
     * Reads the document's root element into the readable. The stream is closed.
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(in, "UTF-8"));
            if (reader != null) {
                reader.readXMLObject(readable);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes the object as an XML document in UTF-8, flushing but not closing the stream.
     */
    public static void writeOutputStreamXML(XMLWriter xmlWriter, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xmlWriter.writeXML(writer);
        writer.flush();
    }
}
