package com.fr.report;

import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.report.poly.PageChartBlock;

/**
 * Makes the clipped page of a chart block: the chart cut to the intersect rectangle.
 */
public class PolyChartBlockPageGenerator extends PolyBlockPageGenerator {

    private PageChartBlock res_block;

    public PolyChartBlockPageGenerator(ResultReport report, PagePolyBlock block, UnitRectangle intersect,
                                       PaperSetting paperSetting, UNIT offsetX, UNIT offsetY, int x, int y) {
        super(report, intersect, paperSetting, offsetX, offsetY, x, y);
        // The block must be a PageChartBlock. Any other block fails here, when the generator is
        // built, not when the page is made.
        this.res_block = (PageChartBlock) block;
    }

    public ClippedPage generatePage() {
        // Always returns a page, never null, and makes a new one on every call.
        return new ClippedChartPage(res_block, intersect, offsetX, offsetY, x, y);
    }
}
