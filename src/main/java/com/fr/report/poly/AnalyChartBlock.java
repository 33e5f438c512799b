/*
 * Renders a chart block for the analysis view. writeHtml places an absolutely positioned div at
 * the block's pixel position, paints the chart into it, and then sizes the parent tag to cover the
 * block. Paged clipping is not supported and throws.
 */
package com.fr.report.poly;

import com.fr.base.core.html.Tag;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.chart.ChartPainter;
import com.fr.report.AnalyPolyBlock;
import com.fr.report.ClippedPage;
import com.fr.report.ReportSettings;
import com.fr.report.ResultReport;
import com.fr.report.core.PaintUtils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

public class AnalyChartBlock extends ResultChartBlock implements AnalyPolyBlock {
    public AnalyChartBlock(){
    }

    public AnalyChartBlock(ChartPainter painter){
        super();
        this.chartPainter = painter;
    }

    public ClippedPage[] createInnerClippedPages(ResultReport resultReport, UnitRectangle unitRectangle, 
        ReportSettings rs, UNIT unit, UNIT unit1, int i, int i1) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void writeHtml(Tag tag, HTMLWriter htmlWriter1, CellHtmlWriter htmlWriter, int j, Repository repository) {
        UnitRectangle ur = getBounds();
        // Position comes from the bounds and size from the effective width and height. Each is
        // converted to whole pixels at the repository's resolution.
        int x = ur.x.toPixI(repository.getResolution());
        int y = ur.y.toPixI(repository.getResolution());
        int w = getEffectiveWidth().toPixI(repository.getResolution());
        int h = getEffectiveHeight().toPixI(repository.getResolution());
        Tag divTag = new Tag("div").css("position", "absolute").
            css("left", x + "px").css("top", y + "px");
        // The chart is painted at the effective pixel size into the positioned div, and that div
        // is then nested under the parent tag.
        PaintUtils.paintTag(chartPainter, repository, w, h, null, divTag);
        tag.sub(divTag);
        // Stretches the parent to the block's far corner plus a 5px margin; for example, x=10 and
        // w=200 give a width of 215px. AnalyPolySheet's wrapper keeps the largest value any block
        // asks for.
        tag.css("width", (x + w + 5) + "px").css("height",(y + h + 5) + "px");
    }
}
