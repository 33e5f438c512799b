/*
 * Exports a result workbook as a zip of .xls files. A fresh folder is made under the cache
 * directory's excel-temp, and each report is copied and written in one or more numbered chunks
 * (name_1.xls, name_2.xls, ...). The folder is then zipped into the caller's stream and deleted in
 * a finally block. Each chunk is a one-report PageRWorkBook that wraps
 * LargeDataExcelExporterReport over a shared page set and a shared FT range, and it goes through
 * the parent ExcelExporter. The isPage flag reaches both the traversable page set and every chunk
 * report.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FT;
import com.fr.base.file.CacheManager;
import com.fr.report.PageRWorkBook;
import com.fr.report.PageSet;
import com.fr.report.PageWorkBook;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.ResultECReport;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.paging.PageSetProvider;
import com.fr.report.io.core.LargeDataExcelExporterReport;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class LargeDataPageExcelExporter extends ExcelExporter {

    /**
     * Passed to getTraversingCase on traversable page sets and to every
     * LargeDataExcelExporterReport.
     */
    private boolean isPage = false;

    public LargeDataPageExcelExporter(List paperSettingList, boolean isPage) {
        super(paperSettingList);

        this.isPage = isPage;
    }

    public void export(OutputStream out, ResultWorkBook workBook) throws Exception {
        // With onServerDB false, the page set of each report is always released after its export.
        this.export(out, workBook, false);
    }

    /**
     * 导出数据到输出流
     * 
     * @param out       须要导出的输出流
     * @param workBook  要导出的book 对象
     * @throws Exception
     */
    public void export(OutputStream out, ResultWorkBook workBook, boolean onServerDB) throws Exception {
        // All temporary export folders sit under the cache directory's "excel-temp" folder.
        File cache = new File(CacheManager.getInstance().getCacheDirectory(), "excel-temp");
        // 随机保存文件夹的位置
        File fm = new File(cache, new StringBuffer().append("TEMP_").append(System.currentTimeMillis()).append("_").append((int) (Math.random() * 1000)).toString());
        // 文件夹不存在才可以
        int index = 0;
        // When the random name is already taken, a counter is appended and new names are tried
        // until a folder that does not exist is found. For example, TEMP_<millis>_<rand>0, then
        // TEMP_<millis>_<rand>1.
        while (fm.exists()) {
            fm = new File(cache, new StringBuffer().append("TEMP_").append(System.currentTimeMillis()).append("_").append((int) (Math.random() * 1000)).append(index).toString());
            index++;
        }

        Utils.mkdirs(fm);
        // deleteOnExit is a second removal path. The finally block below deletes the folder as
        // soon as export ends.
        fm.deleteOnExit();

        // Closing this ZipOutputStream also closes the caller's stream.
        ZipOutputStream zos = new ZipOutputStream(out);
        try {
            for (int i = 0; i < workBook.getReportCount(); i++) {
                ResultECReport report = (ResultECReport) workBook.getResultReport(i);
                if (report != null) {
                    report = (ResultECReport) report.clone();
					if (report.getReportSettings() == null) {
						report.setReportSettings(new ReportSettings());
					}
                    // A copy of every report is switched to page order 1 before export, and
                    // settings are created when absent; the workbook passed in stays as it is.
                    report.getReportSettings().setPageOrder(1);
                    // Paper settings are looked up by report index, so a non-null list needs an
                    // entry for every index that holds a report. A null list passes null for each
                    // report.
                    export2temp(fm, workBook.getReportName(i), report, paperSettingList == null ? null : (PaperSetting) paperSettingList.get(i), onServerDB);
                }

            }
            FRContext.getLogger().info("start compress files");

            // The whole temp folder is zipped, so every chunk file of every report ends up in the
            // archive.
            Utils.zip(zos, fm);
            zos.closeEntry();
            zos.close();
            FRContext.getLogger().info("complete compress files");

        } finally {
            // The temp folder is removed whether or not the export or the zipping threw.
            Utils.deleteFile(fm);
        }

    }

    /**
     * 分别导出每一个报表
     * @param fm  excel存储的临时文件路径, 在这个目录下zip
     * @throws Exception 文件路径异常
     */
    private void export2temp(File fm, String name, ResultECReport report, PaperSetting ps, boolean onServerDB) throws Exception {

        // Reports without a name or object are skipped, so they produce no file.
        if (name == null || report == null) {
            return;
        }
        PageSet ecPS = report.generateReportPageSet(ps);
        PageSet ps2 = null;

        // Only traversable page sets accept the isPage flag. Other page sets use their plain
        // traversing case.
        if (ecPS instanceof PageSetProvider.TraversablePageSet) {
            ps2 = ((PageSetProvider.TraversablePageSet) ecPS).getTraversingCase(isPage);
        } else {
            ps2 = ecPS.getTraversingCase();
        }
        try {
            int i = 1;
            FRContext.getLogger().info(new StringBuffer().append("\"").append(name).append("\"").append(Inter.getLocText("Prepare_Export")).toString());
            FT ft = new FT(0, 0);
            // Each pass starts its file where the previous pass ended (from = to). This method
            // never changes ft.to itself, so the loop ends only when the FT shared with
            // LargeDataExcelExporterReport has its to set to -1.
            while (ft.to != -1) {

                ft.from = ft.to;
                // Each chunk gets its own file, named after the report and the 1-based counter i.
                FileOutputStream fos = new FileOutputStream(new StringBuffer().append(fm.getAbsolutePath()).append(File.separator).append(name).append("_").append(i).append(".xls").toString());
                PageWorkBook wb = new PageRWorkBook();

                try {
                    wb.addReport(name, new LargeDataExcelExporterReport(report, ps2, ft, isPage));
                    super.export(fos, wb, false);
                    FRContext.getLogger().info(new StringBuffer().append("\"").append(name).append("_").append(i).append(".xls\"").append(Inter.getLocText("Finish_Export")).toString());

                } finally {
                    fos.close();
                }

                i++;
            }
        } finally {
            // The page set is kept only when exporting on the server database and its pages are
            // cached. Every other case releases it, even after an error.
            if (!onServerDB || !ps2.pageCached()) {
                ps2.release();
            }
        }

        FRContext.getLogger().info(new StringBuffer().append("\"").append(name).append(Inter.getLocText("Finish_Export")).toString());

    }

    /**
     * Collects the workbook's Report objects into sheetNameList, then exports each one in order
     * with its name and index.
     */
    protected void exportBook(ResultWorkBook workBook, HSSFWorkbook book, List eleCasePaginator, List dealdResult, List sheetNameList, boolean isConvert) throws Exception {
        for (int i = 0; i < workBook.getReportCount(); i++) {
            sheetNameList.add(workBook.getReport(i));
        }

        for (int i = 0; i < workBook.getReportCount(); i++) {
            Report report = (Report) sheetNameList.get(i);

            innerExportReport(report, workBook.getReportExportAttr(), workBook.getReportName(i), book, eleCasePaginator, dealdResult, i);
        }

    }
}
