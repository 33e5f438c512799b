package com.fr.report.core;

import com.fr.base.core.list.IntList;
import com.fr.base.unit.UNIT;
import com.fr.report.PaperSetting;
import com.fr.report.ResultECReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a result sheet into pages by the paper body and the cells' page breaks, keeping
 * unbreakable cells whole where it can; nothing is repeated on each page.
 */
public class SheetPageGenerator extends PageGenerator {

    /**
     * These start empty and are replaced as a whole by calcPageCount.
     */
    protected List page_column_ft_LL = new ArrayList();
    protected List page_row_ft_LL = new ArrayList();

    public SheetPageGenerator(ResultECReport showReport, PaperSetting paperSetting) {
        super(showReport, paperSetting);
        dealWithPageInforByPaperSize(getBodyWidth(), getBodyHeight());
        generatePages();
    }

    protected void calcPageCount(int totalRow, int totalColumn, UNIT paperWidth, UNIT paperHeight) {
        IntList columnBreaks = new IntList();
        IntList rowBreaks = new IntList();
        IntList rowsToSkip = new IntList();
        IntList columnsToSkip = new IntList();
        // collectBreaks fills all four lists before either direction is cut. Columns are then cut
        // by the widths and paper width, rows by the heights and paper height.
        collectBreaks(columnBreaks, rowBreaks, rowsToSkip, columnsToSkip);
        // The repeated ranges are passed in here, so subclasses change them only through the four
        // getters below.
        page_column_ft_LL = paginate(columnWidthList, totalColumn, paperWidth, columnBreaks, columnsToSkip,
                getRepeatColumnHeaders(), getRepeatColumnFooters());
        page_row_ft_LL = paginate(rowHeightList, totalRow, paperHeight, rowBreaks, rowsToSkip,
                getRepeatRowHeaders(), getRepeatRowFooters());
    }

    /**
     * Ranges of rows repeated at the top of each page; none for a plain sheet.
     */
    protected com.fr.base.core.FT[] getRepeatRowHeaders() {
        // Null means nothing repeats. PaginateReportPageGenerator overrides all four getters from
        // its page attributes.
        return null;
    }

    protected com.fr.base.core.FT[] getRepeatRowFooters() {
        return null;
    }

    protected com.fr.base.core.FT[] getRepeatColumnHeaders() {
        return null;
    }

    protected com.fr.base.core.FT[] getRepeatColumnFooters() {
        return null;
    }

    protected List get_page_column_ft_LL() {
        return page_column_ft_LL;
    }

    protected List get_page_row_ft_LL() {
        return page_row_ft_LL;
    }
}
