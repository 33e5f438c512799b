/*
 * Turns paged report output into one SVG document at 96 px per inch, with pages stacked from top
 * to bottom. The workbook variant builds a page set from the book's paper settings, exports the
 * set it traverses and then releases it. The page-set variant measures the pages first to size the
 * canvas, then writes each page inside a translated group. For each page, exportPage writes a
 * white sheet, the header and footer as images, each cell's background and content, every border
 * once all cells are done, and finally the floating elements as PNGs.
 */
package com.fr.report.io;

import com.fr.base.FRFont;
import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.report.CellElement;
import com.fr.report.ClippedECPage;
import com.fr.report.FloatElement;
import com.fr.report.PageSet;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 输出为SVG文本: 各页自上而下排在一张图里, 单元格的背景、边框与文字写成SVG元素,
 * 图片、图表等不能写成文字的内容画成PNG嵌入.
 */
public class SVGExporter extends AbstractAppExporter {

    /**
     * SVG的用户单位按96dpi的像素计.
     */
    private static final int SVG_RESOLUTION = 96;

    /**
     * 按工作簿的纸张设置分页后输出
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // getTraversingCase replaces pageSet with the set that is iterated, and that replaced set
        // is the one released after the export.
        PageSet pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book));
        pageSet = pageSet.getTraversingCase();
        this.export(out, pageSet);

        pageSet.release();
    }

    /**
     * 逐页输出, 遇到空页时停止. 图宽取最宽的页, 图高为各页高度之和.
     */
    public void export(OutputStream out, PageSet pageSet) throws Exception {
        // The svg root element needs the canvas size before any page is written, so a first pass
        // measures and keeps the pages. A null page ends the run, and no later page is exported.
        List pageList = new ArrayList();
        float width = 0;
        float height = 0;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPage page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            // Example: pages 794 and 842 px wide give a canvas 842 wide, with its height the sum
            // of both page heights; a narrower page sits at the left edge.
            width = Math.max(width, page.getPaperWidth().toPixF(SVG_RESOLUTION));
            height += page.getPaperHeight().toPixF(SVG_RESOLUTION);
            pageList.add(page);
        }

        // The declaration below names UTF-8, so the writer must encode in UTF-8 for the two to
        // match.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        pw.println("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" version=\"1.1\""
                + " width=\"" + num(width) + "\" height=\"" + num(height) + "\" viewBox=\"0 0 " + num(width) + " " + num(height) + "\">");
        // offsetY is the sum of the heights of the earlier pages. It adds the same toPixF value as
        // the first pass, so the stacked pages fill exactly the canvas height.
        float offsetY = 0;
        for (int i = 0; i < pageList.size(); i++) {
            ReportPage page = (ReportPage) pageList.get(i);
            pw.println("<g transform=\"translate(0," + num(offsetY) + ")\">");
            exportPage(pw, page);
            pw.println("</g>");
            offsetY += page.getPaperHeight().toPixF(SVG_RESOLUTION);
        }
        pw.println("</svg>");
        // The writer is only flushed, and out is never closed here.
        pw.flush();
    }

    private void exportPage(PrintWriter pw, ReportPage page) throws Exception {
        float pageWidth = page.getPaperWidth().toPixF(SVG_RESOLUTION);
        float pageHeight = page.getPaperHeight().toPixF(SVG_RESOLUTION);
        float marginLeft = page.getMarginLeft().toPixF(SVG_RESOLUTION);
        float marginRight = page.getMarginRight().toPixF(SVG_RESOLUTION);
        float marginTop = page.getMarginTop().toPixF(SVG_RESOLUTION);
        float marginBottom = page.getMarginBottom().toPixF(SVG_RESOLUTION);
        ReportSettings reportSettings = page.getReportSettings();
        // Without report settings the header and footer take no room, and the cell body starts
        // right under the top margin.
        float headerHeight = reportSettings == null ? 0 : reportSettings.getHeaderHeight().toPixF(SVG_RESOLUTION);
        float footerHeight = reportSettings == null ? 0 : reportSettings.getFooterHeight().toPixF(SVG_RESOLUTION);
        // Header and footer span the width between the left and right margins.
        float bodyWidth = pageWidth - marginLeft - marginRight;

        // SVG paints in document order, so this white page rectangle goes first and everything
        // after it draws on top.
        pw.println("<rect x=\"0\" y=\"0\" width=\"" + num(pageWidth) + "\" height=\"" + num(pageHeight) + "\" fill=\"#ffffff\"/>");

        ReportHF header = page.getHeader();
        if (headerHeight > 0 && header != null) {
            writeHF(pw, header, page, marginLeft, marginTop, bodyWidth, headerHeight);
        }
        ReportHF footer = page.getFooter();
        if (footerHeight > 0 && footer != null) {
            // The footer sits against the bottom margin: y = paper height - bottom margin - footer
            // height, for example 1123 - 72 - 40 = 1011.
            writeHF(pw, footer, page, marginLeft, pageHeight - marginBottom - footerHeight, bodyWidth, footerHeight);
        }

        // When ExporterUtils.support gives no clipped cell page, the page keeps only its white
        // sheet, header and footer.
        ClippedECPage ecPage = ExporterUtils.support(page);
        if (ecPage == null) {
            return;
        }
        float left = marginLeft;
        // The cell grid starts below the header, not at the top margin.
        float top = marginTop + headerHeight;
        DynamicUnitList cw = ReportHelper.createColumnWidthList(ecPage);
        DynamicUnitList rh = ReportHelper.createRowHeightList(ecPage);
        // Each array has count + 1 entries, so the entry at index count is the total width or
        // height of the grid.
        float[] colPos = positions(ecPage.getColumnCount(), cw);
        float[] rowPos = positions(ecPage.getRowCount(), rh);

        List borders = new ArrayList();
        Iterator it = ecPage.cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            int col = cell.getColumn();
            int row = cell.getRow();
            // A cell that starts at or past the last column or row has no end position in the
            // arrays, so it is skipped.
            if (col >= colPos.length - 1 || row >= rowPos.length - 1) {
                continue;
            }
            float x = left + colPos[col];
            float y = top + rowPos[row];
            // Spans are clipped at the page edge. On a 5-column page, a cell at column 3 spanning
            // 4 columns ends at colPos[5].
            float w = colPos[Math.min(col + cell.getColumnSpan(), colPos.length - 1)] - colPos[col];
            float h = rowPos[Math.min(row + cell.getRowSpan(), rowPos.length - 1)] - rowPos[row];
            if (w <= 0 || h <= 0) {
                continue;
            }
            // A null style falls back to the default, so the writers below always get a style.
            Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
            writeBackground(pw, style, x, y, w, h);
            writeContent(pw, cell.getValue(), style, x, y, w, h);
            // Each cell's style and rectangle are kept, so its borders can be drawn after all cell
            // backgrounds and contents.
            borders.add(new Object[]{style, new float[]{x, y, w, h}});
        }
        // 边框在内容之上, 最后画
        for (int i = 0; i < borders.size(); i++) {
            Object[] b = (Object[]) borders.get(i);
            float[] r = (float[]) b[1];
            writeBorders(pw, (Style) b[0], r[0], r[1], r[2], r[3]);
        }

        Iterator floatIt = ecPage.floatIterator();
        while (floatIt.hasNext()) {
            FloatElement fe = (FloatElement) floatIt.next();
            // A float only needs its start position, so the bound here is the full length rather
            // than length - 1. A float anchored at index count starts at the right or bottom edge
            // of the grid.
            if (fe.getColumn() >= colPos.length || fe.getRow() >= rowPos.length) {
                continue;
            }
            float x = left + colPos[fe.getColumn()] + fe.getLeftDistance().toPixF(SVG_RESOLUTION);
            float y = top + rowPos[fe.getRow()] + fe.getTopDistance().toPixF(SVG_RESOLUTION);
            // The float's size is converted to whole pixels, because it becomes the size of the
            // bitmap it is painted into.
            int w = fe.getWidth().toPixI(SVG_RESOLUTION);
            int h = fe.getHeight().toPixI(SVG_RESOLUTION);
            if (w <= 0 || h <= 0) {
                continue;
            }
            BufferedImage image = GraphHelper.createBufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            PaintUtils.paintFloatElement(g, fe, w - 1, h - 1, SVG_RESOLUTION);
            g.dispose();
            writeImage(pw, image, x, y, w, h);
        }
    }

    private void writeHF(PrintWriter pw, ReportHF hf, ReportPage page, float x, float y, float width, float height) throws Exception {
        // A header or footer under one pixel would truncate to a zero-sized bitmap, so nothing is
        // written for it.
        if (width < 1 || height < 1) {
            return;
        }
        // The casts truncate, so a band 642.7 px wide becomes a 642 px image.
        BufferedImage image = GraphHelper.createBufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // The page's number and the total page count are passed in, so each page's header and
        // footer show that page's own values.
        hf.paint(g, new Rectangle2D.Double(0, 0, (int) width, (int) height), (int) width,
                page.getCurrentPageNumber(), page.getTotalPages(), false, SVG_RESOLUTION);
        g.dispose();
        writeImage(pw, image, x, y, (int) width, (int) height);
    }

    private void writeBackground(PrintWriter pw, Style style, float x, float y, float w, float h) throws Exception {
        Background background = style.getBackground();
        // Only a solid colour with a non-null colour becomes a vector rect. A null background
        // writes nothing.
        if (background instanceof ColorBackground && ((ColorBackground) background).getColor() != null) {
            pw.println("<rect x=\"" + num(x) + "\" y=\"" + num(y) + "\" width=\"" + num(w) + "\" height=\"" + num(h)
                    + "\" fill=\"" + color(((ColorBackground) background).getColor()) + "\"/>");
        } else if (background != null) {
            // 其他背景(渐变, 图案, 图片)画成图片
            int iw = Math.max(1, Math.round(w));
            int ih = Math.max(1, Math.round(h));
            BufferedImage image = GraphHelper.createBufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            background.paint(g, new Rectangle2D.Double(0, 0, iw, ih));
            g.dispose();
            writeImage(pw, image, x, y, iw, ih);
        }
    }

    private void writeContent(PrintWriter pw, Object value, Style style, float x, float y, float w, float h) throws Exception {
        // A null value, or a formula whose result is null, writes no content. The background and
        // borders are still written.
        if (value == null) {
            return;
        }
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
            if (value == null) {
                return;
            }
        }
        // writeText lays out only plain horizontal lines, so a value stays vector text only when
        // it is not a painter, image or sub-report and has neither rotation nor vertical text.
        // Anything else is painted into a bitmap the size of the cell.
        boolean asText = !(value instanceof Painter) && !(value instanceof Image) && !(value instanceof ResultSubReport)
                && style.getRotation() == 0 && style.getVerticalText() == 0;
        if (asText) {
            writeText(pw, PaintUtils.valueToText(value, style.getFormat()), style, x, y, w, h);
            return;
        }
        // The size is rounded with a floor of 1, so a 0.4 x 20.6 cell gives a 1 x 21 bitmap rather
        // than an empty one.
        int iw = Math.max(1, Math.round(w));
        int ih = Math.max(1, Math.round(h));
        BufferedImage image = GraphHelper.createBufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        PaintUtils.paintContent(g, value, style, iw, ih, SVG_RESOLUTION);
        g.dispose();
        writeImage(pw, image, x, y, iw, ih);
    }

    private void writeText(PrintWriter pw, String text, Style style, float x, float y, float w, float h) {
        if (text == null || text.length() == 0) {
            return;
        }
        // A style without a font uses FRFont.getInstance(), so the lines below always have a font.
        FRFont font = style.getFRFont() == null ? FRFont.getInstance() : style.getFRFont();
        // 字号为磅, 换成96dpi下的像素
        float fontSize = font.getSize2D() * SVG_RESOLUTION / 72f;
        // Padding is scaled by the same 96/72 factor as the font size; a padding of 3 becomes 4
        // px.
        float padLeft = style.getPaddingLeft() * SVG_RESOLUTION / 72f;
        float padRight = style.getPaddingRight() * SVG_RESOLUTION / 72f;
        // Any of the three newline conventions splits lines. String.split drops trailing empty
        // strings, so text made only of line breaks yields no lines and an empty text element.
        String[] lines = text.split("\r\n|\n|\r");
        // A 12 pt font gives fontSize 16 px and lineHeight 19.2 px.
        float lineHeight = fontSize * 1.2f;

        float tx;
        String anchor;
        // 水平: 0 居中, 4 居右, 其他居左
        switch (style.getHorizontalAlignment()) {
            case 0:
                // Centred text anchors at the cell's midpoint, and padding is not applied.
                tx = x + w / 2;
                anchor = "middle";
                break;
            case 4:
                tx = x + w - padRight;
                anchor = "end";
                break;
            default:
                tx = x + padLeft;
                anchor = "start";
        }
        float textHeight = lineHeight * lines.length;
        float ty;
        // 垂直: 1 居上, 3 居下, 其他居中; ty为第一行的基线
        switch (style.getVerticalAlignment()) {
            case 1:
                ty = y + fontSize;
                break;
            case 3:
                // Example with h 40, one line and fontSize 16: textHeight is 19.2, so bottom gives
                // ty = y + 36.8 and the default middle gives y + 26.4.
                ty = y + h - textHeight + fontSize;
                break;
            default:
                ty = y + (h - textHeight) / 2 + fontSize;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<text x=\"").append(num(tx)).append("\" y=\"").append(num(ty)).append("\"");
        sb.append(" font-family=\"").append(escape(font.getFamily())).append("\"");
        sb.append(" font-size=\"").append(num(fontSize)).append("\"");
        if (font.isBold()) {
            sb.append(" font-weight=\"bold\"");
        }
        if (font.isItalic()) {
            sb.append(" font-style=\"italic\"");
        }
        // When both are set the value becomes "underline line-through"; when only one is set, only
        // that keyword is written.
        if (font.getUnderline() != 0 || font.isStrikethrough()) {
            sb.append(" text-decoration=\"").append(font.getUnderline() != 0 ? "underline" : "")
                    .append(font.getUnderline() != 0 && font.isStrikethrough() ? " " : "")
                    .append(font.isStrikethrough() ? "line-through" : "").append("\"");
        }
        // A null foreground colour is written as black.
        sb.append(" fill=\"").append(color(font.getForeground() == null ? Color.black : font.getForeground())).append("\"");
        // xml:space="preserve" keeps runs of spaces in cell text from being collapsed.
        sb.append(" text-anchor=\"").append(anchor).append("\" xml:space=\"preserve\">");
        if (lines.length == 1) {
            sb.append(escape(lines[0]));
        } else {
            for (int i = 0; i < lines.length; i++) {
                // Each tspan resets x to the anchor and moves down one line height. The first
                // tspan uses dy 0, so it stays on the baseline ty.
                sb.append("<tspan x=\"").append(num(tx)).append("\" dy=\"").append(i == 0 ? "0" : num(lineHeight)).append("\">")
                        .append(escape(lines[i])).append("</tspan>");
            }
        }
        sb.append("</text>");
        pw.println(sb.toString());
    }

    private void writeBorders(PrintWriter pw, Style style, float x, float y, float w, float h) {
        // Each side is a separate line along the cell edge, so neighbouring cells that both set a
        // border on a shared edge each write a line there.
        writeLine(pw, style.getBorderTop(), style.getBorderTopColor(), x, y, x + w, y);
        writeLine(pw, style.getBorderBottom(), style.getBorderBottomColor(), x, y + h, x + w, y + h);
        writeLine(pw, style.getBorderLeft(), style.getBorderLeftColor(), x, y, x, y + h);
        writeLine(pw, style.getBorderRight(), style.getBorderRightColor(), x + w, y, x + w, y + h);
    }

    private void writeLine(PrintWriter pw, int lineStyle, Color lineColor, float x1, float y1, float x2, float y2) {
        // Style 0 writes no line.
        if (lineStyle == 0) {
            return;
        }
        // The stroke width comes from GraphHelper's size for the line style, with a minimum of 1.
        int size = Math.max(1, GraphHelper.getLineStyleSize(lineStyle));
        pw.println("<line x1=\"" + num(x1) + "\" y1=\"" + num(y1) + "\" x2=\"" + num(x2) + "\" y2=\"" + num(y2)
                + "\" stroke=\"" + color(lineColor == null ? Color.black : lineColor) + "\" stroke-width=\"" + size + "\"/>");
    }

    /**
     * The PNG is encoded in memory and inlined as a base64 data URI, so the SVG refers to no other
     * files. The w and h written set the display size.
     */
    private void writeImage(PrintWriter pw, BufferedImage image, float x, float y, int w, int h) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        pw.println("<image x=\"" + num(x) + "\" y=\"" + num(y) + "\" width=\"" + w + "\" height=\"" + h
                + "\" xlink:href=\"data:image/png;base64," + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "\"/>");
    }

    /**
     * 前缀和: pos[i]为第i列(行)的起点, 最后一项为总长.
     */
    private static float[] positions(int size, DynamicUnitList list) {
        // Widths 64 and 72 give [0, 64, 136].
        float[] pos = new float[size + 1];
        float sum = 0;
        for (int i = 0; i < size; i++) {
            sum += list.get(i).toPixF(SVG_RESOLUTION);
            pos[i + 1] = sum;
        }
        return pos;
    }

    private static String num(float f) {
        // Whole values print without a fraction, and other values round to two decimals: 10.127
        // becomes 10.13.
        if (f == (int) f) {
            return String.valueOf((int) f);
        }
        return String.valueOf(Math.round(f * 100) / 100f);
    }

    private static String color(Color c) {
        // The mask drops alpha, and toHexString drops leading zeros; the padding restores them, so
        // pure blue becomes #0000ff.
        String hex = Integer.toHexString(c.getRGB() & 0xffffff);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }

    /**
     * Escapes the characters that matter in text content and in double-quoted attributes. A null
     * string becomes an empty one.
     */
    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    // XML 1.0不允许的控制字符略去
                    if (c >= 0x20 || c == '\t') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
