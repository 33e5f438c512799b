/*
 * Turns one ReportPage into nested absolutely positioned div Tags under resTag. toTag first clears
 * the session's image and chart map. It then writes the header, the page content and the footer,
 * in that order. The header and footer are painted into images that become div backgrounds. The
 * content goes into a background div, and each clipped page is handed this converter through
 * writeHTML, with prepareWriteContent, writeContent and writeChartContent as the public entry
 * points. The constructor fixes every field, and convert does all the work, so the resulting tags
 * depend on when convert is called.
 */
package com.fr.web.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.Converter;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.util.A.A;
import com.fr.base.unit.FU;
import com.fr.chart.ChartPainter;
import com.fr.report.ClippedChartPage;
import com.fr.report.ClippedECPage;
import com.fr.report.ClippedPage;
import com.fr.report.FloatElement;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.web.NameJavaScriptGroup;
import com.fr.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * 把ReportPage转化为html Tag
 */
public class HTMLConverter implements Converter {
	
	private ReportPage reportPage;
	private Tag resTag;//最终生成的报表内容div，存放报表各部分的div
	private CellHtmlWriter cellHtmlWriter;//单元格转换器
	private ColumnRow frozenColumnRow;//可为null
	/**
	 * Also shifts the content div down by the header height, not just whether the header and
	 * footer divs are written.
	 */
	private boolean showHeaderAndFooter;
	/**
	 * Supplies the resolution for every unit-to-pixel conversion, the browser flags and the
	 * session whose image and chart map is cleared.
	 */
	private Repository repo;
	
	public HTMLConverter(ReportPage reportPage, CellHtmlWriter cellHtmlWriter, ColumnRow frozenColumnRow, Repository repo, Tag resTag, boolean showHeaderAndFooter){
		this.reportPage = reportPage;
		this.cellHtmlWriter = cellHtmlWriter;
		this.frozenColumnRow = frozenColumnRow;
		this.repo = repo;
		this.resTag = resTag;
		this.showHeaderAndFooter = showHeaderAndFooter;
	}
	
	/**
	 * 开始转化 
	 */
	public void convert() {
		this.toTag();
	}
	
	/**
	 * 转成html Tag
	 */
	private void toTag(){		
		// Runs before anything is written, so images and charts from an earlier conversion in this
		// session are dropped before this page adds its own.
		RepositoryHelper.getSessionIDInfor(repo).clearImagesAndChartMap();
		
		ReportSettings reportSettings = reportPage.getReportSettings();
		
		int pageW = reportPage.getWebPageWidth();
		int pageH = reportPage.getWebPageHeight();
		// Each margin is converted at the repository resolution and truncated to whole pixels by
		// the int cast.
		int marginTop = (int)reportPage.getMarginTop().toPixI(repo.getResolution());
		int marginLeft = (int)reportPage.getMarginLeft().toPixI(repo.getResolution());
		int marginBottom = (int)reportPage.getMarginBottom().toPixI(repo.getResolution());
		int marginRight = (int)reportPage.getMarginRight().toPixI(repo.getResolution());
		
		Rectangle2D.Double bound;
		
		//页眉
		int contentTop = marginTop + (this.showHeaderAndFooter? (int)(reportSettings.getHeaderHeight().toPixI(repo.getResolution())) : 0);
		
		if(this.showHeaderAndFooter){
			ReportHF rpHF = reportPage.getHeader();
			if(rpHF != null){							
				// The header spans the page width minus both side margins, at the top-left margin
				// corner; for example, pageW 800 with margins of 50 and 50 gives width 700 at x
				// 50.
				Rectangle2D bound2 = new Rectangle2D.Double(marginLeft, marginTop, pageW - marginLeft - marginRight, reportSettings.getHeaderHeight().toPixD(repo.getResolution()));
				// A header with zero width or zero height, such as a header height of 0, writes no
				// div at all.
				if(bound2.getWidth() > 0 && bound2.getHeight() > 0){
					// ColumnRow.validate on the frozen cell is passed as isFrozenPane, and when
					// true the header div gets no left or top.
					writeReportHF(resTag, "HF-header", ColumnRow.validate(frozenColumnRow), rpHF, bound2, reportPage, repo);
				}
			}				
		}
		
		// 页面内容div
		bound = new Rectangle2D.Double(marginLeft, contentTop, pageW - marginLeft - marginRight, pageH - marginTop - marginBottom - reportSettings.getHeaderHeight().toPixD(repo.getResolution()) + reportSettings.getFooterHeight().toPixD(repo.getResolution()));			
		// The content div is written between the header and footer, so the children of resTag keep
		// the order header, content, footer.
		this.writeReportPageContent(resTag, bound);
		
		//页脚			
		if(this.showHeaderAndFooter){
			ReportHF rpHF = reportPage.getFooter();
			if(rpHF != null){								
				// The footer sits directly above the bottom margin: pageH 1000, marginBottom 40
				// and footer height 30 give y = 930.
				Rectangle2D bound2 = new Rectangle2D.Double(marginLeft, pageH - marginBottom - reportSettings.getFooterHeight().toPixD(repo.getResolution()), pageW - marginLeft - marginRight, reportSettings.getFooterHeight().toPixD(repo.getResolution()));
				if(bound2.getWidth() > 0 && bound2.getHeight() > 0){
					writeReportHF(resTag, "HF-footer", ColumnRow.validate(frozenColumnRow), rpHF, bound2, reportPage, repo);
				}
			}
		}		
	}
	
	/**
	 * 写报表的ReportHF。
	 * @param className 类，区别是页眉还是页脚
	 * @param isFrozenPane 是否冻结
	 */
	private void writeReportHF(Tag resTag, String className, boolean isFrozenPane, ReportHF rpHF, Rectangle2D bound, ReportPage rp, Repository repo){
		// Without a frozen pane the div is placed at the bound's truncated x and y; its size is
		// always the truncated bound size.
		Tag hf = new Tag("div").cls(className);
		resTag.sub(hf);
		hf.css("overflow", "hidden");
		hf.css("position", "absolute");
		if (!isFrozenPane ){
			hf.css("left", ((int)bound.getX()) + "px");
			hf.css("top", ((int)bound.getY()) + "px");			
		}		
		hf.css("width", ((int)bound.getWidth()) + "px");
		hf.css("height", ((int)bound.getHeight()) + "px");
		// The image has the same truncated pixel size as the div, so the painted header or footer
		// maps one to one onto its background.
		BufferedImage image = GraphHelper.createBufferedImage((int)bound.getWidth(), (int)bound.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		// Painting uses a rectangle at the origin because the image is local to the div, not to
		// the page.
		Rectangle2D bound2 = new Rectangle2D.Double(0, 0, bound.getWidth(), bound.getHeight());
		// The white fill sits under the painted header or footer in the otherwise empty ARGB
		// image.
		g2d.setPaint(Color.white);
		GraphHelper.fill(g2d, bound2);
		// The current page number and total pages are passed so page-number fields in the header
		// or footer paint the right values.
		rpHF.paint(g2d, bound2, (int)bound2.getWidth(), rp.getCurrentPageNumber(), rp.getTotalPages(), false, repo.getResolution());
		image.flush();
		g2d.dispose();		
		
		// The painted image becomes the div's background instead of child content.
		HTMLWriterUtils.writeTagBackground(hf, image, repo);
	}
	
	/**
	 * 写ReportPage内容
	 */
	private void writeReportPageContent(Tag resTag, Rectangle2D bound) {
		// Every clipped page is written into the background div, so its positions are relative to
		// that div, not to the page.
		Tag rpTag = writeBackground(resTag, bound);
		
		ClippedPage[] clippedPages = reportPage.getPages();
		for(int i = 0; i < clippedPages.length; i++){
			clippedPages[i].writeHTML(this, rpTag, bound, repo);
		}
	}
	
	/**
	 * 重置Report Page background的位置和大小
	 */
	private Tag writeBackground(Tag resTag, Rectangle2D bound) {
		int pageContentWidth = reportPage.getContentWidth();
		int pageContentHeight = reportPage.getContentHeight();
		double startX = 0.0;
		double startY = 0.0;

		ReportSettings reportSettings = reportPage.getReportSettings();
		if (reportSettings.isHorizontalCenterOnPage()){
			// When centred, the content starts halfway into the spare space: bound width 700 and
			// content width 600 give startX 50; content wider than the bound gives a negative
			// offset.
			startX = (bound.getWidth() - pageContentWidth) / 2;
		}
		if (reportSettings.isVerticalCenterOnPage()){
			startY = (bound.getHeight() - pageContentHeight)/ 2;
		}

		// Width and height are one pixel larger than the content size, and the background below
		// uses the same enlarged size.
		Tag box = new Tag("div").cls("report-background").css("position", "absolute")
				.css("width", (pageContentWidth + 1) + "px").css("height", (pageContentHeight + 1) + "px");

		// startX is a double, so the CSS value keeps its fraction, for example "50.0px".
		box.css("left", (startX + bound.getX()) + "px");
		box.css("top", (startY + bound.getY()) + "px");
		if (reportSettings.getBackground() != null) {
			HTMLWriterUtils.writeBackground(box, reportSettings.getBackground(), new ReportBackgroundDimension(
					pageContentWidth + 1, pageContentHeight + 1), false, repo, false);
		}

		resTag.sub(box);
		return box;
	}
	
	public Tag prepareWriteContent(Tag resTag, ClippedPage pageBlock, Rectangle2D bound2, Repository repo) {
		int width = pageBlock.getContentWidth();
		int height = pageBlock.getContentHeight();
		// The block's offset is converted at the repository resolution, and the div is placed at
		// that offset inside resTag.
		int offsetX = (int) pageBlock.getOffsetX().toPixI(repo.getResolution());
		int offsetY = (int) pageBlock.getOffsetY().toPixI(repo.getResolution());

		width += 1;
		height += 1;

		Tag pdiv = new Tag("div").cls("page-block");
		resTag.sub(pdiv);
		// Whether content is clipped depends only on the browser flag.
		if (repo.getBrowser().shouldSetOverflowAsHiddenOnSheetContainer()) {
			pdiv.css("overflow", "hidden");
		}
		// Relative positioning is used only when the browser asks for it and resTag's class list
		// does not contain "contentDIV"; otherwise the block is absolute.
		if (repo.getBrowser().shouldRelativePosition4ZoomCSS() && resTag.classBuffer().toString().indexOf("contentDIV") == -1) {
			pdiv.css("position", "relative");
		} else {
			pdiv.css("position", "absolute");
		}
		pdiv.css("left", offsetX + "px");
		pdiv.css("top", offsetY + "px");

		// Only the height is scaled by the browser's div extension and truncated: 301 px with a
		// factor of 1.1 becomes 331.
		height = (int) (height * repo.getBrowser().getDivExtend());
		pdiv.css("width", width + "px");
		pdiv.css("height", height + "px");

		return pdiv;
	}
	
	public void writeChartContent(Tag resTag, ChartPainter chartP, ClippedChartPage chartPage,Rectangle2D bound, int w, int h) {
		// The chart is painted at the given w and h into the same kind of page-block div used for
		// cell content.
		Tag pdiv2 = prepareWriteContent(resTag, chartPage, bound, repo);
		PaintUtils.paintTag(chartP, repo, w, h, null, pdiv2);
	}
	
	
	public void writeContent(Tag resTag, ClippedECPage ecb, Rectangle2D bound, Repository repo) {
		Tag pdiv = prepareWriteContent(resTag, ecb, bound, repo);
		
		HTMLWriter htmlWriter = this.createHTMLWriterCase();
		// Column widths and row heights are used only to turn each float element's anchor cell
		// into a pixel offset.
		DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(ecb);
		DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(ecb);
		// The frozen layout is used only when the A.G.E() check passes and the frozen cell is
		// valid; otherwise the whole block is one report.
		if (A.G.E() && ColumnRow.validate(frozenColumnRow)) {
			pdiv.cls("frozen-page");

			Tag body = new Tag("div");
			Tag topLeft = new Tag("div");
			Tag topRight = new Tag("div");
			Tag bodyLeft = new Tag("div");

			// The writer fills the four quadrant divs, and float elements are then added to
			// whichever quadrant holds their anchor cell.
			htmlWriter.writeFrozenContentWithCenterCornerNW(pdiv, new WebPageReportCase(ecb), frozenColumnRow,
					0, cellHtmlWriter, repo, body, topLeft,
					topRight, bodyLeft);

			Iterator floatIt = ecb.floatIterator();
			while (floatIt.hasNext()) {
				FloatElement floatElement = (FloatElement) floatIt.next();
				int column = floatElement.getColumn();
				int row = floatElement.getRow();
				Tag floatElementTag;
				int left, top;
				// Offsets are measured from the start of the float's quadrant. With the frozen
				// cell at column 2, row 3, a float at column 4, row 1 goes to topRight. Its left
				// comes from the column range starting at 2, and its top from the row range
				// starting at 0.
				if (column < frozenColumnRow.column && row < frozenColumnRow.row) {
					floatElementTag = topLeft;
					left = 0;
					top = 0;
					
					// Cell extent and float distance are added in FU and converted to pixels once,
					// so rounding happens a single time.
					left = FU.getInstance(columnWidthList.getRangeValueFromZero(column).toFU() + floatElement.getLeftDistance().toFU()).toPixI(repo.getResolution());
					top = FU.getInstance(rowHeightList.getRangeValueFromZero(row).toFU() + floatElement.getTopDistance().toFU()).toPixI(repo.getResolution());
				} else if(column < frozenColumnRow.column){
					floatElementTag = bodyLeft;
					left = 0;
					top = 0;
					
					left = FU.getInstance(columnWidthList.getRangeValueFromZero(column).toFU() + floatElement.getLeftDistance().toFU()).toPixI(repo.getResolution());
					top = FU.getInstance(rowHeightList.getRangeValue(frozenColumnRow.row, row).toFU()  + floatElement.getTopDistance().toFU()).toPixI(repo.getResolution());
				} else if(row < frozenColumnRow.row){
					floatElementTag = topRight;
					left = 0;
					top = 0;
					
					left = FU.getInstance(columnWidthList.getRangeValue(frozenColumnRow.column, column).toFU() + floatElement.getLeftDistance().toFU()).toPixI(repo.getResolution());
					top = FU.getInstance(rowHeightList.getRangeValueFromZero(row).toFU()  + floatElement.getTopDistance().toFU()).toPixI(repo.getResolution());
				} else {
					floatElementTag = body;
					left = 0;
					top = 0;
					
					left = FU.getInstance(columnWidthList.getRangeValue(frozenColumnRow.column, column).toFU() + floatElement.getLeftDistance().toFU()).toPixI(repo.getResolution());
					top = FU.getInstance(rowHeightList.getRangeValue(frozenColumnRow.row, row).toFU()  + floatElement.getTopDistance().toFU()).toPixI(repo.getResolution());
				}				
				
				writeFloatElementTag(floatElement, floatElementTag, left, top, repo.getResolution());
			}

		} else {
			// The whole block is one report, and every float is offset from the block's top-left
			// cell.
			pdiv.sub(htmlWriter.writeJSReport(new WebPageReportCase(ecb),
					0, cellHtmlWriter, repo));

			Iterator floatIt = ecb.floatIterator();
			while (floatIt.hasNext()) {
				FloatElement floatElement = (FloatElement) floatIt.next();

				int left = FU.getInstance(columnWidthList.getRangeValueFromZero(floatElement.getColumn()).toFU() + floatElement.getLeftDistance().toFU()).toPixI(repo.getResolution());
				int top = FU.getInstance(rowHeightList.getRangeValueFromZero(floatElement.getRow()).toFU() + floatElement.getTopDistance().toFU()).toPixI(repo.getResolution());

				writeFloatElementTag(floatElement, pdiv, left, top, repo.getResolution());
			}
		}
	}

	private void writeFloatElementTag(FloatElement floatElement, Tag pdiv, int left, int top, int resolution) {
		Tag floatButterflyTag = null;
		NameJavaScriptGroup group = floatElement.getNameHyperlinkGroup();
		// Only a non-empty hyperlink group wraps the float in a clickable span.
		if (group != null && group.size() > 0) {
			floatButterflyTag = new Tag("span");
			String mul = "{}";
			try {
				// If building the link JSON throws, the error is logged and the click handler gets
				// the empty object "{}".
				mul = HTMLWriterUtils.writeJSLinkContent(group, repo);
			} catch (JSONException e1) {
				FRContext.getLogger().error(e1.getMessage(), e1);
			}
			floatButterflyTag.attr("onclick", "FR.doHyperlink(event ||window.event," + mul + ")");
			floatButterflyTag.css("cursor", "pointer");
		}
				
		int floatWidth = (int)floatElement.getWidth().toPixI(resolution);
		int floatHeight = (int)floatElement.getHeight().toPixI(resolution);

		Tag floatElementTag = new Tag("div");
		// Without a link span the div itself is attached to the parent, so either way the parent
		// gets exactly one child per float.
		if (floatButterflyTag == null) {
			floatButterflyTag = floatElementTag;
		} else {
			floatButterflyTag.sub(floatElementTag);
		}
		pdiv.sub(floatButterflyTag);					

		// float element嵌在一个绝对定位的div里面
		floatElementTag.css("overflow", "hidden");
		// The div is absolute and clips overflow, so the float's content is cut to the float's
		// pixel width and height.
		floatElementTag.css("position", "absolute");
		floatElementTag.css("left", left + "px");
		floatElementTag.css("top", top + "px");
		floatElementTag.css("width", floatWidth + "px");
		floatElementTag.css("height", floatHeight + "px");
		floatElementTag.sub(floatElement.toTag(repo));
	}
		
	/**
	 * Overridable hook that supplies the HTMLWriter used by writeContent.
	 */
	protected HTMLWriter createHTMLWriterCase(){
		return HTMLWriter.getInstance();
	}
}
