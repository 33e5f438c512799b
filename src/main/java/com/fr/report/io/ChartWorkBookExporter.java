/*
 * Exports a chart workbook as XML by passing exportRXML an RXML adapter around it. The adapter
 * supplies the opening chart tag, writes the workbook's own XML as the main content, and throws a
 * NullPointerException with a message when the workbook is null.
 */
package com.fr.report.io;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.web.ChartWorkBook;

import java.io.OutputStream;

public class ChartWorkBookExporter extends HtmlBookExporter {
    public ChartWorkBookExporter() {
    }

    public void export(OutputStream out, ChartWorkBook chartWorkBook) throws Exception {
        exportRXML(out, new ChartTemplateRXML(chartWorkBook));
    }

    private static class ChartTemplateRXML implements RXML {
        private ChartWorkBook chartWorkBook;

        public ChartTemplateRXML(ChartWorkBook chartWorkBook) {
            this.chartWorkBook = chartWorkBook;
        }

        public void mainContent(XMLPrintWriter writer) {
            chartWorkBook.writeXML(writer);
        }

        /**
         * Throws only when no chart workbook was given.
         */
        public void nullPointException() {
            if (chartWorkBook == null) {
                throw new NullPointerException("chartWorkBook cannot be null");
            }
        }

        public void openTag(XMLPrintWriter writer) {
            writer.startTAG(ChartWorkBook.XML_TAG);
        }
    }
}
