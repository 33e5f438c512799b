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

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLReadable;
import com.fr.data.SubmitJob;
import com.fr.report.CellElement;
import com.fr.report.DefaultPageCellElement;
import com.fr.report.FloatElement;
import com.fr.report.parameter.processor.UnitProcessor;
import com.fr.report.web.ui.Button;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.reg.RegExp;
import com.fr.report.write.config.DMLConfig;
import com.fr.report.write.config.IntelliDMLConfig;

import java.awt.Rectangle;
import java.util.List;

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
        // A null name gives null and logs nothing.
        if (className == null) {
            return null;
        }
        try {
            // The class needs a public no-argument constructor. A failure to load or create it is
            // logged and gives null, while a class that loads but is not a Report gives null
            // without any log.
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
        // A missing attribute reads as 0, so an element with no attributes gives an empty
        // rectangle at the origin.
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
     * Reads a widget written with its class name (a Widget or CellEditorDef element); null when
     * the class is missing or not a widget.
     */
    public static Widget readWidget(XMLableReader reader) {
        // This reader and the ones below give null both for a class that cannot be made and for
        // one of the wrong type, so callers must handle null.
        XMLable xmlable = BaseXMLUtils.readXMLable(reader);
        return xmlable instanceof Widget ? (Widget) xmlable : null;
    }

    /**
     * Reads a button (a menu item) written with its class name.
     */
    public static Button readButton(XMLableReader reader) {
        XMLable xmlable = BaseXMLUtils.readXMLable(reader);
        return xmlable instanceof Button ? (Button) xmlable : null;
    }

    /**
     * Reads a validation regex written with its class name (a Reg element).
     */
    public static RegExp readXMLReg(XMLableReader reader) {
        XMLable xmlable = BaseXMLUtils.readXMLable(reader);
        return xmlable instanceof RegExp ? (RegExp) xmlable : null;
    }

    /**
     * Reads a DMLConfig element; one written without a class name is read as an
     * IntelliDMLConfig, the configuration the designer makes.
     */
    public static DMLConfig readDMLConfig(XMLableReader reader) {
        // Only a DMLConfig with no class attribute skips class loading, and it is always read into
        // a new IntelliDMLConfig. When a class is named but is not a DMLConfig, the result is
        // null.
        if (reader.getAttrAsString("class", null) == null) {
            DMLConfig config = new IntelliDMLConfig();
            reader.readXMLObject(config);
            return config;
        }
        XMLable xmlable = BaseXMLUtils.readXMLable(reader);
        return xmlable instanceof DMLConfig ? (DMLConfig) xmlable : null;
    }

    /**
     * Reads a SubmitJob element written with its class name.
     */
    public static SubmitJob readSubmitJob(XMLableReader reader) {
        XMLable xmlable = BaseXMLUtils.readXMLable(reader);
        return xmlable instanceof SubmitJob ? (SubmitJob) xmlable : null;
    }

    /**
     * Reads a UP element written by writeUnitProcessor.
     */
    public static UnitProcessor readUnitProcessor(XMLableReader reader) {
        XMLable xmlable = BaseXMLUtils.readXMLable(reader);
        return xmlable instanceof UnitProcessor ? (UnitProcessor) xmlable : null;
    }

    /**
     * Writes the unit processor as a UP element with its class name.
     */
    public static void writeUnitProcessor(XMLPrintWriter writer, UnitProcessor up) {
        // The class name is written so that readUnitProcessor can rebuild the exact subclass
        // through readXMLable.
        BaseXMLUtils.writeXMLable(writer, up, "UP");
    }

    /**
     * Writes a cell as a C element; the cell writes its position, value and attributes.
     */
    public static void writeCellElement(XMLPrintWriter writer, CellElement cellElement) {
        if (cellElement == null) {
            return;
        }
        // The cell writes its own position and content inside C. A null cell writes no C element
        // at all.
        writer.startTAG(CELL_TAG);
        cellElement.writeXML(writer);
        writer.end();
    }

    /**
     * Writes a result cell as a plain page cell: its position, style and common attributes, and
     * a formula as its result, leaving out what only a fill-in or form cell has.
     */
    public static void writeCellElementWithCommonResultAttr(XMLPrintWriter writer, CellElement cellElement) {
        if (cellElement == null) {
            return;
        }
        Object value = cellElement.getValue();
        // A formula is replaced by its result, so the file holds the computed value and not the
        // expression.
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        // A new page cell is built and the source cell is left unchanged. Only position, span,
        // value and the four attributes copied below reach the file.
        DefaultPageCellElement common = new DefaultPageCellElement(cellElement.getColumn(), cellElement.getRow(),
                cellElement.getColumnSpan(), cellElement.getRowSpan(), value);
        common.setStyle(cellElement.getStyle());
        common.setCellGUIAttr(cellElement.getCellGUIAttr());
        common.setNameHyperlinkGroup(cellElement.getNameHyperlinkGroup());
        common.setCellPageAttr(cellElement.getCellPageAttr());
        writeCellElement(writer, common);
    }

    /**
     * Writes a floating element as a FloatElement element.
     */
    public static void writeFloatElement(XMLPrintWriter writer, FloatElement floatElement) {
        if (floatElement == null) {
            return;
        }
        writer.startTAG(FLOAT_TAG);
        floatElement.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the FloatElement children of the element the reader stands on into the list.
     */
    public static void readReportFloatElementList(XMLableReader reader, final List floatElementList) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                // Only direct children tagged FloatElement are read, and any other child is
                // skipped. Each one found is appended, and entries already in the list are kept.
                if (r.isChildNode() && FLOAT_TAG.equals(r.getTagName())) {
                    FloatElement fe = new FloatElement();
                    r.readXMLObject(fe);
                    floatElementList.add(fe);
                }
            }
        });
    }

    /**
     * Writes a Style element holding only the style's index in the file's shared style list.
     */
    public static void writeIndexStyle(XMLPrintWriter writer, Style style) {
        // Only an index is written, so the same shared style list must be in place when the file
        // is read back, or the index points to a different style.
        writer.startTAG("Style").attr("index", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style)).end();
    }

    /**
     * These are compile-time constants, so using them in the methods above their declaration is
     * fine.
     */
    private static final String CELL_TAG = "C";
    private static final String FLOAT_TAG = "FloatElement";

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
                // When there is no context, or its owner is not a ConfigManager, the attributes
                // are still returned but not registered anywhere.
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
            // ReportWebAttr is matched before the base finder is asked, and the base finder
            // handles every other object.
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
