/*
 * Splits a result report into printed pages. The constructor caches column widths and row heights.
 * collectBreaks gathers manual page breaks and the rows and columns that must stay whole.
 * dealWithPageInforByPaperSize measures the used extent, including floating elements, and hands it
 * to the subclass's calcPageCount. generatePages then pairs each row strip with each column strip
 * from the subclass lists, building one ReportPage per pair with a running index whose order
 * follows the page order setting.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.base.unit.UNIT;
import com.fr.report.CellElement;
import com.fr.report.ClippedECPage;
import com.fr.report.FloatElement;
import com.fr.report.PaperSetting;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.ResultECReport;
import com.fr.report.cellElement.CellPageAttr;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;

/**
 *页面生成类
 * 该类定义了生成Page的相关事项
 */
public abstract class PageGenerator
        extends PG {

    /**
     * 显示报表
     */
    protected ResultECReport showReport;

    /**
     * 列宽列表
     */
    protected DynamicUnitList columnWidthList;
    /**
     * 行高列表
     */
    protected DynamicUnitList rowHeightList;

    /**
     * 构造函数
     * @param showReport 显示的ResultECReport
     * @param paperSetting 纸张设置
     */
    public PageGenerator(ResultECReport showReport, PaperSetting paperSetting) {
        super(showReport, paperSetting);
        this.showReport = showReport;
        this.columnWidthList = ReportHelper.getColumnWidthList(showReport);
        this.rowHeightList = ReportHelper.getRowHeightList(showReport);
    }

    /**
     * 收集分页符
     * @param columnBreaks 用于保存生成的垂直断点.
     * @param rowBreaks 用于保存生成的水平断点.
     * @param rowsToSkip 用于保存该报表中不应被断开的所有行.
     * @param columnsToSkip 用于保存该报表中不应被断开的所有列.
     */
    protected void collectBreaks(IntList columnBreaks, IntList rowBreaks,
    		IntList rowsToSkip, IntList columnsToSkip) {
    	for (Iterator iter = showReport.cellIterator(); iter.hasNext();) {
    		CellElement ce = (CellElement) iter.next();
    		CellPageAttr pa = ce.getCellPageAttr();
    		// Cells without page attributes neither add breaks nor block them.
    		if (pa == null) {
    			continue;
    		}
    		// A cell that may not be split marks the rows and columns strictly inside its span as
    		// forbidden break points; for a cell at row 3 with row span 3, rows 4 and 5 go into
    		// rowsToSkip while rows 3 and 6 stay breakable.
    		if (!pa.isCanBreakOnPaginate()) {
                for (int row = ce.getRow() + 1, rowEnd = ce.getRow() + ce
    					.getRowSpan(); row < rowEnd; row++) {
    				rowsToSkip.add(row);
    			}
    			for (int col = ce.getColumn() + 1, colEnd = ce.getColumn() + ce
    					.getColumnSpan(); col < colEnd; col++) {
    				columnsToSkip.add(col);
    			}
    		} else {
    			int colAfter;
    			if (pa.isPageAfterColumn()
    					&& (colAfter = ce.getColumn() + ce.getColumnSpan()) > 0) {
    				columnBreaks.add(colAfter);
    			}
    			int col;
    			// Breaks at index 0 are dropped because no content lies before the first row or
    			// column.
    			if (pa.isPageBeforeColumn() && (col = ce.getColumn()) > 0) {
    				columnBreaks.add(col);
    			}
    			int rowAfter;
    			if (pa.isPageAfterRow()
    					&& (rowAfter = ce.getRow() + ce.getRowSpan()) > 0) {
    				rowBreaks.add(rowAfter);
    			}
    			int row;
    			if (pa.isPageBeforeRow() && (row = ce.getRow()) > 0) {
    				rowBreaks.add(row);
    			}
    		}
    	}
    }    

    /**
     * 根据纸张大小处理分页信息
     * @param paperWidth 纸张的宽
     * @param paperHeight 纸张的高
     */
    protected void dealWithPageInforByPaperSize(UNIT paperWidth,
			UNIT paperHeight) {
		int maxColumn = 0;
		int maxRow = 0;

		// Floating elements can reach past the last cell, so their last covered row and column are
		// included.
		for (Iterator e = showReport.floatIterator(); e.hasNext();) {
			FloatElement fe = (FloatElement) e.next();
			Object[] tap = ReportHelper.calculateLastColumnAndRowOfFloatElement(showReport,
					fe);
			// The Point holds the last column in x and the last row in y as indexes; adding 1
			// turns them into counts, so an element ending in column 5 needs 6 columns.
			maxColumn = Math.max(maxColumn, ((Point) tap[0]).x + 1);
			maxRow = Math.max(maxRow, ((Point) tap[0]).y + 1);
		}

		// Whichever is larger, the cell grid or the floating extent, sets the size to paginate.
		maxColumn = Math.max(maxColumn, showReport.getColumnCount());
		maxRow = Math.max(maxRow, showReport.getRowCount());

		// 计算页座标.
		calcPageCount(maxRow, maxColumn, paperWidth, paperHeight);
	}

	//计算页面个数
	protected abstract void calcPageCount(int totalRow, int totalColumn,
			UNIT paperWidth, UNIT paperHeight);

	/**
     * 生成页面
     */
    protected void generatePages() {
        int index = 0;
        // Each list has one entry per page strip, and each entry is a list of FT items that is
        // converted to an array for its page.
        List page_column_ft_LL = this.get_page_column_ft_LL();
        List page_row_ft_LL = this.get_page_row_ft_LL();

        //按页面顺序生成
        switch (reportSettings.getPageOrder()) {
            // Order 0 walks every row strip within a column strip before moving right; with 2
            // column strips and 3 row strips, indices 0 to 2 cover column strip 0 and 3 to 5 cover
            // column strip 1. Any other value goes across each row strip first.
            case 0 :
                for (int i = 0; i < page_column_ft_LL.size(); i++) {
                    for (int j = 0; j < page_row_ft_LL.size(); j++) {
                        dealWithReportPage((List) page_row_ft_LL.get(j),
                                (List) page_column_ft_LL.get(i),
                                index++,
                                i,
                                j);
                    }
                }
                break;
            default :
                for (int i = 0; i < page_row_ft_LL.size(); i++) {
                    for (int j = 0; j < page_column_ft_LL.size(); j++) {
                        // Here the loop variables swap roles, so j is passed as the column index
                        // and i as the row index, keeping the column-then-row argument order.
                        dealWithReportPage((List) page_row_ft_LL.get(i),
                                (List) page_column_ft_LL.get(j),
                                index++,
                                j,
                                i);
                    }
                }
        }
        // Logged once after all pages are handed over, even if some page failed.
        FRContext.getLogger().info(Inter.getLocText("INFO-Page_is_Generated"));//生成页面完成
    }

    protected abstract List get_page_column_ft_LL();

    protected abstract List get_page_row_ft_LL();

    private void dealWithReportPage(List rowFtList, List columnFtList,
                                    int index, int columnPageIndex,
                                    int rowPageIndex) {
        try {
            // Settings are cloned for each page so that setting the paper on the clone leaves the
            // shared reportSettings untouched.
            ReportSettings rs_temp = (ReportSettings) reportSettings.clone();
            rs_temp.setPaperSetting(paperSetting);
            ReportPage rp = new ReportPage(showReport, 1, columnPageIndex, rowPageIndex, rs_temp);
            ClippedECPage p1 = new ClippedECPage(showReport,
                                                 showReport,
                                                 1,
                                                 paperSetting,
                                                 (FT[]) rowFtList.
                                                 toArray(new FT[
                    rowFtList.size()]),
                                                 (FT[]) columnFtList.
                                                 toArray(new FT[
                    columnFtList.size()]),
                                                 columnPageIndex, rowPageIndex);
            // The clipped page carries this page's row and column strips and is attached to its
            // ReportPage before the page is stored at the given index.
            rp.addClippedPage(p1);
            this.addReportPage2List(rp, index);
        } catch (CloneNotSupportedException ex) {
            // A clone failure is only logged; that page is skipped, but its index has already been
            // used by the caller.
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
    }
}
