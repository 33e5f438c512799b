package com.fr.report.io.xml;

import com.fr.base.FRContext;
import com.fr.base.core.ClassLoadUtils;
import com.fr.base.file.ConfigManager;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.Report;
import com.fr.report.ReportWebAttr;

import java.awt.Rectangle;

/**
 * Reads and writes the pieces of report files that the base layer does not know: reports by
 * class name, rectangles, and the report kinds of value objects (through the tokenizer and writer
 * finder that the engine module puts into BaseXMLUtils).
 */
public class ReportXMLUtils {

    private ReportXMLUtils() {
    }

    /**
     * A new report of the named class, or null when the class is missing or not a report.
     */
    public static Report readReportFromClassName(String className) {
        if (className == null) {
            return null;
        }
        try {
            Object obj = ClassLoadUtils.classForName(className).newInstance();
            return obj instanceof Report ? (Report) obj : null;
        } catch (Exception e) {
            FRContext.getLogger().error("Can not create report " + className + ": " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Reads the x, y, width and height attributes of the element the reader stands on.
     */
    public static Rectangle readRectangle(XMLableReader reader) {
        return new Rectangle(reader.getAttrAsInt("x", 0), reader.getAttrAsInt("y", 0),
                reader.getAttrAsInt("width", 0), reader.getAttrAsInt("height", 0));
    }

    /**
     * Writes the rectangle as an element with the tag; null writes nothing.
     */
    public static void writeRectangle(XMLPrintWriter writer, Rectangle rect, String tagName) {
        if (rect == null) {
            return;
        }
        writer.startTAG(tagName).attr("x", rect.x).attr("y", rect.y)
                .attr("width", rect.width).attr("height", rect.height).end();
    }

    /**
     * Reads value objects of the report layer and hands every other kind to the base tokenizer.
     */
    public static class ReportObjectTokenizer extends BaseXMLUtils.ObjectTokenizer {

        public Object tokenizerObject(XMLableReader reader, boolean floatValue, String tagName, ThreadLocal context) {
            if (ReportWebAttr.XML_TAG.equals(tagName)) {
                // the server's global web attributes: read and given to the ConfigManager that
                // reads them, which the context carries
                ReportWebAttr attr = new ReportWebAttr();
                reader.readXMLObject(attr);
                Object owner = context == null ? null : context.get();
                if (owner instanceof ConfigManager) {
                    ((ConfigManager) owner).putGlobalAttribute(ReportWebAttr.class, attr);
                }
                return attr;
            }
            return super.tokenizerObject(reader, floatValue, tagName, context);
        }
    }

    /**
     * Finds the writers of value objects of the report layer and falls back on the base finder.
     */
    public static class ReportObjectXMLWriterFinder extends BaseXMLUtils.ObjectXMLWriterFinder {

        public XMLWriter findXMLWriter(final Object obj) {
            if (obj instanceof ReportWebAttr) {
                return new XMLWriter() {
                    public void writeXML(XMLPrintWriter writer) {
                        ((ReportWebAttr) obj).writeXML(writer);
                    }
                };
            }
            return super.findXMLWriter(obj);
        }
    }
}
