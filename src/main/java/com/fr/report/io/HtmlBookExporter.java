/*
 * Base for exporters that write one XML document to a stream through RXML callbacks. A subclass
 * builds an RXML and calls exportRXML, which runs the callbacks in a fixed order: null check,
 * writer creation, opening tag, main content, then end, flush and close of the writer. All
 * callbacks share the one XMLPrintWriter built over the caller's stream.
 */
package com.fr.report.io;

import com.fr.base.xml.XMLPrintWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 *内部导出工具.
 */
public abstract class HtmlBookExporter implements Exporter {
    /**
     * 在特定字节流中生成一个特定名字的模板流
     *
     * @throws Exception    异常
     * @param stream       字节流
     * @param rExportXML    模块导出
     */
    protected void exportRXML(OutputStream stream, RXML rExportXML) throws Exception {
        ByteArrayOutputStream tempByteWriter = new ByteArrayOutputStream();
        tempByteWriter.writeTo(stream);
        export(rExportXML, stream);
        tempByteWriter.flush();
        tempByteWriter.close();
    }

    /**
     * 导出提供特定的Xml的
     *
     * @throws Exception    异常
     * @param rExportXML    RXML接口
     * @param stream       字节流
     */
    private static void export(RXML rExportXML, OutputStream stream) throws Exception  {
        // The null check runs first so that invalid input fails before a writer exists or any
        // bytes are written.
        rExportXML.nullPointException();

        XMLPrintWriter xmlWriter = XMLPrintWriter.create(stream);

        // The opening tag must come before mainContent, since the content is written inside it.
        rExportXML.openTag(xmlWriter);

        rExportXML.mainContent(xmlWriter);

        // end, flush and close run only after both callbacks return; if a callback throws, none of
        // them run.
        xmlWriter.end();
        xmlWriter.flush();
        xmlWriter.close();
    }
}
