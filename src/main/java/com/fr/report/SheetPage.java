/*
 * Lays out a whole result report on one page: each element case of the source report becomes one
 * clipped page that spans all of its rows and columns and sits at the case's bounds origin. The
 * paper size is set to the largest right and bottom edge across all cases, floating elements
 * included. Left and right margins are added to the width; top and bottom margins and the header
 * and footer heights are added to the height.
 */
package com.fr.report;

import com.fr.base.core.FT;
import com.fr.base.unit.FU;
import com.fr.base.unit.MM;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.ReportHelper;

import java.util.Iterator;

/**
 * ReportPage that contains all the Content in one single page. return only one
 * page
 */
public class SheetPage extends ReportPage {

	public SheetPage(ResultReport report) {
		// The clipped pages are built only after the superclass has been set up from the report.
		super(report, 1, 0, 0);
		initClippedPages();
	}

	private void initClippedPages() {
		for (Iterator it = source_report.iterator(); it.hasNext();) {
			ResultElementCase rec = (ResultElementCase) it.next();

			// The one-element arrays start at zero, so each page's offset is the case's bounds
			// origin.
			UNIT[] colWStart = { UNIT.ZERO };
			UNIT[] rowHStart = { UNIT.ZERO };

			UnitRectangle r = rec.getBounds();
			FU x = colWStart[0].add(r.x);
			FU y = rowHStart[0].add(r.y);

			// Called once per case; each call returns a new copy of the report's paper setting.
			PaperSetting ps = calculatePaperSettingInOnlyOnePage();
			// Row range 0 to getRowCount and column range 0 to getColumnCount cover the whole
			// case, so no case is split across pages.
			FormClippedReportPage pageClip = new FormClippedReportPage(source_report, rec, 1, ps,
					new FT[] { new FT(0, rec.getRowCount()) }, new FT[] { new FT(0, rec.getColumnCount()) }, x, y, 0, 0);
			this.addClippedPage(pageClip);
		}
	}

	/**
	 * 目的：将所有Report的内容放在一张纸上，即在一页内可以容纳所有Report的所有元素。
	 * 计算出所有Report（包括悬浮元素）的真实内容大小，再加上页边距与页眉页脚高度。
	 *
	 * @return PaperSetting 只有一页的页面设置
	 */
	private PaperSetting calculatePaperSettingInOnlyOnePage() {
		PaperSize ps = new PaperSize(MM.ZERO, MM.ZERO);

		// 所有报表内容（含悬浮元素）所占的最大宽高，以像素计
		int w = 0;
		int h = 0;
		for (Iterator it = source_report.iterator(); it.hasNext();) {
			ResultElementCase rec = ((ResultElementCase) it.next());

			DynamicUnitList cols = ReportHelper.getColumnWidthList(rec);
			DynamicUnitList rows = ReportHelper.getRowHeightList(rec);

			// A case's base size is the sum of all its column widths and row heights at 96 dpi,
			// kept at least 1 pixel so an empty case still counts.
			int rw = Math.max(cols.getRangeValueFromZero(rec.getColumnCount()).toPixI(96), 1);
			int rh = Math.max(rows.getRangeValueFromZero(rec.getRowCount()).toPixI(96), 1);
			for (Iterator floats = rec.floatIterator(); floats.hasNext();) {
				FloatElement fe = (FloatElement) floats.next();

				// A floating element's right edge is its anchor column's offset plus its left
				// distance plus its width. For example, an offset of 300px, a left distance of
				// 20px and a width of 100.4px give 320 + 101 = 421, which raises rw only if it
				// exceeds the grid width.
				int x = (int) (cols.getRangeValueFromZero(fe.getColumn()).toPixF(96) + fe.getLeftDistance().toPixF(
						96));
				int y = (int) (rows.getRangeValueFromZero(fe.getRow()).toPixF(96) + fe.getTopDistance().toPixF(
						96));
				int rw1 = ((int) fe.getWidth().toPixF(96)) + 1;// +1因为浮点转换，所以+1
				int rh1 = ((int) fe.getHeight().toPixF(96)) + 1;

				rw = Math.max(rw, x + rw1);
				rh = Math.max(rh, y + rh1);
			}

			// 每个报表的左上角的位置不能忽略，要加到新的PaperSetting里
			UNIT[] colWStart = { UNIT.ZERO };
			UNIT[] rowHStart = { UNIT.ZERO };
			UnitRectangle r = rec.getBounds();
			FU x = colWStart[0].add(r.x);
			FU y = rowHStart[0].add(r.y);
			// The bounds origin is added after the floating-element max, so a case at x 10px with
			// content 500px wide needs 510px.
			rw += x.toPixI(96);
			rh += y.toPixI(96);
			w = Math.max(w, rw);
			h = Math.max(h, rh);
		}

		// 加上页边距和页眉页脚高度
		PaperSetting original;
		try {
			// Working on a clone keeps setPaperSize below off the report's own setting object; a
			// clone failure becomes an IllegalStateException.
			original = (PaperSetting) source_report.getReportSettings().getPaperSetting().clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.getMessage());
		}
		ps.setWidth(FU.valueOfPix(w, 96).add(original.getMargin().getLeft()).add(original.getMargin().getRight()));
		ps.setHeight(FU.valueOfPix(h, 96).add(original.getMargin().getTop()).add(original.getMargin().getBottom())
				.add(source_report.getReportSettings().getHeaderHeight())
				.add(source_report.getReportSettings().getFooterHeight()));

		original.setPaperSize(ps);

		return original;
	}

}
