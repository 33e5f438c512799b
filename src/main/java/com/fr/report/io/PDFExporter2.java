/*
 * Writes a page set to PDF with iText, one PDF page per report page, at 72 units per inch so that
 * sizes come out in PDF points. Each page is first painted whole by PDF2Painter onto the content
 * layer under everything else. If the page is an element-case clip, a PdfPTable of its cells is
 * added over it, with the header and footer as images around the table and float elements as
 * images at absolute positions. Table cells hold text as paragraphs when the style allows;
 * otherwise the content is rasterised into an image. isPrint is passed to the painter and to
 * header and footer painting, and it also decides whether non-printable cell content is written.
 */
package com.fr.report.io;

import com.fr.base.FRFont;
import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.base.unit.PT;
import com.fr.report.CellElement;
import com.fr.report.ClippedECPage;
import com.fr.report.FloatElement;
import com.fr.report.PageSet;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.painter.PDF2Painter;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * 将ResultWorkBook对象输出为PDF文件.
 *
 */
public class PDFExporter2 extends PDFExporter {

    /**
     * When true, cells whose CellGUIAttr does not allow printing content get no content.
     */
    private boolean isPrint = false;

    public PDFExporter2() {
        this(false);
    }

    public PDFExporter2(boolean isPrint) {
        this.isPrint = isPrint;
    }

    /**
     * 导出为pdf文件
     *
     * @param stream     输出流
     * @param reportBook 结果工作簿
     * @throws Exception 导出异常
     */
    public void export(OutputStream stream, ResultWorkBook reportBook) throws Exception {
        // The page set is built from the workbook's paper settings, exported through its
        // traversing case, and released afterwards.
        PageSet pageSet = reportBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(reportBook));
        pageSet = pageSet.getTraversingCase();
        this.export(stream, pageSet);

        pageSet.release();
    }

    /**
     * 导出为pdf文件
     *
     * @param stream 输出流
     * @param pages  每一页的List
     * @throws Exception 导出异常
     */
    public void export(OutputStream stream, PageSet pages) throws Exception {
        // The default page size is replaced for every page. setPageSize takes effect at the
        // following newPage, so each page gets its own size and margins.
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, stream);

        document.open();
        //首先创建fontMapper
        prepareFontMapper();

        // Export stops at the first null page. Later pages are not written.
        for (int ii = 0; ii < pages.size(); ii++) {
            ReportPage page = pages.getPage(ii);
            if (page == null) {
                break;
            }
            float pageWidth = page.getPaperWidth().toPixF(72);
            float pageHeight = page.getPaperHeight().toPixF(72);

            float marginLeft = page.getMarginLeft().toPixF(72);
            float marginRight = page.getMarginRight().toPixF(72);
            float marginTop = page.getMarginTop().toPixF(72);
            float marginBottom = page.getMarginBottom().toPixF(72);

            ReportSettings reportSettings = page.getReportSettings();

            float headerHeight = reportSettings.getHeaderHeight().toPixF(72);
            float footerHeight = reportSettings.getFooterHeight().toPixF(72);
            document.setPageSize(new Rectangle(pageWidth, pageHeight));
            document.setMargins(marginLeft, marginRight, marginTop, marginBottom);
            document.newPage();

            // The painter draws on the under-content layer, so the table, header, footer and float
            // images added later sit on top of the painted page.
            PdfContentByte directUnderContentByte = writer.getDirectContentUnder();
            Graphics2D under2d = directUnderContentByte.createGraphics(pageWidth, pageHeight, prepareFontMapper());
            PDF2Painter painter = new PDF2Painter(page, under2d, 72, isPrint);
            painter.convert();
            under2d.dispose();

            ClippedECPage ecPage = ExporterUtils.support(page);

			// A page that is not one element-case clip has only its painted layer; the later pages
			// still follow.
			if (ecPage == null) {
				continue;
			}

			int colc = ecPage.getColumnCount();
			int rowc = ecPage.getRowCount();
			DynamicUnitList cw = ReportHelper.createColumnWidthList(ecPage);
			DynamicUnitList rh = ReportHelper.createRowHeightList(ecPage);

			// Cumulative positions with one extra entry. For example, column widths 50 and 70 give
			// [0, 50, 120], so currentWidth is 120.
			float[] colposArr = sumDynamicValueList2Float(colc, cw);
			float currentWidth = colposArr[colposArr.length - 1];
			float[] rowposArr = sumDynamicValueList2Float(rowc, rh);
			float currentHeight = rowposArr[rowposArr.length - 1];
			ReportHF header = page.getHeader();
			if (headerHeight > 0 && header != null) {
				// The header spans the area between the left and right margins and is added before
				// the table, so it sits above it in the flow.
				document.add(createImageFromHFElement(header, page, pageWidth - marginLeft - marginRight, headerHeight, isPrint));
			}

			// Per-column widths rather than cumulative ones. setTotalWidth with setLockedWidth
			// makes the table exactly currentWidth points wide, and alignment 0 keeps it at the
			// left margin.
			float[] cwforPdf = DynamicValueList2FloatArray(colc, cw);
			PdfPTable table = new PdfPTable(cwforPdf);
			table.setSpacingBefore(0.0f);
			// The spacing fills what is left of the page so the footer is placed after it. For
			// example, page 842, table 700, header 20, footer 20 and margins 36 and 36 give a
			// spacing of 30.
			table.setSpacingAfter(pageHeight
					- currentHeight
					- headerHeight - footerHeight
					- marginTop
					- marginBottom);
			table.setTotalWidth(currentWidth);
			table.setLockedWidth(true);
			table.setHorizontalAlignment(0);

			Color background = Color.white;
			table.getDefaultCell().setBackgroundColor(background);
			// fillBlankCell adds cells through this default cell, so the blank fillers are white
			// and have no border.
			table.getDefaultCell().setBorderWidth(0.0f);

			Iterator it = ecPage.cellIterator();

			int lastRow = -1;
			int lastColumn = -1;

			int row_s = 0;
			int col_s = 0;
			// Marks every grid slot that is already taken by a real cell, a slot covered by a
			// span, or a blank filler (1 means taken). PdfPTable places cells one after another
			// row by row, so the free slots must be filled in that order.
			byte[][] BLANKCELLArray = new byte[ecPage.getRowCount()][ecPage.getColumnCount()];

			while (it.hasNext()) {
				CellElement cell = (CellElement) it.next();
				// 写入
				int row = cell.getRow();
				int col = cell.getColumn();
				// Every free slot between the previous cell and this one is filled before this
				// cell is added. fillBlankCell only moves forward from the previous cell, so the
				// grid stays aligned only when cells arrive in row-then-column order. A first cell
				// at (0,0) has nothing before it.
				if (row != 0 || col != 0) {
					fillBlankCell(table, BLANKCELLArray, lastRow, lastColumn,
							row, col, rh);
				}
				float x1 = marginLeft + colposArr[cell.getColumn()];
				// PDF coordinates grow upward from the bottom, so y is measured down from the top
				// edge. For example, page 842, top margin 36, header 20 and row position 40 give
				// y1 = 746.
				float y1 = pageHeight - marginTop - headerHeight - rowposArr[cell.getRow()];

				table.addCell(createCellFromCellElement(writer,
						x1,
						y1,
						cell,
						cw,
						rh, isPrint));

				// 标记合并单元格所占的位置
				for (int i = 0; i < cell.getRowSpan(); i++) {
					for (int j = 0; j < cell.getColumnSpan(); j++) {
						BLANKCELLArray[row + i][col
								+ j] = 1;
					}
				}

				lastRow = row;
				lastColumn = col;
			}
			// (-1,-1) never matches a slot, so this call fills every remaining free slot up to the
			// end of the grid.
			fillBlankCell(table, BLANKCELLArray, lastRow, lastColumn, -1, -1, rh);

			document.add(table);

			ReportHF footer = page.getFooter();
			if (footerHeight > 0 && footer != null) {
				document.add(createImageFromHFElement(footer, page, pageWidth - marginLeft - marginRight, footerHeight, isPrint));
			}

			Iterator floatItr = ecPage.floatIterator();
			while (floatItr.hasNext()) {
				FloatElement item = (FloatElement) floatItr.next();

				// The position is the anchor cell's origin plus the element's offsets. newy1 is
				// the lower edge, because setAbsolutePosition places an image by its lower-left
				// corner.
				float x1 = marginLeft + colposArr[item.getColumn()] + item.getLeftDistance().toPixF(72);
				float y1 = pageHeight - marginTop
						- headerHeight- rowposArr[item.getRow()] - item.getTopDistance().toPixF(72);

				float width = item.getWidth().toPixF(72);
				float height = item.getHeight().toPixF(72);
				float newy1 = y1 - height;
				// Elements with zero width or height get no image and are skipped.
				Image image = drawFloatImage(item, (int) width + 0, (int) height + 0);
				if (image != null) {
					PdfContentByte directContentByte = writer.getDirectContent();
					com.lowagie.text.Image itext_image = com.lowagie.text.Image.getInstance(image, null);
					itext_image.setAbsolutePosition(x1, newy1);
					directContentByte.addImage(itext_image);
				}
			}

		}
		// Closing the document finishes the PDF.
		document.close();
    }

    /**
     * Scans row by row, starting just after (lastRow, lastColumn), or at (0,0) when lastRow is
     * negative. It stops on reaching (row, col), and each free slot gets an empty cell with its
     * row's height. For example, with 3 columns, a previous cell at (0,1) and a next cell at
     * (1,0), only (0,2) is filled, if it is free.
     */
    private void fillBlankCell(PdfPTable table, byte[][] BLANKCELLArray, int lastRow, int lastColumn, int row, int col, DynamicUnitList rh) {
        for (int i = lastRow >= 0 ? lastRow : 0; i < BLANKCELLArray.length; i++) {
            for (int j = (i == lastRow ? lastColumn + 1 : 0); j < BLANKCELLArray[0].length; j++) {
                if (i == row && j == col) {
                    return;
                }
                if (BLANKCELLArray[i][j] == 0) {
                    table.getDefaultCell().setFixedHeight(rh.get(i).toPixF(72));
                    table.addCell("");
                    BLANKCELLArray[i][j] = 1;
                }
            }
        }
    }

    /**
     * Width and height are the summed sizes of the spanned columns and rows, truncated to whole
     * points, and the cell keeps that height.
     */
    private PdfPCell createCellFromCellElement(PdfWriter writer, float x1, float y1, CellElement ce, DynamicUnitList cw, DynamicUnitList rh, boolean isPrint) throws Exception {
        PdfPCell cell = new PdfPCell();
        Style style = ce.getStyle();
        Object value = ce.getValue();
        int width = cw.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(72);
        int height = rh.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(72);
        cell.setColspan(ce.getColumnSpan());
        cell.setRowspan(ce.getRowSpan());

        boolean proceed = false;
        CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
        if (cellGUIAttr == null) {
            cellGUIAttr = new CellGUIAttr();
        }

        //首先处理的是value是否是图片；
        if (!(value instanceof Image) && (!isPrint || cellGUIAttr.isPrintContent())) {
            if (!(value instanceof Painter) && !(value instanceof ResultSubReport) && !(value instanceof Image) && checkWriteable(style)) {
                // A formula is replaced by its result before it is formatted into text.
                if (value instanceof Formula) {
                    value = ((Formula)value).getResult();
                }
                String text = PaintUtils.valueToText(value, style.getFormat());
                Paragraph paragraph = new Paragraph(text, frFont2Font(style.getFRFont()));
                //设定rotation
                if (style.getRotation() % 90 == 0) {
                    cell.setRotation(style.getRotation());
                }
                paragraph.setSpacingAfter(new PT(style.getSpacingAfter()).toPixF(72));
                paragraph.setSpacingBefore(new PT(style.getSpacingBefore()).toPixF(72));
                paragraph.setLeading(new PT(style.getLineSpacing()).toPixF(72), 1.0f);
                cell.addElement(paragraph);
                proceed = true;
            }
            // Values that cannot be written as text are painted into an image of the cell's size.
            // Type 6 is BufferedImage.TYPE_4BYTE_ABGR.
            if (!proceed) {
                //创建图片
				BufferedImage image = GraphHelper.createBufferedImage(width, height, 6);
				Graphics2D gg = image.createGraphics();
				gg.setPaint(Color.WHITE);
				if (!(value instanceof Painter) && !(value instanceof Image)) {
					// Text with a pure black or pure white foreground is painted in a colour one
					// step away, (1,0,0) or (255,255,254).
					if (Color.BLACK.equals(style.getFRFont().getForeground()))
						style = style.deriveFRFont(style.getFRFont().applyForeground(new Color(1, 0, 0)));
					else if (Color.WHITE.equals(style.getFRFont().getForeground()))
						style = style.deriveFRFont(style.getFRFont().applyForeground(new Color(255, 255, 254)));
					PaintUtils.paintContent(gg, value, style, width, height, 72);
				} else
					PaintUtils.paintContent(gg, value, style, width, height, 72);

				image.flush();
				gg.dispose();
				cell.setImage(com.lowagie.text.Image.getInstance(image, null));
			}
        }

        cell.setFixedHeight(height);
        // proceed tells applyCellStyle whether the cell holds a paragraph, which then gets the
        // style's padding.
        applyCellStyle(cell, style, proceed);

        return cell;
    }

    /**
     * 判定是否可写
     *
     * @param style 写入前的样式
     * @return 判定是否可写
     */
    private boolean checkWriteable(Style style) {
        // Any of these styles makes the cell take the image path: vertical text, shadow,
        // subscript, superscript, a non-zero text style, or a rotation that is not a multiple of
        // 90.
        if (style.getVerticalText() == 1) {
            return false;
        }

        if (style.getFRFont() != null && (style.getFRFont().isShadow() || style.getFRFont().
                isSubscript() || style.getFRFont().isSuperscript())) {
            return false;
        }

        if (style.getTextStyle() != 0) {
            return false;
        }

        if (style.getRotation() % 90 != 0) {
            return false;
        }

        return true;
    }

    private void applyCellStyle(PdfPCell cell, Style style, boolean proceed) {
        // 水平: 0 居中, 4 居右
        switch (style.getHorizontalAlignment()) {
            case 0:
                cell.setHorizontalAlignment(1);
                break;
            case 4:
                cell.setHorizontalAlignment(2);
                break;
        }

        // 垂直: 0 居中, 3 居下
        switch (style.getVerticalAlignment()) {
            case 0:
                cell.setVerticalAlignment(5);
                break;
            case 3:
                cell.setVerticalAlignment(6);
                break;
        }

        // Padding is each border line's size plus, for text cells only, the style's padding or
        // spacing. Image cells get the border size alone. The PDF border itself is switched off.
        cell.setPaddingLeft(new PT(GraphHelper.getLineStyleSize(style.getBorderLeft()) + (proceed ? style.getPaddingLeft() : 0)).
                toPixF(72));
        cell.setPaddingRight(new PT(GraphHelper.getLineStyleSize(style.getBorderRight()) + (proceed ? style.getPaddingRight()
                : 0)).toPixF(72));
        cell.setPaddingTop(new PT(GraphHelper.getLineStyleSize(style.getBorderTop()) + (proceed ? style.getSpacingBefore() : 0)).
                toPixF(72));
        cell.setPaddingBottom(new PT(GraphHelper.getLineStyleSize(style.getBorderBottom()) + (proceed ? style.getSpacingAfter()
                : 0)).toPixF(72));
        cell.setBorderWidth(0.0f);
    }

    /**
     * Renders a header or footer into a white-filled image (type 2 is TYPE_INT_ARGB) with the
     * page's number and the total page count. The size is truncated to whole pixels.
     */
    private com.lowagie.text.Image createImageFromHFElement(ReportHF header, ReportPage rpage, float width, float height, boolean isPrint) throws Exception {
        Rectangle2D rect = new Rectangle2D.Double(0, 0, width, height);
        BufferedImage image = GraphHelper.createBufferedImage((int) width, (int) height, 2);
        Graphics2D gg = image.createGraphics();
        gg.setPaint(Color.white);

        GraphHelper.fill(gg, rect);
        header.paint(gg, rect, (int) rect.getWidth(), rpage.getCurrentPageNumber(), rpage.getTotalPages(), isPrint, 72);

        image.flush();
        gg.dispose();
        return com.lowagie.text.Image.getInstance(image, null);
    }

    /**
     * Style codes 0 to 3 map to normal, bold, italic and bold-italic, and any other code stays
     * normal. Strikethrough and underline are separate bit flags, so adding them combines them.
     */
    private Font frFont2Font(FRFont frFont) {
        int newStyle = Font.NORMAL;

        switch (frFont.getStyle()) {
            case 0:
                newStyle = Font.NORMAL;
                break;
            case 3:
                newStyle = Font.BOLDITALIC;
                break;
            case 1:
                newStyle = Font.BOLD;
                break;
            case 2:
                newStyle = Font.ITALIC;
                break;
        }

        if (frFont.isStrikethrough()) {
            newStyle += Font.STRIKETHRU;
        }

        if (frFont.getUnderline() != 0) {
            newStyle += Font.UNDERLINE;
        }

        // The font mapper set up by prepareFontMapper turns the AWT font into a PDF base font.
        // Size and colour are copied as they are.
        return new Font(fontMapper.awtToPdf(frFont), frFont.getSize(), newStyle, frFont.getForeground());
    }

    /**
     * col 和 row 只是代表了一个单位列表，长度。
     */
    private float[] DynamicValueList2FloatArray(int size, DynamicUnitList unitlist) {
        // For example, widths 50 and 70 give [50, 70], the relative widths PdfPTable expects.
        float[] pos = new float[size];

        for (int i = 0; i < pos.length; i++) {
            pos[i] = (unitlist.get(i)).toPixF(72);
        }
        return pos;
    }

    /**
     * col 和 row 只是代表了一个单位列表，长度。
     * Pos数组不同于DynamicValueList2FloatArray.
     * 换言之返回完后最后一个数值即为所占的长（高）度。
     */
    private float[] sumDynamicValueList2Float(int size, DynamicUnitList unitlist) {
        // For example, heights 20 and 30 give [0, 20, 50].
        float width = 0f;
        float[] pos = new float[size + 1];

        for (int i = 0; i < pos.length - 1; i++) {
            width = width + (unitlist.get(i)).toPixF(72);
            pos[i + 1] = width;
        }
        return pos;
    }

    private java.awt.Image drawFloatImage(FloatElement element, int width, int height) {
        // A null element or a zero size gives null. Otherwise the element is painted one pixel
        // short of the image's width and height.
        if (element != null && width != 0 && height != 0) {
            BufferedImage image = GraphHelper.createBufferedImage(width, height, 6);
            Graphics2D gg = image.createGraphics();

            gg.setPaint(Color.white);
            PaintUtils.paintFloatElement(gg, element, width-1, height-1, 72);

            image.flush();
            gg.dispose();
            return image;
        }
        return null;
    }
}
