/*
 * Draws paged report output into one SWF movie at 72 points per inch, with pages stacked
 * vertically. The workbook variant pages the book by its paper settings, exports the traversed set
 * and then releases it. The page-set variant first measures the pages to size the movie. It then
 * has PagePainter draw each page through one SWFGraphics2D, with the origin shifted down by the
 * heights of the earlier pages.
 */
package com.fr.report.io;

import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.painter.PagePainter;

import java.awt.Dimension;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * 输出为Flash(SWF): 各页自上而下画在一个影片里, 按72dpi的点计, 供Flash打印使用.
 */
public class SWFExporter extends AbstractAppExporter {

    /**
     * SWF的坐标单位按72dpi的点计.
     */
    private static final int SWF_RESOLUTION = 72;

    /**
     * 按工作簿的纸张设置分页后输出
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PageSet pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book));
        pageSet = pageSet.getTraversingCase();
        this.export(out, pageSet);

        pageSet.release();
    }

    /**
     * 逐页输出, 遇到空页时停止. 影片宽取最宽的页, 高为各页高度之和.
     */
    public void export(OutputStream out, PageSet pageSet) throws Exception {
        // Width is kept in whole points through toPixI, while height sums float heights and is
        // truncated only once, when the movie size is built.
        int width = 0;
        float height = 0;
        List pageList = new ArrayList();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPage page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            width = Math.max(width, page.getPaperWidth().toPixI(SWF_RESOLUTION));
            height += page.getPaperHeight().toPixF(SWF_RESOLUTION);
            pageList.add(page);
        }

        // 输出结束时SWFGraphics2D会关闭流, 调用者的流只刷新不关闭, 由调用者关闭
        OutputStream keepOpen = new FilterOutputStream(out) {
            // The array write is passed straight through, because FilterOutputStream's inherited
            // version writes one byte at a time.
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            public void close() throws IOException {
                flush();
            }
        };
        // The floor of 1 keeps the movie from being zero-sized when the page set has no pages.
        SWFGraphics2D g = new SWFGraphics2D(keepOpen, new Dimension(Math.max(width, 1), Math.max((int) height, 1)));
        g.startExport();
        float offsetY = 0;
        for (int i = 0; i < pageList.size(); i++) {
            ReportPage page = (ReportPage) pageList.get(i);
            // The translate is undone after each page, so each offset applies from the top. The
            // int cast drops fractions, so a page can sit up to a point above its place in the
            // summed height.
            g.translate(0, (int) offsetY);
            new PagePainter(page, g, SWF_RESOLUTION, true).convert();
            g.translate(0, (int) -offsetY);

            offsetY += page.getPaperHeight().toPixF(SWF_RESOLUTION);
        }
        g.endExport();
    }
}
