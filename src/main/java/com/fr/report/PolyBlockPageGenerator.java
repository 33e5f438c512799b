package com.fr.report;

import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;

/**
 * Makes the clipped page of one poly block on one paper: the part of the block inside the
 * intersect rectangle, placed at the offsets on the page whose place among the pages is x, y.
 */
public abstract class PolyBlockPageGenerator {

    protected ResultReport source_report;
    protected UnitRectangle intersect;
    protected PaperSetting paperSetting;
    protected UNIT offsetX;
    protected UNIT offsetY;
    /**
     * x and y are the column and row of the page among the report's pages, not lengths.
     */
    protected int x;
    protected int y;

    public PolyBlockPageGenerator(ResultReport report, UnitRectangle intersect, PaperSetting paperSetting,
                                  UNIT offsetX, UNIT offsetY, int x, int y) {
        this.source_report = report;
        this.intersect = intersect;
        this.paperSetting = paperSetting;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }

    /**
     * The clipped page, or null when it would show nothing.
     */
    public abstract ClippedPage generatePage();
}
