/*
 * Builds an export copy of a result workbook: the source copies its book attributes in, then every
 * non-null sheet is wrapped in a CommonERReport.
 */
package com.fr.report;

/**
 * 导出用的普通结果工作簿。
 */
public class CommonExportResultWorkBook extends AbstractResWorkBook implements ResultWorkBook {
    private static final long serialVersionUID = 7306768137342970169L;

    /**
     * 构造Result Book
     */
    public CommonExportResultWorkBook(ResultWorkBook workBook) {
        super(null);  //传入空
        workBook.copyResultBookAttr(this);
        // The count is read after the copy, so the loop covers the copied sheets; null slots are
        // left unchanged.
        int size = getReportCount();
        for (int i = 0; i < size; i++) {
            ResultECReport workSheet = (ResultECReport) getResultReport(i);
            if (workSheet != null) {
                setReport(i, new CommonERReport(workSheet));
            }
        }
    }


}
