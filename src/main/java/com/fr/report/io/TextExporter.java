/*
 * Writes paged report output as plain text. On each page, every row becomes one line, and each
 * cell's text is placed after as many tabs as its column number. The workbook variant pages the
 * book by its paper settings, exports the traversed set and then releases it. Text is encoded in
 * the server charset from ConfigManager.
 */
package com.fr.report.io;

import com.fr.base.file.ConfigManager;
import com.fr.report.CellElement;
import com.fr.report.ClippedECPage;
import com.fr.report.PageSet;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * 输出为文本文件: 逐页输出, 每行一行, 单元格之间以制表符分开, 值按单元格的格式显示.
 */
public class TextExporter extends AbstractAppExporter {

    private static final char SEPARATOR = '\t';

    /**
     * 按工作簿的纸张设置分页后输出
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PageSet pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book));
        pageSet = pageSet.getTraversingCase();
        this.export(out, pageSet);

        pageSet.release();
    }

    /**
     * 逐页输出, 遇到不支持的页时停止
     */
    public void export(OutputStream out, PageSet pageSet) throws Exception {
        // The writer is only flushed, and out stays open.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, ConfigManager.getInstance().getServerCharset()));
        for (int i = 0; i < pageSet.size(); i++) {
            // A page that support rejects, or a missing page, ends the output, and no later page
            // is written.
            ClippedECPage page = ExporterUtils.support(pageSet.getPage(i));
            if (page == null) {
                break;
            }
            exportPage(pw, page);
        }
        pw.flush();
    }

    private void exportPage(PrintWriter pw, ClippedECPage page) {
        int rowCount = page.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            StringBuffer sb = new StringBuffer();
            // index is the column where the next text lands. Cells at columns 0 and 3 give
            // "a\t\t\tb"; index does not advance after a text.
            int index = 0;
            Iterator it = page.getRow(i);
            while (it.hasNext()) {
                CellElement element = (CellElement) it.next();
                // 空出的列以制表符占位, 值落在自己的列上
                while (index < element.getColumn()) {
                    sb.append(SEPARATOR);
                    index++;
                }
                // A cell at a lower column than one already placed is skipped. Two cells on the
                // same column have their texts joined with no tab between them.
                if (index > element.getColumn()) {
                    continue;
                }
                Object value = element.getValue();
                // A null value is formatted as an empty string, and a cell without a style passes
                // a null format.
                String text = PaintUtils.valueToText(value == null ? "" : value,
                        element.getStyle() == null ? null : element.getStyle().getFormat());
                sb.append(text == null ? "" : text);
            }
            pw.println(sb.toString());
        }
    }
}
