package com.fr.report.painter;

import com.fr.report.ClippedECPage;
import com.fr.report.ReportPage;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.PageExportCellElement;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.core.DynamicNumberList;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * This is the painter to paint Page content(like CellElement) to a Graphics
 * when exporting PDF.
 *
 */
public class PDF2Painter extends PagePainter {

    /**
     * Prepares page content for a PDF export.
     */
    public PDF2Painter(ReportPage page, Graphics2D g2d, int scaleFactor,
                       boolean clearElementCase) {
        super(page, g2d, scaleFactor, clearElementCase);
    }

    /**
     * Page header & page footer are not prepared here.
     */
    protected void prepareHF(int pageIndex) {
    }

    /**
     * Paint cellelement content.
     * Only images and sub reports are painted.
     *
     * @param cgAttr     Document CellGUIAttr
     * @param cg         Flag passed on to the super painter.
     * @param cellEle    The cell element content to be painted.
     * @param stylerRect Element's styler rectangle.
     * @param clipRect   Element's clip rectangle.
     */
    protected void paintCellContent(CellGUIAttr cgAttr, boolean cg,
                                    PageExportCellElement cellEle,
                                    Rectangle stylerRect, Rectangle clipRect) {
        //PDF中只需要处理图片和子报表
        if (cellEle.getValue() instanceof Image || cellEle.getValue() instanceof ResultSubReport) {
            // Other values such as text are left undrawn by this painter, so only images and sub
            // reports go through the parent painter.
            super.paintCellContent(cgAttr, cg, cellEle, stylerRect, clipRect);
        }
    }

    /**
     * Does nothing, so floating elements are not prepared here.
     */
    public void prepareFloat(ClippedECPage page, DynamicNumberList columnList,
                             DynamicNumberList rowList, int startRow, int endRow){

    }
}
