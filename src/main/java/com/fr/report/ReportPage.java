package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.core.GraphHelper;
import java.awt.Image;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.painter.PagePainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * One sheet of paper of a result report: the report settings (paper, margins, header and footer
 * heights), the clipped pages laid on it, its place among the pages of the report (x, y) and its
 * page number. Pixel sizes are given at the page's resolution.
 */
public class ReportPage implements Printable, PaperSettingGetter, Cloneable {

    public static final String XML_TAG = "ReportPage";

    /**
     * The report this page is cut from; null for a page read back from XML.
     */
    protected ResultReport source_report;

    protected ReportSettings reportSettings;

    /**
     * Place of the page among the pages of the report: column of pages and row of pages.
     */
    int x;
    int y;

    /**
     * Dots per inch the pixel sizes of this page are given in.
     */
    int resolution = 96;

    private int currentPageNumber;
    private int totalPages;

    /**
     * Holds ClippedPage objects, each with this page set as its report page. Add through
     * addClippedPage to keep that link.
     */
    private List clippedPageList = new ArrayList();

    /**
     * Header and footer read back from XML, used when there is no source report.
     */
    private ReportHF header;
    private ReportHF footer;

    /**
     * A page over the report's own settings.
     */
    public ReportPage(ResultReport report, int currentPageNumber, int x, int y) {
        // A null report gives the default settings, and getHeader and getFooter then return the
        // null fields.
        this(report, currentPageNumber, x, y, report == null ? null : report.getReportSettings());
    }

    public ReportPage(ResultReport report, int currentPageNumber, int x, int y, ReportSettings reportSettings) {
        this.source_report = report;
        this.currentPageNumber = currentPageNumber;
        // The total starts equal to the page number. Until setTotalPages is called, the page
        // counts as the last page and may take the last-page header or footer.
        this.totalPages = currentPageNumber;
        this.x = x;
        this.y = y;
        // Null settings share DEFAULTSETTINGS with other pages; clone gives a page its own copy.
        this.reportSettings = reportSettings == null ? ReportSettings.DEFAULTSETTINGS : reportSettings;
    }

    /**
     * For a page read back from XML.
     */
    protected ReportPage() {
        this.reportSettings = new ReportSettings();
    }

    public ResultReport getSourceReport() {
        return source_report;
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public PaperSetting getPaperSetting() {
        PaperSetting ps = reportSettings.getPaperSetting();
        // When none is set, a fresh default is made on every call, so changes to it are not kept.
        return ps == null ? new PaperSetting() : ps;
    }

    /**
     * Adds a clipped page and makes this its report page.
     */
    public void addClippedPage(ClippedPage clippedPage) {
        // Null pages, such as a generator's empty one, are dropped.
        if (clippedPage == null) {
            return;
        }
        clippedPage.setReportPage(this);
        clippedPageList.add(clippedPage);
    }

    public ClippedPage[] getPages() {
        // A new array on every call; changing it leaves the page's list as it is.
        return (ClippedPage[]) clippedPageList.toArray(new ClippedPage[clippedPageList.size()]);
    }

    public int[] getXY() {
        return new int[]{x, y};
    }

    public int getResolution() {
        return resolution;
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * Paper width, turned when the paper setting is landscape.
     */
    public UNIT getPaperWidth() {
        PaperSetting ps = getPaperSetting();
        PaperSize size = ps.getPaperSize();
        // The paper size is held in portrait. Example: A4 landscape gives width 297 mm and height
        // 210 mm.
        return ps.getOrientation() == ReportConstants.LANDSCAPE ? size.getHeight() : size.getWidth();
    }

    public UNIT getPaperHeight() {
        PaperSetting ps = getPaperSetting();
        PaperSize size = ps.getPaperSize();
        return ps.getOrientation() == ReportConstants.LANDSCAPE ? size.getWidth() : size.getHeight();
    }

    public UNIT getMarginTop() {
        return getPaperSetting().getMargin().getTop();
    }

    public UNIT getMarginLeft() {
        return getPaperSetting().getMargin().getLeft();
    }

    public UNIT getMarginBottom() {
        return getPaperSetting().getMargin().getBottom();
    }

    public UNIT getMarginRight() {
        return getPaperSetting().getMargin().getRight();
    }

    /**
     * Paper width in pixels at the page's resolution.
     */
    public int getWebPageWidth() {
        // Example: 210 mm at 96 dpi is about 794 pixels.
        return getPaperWidth().toPixI(resolution);
    }

    public int getWebPageHeight() {
        return getPaperHeight().toPixI(resolution);
    }

    /**
     * Width in pixels of what the clipped pages cover, each at its offset.
     */
    public int getContentWidth() {
        int width = 0;
        for (int i = 0; i < clippedPageList.size(); i++) {
            ClippedPage cp = (ClippedPage) clippedPageList.get(i);
            // Offsets are converted at this page's resolution and added to the content width.
            // Example: offset 1 inch at 96 dpi plus 500 pixels reaches 596. The widest reach wins,
            // and a page with no clipped pages is 0.
            width = Math.max(width, cp.getOffsetX().toPixI(resolution) + cp.getContentWidth());
        }
        return width;
    }

    public int getContentHeight() {
        int height = 0;
        for (int i = 0; i < clippedPageList.size(); i++) {
            ClippedPage cp = (ClippedPage) clippedPageList.get(i);
            height = Math.max(height, cp.getOffsetY().toPixI(resolution) + cp.getContentHeight());
        }
        return height;
    }

    /**
     * The page attributes (freeze, repeated rows) of the first cell page on this page.
     */
    public ReportPageAttr getReportPageAttr() {
        // Null when the page holds no cell page, such as a page of charts only.
        for (int i = 0; i < clippedPageList.size(); i++) {
            Object cp = clippedPageList.get(i);
            if (cp instanceof ClippedECPage) {
                return ((ClippedECPage) cp).getReportPageAttr();
            }
        }
        return null;
    }

    /**
     * The header for this page's number: the first page's, the last page's, the odd or even
     * pages' header when the report has one, else the default.
     */
    public ReportHF getHeader() {
        // A page with no source report uses the header read from XML, which may be null.
        if (source_report == null) {
            return header;
        }
        int type = getReportPageType();
        // Example: page 1 of 5 where the report has a first-page footer but no first-page header.
        // The type is first, so the header falls back to the default, not to an odd-page header.
        ReportHF hf = type == ReportConstants.REPORTPAGE_DEFAULT ? null : source_report.getHeader(type);
        return hf == null ? source_report.getHeader(ReportConstants.REPORTPAGE_DEFAULT) : hf;
    }

    public ReportHF getFooter() {
        if (source_report == null) {
            return footer;
        }
        int type = getReportPageType();
        ReportHF hf = type == ReportConstants.REPORTPAGE_DEFAULT ? null : source_report.getFooter(type);
        return hf == null ? source_report.getFooter(ReportConstants.REPORTPAGE_DEFAULT) : hf;
    }

    private int getReportPageType() {
        // Types are tried in order first, last, then odd or even. The first type with a header or
        // a footer decides both the header and the footer.
        int[] types = candidatePageTypes();
        for (int i = 0; i < types.length; i++) {
            if (source_report.getHeader(types[i]) != null || source_report.getFooter(types[i]) != null) {
                return types[i];
            }
        }
        return ReportConstants.REPORTPAGE_DEFAULT;
    }

    private int[] candidatePageTypes() {
        List list = new ArrayList();
        // A one-page report is both first and last; first wins because it is tried first.
        if (currentPageNumber == 1) {
            list.add(new Integer(ReportConstants.REPORTPAGE_FIRST));
        }
        if (currentPageNumber == totalPages) {
            list.add(new Integer(ReportConstants.REPORTPAGE_LAST));
        }
        // Numbers count from 1, so page 1 is odd.
        list.add(new Integer(currentPageNumber % 2 == 1 ? ReportConstants.REPORTPAGE_ODD : ReportConstants.REPORTPAGE_EVEN));
        int[] types = new int[list.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = ((Integer) list.get(i)).intValue();
        }
        return types;
    }

    /**
     * This page at another resolution; the page itself when it is at that resolution already.
     */
    public ReportPage deriveResolution(int resolution) {
        // Returns this very page when the resolution matches, so callers must not count on a new
        // page.
        if (this.resolution == resolution) {
            return this;
        }
        try {
            ReportPage page = (ReportPage) this.clone();
            page.resolution = resolution;
            return page;
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // If cloning fails, the page comes back at its own resolution, not the one asked for.
            return this;
        }
    }

    /**
     * Writes the page's number and count for the browser, ahead of the page content.
     */
    public void writeBSPageInfor(PrintWriter writer) {
        writer.print("<input type=\"hidden\" class=\"pageInfor\" name=\"currentPageNumber\" value=\"");
        // Both values are ints, so they go into the attributes without escaping.
        writer.print(currentPageNumber);
        writer.print("\"/>");
        writer.print("<input type=\"hidden\" class=\"pageInfor\" name=\"totalPages\" value=\"");
        writer.print(totalPages);
        writer.print("\"/>");
    }

    /**
     * The whole paper painted to an image at this page's resolution.
     */
    public Image toImage() {
        return toImage(false);
    }

    public Image toImage(boolean isPrint) {
        // At least 1 by 1, so an image can still be made for a zero paper size.
        int w = Math.max(getWebPageWidth(), 1);
        int h = Math.max(getWebPageHeight(), 1);
        BufferedImage image = GraphHelper.createBufferedImage(w, h, Transparency.OPAQUE);
        Graphics2D g2d = image.createGraphics();
        // Filled white first, so areas the painter leaves untouched are white.
        g2d.setPaint(Color.white);
        g2d.fillRect(0, 0, w, h);
        new PagePainter(this, g2d, resolution, isPrint).convert();
        g2d.dispose();
        return image;
    }

    /**
     * Prints the whole paper at 72 dots per inch, the unit of the printer graphics.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // Painting on a copy of the graphics leaves the caller's graphics state as it was.
        Graphics2D g2d = (Graphics2D) g.create();
        // 72 matches Java printing, where one graphics unit is 1/72 inch. Every call paints this
        // page and returns PAGE_EXISTS whatever pageIndex is.
        new PagePainter(this, g2d, 72, true).convert();
        g2d.dispose();
        return Printable.PAGE_EXISTS;
    }

    /**
     * Writes the page (settings, header, footer and the cell pages) to the stream, for a client
     * that prints it page by page.
     */
    public static void xmlizable(ReportPage page, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        page.writeXML(writer);
        writer.flush();
        writer.close();
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("x", x).attr("y", y).attr("resolution", resolution)
                .attr("currentPageNumber", currentPageNumber).attr("totalPages", totalPages);
        reportSettings.writeXML(writer);
        // The header and footer chosen for this page number are written, without page type, so a
        // page read back keeps them with no source report.
        ReportHF hf = getHeader();
        if (hf != null) {
            hf.writeXML(writer, true, null);
        }
        hf = getFooter();
        if (hf != null) {
            hf.writeXML(writer, false, null);
        }
        for (int i = 0; i < clippedPageList.size(); i++) {
            Object cp = clippedPageList.get(i);
            // only cell pages can be read back
            if (cp instanceof ClippedECPage) {
                ((ClippedECPage) cp).writeXML(writer);
            }
        }
        writer.end();
    }

    /**
     * Reads back a page written by xmlizable; null when the text holds none.
     */
    public static ReportPage deXmlizable(String xml) {
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(xml));
            // Any other root element gives null. So does any read error below, which is logged.
            if (reader == null || !XML_TAG.equals(reader.getTagName())) {
                return null;
            }
            final ReportPage page = new ReportPage();
            page.x = reader.getAttrAsInt("x", 0);
            page.y = reader.getAttrAsInt("y", 0);
            // The defaults match a new page: 96 dpi, page 1 of 1.
            page.resolution = reader.getAttrAsInt("resolution", 96);
            page.currentPageNumber = reader.getAttrAsInt("currentPageNumber", 1);
            page.totalPages = reader.getAttrAsInt("totalPages", 1);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (!r.isChildNode()) {
                        return;
                    }
                    String tagName = r.getTagName();
                    if (ReportSettings.XML_TAG.equals(tagName)) {
                        ReportSettings rs = new ReportSettings();
                        r.readXMLObject(rs);
                        page.reportSettings = rs;
                    } else if ("Header".equals(tagName)) {
                        page.header = new ReportHF();
                        page.header.readXML(r);
                    } else if ("Footer".equals(tagName)) {
                        page.footer = new ReportHF();
                        page.footer.readXML(r);
                    } else if (ClippedECPage.XML_TAG.equals(tagName)) {
                        ClippedECPage ecPage = new ClippedECPage();
                        r.readXMLObject(ecPage);
                        // Added through addClippedPage, so each page read back is linked to this
                        // page.
                        page.addClippedPage(ecPage);
                    }
                }
            });
            return page;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The clone has its own list of clipped pages (each cloned and placed on the clone) and its
     * own settings, so renumbering or changing resolution leaves this page as it is.
     */
    public Object clone() throws CloneNotSupportedException {
        // The source report, header and footer are shared with the clone, not copied.
        ReportPage cloned = (ReportPage) super.clone();
        cloned.reportSettings = (ReportSettings) reportSettings.clone();
        cloned.clippedPageList = new ArrayList();
        for (int i = 0; i < clippedPageList.size(); i++) {
            ClippedPage cp = (ClippedPage) ((ClippedPage) clippedPageList.get(i)).clone();
            cloned.addClippedPage(cp);
        }
        return cloned;
    }

    public String toString() {
        return "ReportPage[" + x + "," + y + "] " + currentPageNumber + "/" + totalPages;
    }
}
