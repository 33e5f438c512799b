/*
 * Draws report pages into a PDF with iText: each page of a PageSet becomes one PDF page sized from
 * its paper, drawn by PagePainter through a Graphics2D that maps fonts with a shared mapper. A
 * whole workbook is first split into pages by its own paper settings and then exported the same
 * way. The font mapper is built once per JVM from whichever system font directories exist, and
 * every exporter instance reuses it.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.painter.PagePainter;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.File;
import java.io.OutputStream;

/**
 * 将ResultWorkBook对象输出为PDF文件, 每一页画到PDF的一页上.
 */
public class PDFExporter extends AbstractAppExporter {

    /**
     * 输出PDF时使用的分辨率, 一个像素即一个PDF点.
     */
    protected static final int PDF_RESOLUTION = 72;

    /**
     * 系统字体所在的目录, 有的才注册到字体映射里.
     */
    private static final String[] FONT_DIRECTORIES = new String[]{
            System.getProperty("java.home") + File.separator + "lib" + File.separator + "fonts",
            "/usr/share/fonts",
            "/usr/local/share/fonts",
            "/Library/Fonts",
            "/System/Library/Fonts",
            "C:/Windows/Fonts",
            "C:/WINNT/Fonts"
    };

    // 所有导出共用的字体映射, 扫描字体目录只做一次
    private static DefaultFontMapper sharedFontMapper = null;

    /**
     * Filled lazily by prepareFontMapper, which keeps any mapper a subclass has already set here.
     */
    protected FontMapper fontMapper = null;

    private boolean isPrint = false;

    public PDFExporter() {
        this(false);
    }

    /**
     * @param isPrint 为打印而导出时, 只输出设了打印内容的单元格
     */
    public PDFExporter(boolean isPrint) {
        this.isPrint = isPrint;
    }

    /**
     * 准备awt字体到PDF字体的映射, 首次调用时注册系统字体目录里的字体.
     *
     * @return 字体映射
     */
    protected FontMapper prepareFontMapper() {
        if (fontMapper == null) {
            fontMapper = getSharedFontMapper();
        }
        return fontMapper;
    }

    /**
     * Synchronized, so concurrent first exports scan the font directories only once. A missing
     * directory is skipped, and one that fails to load is logged without stopping the scan.
     */
    private static synchronized DefaultFontMapper getSharedFontMapper() {
        if (sharedFontMapper == null) {
            DefaultFontMapper mapper = new DefaultFontMapper();
            for (int i = 0; i < FONT_DIRECTORIES.length; i++) {
                File dir = new File(FONT_DIRECTORIES[i]);
                if (dir.isDirectory()) {
                    try {
                        mapper.insertDirectory(dir.getAbsolutePath());
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
            sharedFontMapper = mapper;
        }
        return sharedFontMapper;
    }

    /**
     * 按工作簿的纸张设置分页后导出为pdf文件
     *
     * @param stream     输出流
     * @param reportBook 结果工作簿
     * @throws Exception 导出异常
     */
    public void export(OutputStream stream, ResultWorkBook reportBook) throws Exception {
        PageSet pageSet = reportBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(reportBook));
        // The traversing case of the page set is what gets exported and then released.
        pageSet = pageSet.getTraversingCase();
        this.export(stream, pageSet);

        pageSet.release();
    }

    /**
     * 逐页导出为pdf文件, 遇到空页时停止
     *
     * @param stream 输出流
     * @param pages  页面集合
     * @throws Exception 导出异常
     */
    public void export(OutputStream stream, PageSet pages) throws Exception {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, stream);
        FontMapper mapper = prepareFontMapper();

        int pageCount = 0;
        for (int i = 0; i < pages.size(); i++) {
            ReportPage page = pages.getPage(i);
            if (page == null) {
                break;
            }
            // At 72 dots per inch a pixel equals one PDF point, so page sizes come out in points
            // directly.
            float pageWidth = page.getPaperWidth().toPixF(PDF_RESOLUTION);
            float pageHeight = page.getPaperHeight().toPixF(PDF_RESOLUTION);
            document.setPageSize(new Rectangle(pageWidth, pageHeight));
            // The size must be set before open for the first page; for later pages, newPage
            // applies the size set just above.
            if (pageCount == 0) {
                document.open();
            } else {
                document.newPage();
            }

            PdfContentByte cb = writer.getDirectContent();
            Graphics2D g2d = cb.createGraphics(pageWidth, pageHeight, mapper);
            new PagePainter(page, g2d, PDF_RESOLUTION, isPrint).convert();
            // Disposing finishes the drawing into this page's content before the next page begins.
            g2d.dispose();
            pageCount++;
        }

        // 没有页时输出一张空白页, PDF至少要有一页
        if (pageCount == 0) {
            // Marking the page non-empty lets close write a single blank page instead of a
            // document with no pages.
            document.open();
            writer.setPageEmpty(false);
        }
        document.close();
    }
}
