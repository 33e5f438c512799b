/*
 * Exports a Form as XML by wrapping it in a private RXML callback and handing it to the inherited
 * exportRXML. The exporter first calls nullPointException, which fails on a null form before any
 * XML is written, then opens a "Form" tag and lets the form write its own content into the same
 * writer.
 */
package com.fr.report.io;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.form.Form;

import java.io.OutputStream;

/**
 * 表单导出.
 *
 */
public class FormBookExporter extends HtmlBookExporter {
    /**
     * 导出
     *
     * @param stream    字节流
     * @param formBook  表单
     * @throws Exception 异常
     */
    public void export(OutputStream stream, Form formBook) throws Exception {
        // The caller's stream is passed straight through, so the form's XML goes into it.
        exportRXML(stream, new FormBookRXML(formBook));
    }

    /**
     * 表单导出.
     *
     */
    private static class FormBookRXML implements RXML {
        private Form formBook;

        public FormBookRXML(Form formBook) {
            this.formBook = formBook;
        }

        /**
         * 空指针
         */
        public void nullPointException() {
            // The export runs this check before it creates the XML writer, so a null form throws
            // before anything reaches the stream.
            if (formBook == null) {
                throw new NullPointerException("FormBook cannot be null");
            }
        }

        /**
         * 标签
         *
         * @param xmlWriter XML小流
         */
        public void openTag(XMLPrintWriter xmlWriter) {
            xmlWriter.startTAG("Form");
        }

        /**
         * 主要内容
         *
         * @param xmlWriter XML小流
         */
        public void mainContent(XMLPrintWriter xmlWriter) {
            // The form's XML goes inside the "Form" tag that openTag started.
            this.formBook.writeXML(xmlWriter);
        }
    }
}
