/*
 * Exports a result workbook to Excel after paging each ECReport with its paper setting, then lays
 * its grid of pages onto as many sheets as needed. Sheets are cut only at page boundaries, when
 * the sheet's row or column limit would be passed. Pages are numbered across the whole workbook,
 * so every report is paged before any is written. The page sets are released at the end even if
 * writing fails, and subclasses change how pages map to sheets by overriding exportReportPages.
 */
package com.fr.report.io;

import com.fr.base.core.FT;
import com.fr.report.ClippedECPage;
import com.fr.report.ECReport;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.ReportPage;
import com.fr.report.ResultReport;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.core.PageExcelExporterReport;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页导出Excel: 每个报表按纸张分页后, 把各页依次拼到工作表中;
 * 超过一个工作表能放的行列数时, 按整页分到后面的工作表("名称_2", "名称_3"...).
 */
public class PageExcelExporter extends ExcelExporter {

    public PageExcelExporter() {
        this(null);
    }

    /**
     * @param paperSettingList 各报表的纸张设置, 为null时用工作簿自己的
     */
    public PageExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    protected void exportBook(ResultWorkBook rwb,
                              HSSFWorkbook httpHSSFWorkbook,
                              List cellList,
                              List formulaList,
                              List rList,
                              boolean fit) throws Exception {
        List psList = paperSettingList != null ? paperSettingList : ReportUtils.getPaperSettingListFromWorkBook(rwb);
        int reportCount = rwb.getReportCount();
        PageSet[] pageSets = new PageSet[reportCount];
        int[][] grids = new int[reportCount][];
        try {
            // 先分好所有的页, 页码按整个工作簿连续计算
            int totalPages = 0;
            for (int i = 0; i < reportCount; i++) {
                ResultReport report = rwb.getResultReport(i);
                // Every report is added to rList, ECReport or not, so index i in rList matches
                // report index i.
                rList.add(report);
                if (!(report instanceof ECReport)) {
                    continue;
                }
                // A missing or too-short paper list gives a null setting for that report.
                PaperSetting ps = psList != null && i < psList.size() ? (PaperSetting) psList.get(i) : null;
                pageSets[i] = report.generateReportPageSet(ps);
                grids[i] = pageGrid(pageSets[i]);
                totalPages += grids[i][2];
            }

            int pageOffset = 0;
            for (int i = 0; i < reportCount; i++) {
                // Non-EC reports have no page set and so no grid; the null check comes first so
                // grids[i] is never read for them. Reports with zero pages are skipped too.
                if (pageSets[i] == null || grids[i][2] == 0) {
                    continue;
                }
                ECReport report = (ECReport) rList.get(i);
                int pageOrder = ReportUtils.getReportSettings(report).getPageOrder();
                exportReportPages(rwb, i, report, pageSets[i], grids[i], pageOrder,
                        new FT(pageOffset, totalPages), httpHSSFWorkbook, cellList, formulaList);
                // pageOffset counts the pages of the reports already written; for example, reports
                // with 3 and 5 pages get offsets 0 and 3, both with total 8.
                pageOffset += grids[i][2];
            }
        } finally {
            for (int i = 0; i < reportCount; i++) {
                if (pageSets[i] != null) {
                    pageSets[i].release();
                }
            }
        }
    }

    /**
     * 把一个报表的页输出到工作表中, 一个工作表放不下时按整页分开.
     *
     * @param grid     横向页数, 纵向页数, 总页数
     * @param pageInfo 页码偏移与整个工作簿的总页数
     */
    protected void exportReportPages(ResultWorkBook rwb, int reportIndex, ECReport report, PageSet pageSet,
                                     int[] grid, int pageOrder, FT pageInfo, HSSFWorkbook book,
                                     List cellList, List formulaList) throws Exception {
        int maxX = grid[0];
        int maxY = grid[1];
        // Row counts of each page row come from the pages in the first column, and column counts
        // of each page column from the pages in the first row; a page for which support returns
        // null counts as zero.
        int[] rowCounts = new int[maxY];
        for (int y = 0; y < maxY; y++) {
            ClippedECPage cpage = ExporterUtils.support(pageAt(pageSet, 0, y, maxX, maxY, pageOrder));
            rowCounts[y] = cpage == null ? 0 : cpage.getRowCount();
        }
        int[] columnCounts = new int[maxX];
        for (int x = 0; x < maxX; x++) {
            ClippedECPage cpage = ExporterUtils.support(pageAt(pageSet, x, 0, maxX, maxY, pageOrder));
            columnCounts[x] = cpage == null ? 0 : cpage.getColumnCount();
        }
        List xBands = splitPages(columnCounts, EXCELCOLS);
        List yBands = splitPages(rowCounts, EXCELROWS);

        // Sheets of one report are named name, name_2, name_3 and so on, going through the row
        // bands within each column band.
        int j = 1;
        for (int xi = 0; xi < xBands.size(); xi++) {
            for (int yi = 0; yi < yBands.size(); yi++) {
                PageExcelExporterReport sheet = new PageExcelExporterReport(report, pageSet,
                        (FT) xBands.get(xi), (FT) yBands.get(yi), pageInfo, new int[]{maxX, maxY}, pageOrder);
                String reportName = rwb.getReportName(reportIndex) + ((j == 1) ? "" : ("_" + j));
                innerExportReport(sheet, rwb.getReportExportAttr(), reportName, book, cellList, formulaList, reportIndex);
                j++;
            }
        }
    }

    /**
     * 页的横向页数, 纵向页数与总页数
     */
    protected static int[] pageGrid(PageSet pageSet) {
        int maxX = 0;
        int maxY = 0;
        int count = 0;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPage page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            int[] xy = page.getXY();
            // Page coordinates are zero-based, so a page at (2, 1) makes the grid at least 3 wide
            // and 2 high.
            maxX = Math.max(maxX, xy[0] + 1);
            maxY = Math.max(maxY, xy[1] + 1);
            count++;
        }
        return new int[]{maxX, maxY, count};
    }

    /**
     * 第x列第y行(从0起)的页; 页序为0时先向下再向右, 否则先向右再向下.
     */
    protected static ReportPage pageAt(PageSet pageSet, int x, int y, int maxX, int maxY, int pageOrder) {
        // With maxX 2 and maxY 3, page (1, 0) is index 3 when going down first and index 1 when
        // going right first.
        return pageSet.getPage(pageOrder == 0 ? y + x * maxY : x + y * maxX);
    }

    /**
     * 把各页的行(列)数按上限分段, 返回从1起、左闭右开的页区间;
     * 一页本身超过上限时单独成段.
     */
    private static List splitPages(int[] counts, int limit) {
        List bands = new ArrayList();
        int from = 1;
        int sum = 0;
        for (int i = 0; i < counts.length; i++) {
            // The sum > 0 test keeps a band from closing before it holds any page. Example with
            // limit 50000 and counts 30000, 30000, 10000: the second page would reach 60000, so
            // band [1, 2) closes and the last two pages form [2, 4).
            if (sum > 0 && sum + counts[i] > limit) {
                bands.add(new FT(from, i + 1));
                from = i + 1;
                sum = 0;
            }
            sum += counts[i];
        }
        bands.add(new FT(from, counts.length + 1));
        return bands;
    }
}
