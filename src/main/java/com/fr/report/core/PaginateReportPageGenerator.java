package com.fr.report.core;

import com.fr.base.core.FT;
import com.fr.report.PaperSetting;
import com.fr.report.ReportPageAttr;
import com.fr.report.ResultECReport;

/**
 * Cuts an executed sheet into pages as the sheet generator does, and repeats on each page the
 * rows and columns that come from the template's repeated header and footer rows and columns
 * (found through the sheet's row and column mappings to the template).
 */
public class PaginateReportPageGenerator extends SheetPageGenerator {

    public PaginateReportPageGenerator(ResultECReport showReport, PaperSetting paperSetting) {
        super(showReport, paperSetting);
    }

    /**
     * Null when the sheet has no page attributes; each getter below then gives null, which means
     * nothing is repeated.
     */
    private ReportPageAttr pageAttr() {
        return showReport.getReportPageAttr();
    }

    protected FT[] getRepeatRowHeaders() {
        ReportPageAttr rpa = pageAttr();
        // Row bands are looked up in the row mapping and column bands in the column mapping.
        // Swapping the two arrays would repeat the wrong rows or columns.
        return rpa == null ? null : mappedRanges(showReport.getRowMappingArray(),
                rpa.getRepeatHeaderRowFrom(), rpa.getRepeatHeaderRowTo());
    }

    protected FT[] getRepeatRowFooters() {
        ReportPageAttr rpa = pageAttr();
        return rpa == null ? null : mappedRanges(showReport.getRowMappingArray(),
                rpa.getRepeatFooterRowFrom(), rpa.getRepeatFooterRowTo());
    }

    protected FT[] getRepeatColumnHeaders() {
        ReportPageAttr rpa = pageAttr();
        return rpa == null ? null : mappedRanges(showReport.getColumnMappingArray(),
                rpa.getRepeatHeaderColumnFrom(), rpa.getRepeatHeaderColumnTo());
    }

    protected FT[] getRepeatColumnFooters() {
        ReportPageAttr rpa = pageAttr();
        return rpa == null ? null : mappedRanges(showReport.getColumnMappingArray(),
                rpa.getRepeatFooterColumnFrom(), rpa.getRepeatFooterColumnTo());
    }
}
