package com.fr.report;

import com.fr.base.FCloneable;
import com.fr.base.core.html.Tag;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLWriter;
import com.fr.report.painter.PagePainter;
import com.fr.web.Repository;
import com.fr.web.core.HTMLConverter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 抽象类：被裁剪的页面
 */
public abstract class ClippedPage implements XMLWriter, FCloneable {
	/**
	 * Note that writeXML writes a "ClippedAttr" element, not this tag.
	 */
	public static final String XML_TAG = "ClippedPage";

    /**
     * 裁剪页面偏移量
     */
    protected UNIT offsetX = UNIT.ZERO;
    /**
     * Offsets default to zero but the constructor overwrites both, so a null argument stays null.
     */
    protected UNIT offsetY = UNIT.ZERO;

    /**
     * 总页面数
     */
    protected int totalPageNumber;

    /**
     * 当前页
     */
    protected int x, y;

    /**
     * 每一页对应的ReportPage
     */
    protected ReportPage reportPage;

    public ClippedPage(UNIT offsetX, UNIT offsetY, int x, int y) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }

    /**
     * 获得该类的偏移量OffsetX
     * @return 返回offsetX
     */
    public UNIT getOffsetX(){
        return offsetX;
    }

    /**
     * 设置实例的偏移量X
     * @param offsetX 将该类的offsetX设置为offsetX
     */
    public void setOffsetX(UNIT offsetX){
        this.offsetX = offsetX;
    }

    /**
     * 获得该类的偏移量OffsetY
     * @return 返回offsetY
     */
    public UNIT getOffsetY(){
        return offsetY;
    }

    /**
     * 设置实例的偏移量Y
     * @param offsetY 将该类的offsetY设置为offsetY
     */
    public void setOffsetY(UNIT offsetY){
        this.offsetY = offsetY;
    }
    
    /**
     * 获得报表页
     * @return 报表页.
     */
    public ReportPage getReportPage(){
        return reportPage;
    }

    /**
     * 设置ReportPage.
     * @param rp 报表页.
     */
    protected void setReportPage(ReportPage rp){
        // The page's x and y are pushed onto the ReportPage before it is stored, so both agree on
        // the page position.
        rp.x = x;
        rp.y = y;

        this.reportPage = rp;
    }

    /**
     * 某页
     * @return 横纵页顺序
     */
    public int[] getXY(){
        // A new array on each call, so changing it does not move the page.
        return new int[]{x, y};
    }
    
    /**
     * 绘制某页内容.
     * @param pp 页面绘制器.
     * @param g2d 绘图画笔.
     * @param resolution 分辩率.
     * @param isPrint 是否打印页面.
     */
    public abstract void paintPage(PagePainter pp, Graphics2D g2d, int resolution, boolean isPrint);

	/**
	 * 写HTML记录.
	 * @param rc HTMLConverter
	 * @param tag
	 * @param r
	 * @param sp 工程选项.
	 */
	public abstract void writeHTML(HTMLConverter rc,Tag tag,Rectangle2D r,Repository sp);

    /**
     * 写XML
     * @param writer IO写输出流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Only the offsets are written, in FU units; page order and report page are not written.
        writer.startTAG("ClippedAttr")
                .attr("x",offsetX.toFU())
                .attr("y",offsetY.toFU()).end();
    }

    /**
     * 获得宽度
     * @return UNIT实际宽度
     */
    public abstract UNIT getActualWidth();

    /**
     * 获得高度
     * @return UNIT实际高
     */
    public abstract UNIT getActualHeight();

	/**
	 * 内容像素宽度
	 * @return 内容像素宽度
	 */
	public abstract int getContentWidth();

	/**
	 * 内容像素高度
	 * @return 内容像素高度
	 */
	public abstract int getContentHeight();

    /**
     * 实例克隆
     * @return 返回Object类
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ClippedPage clone = (ClippedPage)super.clone();

        // The offsets are cloned so that setting them on the copy does not touch the original,
        // while reportPage stays shared.
        clone.offsetX = (UNIT) this.offsetX.clone();
        clone.offsetY = (UNIT) this.offsetY.clone();
        return clone;
    }

}
