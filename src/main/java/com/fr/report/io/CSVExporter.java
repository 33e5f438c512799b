/*
 * Writes result reports as CSV rows, one line per row and one field per column, text encoded in
 * the server charset. Layered reports, or ones holding cell info, are first paged and each
 * supported page is written in turn; other reports are read cell by cell directly. Every report
 * and page is appended to the same stream with no separator between them.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.file.ConfigManager;
import com.fr.report.CellElement;
import com.fr.report.ClippedECPage;
import com.fr.report.ECReport;
import com.fr.report.ElementGetter;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.ResultReport;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.expand.LayerResultReport;
import com.fr.report.core.expand.CellInfoHolder;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Iterator;
import java.util.List;

public class CSVExporter extends AbstractAppExporter {
    /**
     * @param outputStream 输出流
     * @param eg           ElementGetter
     * @throws Exception
     */
    private void exportReport(OutputStream outputStream, ElementGetter eg) throws Exception {
        // The writer is only flushed, never closed, so the caller's stream stays open for the next
        // report or page.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(outputStream, ConfigManager.getInstance().getServerCharset()));

        int columnCount = eg.getColumnCount();
        int rowCount = eg.getRowCount();

        for (int i = 0; i < rowCount; i++) {
            StringBuilder sb = new StringBuilder();
            int index = 0;
            Iterator iterator = eg.getRow(i);

            while (iterator.hasNext()) {
                CellElement element = (CellElement) iterator.next();
                int column = element.getColumn();

                // Fills skipped columns with empty fields; cells at columns 0 and 3 holding a and
                // b give a,,,b.
                while (index < column) {
                    if (index != 0) {
                        sb.append(',');
                    }
                    sb.append("");
                    index++;
                }

                Object obj = element.getValue();
                // A null value is written as an empty field instead of the text null.
                obj = obj == null ? "" : obj;
                Format format = element.getStyle().getFormat();

                // The separator comes before every field except the one at column 0.
                if (index != 0) {
                    sb.append(',');
                }
                // The value is rendered through the cell's own format, so formatted numbers and
                // dates appear as shown, then quoted if needed.
                sb.append(quoteField(String.valueOf(PaintUtils.valueToText(obj, format))));
                index++;

            }

            // Pads the row to the full column count; with 5 columns the row a,,,b becomes a,,,b,
            // so every line has the same field count.
            while (index < columnCount) {
                if (index != 0) {
                    sb.append(',');
                }
                sb.append("");
                index++;
            }

            pw.println(sb.toString());

        }
        pw.flush();
    }

    private static String quoteField(String text) {
        // A field is quoted only when it holds a comma, a double quote, CR or LF; inner quotes are
        // doubled, so say "hi" becomes "say ""hi""".
        if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        return '"' + text.replace("\"", "\"\"") + '"';
    }

    @Override
    public void export(OutputStream outputStream, ResultWorkBook rwb) throws Exception {
        List<PaperSetting> list = ReportUtils.getPaperSettingListFromWorkBook(rwb);
        int reportCount = rwb.getReportCount();

        for (int i = 0; i < reportCount; i++) {
            ResultReport resultReport = rwb.getResultReport(i);
            // Pairs each report with the paper setting at the same index of the list.
            export(outputStream, resultReport, list.get(i));
        }
    }

    /**
     * csv文件以报表为单位模式输出 只输出单元格元素信息 信息输出模式跟格式化有关
     *
     * @param outputStream 输出流
     * @param resultReport 结果报表
     * @param paperSetting 页面
     * @throws Exception
     */
    private void export(OutputStream outputStream, ResultReport resultReport, PaperSetting paperSetting) throws Exception {
        PageSet pageSet = null;

        // These reports are split into pages with the paper setting and exported page by page; the
        // page set is released after its pages are written.
        if (resultReport instanceof LayerResultReport || resultReport instanceof CellInfoHolder) {
            FRContext.getLogger().info("LayerReport start export");

            pageSet = resultReport.generateReportPageSet(paperSetting).getTraversingCase();

            export(outputStream, pageSet);

            pageSet.release();

        } else if (resultReport != null) {
            // A null report writes nothing; any other report is cast to ECReport and its cells are
            // read directly.
            FRContext.getLogger().info("UnLayerReport start export");

            ECReport prt = (ECReport) resultReport;
            exportReport(outputStream, prt);
        }
    }

    /**
     * 逐页导出页面集合，遇到不支持的页面时停止
     *
     * @param outputStream 输出流
     * @param ps           页面集合
     * @throws Exception
     */
    public void export(OutputStream outputStream, PageSet ps) throws Exception {
        // Stops at the first page that ExporterUtils.support returns null for, so the pages after
        // it are not written.
        for (int i = 0; i < ps.size(); i++) {
            ClippedECPage page = ExporterUtils.support(ps.getPage(i));

            if (page == null) {
                break;
            }

            exportReport(outputStream, page);
        }
    }
}
