/*
 * Measures a cell's background image size in pixels by summing the heights of the rows it spans
 * and the widths of the columns it spans in the report.
 */
package com.fr.web.core;

import com.fr.base.unit.FU;
import com.fr.report.CellElement;
import com.fr.report.ElementGetter;

/**
 * 自动调整生成的图片大小，与后端渲染的报表大小相关
 */
public class CellBackgroundDimension extends BackgroundDimension {
    
    private CellElement ce;

    private ElementGetter reportCase;

    private int resolution;

    public CellBackgroundDimension(CellElement ce, ElementGetter reportCase,
                            int resolution) {
        super();
        this.ce = ce;
        this.reportCase = reportCase;
        this.resolution = resolution;
    }

    public int getHeight() {
        long height = 0;
        int r = ce.getRow();
        int rs = ce.getRowSpan();
        for (int i = 0; i < rs; i++) {
            // For a cell at row 2 with row span 3, this adds rows 2, 3 and 4. The sum stays in FU
            // units and is converted to pixels once, so rounding applies to the total.
            height += reportCase.getRowHeight(r + i).toFU();
        }
        return FU.getInstance(height).toPixI(resolution);
    }

    public int getWidth() {
        long width = 0;
        int c = ce.getColumn();
        int cs = ce.getColumnSpan();
        for (int i = 0; i < cs; i++) {
            // Works the same way as getHeight, over columns c to c + cs - 1.
            width += reportCase.getColumnWidth(c + i).toFU();
        }
        return FU.getInstance(width).toPixI(resolution);
    }
}
