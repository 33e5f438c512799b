/*
 * Puts each page of a report on its own sheet by giving PageExcelExporterReport a one-page range
 * in each direction, taken from the page's own grid position.
 */
package com.fr.report.io;

import com.fr.base.core.FT;
import com.fr.report.ECReport;
import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.io.core.PageExcelExporterReport;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.util.List;

/**
 * 分页导出Excel, 每一页放到单独的工作表中: 只有一页的报表用报表名, 多页时为"报表名_页序号".
 */
public class PageToSheetExcelExporter extends PageExcelExporter {

    public PageToSheetExcelExporter() {
        this(null);
    }

    /**
     * @param paperSettingList 各报表的纸张设置, 为null时用工作簿自己的
     */
    public PageToSheetExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    protected void exportReportPages(ResultWorkBook rwb, int reportIndex, ECReport report, PageSet pageSet,
                                     int[] grid, int pageOrder, FT pageInfo, HSSFWorkbook book,
                                     List cellList, List formulaList) throws Exception {
        int pageCount = grid[2];
        for (int i = 0; i < pageCount; i++) {
            ReportPage page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            int[] xy = page.getXY();
            // The page ranges are one-based and end-exclusive like those from splitPages, so the
            // page at (0, 2) gets columns [1, 2) and rows [3, 4).
            PageExcelExporterReport sheet = new PageExcelExporterReport(report, pageSet,
                    new FT(xy[0] + 1, xy[0] + 2), new FT(xy[1] + 1, xy[1] + 2), pageInfo,
                    new int[]{grid[0], grid[1]}, pageOrder);
            // Suffixes follow the page's index in the page set, so a three-page report gives
            // name_1, name_2 and name_3.
            String reportName = rwb.getReportName(reportIndex) + (pageCount == 1 ? "" : ("_" + (i + 1)));
            innerExportReport(sheet, rwb.getReportExportAttr(), reportName, book, cellList, formulaList, reportIndex);
        }
    }
}
