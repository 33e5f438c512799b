/*
 * Renders every page of a workbook or page set into one tall image and encodes it to a stream with
 * ImageIO. A first pass over the pages finds the widest page and the summed height, and it stops
 * at the first null page. A second pass paints each collected page with PagePainter, shifted down
 * by the heights of the pages before it. The suffix field is the ImageIO format name, and
 * resolution drives every size conversion and the painter.
 */
package com.fr.report.io;

import com.fr.base.core.GraphHelper;
import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.painter.PagePainter;

import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 基于AppExporter的数据导出工具.
 *
 */
public class ImageExporter extends AbstractAppExporter {
    /**
     * ImageIO format name, and also the fallback when suffix is null at write time.
     */
    private String suffix = "jpg";
    private int resolution;

    public ImageExporter() {
        super();

        // This default goes to every toPixI/toPixF call and to PagePainter, so it sets how many
        // pixels each paper unit becomes.
        this.resolution = 96;
    }

    /**
     * suffix
     *
     * @param suffix 文件后缀
     */
    public ImageExporter(String suffix) {
        this();

        this.setSuffix(suffix);
    }

    /**
     * suffix
     *
     * @param suffix     后缀
     * @param resolution 分辨率
     */
    public ImageExporter(String suffix, int resolution) {
        // this() first sets 96, and the caller's value then replaces it.
        this();
        this.resolution = resolution;

        this.setSuffix(suffix);
    }

    /**
     * 设置文件后缀
     *
     * @param suffix 文件后缀
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * 取后缀
     *
     * @return 取文件后缀
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * 导出型WorkBook
     *
     * @throws Exception      异常
     * @param stream         字节流
     * @param wb             echartBook
     */
    public void export(OutputStream stream, ResultWorkBook wb) throws Exception {
        // A page set is built from the workbook's paper settings. Its traversing case is exported
        // and then released.
        PageSet pageSet = wb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(wb));
        pageSet = pageSet.getTraversingCase();

        this.export(stream, pageSet);

        pageSet.release();
    }

    /**
     * 导出类型PageSet
     *
     * @throws Exception     异常
     * @param out           字节流
     * @param pageSet       页面WorkBook
     */
    public void export(OutputStream out, PageSet pageSet) throws Exception {
        float pageHeight = 0;
        int pageWidth = 0;
        List pageList = new ArrayList();

        for (int i = 0; i < pageSet.size(); i++) {
            ReportPage page = pageSet.getPage(i);
            if (page == null) {
                break;
            }

            // The image is as wide as the widest page. Narrower pages leave blank space on their
            // right.
            pageWidth = Math.max(pageWidth, page.getPaperWidth().toPixI(resolution));
            // Heights are summed as floats and truncated only once, when the image is created. For
            // example, pages of 1000.4 and 900.4 give an image 1900 high rather than 1900 from two
            // separately truncated 1000 and 900.
            pageHeight += page.getPaperHeight().toPixF(resolution);
            pageList.add(page);
        }

        BufferedImage image = GraphHelper.createBufferedImage(pageWidth, (int) pageHeight, Transparency.OPAQUE);
        Graphics2D grap = image.createGraphics();
        float offsetY = 0;
        int loopCount = pageList.size();
        for (int i = 0; i < loopCount; i++) {
            ReportPage page = (ReportPage) pageList.get(i);

            // The graphics origin moves down by the summed heights of the earlier pages, and the
            // page is painted at (0,0). The origin then moves back. For example, a second page is
            // drawn at y = 1000 when the first page is 1000 high.
            grap.translate(0, (int) offsetY);
            PagePainter painter = new PagePainter(page, grap, resolution, false);
            painter.convert(); // 输出报表页
            grap.translate(0, (int) -offsetY);

            offsetY += page.getPaperHeight().toPixF(resolution);
        }

        ImageIO.write(image, suffix == null ? "jpg" : suffix, out);
    }
}
