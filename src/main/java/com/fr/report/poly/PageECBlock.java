/*
 * Handles a cell-element block for the paged view and splits it into printable pages. An unfrozen
 * block turns the clip rectangle into one page through PolyECBlockPageGenerator. For a frozen
 * block (per PolyCoreUtils.isFreeze), a clip that reaches the block's right or bottom edge is
 * repeated in clip-sized steps until the extra effective size is covered, giving one page per
 * step. Every page is produced by addClippedPages, which skips null results.
 */
package com.fr.report.poly;

import com.fr.base.FRContext;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.report.CellElement;
import com.fr.report.ClippedPage;
import com.fr.report.DefaultPageCellElement;
import com.fr.report.PageElementCase;
import com.fr.report.PagePolyBlock;
import com.fr.report.PolyECBlockPageGenerator;
import com.fr.report.ReportSettings;
import com.fr.report.ResultCellElement;
import com.fr.report.ResultReport;

import java.util.ArrayList;
import java.util.List;

public class PageECBlock extends ResultECBlock implements PagePolyBlock, PageElementCase {
	public PageECBlock(){
		super();
	}
	
    public void addCellElement(ResultCellElement rce) {
        super.addCellElement(rce);
    }

    public void addCellElement(ResultCellElement rce, boolean reCalculateBlockSize) {
        super.addCellElement(rce,reCalculateBlockSize);
    }

    public boolean removeCellElement(ResultCellElement rce) {
        return  super.removeCellElement(rce);
    }

    /**
     * The removed element is cast to ResultCellElement, so a different element type at (col, row)
     * raises ClassCastException.
     */
    public ResultCellElement removeResultCellElement(int col,int row) {
        return (ResultCellElement)super.removeCellElement(col,row);
    }

    /**
     * Cells that this case creates by default are DefaultPageCellElement instances.
     */
    protected CellElement createDefaultCellElementCase(){
        return new DefaultPageCellElement();
    }
	
	
	/**
	 * 创建内部ClippedPage对象.
     **/
	public ClippedPage [] createInnerClippedPages(ResultReport report, UnitRectangle clipRectangle, ReportSettings rs, UNIT paperWidth, 
		UNIT paperHeight, int pageOrder, int startPageIndex){
		List pageList = new ArrayList();
		if(!PolyCoreUtils.isFreeze(this)){
			addClippedPages(pageList, report, clipRectangle, rs, paperWidth,paperHeight, pageOrder, startPageIndex);
		} else {
			UnitRectangle clipReport = null;
			try {
				// Stepping moves only this copy's x and y; clipRectangle stays fixed as the base
				// that offsets are added to.
				clipReport = (UnitRectangle)clipRectangle.clone();
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(),e);
			}
			// The settings' page order picks the nesting. A value of 0 makes horizontal steps the
			// outer loop and vertical steps the inner one; any other value reverses them.
			switch(rs.getPageOrder()) {
			case 0:
				if (isLeftEnd(clipRectangle)) {
					// The width still to cover is the effective width beyond the bounds, plus one
					// clip. For example, effective 300, bounds 100 and clip 100 give 300, which
					// yields steps at x+0, x+100 and x+200, so 3 columns. When the effective width
					// equals the bounds width, exactly one step runs.
					UNIT leftOverWidth = this.getEffectiveWidth().subtract(
							bounds.width).add(clipRectangle.width);
					UNIT clipX = UNIT.ZERO;
					while (leftOverWidth.more_than_zero()) {
						leftOverWidth = leftOverWidth
								.subtract(clipRectangle.width);
						clipReport.x = clipRectangle.x.add(clipX);
						clipX = clipX.add(clipRectangle.width);
						// The vertical stepping nests inside each horizontal step only when the
						// clip also reaches the block's bottom edge; otherwise each column gives a
						// single page.
						if (isBottomEnd(clipRectangle)) {
							UNIT leftOverHeight = this.getEffectiveHeight()
									.subtract(bounds.height).add(
											clipRectangle.height);
							UNIT clipY = UNIT.ZERO;
							while (leftOverHeight.more_than_zero()) {
								leftOverHeight = leftOverHeight
										.subtract(clipRectangle.height);
								clipReport.y = clipRectangle.y.add(clipY);
								clipY = clipY.add(clipRectangle.height);
								addClippedPages(pageList, report, clipReport, rs, paperWidth, paperHeight, pageOrder, startPageIndex);
							}
						} else {
							addClippedPages(pageList, report, clipReport, rs, paperWidth, paperHeight, pageOrder, startPageIndex);
						}
					}
				} else {
					// A clip that does not reach the right edge is paged once, unshifted.
					addClippedPages(pageList, report, clipReport, rs, paperWidth, paperHeight, pageOrder, startPageIndex);
				}
				break;
			default:
				if (isBottomEnd(clipRectangle)) {
					// The same formula is applied vertically. For example, effective height 250,
					// bounds 100 and clip 100 give 250, which is 3 steps (250, 150, 50), so 3
					// rows.
					UNIT leftOverHeight = this.getEffectiveHeight().subtract(bounds.height).add(
							clipRectangle.height);
					UNIT clipY = UNIT.ZERO;
					while (leftOverHeight.more_than_zero()) {
						leftOverHeight = leftOverHeight
								.subtract(clipRectangle.height);
						clipReport.y = clipRectangle.y.add(clipY);
						clipY = clipY.add(clipRectangle.height);
						if (isLeftEnd(clipRectangle)) {
							UNIT leftOverWidth = this.getEffectiveWidth().subtract(
									bounds.width).add(clipRectangle.width);
							UNIT clipX = UNIT.ZERO;
							while (leftOverWidth.more_than_zero()) {
								leftOverWidth = leftOverWidth
										.subtract(clipRectangle.width);
								clipReport.x = clipRectangle.x.add(clipX);
								clipX = clipX.add(clipRectangle.width);
								addClippedPages(pageList, report, clipReport, rs, paperWidth, paperHeight, pageOrder, startPageIndex);
							}
						} else {
							addClippedPages(pageList, report, clipReport, rs, paperWidth, paperHeight, pageOrder, startPageIndex);
						}
					}
				} else {
					// A clip that does not reach the bottom edge is paged once, unshifted.
					addClippedPages(pageList, report, clipReport, rs, paperWidth, paperHeight, pageOrder, startPageIndex);
				}
				break;
			}
		}
		// Pages come out in loop order: outer direction first, then inner.
		return (ClippedPage [])pageList.toArray(new ClippedPage[pageList.size()]);
	}
	
	private void addClippedPages(List pageList, ResultReport report, UnitRectangle clipRectangle, 
			ReportSettings rs, UNIT paperWidth, UNIT paperHeight, int pageOrder, int startPageIndex) {
		PagePolyBlock polyBlock = this;
		// The paper setting comes from rs, while pageOrder and startPageIndex pass through
		// unchanged to every generated page.
		ClippedPage reportPage = new PolyECBlockPageGenerator(report, (PageECBlock) polyBlock, clipRectangle,
				rs.getPaperSetting(), paperWidth, paperHeight, pageOrder, startPageIndex).generatePage();
		if (reportPage != null){
			pageList.add(reportPage);
		}
		
	}
	
	/**
	 * Tests whether the clip's right edge coincides with the block's right edge, despite the name.
	 */
	private boolean isLeftEnd(UnitRectangle ur) {
		return bounds.x.add(bounds.width).equals(ur.x.add(ur.width));
	}
	
	/**
	 * Tests whether the clip's bottom edge coincides with the block's bottom edge.
	 */
	private boolean isBottomEnd(UnitRectangle ur) {
		return bounds.y.add(bounds.height).equals(ur.y.add(ur.height));
	}
}
