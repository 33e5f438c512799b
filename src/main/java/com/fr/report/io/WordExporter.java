/*
 * Writes report pages to an RTF document that Word can open, with one document page per report
 * page and each page laid out as a single table. The workbook overload builds and releases a page
 * set around the page-set overload. That overload sizes each document page from the report's paper
 * and margins at 72 pixels per inch, fills a table from the page's cell elements through
 * createCellFromCellElement, and then prunes zero-width columns and zero-height rows. Cell content
 * becomes either a PNG image or a font-styled paragraph, and applyStyleToRtfCell and the
 * converters below turn report borders, alignments and fonts into RTF values. A cell's bottom and
 * right borders are also copied onto the adjacent cells' top and left sides.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.report.CellElement;
import com.fr.report.ClippedECPage;
import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.fr.report.io.rtf.Row;
import com.fr.report.io.rtf.Table;
import com.fr.report.io.rtf.RtfWriter2;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * Paint the ReportPage in Word
 * 
 */
public class WordExporter extends AbstractAppExporter {
    /** Export Resolution. */
    private static final int EXPORT_RESOLUTION = 72;

    /**
     * Export workBook to stream in Word format.
     * @param os OutputStream.
     * @param book The WorkBook.
     * @throws Exception Exception.
     * 
     */
    public void export(OutputStream os, ResultWorkBook book) throws Exception {
        // The page set is built from the workbook's paper settings, and its traversing case is the
        // one exported and then released.
        PageSet pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book));
        pageSet = pageSet.getTraversingCase();

        export(os, pageSet);

        // Released only after the page-set export returns, because the pages are read throughout
        // that export.
        pageSet.release();
    }

    /**
     * Export PageSet to stream in Word format.
     * @param os OutputStream.
     * @param ps The PageSet.
     * @throws Exception Exception.
     * 
     */
    public void export(OutputStream os, PageSet ps) throws Exception {
        // The writer is bound to the document before open, so every element added later is
        // streamed as RTF into os.
        Document document = new Document();
        RtfWriter2.getInstance(document, os);
        document.open();
        CellElement cellElement;
        ReportPage rt = null;
        
        // A null page ends the export early, and no pages after it are written.
        for (int k = 0; k < ps.size(); k++) {
            rt = ps.getPage(k);

            if (rt == null) {
                break;
            }

            // A page break goes between pages, never before the first one.
            if (k != 0) {
                document.newPage();
            }

            // At 72 units per inch these pixel values equal points, e.g. an A4-wide paper of 8.27
            // inches gives about 595.
            float pageWidth = rt.getPaperWidth().toPixF(EXPORT_RESOLUTION);
            float pageHeight = rt.getPaperHeight().toPixF(EXPORT_RESOLUTION);

            document.setPageSize(new Rectangle(pageWidth, pageHeight));
            document.setMargins(rt.getMarginLeft().toPixF(EXPORT_RESOLUTION),
                                rt.getMarginRight().toPixF(EXPORT_RESOLUTION),
                                rt.getMarginTop().toPixF(EXPORT_RESOLUTION),
                                rt.getMarginBottom().toPixF(EXPORT_RESOLUTION));
            ClippedECPage ecpage =  ExporterUtils.support(rt);
            if(ecpage == null){
            	// A page that is not one element-case clip is left empty; the later pages follow.
            	continue;
            }
            
            int columnCount = ecpage.getColumnCount();
            int rowCount = ecpage.getRowCount();
            // Math.max keeps the table at least one by one even when the clip has no rows or
            // columns; the spare row is removed again by the row-trimming loop below.
            Table table = new Table(Math.max(1,columnCount),Math.max(1,rowCount));
            table.setBorder(Rectangle.NO_BORDER);

            // Only a plain colour background is carried over; any other kind leaves the table
            // unpainted and the default cells white.
            Background t = rt.getReportSettings().getBackground();
            Color bgColor = Color.white;
            
            if (t != null && (t instanceof ColorBackground)) {
                bgColor = ((ColorBackground) t).getColor();
                table.setBackgroundColor(bgColor);
            }

            table.setAlignment(4);
            // The default cell draws all four borders in the background colour, so gaps that are
            // filled automatically look borderless.
            table.setDefaultCell(createDefaultCell(bgColor, Style.DEFAULT_STYLE));
            table.setAutoFillEmptyCells(true);
            table.setPadding(0f);
            table.setSpacing(0f);

            // The table width is given as a percentage of the usable width; e.g. columns of 100
            // and 200 px on a 500 px text area give 60.
            float tDocumentWidth = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            float[] widths = new float[columnCount];
            float tTableWidth = 0;

            for (int i = 0; i < widths.length; i++) {
                widths[i] = ecpage.getColumnWidth(i).toPixF(EXPORT_RESOLUTION);
                tTableWidth += widths[i];
            }

            table.setWidth(tTableWidth / tDocumentWidth * 100f);
            table.setWidths(widths);

            Iterator iterator = ecpage.cellIterator();
            // The width and height lists cover the whole clip and supply the span sums and
            // zero-size checks used below.
            DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(ecpage);
            DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(ecpage);
            while (iterator.hasNext()) {
                cellElement = (CellElement) iterator.next();
                // Cells marked as not printed are skipped entirely, including the border sharing
                // further down.
                if (cellElement.getCellGUIAttr() != null && !cellElement.getCellGUIAttr().isPrintContent()) {
                    continue;
                }
                int i = cellElement.getRow();
                int j = cellElement.getColumn();

                Cell cell = createCellFromCellElement(cellElement, columnWidthList, rowHeightList);
                //跨行时跳过开头行高为0的行，单元格放到第一个行高大于0的行
                if (cell != null && columnWidthList.getRangeValue(j, j + cellElement.getColumnSpan()).not_equal_zero() && rowHeightList.getRangeValue(i, i + cellElement.getRowSpan()).not_equal_zero()) {
                	int tmpI = i + cellElement.getRowSpan();
                    for(; i < tmpI && !rowHeightList.get(i).more_than_zero(); i++){
                    }
                	table.addCell(cell, i, j);
                }

                // When the cell was placed, i now holds the row it was placed on, so the shared
                // borders below are written relative to that row; otherwise i is still the cell's
                // own row.
                Style style = cellElement.getStyle();

                //统一处理对各个边框的设置
                //borderBottom同步为下一行单元格的上边框，borderRight同步为右侧单元格的左边框
                if (style != null) {
                    // A border is pushed onto a neighbour only when that slot lies inside the
                    // table and already holds an RtfCell. The neighbour's whole border group is
                    // rebuilt from the derived style, not merged with what it had.
                    if (style.getBorderBottom() != 0 && i + 1 < rowCount) {
                        Object ce = table.getElement(i + 1, j);

                        if (ce instanceof RtfCell) {
                            applyStyleToRtfCell((RtfCell) ce,
                                                Style.DEFAULT_STYLE.deriveBorderTop(style.getBorderBottom(),
                                                                                    style.getBorderBottomColor()));
                        }
                    }

                    if (style.getBorderRight() != 0 && j + 1 < columnCount) {
                        Object ce = table.getElement(i, j + 1);

                        if (ce instanceof RtfCell) {
                            applyStyleToRtfCell((RtfCell) ce,
                                                Style.DEFAULT_STYLE.deriveBorderLeft(style.getBorderRight(),
                                                                                     style.getBorderRightColor()));
                        }
                    }
                }
            }

            //删除多余的行列
            for (int i = ecpage.getColumnCount() - 1; i >= 0; i--) {
                // Columns are removed from the last index backwards, so a removal does not shift
                // the indices still to be checked.
                if (ecpage.getColumnWidth(i).equal_zero()) {
                    table.deleteColumn(i);
                }
            }

            // Drops table rows beyond the clip's row count, such as the spare row created for an
            // empty clip.
            for (int i = table.size() - 1; i >= ecpage.getRowCount(); i--) {
                table.deleteRow(i);
            }

            float tTableHeight = 0;
            float maxHeight = 0;
            // tTableHeight sums the kept rows, and maxHeight and maxHeightIndex track the tallest
            // row for the shrinking step below.
            int maxHeightIndex = ecpage.getRowCount()-1;
            
            //设置各个行的高度
            for (int i = ecpage.getRowCount() - 1; i >= 0; i--) {
                // Zero-height rows are deleted rather than drawn, which is why the cell placement
                // and row spans above already step over them.
                if (ecpage.getRowHeight(i).equal_zero()) {
                    table.deleteRow(i);
                    maxHeightIndex--;
                } else {
                    Row row = table.getRow(i);
                    // The height is taken in whole pixels and passed scaled by -20, e.g. a 20 px
                    // row becomes -400.
                    float rHeight = ecpage.getRowHeight(i).toPixI(EXPORT_RESOLUTION);
                    row.setHeight((int) (rHeight * -1 * 20));
                    tTableHeight += rHeight;

                    if (rHeight > maxHeight) {
                        maxHeight = rHeight;
                        maxHeightIndex = i;
                    }
                }
            }
            // This is the overflow past the usable page height plus 2 units of slack; e.g. rows
            // totalling 800 on a 780-high area give 22.
            float realDif = tTableHeight - (document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin())+2;
          //如果表格高度大于页面高度，缩小最高的一行
            if(realDif>0){
            	// The overflow is rounded up, so 22.3 becomes 23, and only the tallest row is
            	// shortened by it, e.g. from 100 to 77, stored as -1540.
            	int intDif = (int)realDif;
            	if(realDif-intDif>0)
            		intDif++;
            	table.getRow(maxHeightIndex).setHeight((int)((maxHeight-intDif) * -1 * 20));
            }

            document.add(table);
        }

        // The document is closed once after all pages, which finishes the RTF output on the
        // stream.
        if (document != null) {
            document.close();
        }
    }

    /**
     * Returns a default cell
     * @param bgColor Background Color.
     * @param defaultStyle Default Style.
     * @return a default cell
     * @throws Exception e
     *
     */
    private Cell createDefaultCell(Color bgColor, Style defaultStyle) throws Exception {
        // The empty paragraph carries the default style's converted font.
        RtfCell cell = new RtfCell(new Paragraph("", frFont2RTFFont(defaultStyle.getFRFont())));

        cell.setBackgroundColor(bgColor);

        RtfBorderGroup rtfBorderGroup = new RtfBorderGroup();

        // Each side gets style 1 and width 1 in the background colour, which hides grid lines on
        // empty cells.
        rtfBorderGroup.addBorder(Rectangle.TOP, 1, 1.0f, bgColor);
        rtfBorderGroup.addBorder(Rectangle.RIGHT, 1, 1.0f, bgColor);
        rtfBorderGroup.addBorder(Rectangle.BOTTOM, 1, 1.0f, bgColor);
        rtfBorderGroup.addBorder(Rectangle.LEFT, 1, 1.0f, bgColor);
        cell.setBorders(rtfBorderGroup);

        return cell;
    }

    /**
     * Creates a RtfCell
     * 
     * @param cellElement
     * @param columnWidthList
     * @param rowHeightList
     * @return RtfCell
     * @throws Exception
     *             IOException, BadElementException
     */
    private Cell createCellFromCellElement(CellElement cellElement,
    		DynamicUnitList columnWidthList, DynamicUnitList rowHeightList)
			throws Exception {
        Object tValue;
        RtfCell cell;

        Style style = cellElement.getStyle();

        Object value = cellElement.getValue();

        // Painter values are drawn into a transparent image as large as the cell's whole spanned
        // area, e.g. two 50 px columns give a 100 px wide image.
        if (value instanceof Painter) {
            int currentWidth = columnWidthList.getRangeValue(cellElement.getColumn(),
            		                          cellElement.getColumn() + cellElement.getColumnSpan()).toPixI(EXPORT_RESOLUTION);
            int currentHeight = rowHeightList.getRangeValue(cellElement.getRow(),
            		                           cellElement.getRow() + cellElement.getRowSpan()).toPixI(EXPORT_RESOLUTION);
            BufferedImage bufferimg = GraphHelper.createBufferedImage(currentWidth, currentHeight,
                                                                      BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bufferimg.createGraphics();

            ((Painter) value).paint(g2d, currentWidth, currentHeight, EXPORT_RESOLUTION, style);
            g2d.dispose();
            tValue = bufferimg;
        } else {
        	CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
            // Other values are resolved through resolveOtherValue, and without GUI attributes the
            // value is treated as show-as-image.
            tValue = Utils.resolveOtherValue(value, cellGUIAttr != null ? cellGUIAttr.isShowAsImage() : true);
        }

        // Images pass through PNG bytes into an iText image, which is then scaled back to the
        // source image's own pixel size.
        if (tValue instanceof Image) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Image img = (Image) tValue;

            BaseUtils.writeImage(img, "png", baos);
            com.lowagie.text.Image pdfImg = com.lowagie.text.Image.getInstance(baos.toByteArray());
            pdfImg.scaleAbsolute(img.getWidth(null), img.getHeight(null));
            cell = new RtfCell(pdfImg);
        } else {
            // Formulas export their computed result, not the expression.
            if (tValue instanceof Formula) {
                tValue = ((Formula) tValue).getResult();
            }

            //过滤掉字符串中的回车符号
            String tText = PaintUtils.valueToText(tValue, style.getFormat()).replaceAll("\\r", "");

            // The text is formatted with the cell's format before carriage returns are stripped.
            // Paragraph spacing is halved and leading doubled from the style values, e.g. line
            // spacing 3 gives leading 6.
            Paragraph p = new Paragraph(tText, frFont2RTFFont(style.getFRFont()));
            
            p.setSpacingBefore(style.getSpacingBefore()*0.5F);
            p.setSpacingAfter(style.getSpacingAfter()*0.5F);
            p.setLeading(style.getLineSpacing()*2);
            cell = new RtfCell(p);
        }

        if (cell != null) {
        	// The row span counts only rows of non-zero height, to match the rows deleted from the
        	// table, e.g. a span of 3 over heights 10, 0, 12 becomes 2.
        	int rowSpan = cellElement.getRowSpan();
    	
        	//跨行范围内行高为0的行不计入rowSpan
        	for(int i = cellElement.getRow(); i < cellElement.getRow()+cellElement.getRowSpan(); i++){
        		if(rowHeightList.get(i).equal_zero()){
        			rowSpan--;
        		}
        	}
        	// The column span is copied unchanged from the cell element.
        	cell.setColspan(cellElement.getColumnSpan());
            cell.setRowspan(rowSpan);
            applyStyleToRtfCell(cell, style);
        }

        return cell;
    }

    /**
     * Apply Style to Word Cell
     * @param cell Cell.
     * @param style Style.
     */
    private void applyStyleToRtfCell(RtfCell cell, Style style) {
        // Only a colour background is applied, and its colour also becomes the colour of unset
        // sides; otherwise those sides are white.
        Background t = style.getBackground();
        Color defalutColor = Color.white;

        if (t instanceof ColorBackground) {
            cell.setBackgroundColor(((ColorBackground) t).getColor());
            defalutColor = ((ColorBackground) t).getColor();
        }

        RtfBorderGroup rtfBorderGroup = new RtfBorderGroup();

        // Each set side is converted through the two helpers below, while an unset side gets a
        // thin 0.5 border in the background colour so it blends in.
        if (style.getBorderTop() != 0) {
            rtfBorderGroup.addBorder(Rectangle.TOP,
                                     frBorder2RTFBorder(style.getBorderTop()),
                                     frBorderWidth2RTFBorderWidth(style.getBorderTop()),
                                     style.getBorderTopColor());
        } else {
            rtfBorderGroup.addBorder(Rectangle.TOP, 1, 0.5f, defalutColor); //defalutColor无边框时的影子色
        }

        if (style.getBorderLeft() != 0) {
            rtfBorderGroup.addBorder(Rectangle.LEFT,
                                     frBorder2RTFBorder(style.getBorderLeft()),
                                     frBorderWidth2RTFBorderWidth(style.getBorderLeft()),
                                     style.getBorderLeftColor());
        } else {
            rtfBorderGroup.addBorder(Rectangle.LEFT, 1, 0.5f, defalutColor); //defalutColor无边框时的影子色
        }

        if (style.getBorderBottom() != 0) {
            rtfBorderGroup.addBorder(Rectangle.BOTTOM,
                                     frBorder2RTFBorder(style.getBorderBottom()),
                                     frBorderWidth2RTFBorderWidth(style.getBorderBottom()),
                                     style.getBorderBottomColor());
        } else {
            rtfBorderGroup.addBorder(Rectangle.BOTTOM, 1, 0.5f, defalutColor);
        }

        if (style.getBorderRight() != 0) {
            rtfBorderGroup.addBorder(Rectangle.RIGHT,
                                     frBorder2RTFBorder(style.getBorderRight()),
                                     frBorderWidth2RTFBorderWidth(style.getBorderRight()),
                                     style.getBorderRightColor());
        } else {
            rtfBorderGroup.addBorder(Rectangle.RIGHT, 1, 0.5f, defalutColor);
        }

        cell.setBorders(rtfBorderGroup);

        // Only the listed horizontal and vertical codes are mapped; any other value leaves the
        // cell's alignment as it was.
        int alignment = style.getHorizontalAlignment();

        if (alignment == 2) {
            cell.setHorizontalAlignment(0);
        } else if (alignment == 0) {
            cell.setHorizontalAlignment(1);
        } else if (alignment == 4) {
            cell.setHorizontalAlignment(2);
        }

        alignment = style.getVerticalAlignment();

        if (alignment == 1) {
            cell.setVerticalAlignment(4);
        } else if (alignment == 0) {
            cell.setVerticalAlignment(5);
        } else if (alignment == 3) {
            cell.setVerticalAlignment(6);
        }
    }

    /**
     * Border Attribute Converter
     * @param frBorderStyle border attribute
     * @return RTFBorderStyle Attribute.
     */
    private int frBorder2RTFBorder(int frBorderStyle) {
        // Border codes not listed fall back to 1, and 0 maps to 0.
        int ret = 1;

        switch (frBorderStyle) {
        case 0:
            ret = 0;

            break;

        case 1:
            ret = 1;

            break;

        case 3:
        case 14:
            ret = 5;

            break;

        case 4:
            ret = 4;

            break;

        case 5:
            ret = 1;

            break;

        case 6:
            ret = 7;

            break;

        case 7:
            ret = 4;

            break;

        case 9:
            ret = 8;

            break;

        case 11:
            ret = 9;

            break;

        case 15:
            ret = 7;
            
            break;
        }

        return ret;
        
    }

    /**
     * convert to RTF Border Width
     * 
     * @param frBorderWidth
     *            Border Width
     * @return RTF Border Width
     */
    private float frBorderWidth2RTFBorderWidth(int frBorderWidth) {
        // The width is the line size GraphHelper gives for the same border code, so style and
        // width both come from one value.
        return GraphHelper.getLineStyleSize(frBorderWidth);
    }

    /**
     * Converter from FRFont to Rtf Font.
     * @param originalFont FRFont.
     * @return Rtf Font.
     */
    private Font frFont2RTFFont(FRFont originalFont) {
        // Only the four plain style values are copied; any other value starts from 0 before the
        // flags are added.
        int style = 0;

        switch (originalFont.getStyle()) {
        case Font.NORMAL:
            style = Font.NORMAL;
            break;

        case Font.BOLD:
            style = Font.BOLD;

            break;

        case Font.ITALIC:
            style = Font.ITALIC;

            break;

        case Font.BOLDITALIC:
            style = Font.BOLDITALIC;

            break;
        }

        // Shadow, strikethrough and underline are added as flag values, and underline is added for
        // any non-zero underline kind.
        if (originalFont.isShadow()) {
            style = style + 32;
        }

        if (originalFont.isStrikethrough()) {
            style = style + Font.STRIKETHRU;
        }

        if (originalFont.getUnderline() != 0) {
            style = style + Font.UNDERLINE;
        }

        String fontName = originalFont.getFamily();
        int flag = 0;

        // If GB18030 is not available, the name stays as given and the charset flag stays 0.
        try {
        	//字体名按GB18030编码后以ISO-8859-1字节传给RTF，并使用中文字符集134
        	fontName = new String(fontName.getBytes("gb18030"), "iso-8859-1");
        	flag = 134;
        } catch (UnsupportedEncodingException e) {
        }
        // The size keeps its fraction through getSize2D, and the foreground colour becomes the
        // font colour.
        return new RtfFont(fontName,
                           originalFont.getSize2D(),
                           style,
                           originalFont.getForeground(),
                           flag);
    }
}
