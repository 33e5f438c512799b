package com.fr.report;

import com.fr.base.core.FT;
import com.fr.base.unit.UNIT;
import com.fr.report.cellElement.FormPageExportCellElement;
import com.fr.report.cellElement.PageExportCellElement;

/**
 * Clipped page for form reports; the given margins are ignored and zero is passed instead.
 */
public class FormClippedReportPage extends ClippedECPage {

    /**
     * 构造函数
     *
     * @param resultReport 结果报表
     * @param resultElementCase 结果模板
     * @param pageIndex 要用于合并的页码数
     * @param pageSetting 纸张设置
     * @param leftMargin 左边距
     * @param topMargin 上边距
     * @param rowIndex 起始行
     * @param columnIndex 起始列
     */
    public FormClippedReportPage(ResultReport resultReport,
            ResultElementCase resultElementCase, int pageIndex,
            PaperSetting pageSetting, FT[] columnFts, FT[] rowFts, UNIT leftMargin,
            UNIT topMargin, int rowIndex, int columnIndex) {

        // leftMargin and topMargin are not used; the page always starts at zero offset.
        super(resultReport, resultElementCase, pageIndex, pageSetting,
                columnFts, rowFts, UNIT.ZERO, UNIT.ZERO, rowIndex, columnIndex);
        
    }

    /**
     * 创建PageExportCellElement
     *
     * @param curCell 单元格
     * @param r 行号
     * @param c 列号
     * @param row 占了几行
     * @param col 占了几列
     * @return 创建的PageExportCellElement
     */
    protected PageExportCellElement createPageExportCellElement(
            CellElement curCell, int r, int c, int row, int col) {
        // Assumes every cell on the page is a FormCellElement, otherwise a ClassCastException is
        // thrown.
        return new FormPageExportCellElement((FormCellElement)curCell, r, c, row,
                col);
    }
}
