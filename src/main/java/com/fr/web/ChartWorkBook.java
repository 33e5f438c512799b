package com.fr.web;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartCollection;
import com.fr.data.AbstractTableDataSource;

import java.awt.Dimension;

/**
 * A chart template: a chart collection shown on its own at a given size, with the table data its
 * charts read. It is also the table data source of its chart session.
 */
public class ChartWorkBook extends AbstractTableDataSource {

    public static final String XML_TAG = "ChartWorkBook";

    // The size the chart is painted at; the chartlet paints at 300 x 400 unless told otherwise.
    private Dimension chartSize = new Dimension(300, 400);
    /**
     * Only a ChartCollection value is written by writeXML and deep-copied by clone; a value of any
     * other type is kept in memory but not saved, and it is shared with clones.
     */
    private Object value;
    private String path;

    public ChartWorkBook() {
    }

    /**
     * The chart collection of the book.
     */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Dimension getChartSize() {
        return chartSize;
    }

    public void setChartSize(Dimension chartSize) {
        this.chartSize = chartSize;
    }

    /**
     * The path the book was read from.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void readXML(XMLableReader reader) {
        // The table data map is read by the super class.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ChartSize".equals(tagName)) {
                // A missing attribute keeps the current value, so a ChartSize tag with only
                // width="500" gives 500 x 400 from the default.
                this.chartSize = new Dimension(reader.getAttrAsInt("width", chartSize.width),
                        reader.getAttrAsInt("height", chartSize.height));
            } else if (ChartCollection.XML_TAG.equals(tagName)) {
                // A CC written without its class name is a plain chart collection.
                if (reader.getAttrAsString("class", null) == null) {
                    ChartCollection cc = new ChartCollection();
                    reader.readXMLObject(cc);
                    this.value = cc;
                } else {
                    this.value = BaseXMLUtils.readXMLable(reader);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // With a null size no ChartSize tag is written, so the book reads back at 300 x 400.
        if (chartSize != null) {
            writer.startTAG("ChartSize").attr("width", chartSize.width).attr("height", chartSize.height).end();
        }
        if (value instanceof ChartCollection) {
            BaseXMLUtils.writeXMLable(writer, (ChartCollection) value, ChartCollection.XML_TAG);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ChartWorkBook cloned = (ChartWorkBook) super.clone();
        if (chartSize != null) {
            // Dimension is mutable, so the clone gets its own copy; resizing a shared one would
            // resize the source too.
            cloned.chartSize = new Dimension(chartSize);
        }
        if (value instanceof ChartCollection) {
            cloned.value = ((ChartCollection) value).clone();
        }
        return cloned;
    }
}
