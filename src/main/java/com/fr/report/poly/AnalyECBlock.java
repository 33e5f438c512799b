/*
 * Handles a cell-element block for the analysis view. Typed wrappers narrow the inherited cell API
 * to AnalyCellElement. writeHtml emits the cell grid through the HTML writer's JS report output,
 * then pins it absolutely at the block's pixel origin. It then writes the floating elements and
 * sizes the parent tag from their combined extent. Paged clipping is unsupported and throws.
 */
package com.fr.report.poly;

import com.fr.analysis.core.AnalyUtil;
import com.fr.analysis.core.DefaultViewCellElement;
import com.fr.base.core.html.Tag;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.report.AnalyCellElement;
import com.fr.report.AnalyElementCase;
import com.fr.report.AnalyPolyBlock;
import com.fr.report.CellElement;
import com.fr.report.ClippedPage;
import com.fr.report.ReportSettings;
import com.fr.report.ResultReport;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.ReportHelper;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.WebElementReportCase;
import com.fr.web.core.chwriter.CellHtmlWriter;

public class AnalyECBlock extends ResultECBlock implements AnalyPolyBlock,AnalyElementCase {

    public AnalyECBlock(){}

    public void addCellElement(AnalyCellElement ace) {
        super.addCellElement(ace);
    }

    public void addCellElement(AnalyCellElement ace, boolean bln) {
        super.addCellElement(ace, bln);
    }

    public boolean removeCellElement(AnalyCellElement ace) {
        return super.removeCellElement(ace);
    }

    /**
     * The stored element is cast, so a cell at (i, j) that is not an AnalyCellElement raises
     * ClassCastException here.
     */
    public AnalyCellElement getAnalyCellElement(int i, int j) {
        return (AnalyCellElement)super.getCellElement(i, j);
    }

    public AnalyCellElement removeAnalyCellElement(int i, int j) {
        return (AnalyCellElement)super.removeCellElement(i, j); 
    }

    /**
     * Cells that this case creates by default are DefaultViewCellElement instances.
     */
    protected CellElement createDefaultCellElementCase(){
        return new DefaultViewCellElement();
    }


    public ClippedPage[] createInnerClippedPages(ResultReport resultReport, UnitRectangle unitRectangle, 
        ReportSettings rs, UNIT unit, UNIT unit1, int i, int i1) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    public void writeHtml(Tag pTag, HTMLWriter hw, CellHtmlWriter chw, int i, Repository rep) {
        // The grid is written first, wrapped in a WebElementReportCase over this block. The
        // returned tag is then positioned and attached.
        Tag tag = hw.writeJSReport(new WebElementReportCase(this,rep),i,chw,rep); 

        UnitRectangle ur = getBounds();
        int rx = ur.x.toPixI(rep.getResolution());
        int ry = ur.y.toPixI(rep.getResolution());
        tag.css("position","absolute").css("left",rx + "px").css("top",ry + "px");
        pTag.sub(tag);
        
        DynamicUnitList columnWidths = ReportHelper.getColumnWidthList(this);
        DynamicUnitList rowHeights = ReportHelper.getRowHeightList(this);
        // Despite the names, these hold pixel sizes rather than counts. They are the summed row
        // heights and column widths from index zero up to the row or column count. Each is kept at
        // least 1, so an empty block still has a nonzero extent.
        int writeRowCount = Math.max(rowHeights.getRangeValueFromZero(getRowCount()).toPixI(rep.getResolution()),1);
        int writeColumnCount = Math.max(columnWidths.getRangeValueFromZero(getColumnCount()).toPixI(rep.getResolution()),1);
        
        // The floating elements are written relative to the block origin (rx, ry) and the grid's
        // pixel size. The returned pair gives the width and height that the final extent uses.
        int[] resetWH = AnalyUtil.writeFloatElement(this.floatIterator(), columnWidths, rowHeights, writeColumnCount, writeRowCount, pTag, rx, ry, rep);
        int w = resetWH[0];
        int h = resetWH[1]; 
        
        // For example, rx=20 and w=300 give a width of 325px: the far corner plus a 5px margin.
        pTag.css("width", (rx + w + 5) + "px").css("height",(ry + h + 5) + "px");
    }
}
