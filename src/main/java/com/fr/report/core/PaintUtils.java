/*
 * Paints report cell and float element content onto a Graphics2D and turns charts into browser
 * tags. Designer-grid painting first draws corner marker triangles, then hands the value to
 * paintContent, which chooses by type: Painter objects draw themselves, images go through
 * GraphHelper.paintImage, and everything else becomes text via valueToText and
 * paintCellStyleString. For text styles 2 and 3 the font is shrunk or grown by
 * singleLineAdjustFont or mulitiLineAdjustFont, which return a ContentLineGroup that
 * _drawContentLineGroup draws line by line. Chart output goes through paintTag, which checks
 * images and chart script maps into the Repository and builds image maps whose hyperlink
 * parameters are evaluated per data point with a Calculator. A font attribute cache and a scratch
 * rectangle are static state shared by every caller.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.DateUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.A.A;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.unit.FU;
import com.fr.base.unit.PT;
import com.fr.base.unit.UNIT;
import com.fr.chart.ChartPainter;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.data.condition.ListCondition;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.TemplateCellElement;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.core.barcode.BarCodeUtils;
import com.fr.report.core.barcode.BarcodeException;
import com.fr.report.core.barcode.BarcodeImpl;
import com.fr.report.script.Calculator;
import com.fr.report.script.NameSpace;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.parser.OperationUtils;
import com.fr.util.Utils;
import com.fr.web.JavaScript;
import com.fr.web.NameJavaScriptGroup;
import com.fr.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportSessionIDInfor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.sql.Clob;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;

public class PaintUtils {

    /**
     * Side length in pixels of each corner marker triangle; markers in the top-left corner sit
     * side by side, each shifted right by this size for every marker already drawn there.
     */
    public static final int Cell_Mark_Size = 6;

    //格子左上角的三角形标志
    //被HIghLightGroup标记的，命中的时候为红色
    public static final Color Cell_HightLight_Mark_Color = Color.RED;

	//当前格子
    public static final Color Cell_Present_Mark_Color = Color.CYAN;

    //分页格子 --- 分页符
    public static final Color Cell_Pagination_Mark_Color = Color.GREEN;

    //设置了可填写的
    public static final Color Cell_Write_Mark_Color = Color.BLUE;

    //设置了过滤条件的
    public static final Color Cell_ConditionFilter_Mark_Color = Color.ORANGE;

    //扩展的  ----三角号
    public static final Color Cell_Direction_Mark_Color = Color.gray;

    /**
     * Maps a Font to the attribute map that createFontAttributeMap hands out, so repeated lookups
     * for an equal font return the same map object; being a Hashtable, a null font key throws.
     */
    private static Hashtable fontAttributeMapCache = new Hashtable();

    /**
     * Scratch rectangle reused by the width/height form of paintBackground so no rectangle is
     * allocated per call; its bounds are reset before each use.
     */
    private static Rectangle2D tempRectangle2D = new Rectangle2D.Double(0, 0, 0, 0);

    /**
     * Only static helpers live here, so no instances are made.
     */
    private PaintUtils(){

    }


    /**
     * 画报表模版的内容
     * @param g g
     * @param tce 格子
     * @param cellWidth 格子宽度
     * @param cellHeight 格子高度
     * @param resolution 分辨率
     */
    public static void paintGridCellContent(Graphics2D g, TemplateCellElement tce, int cellWidth, int cellHeight, int resolution) {

        // spaceCount counts the top-left markers drawn so far, and the next one starts at
        // spaceCount * spaceWidth; a highlighted cell that is also the present cell gets red from
        // x 0 to 6, then cyan from x 6 to 12.
        int spaceWidth = Cell_Mark_Size;
        int spaceCount = 0;
        // A highlight group with at least one entry draws a right triangle at (0,0), (0,6), (6,0);
        // the caller's paint is saved and put back so later drawing keeps its colour.
        if (tce.getHighlightGroup() != null && tce.getHighlightGroup().size() > 0) {
            Paint p = g.getPaint();
            g.setPaint(Cell_HightLight_Mark_Color);
            GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);

            gp.moveTo(0, 0);
            gp.lineTo(0, spaceWidth);
            gp.lineTo(spaceWidth, 0);

            GraphHelper.fill(g, gp);

            g.setPaint(p);
            spaceCount++;
        }

        //格子预览的，当前格子
        if (tce.getPresent() != null) {
            Paint p = g.getPaint();
            g.setPaint(Cell_Present_Mark_Color);
            GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            // Same triangle shape, moved right past any highlight marker already drawn.
            gp.moveTo(spaceCount * spaceWidth, 0);
            gp.lineTo(spaceCount * spaceWidth, spaceWidth);
            gp.lineTo(spaceWidth + spaceCount * spaceWidth, 0);

            GraphHelper.fill(g, gp);
            g.setPaint(p);
            spaceCount++;
        }

        //显示绿色三角形,表示开启了分页的格子(前分页、后分页)
        if (tce.getCellPageAttr() != null &&
                (tce.getCellPageAttr().isPageAfterColumn() || tce.getCellPageAttr().isPageBeforeColumn()
                        || tce.getCellPageAttr().isPageAfterRow() || tce.getCellPageAttr().isPageBeforeRow())) {
            // Any of the four page-break flags puts a green triangle in the top-right corner at
            // (cellWidth,0), (cellWidth,6), (cellWidth-6,0); it sits on the opposite side from the
            // other markers, so spaceCount is not advanced.
            Paint p = g.getPaint();
            g.setPaint(Cell_Pagination_Mark_Color);

            GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            gp.moveTo(cellWidth, 0);
            gp.lineTo(cellWidth, spaceWidth);
            gp.lineTo(cellWidth - spaceWidth, 0);

            GraphHelper.fill(g, gp);
            g.setPaint(p);
        }

        //内置控件
        if (tce.getWidget() != null) {
            // The widget icon is drawn 15 by 15 pixels in the bottom-right corner at 67 percent
            // opacity, and the composite is then set to plain SRC_OVER for whatever is drawn next.
            Image img = ((ImageIcon) ReportUtils.createWidgetIcon(tce.getWidget().getClass())).getImage();

            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.67F));
            g.drawImage(img, cellWidth - 15, cellHeight - 15, 15, 15, null);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        }

        //扩展标志
        CellExpandAttr cea = tce.getCellExpandAttr();
        // Direction 0 draws a small down arrow, a stroke at x 2 from y 0 to 5 with heads to (0,2)
        // and (4,2); direction 1 draws the same arrow pointing right; any other direction draws
        // nothing.
        if (cea != null) {
            if (cea.getDirection() == 0) {//左上角向下箭头标志
                Paint p = g.getPaint();
                g.setPaint(Cell_Direction_Mark_Color);
                GraphHelper.drawLine(g, 2, 0, 2, 5);
                GraphHelper.drawLine(g, 2, 5, 0, 2);
                GraphHelper.drawLine(g, 2, 5, 4, 2);
                g.setPaint(p);
            } else if (cea.getDirection() == 1) {//左上角向右箭头标志
                Paint p = g.getPaint();
                g.setPaint(Cell_Direction_Mark_Color);
                GraphHelper.drawLine(g, 0, 2, 5, 2);
                GraphHelper.drawLine(g, 5, 2, 2, 0);
                GraphHelper.drawLine(g, 5, 2, 2, 4);
                g.setPaint(p);
            }
        }

        // All markers above are drawn even for an empty cell; only the filter mark and the content
        // need a value.
        Object obj = tce.getValue();

        if (obj == null) {
            //都没东西，别画啦-----------------------------!!!!!!!!!!
            return;
        }

        //左下角过滤条件标志 ORANGE
        //单元格是DSColumn且不是ListCondition，或者是ListCondition且有条件
        if (obj instanceof DSColumn && ((DSColumn) obj).getCondition() != null
                && (!(((DSColumn) obj).getCondition() instanceof ListCondition) || ((ListCondition) ((DSColumn) obj).getCondition()).getJoinConditionCount() != 0)) {
            // The orange filter mark appears for a DSColumn whose condition is set and is either
            // not a ListCondition or a ListCondition with at least one join condition, so an empty
            // ListCondition gets no mark; the triangle is (0,h), (7,h), (0,h-7).
            Paint p = g.getPaint();
            g.setPaint(Cell_ConditionFilter_Mark_Color);
            GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);

            gp.moveTo(0, cellHeight);
            gp.lineTo(spaceWidth + 1, cellHeight);
            gp.lineTo(0, cellHeight - 1 - spaceWidth);

            GraphHelper.fill(g, gp);
            g.setPaint(p);
        }

        // The grid shows a formula's content rather than its result; paintContent would otherwise
        // reach the Formula and draw getResult instead.
        if (obj instanceof Formula) {
            obj = ((Formula) obj).getContent();
        }

        //报表块
        if (obj instanceof ResultSubReport) {
            // A sub-report shows an icon no larger than 16 by 16, clamped down to the cell size
            // for small cells and placed by the cell's alignment.
            Image img = (Image) BaseUtils.readImage("/com/fr/design/images/m_insert/subReport.png");
            GraphHelper.paintImage(g, cellWidth, cellHeight, img, 1, tce.getStyle().getHorizontalAlignment(), tce.getStyle().getVerticalAlignment(), cellWidth > 16 ? 16 : cellWidth, cellHeight > 16 ? 16 : cellHeight);
        }
        //其他
        else {
            paintContent(g, obj, tce.getStyle(), cellWidth, cellHeight, resolution);
        }
    }

	/**
	 * 画浮动元素
	 * @param g		目标外形
	 * @param element	要画的元素
	 * @param width	width
	 * @param height 高
	 * @param resolution  分辨率
	 */
	public static void paintFloatElement(Graphics2D g, FloatElement element, int width, int height, int resolution) {
    	// Background, content and border are drawn in that order, so border lines land on top of
    	// the content. An Image value is first passed through CellUtils.value2ImageWithBackground
    	// with the element's style and size.
    	Style style = element.getStyle();
        paintBackground(g, style, width, height);
        Object value = element.getValue();
        if (value instanceof Formula) {
            value = ((Formula)value).getContent();
        }
        if(value instanceof Image){
        	value = CellUtils.value2ImageWithBackground(value, resolution, style, width, height);
        }
        paintContent(g, value, style, width, height, resolution);
        paintBorder(g, style, width, height);

    }

    /**
     * 画浮动元素
     * @param g		目标外形
     * @param element	要画的元素
     * @param bounds	单元格大小
     * @param clip	裁剪区域
     * @param resolution 分辨率
     */
    public static void paintFloatElement(Graphics2D g, FloatElement element, Rectangle bounds, Rectangle clip, int resolution){
        // Each of the three calls handles its own translation to bounds and its own clipping, so
        // the graphics state is the same before and after.
        paintBackground(g, element.getStyle(), bounds, clip);
        paintContent(g, element.getValue(), resolution, element.getStyle(), bounds, clip);
        paintBorder(g, element.getStyle(), bounds, clip);
    }

    /**
     * 画内容,主要处理Formula和Image
     * @param g 外型
     * @param obj 要绘的值
     * @param style 风格,用于取得Image的对齐方式
     * @param width 宽度
     * @param height 高度
     * @param resolution 分辨率
     */
    public static void paintContent(Graphics2D g, Object obj, Style style, int width, int height, int resolution) {
        // Nothing is drawn for a null value or for a zero width or height, and a null style falls
        // back to Style.DEFAULT_STYLE so alignment and format lookups below always have a style.
        if (obj == null || width == 0 || height == 0) {
            return;
        }

        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        // Unlike the grid cell path, a Formula is drawn by its computed result here.
        if (obj instanceof Formula) {
            obj = ((Formula) obj).getResult();
        }

        // A Painter draws itself with the full area, resolution and style; the branches below
        // never see it.
        if (obj instanceof Painter) {// Painter 用自身的paint接口绘制;
        	((Painter) obj).paint(g, width, height, resolution, style);
        }
        else if (obj instanceof Image) {

            Image img = (Image) obj;

            int layout = style.getImageLayout();

            // An image wider or taller than the area is drawn with layout 2 whatever the style
            // asks for; a 200 by 100 image in a 150 by 120 area is one such case, while an image
            // that fits keeps the style's layout.
            if (img.getWidth(null) > width || img.getHeight(null) > height) {

                layout = 2;

                if (width < img.getWidth(null) / 3 || height < img.getHeight(null) / 3) {
                    layout = 2;
                }
            }

            GraphHelper.paintImage(g, width, height, (Image) obj, layout, style.getHorizontalAlignment(),
                    style.getVerticalAlignment(), -1, -1);
        } else {
            // Any other value is turned into text with the style's format and drawn as styled
            // text.
            paintCellStyleString(g, width, height, valueToText(obj, style.getFormat()), style, resolution);
        }
    }

    /**
     * 画内容, 本函数不会画边框
     * @param g 给定绘画
     * @param value 对象
     * @param resolution 分辨率
     * @param style 风格
     * @param rect 指定窗口
     * @param clip 裁剪区
     */
    public static void paintContent(Graphics2D g, Object value, int resolution, Style style, Rectangle rect, Rectangle clip){
        // The clip is saved, the origin moved to rect's top-left, and only then is clip
        // intersected, so clip is read in rect-local coordinates; translation and the saved clip
        // are restored afterwards.
        Shape bak = g.getClip();
        g.translate(rect.getX(), rect.getY());

        g.clip(clip);

        paintContent(g, value, style, rect.width, rect.height, resolution);

        g.translate(-rect.getX(), -rect.getY());
        g.setClip(bak);
    }

    /**
     * 画HTML内容
     * @param g 给定绘画
     * @param value 对象
     * @param resolution 分辨率
     * @param style 风格
     * @param rect 指定窗口
     * @param clip 裁剪
     */
    public static void paintHTMLContent(Graphics2D g, String value, int resolution, Style style, Rectangle rect, Rectangle clip){
        // HTML is first rendered to an image the size of rect and then painted like any other
        // image content.
        paintContent(g, createHTMLContentBufferedImage(value, rect, 0, 0), resolution, style, rect, clip);
    }

    /**
	 * 为浮动图表生成图片
	 * @param style 样式
	 * @param value 图表或图片
	 * @param width 宽度
	 * @param height 高度
	 * @param resolution 分辨率
	 * @return 生成的图片
	 */
	public static Image paint4FloatChart(Style style, Object value, int width, int height, int resolution){
	    // The buffer is transparent ABGR; setting white paint fills nothing, so only the drawn
	    // chart or image covers it. A ChartGlyph is rendered at the requested size, an Image is
	    // drawn at its own size from the origin, and any other value leaves a blank image.
	    BufferedImage bufferedImage = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D currentG = bufferedImage.createGraphics();

        currentG.setPaint(Color.white);

        if(value != null){
            if(value instanceof ChartGlyph) {
            	currentG.drawImage(((ChartGlyph)value).toImage(width, height, resolution), 0, 0, null);
            }
            else if(value instanceof Image) {
            	currentG.drawImage(((Image)value), 0, 0, null);
			}
        }

        // The Graphics is disposed after flushing, so the returned image is complete and no longer
        // drawn into.
        bufferedImage.flush();
        currentG.dispose();
        return bufferedImage;
	}
    
    /**
     * 放入浏览器时的tag修改
     * @param painter
     * @param um
     * @param tag
     */
    public static void paintTag(Painter painter, Repository um, final int width, final int height, Style style, Tag tag) {
        // A ChartPainter goes to the chart overload with no float element; any other painter is
        // rasterised at the repository's resolution and added as a repository image tag.
        if (painter instanceof ChartPainter) {
            paintTag((ChartPainter) painter, um, width, height, style, tag, null);
        } else {
            tag.sub(HTMLWriterUtils.createRepoImageTag(CellUtils.value2Image(painter, um.getResolution(), style, width, height), width, height, true, um));
        }
    }

    /**
     * 浏览器中jquery widget 使用的json串
     * @param glyph 绘图代理
     * @param um 仓管员
     * @param width 宽度
     * @param height 高度
     * @param style 样式
     * @param tag  标签
     * @param element 单元格Element
     */
    public static String paintTag(ChartPainter glyph, Repository um, final int width, final int height, Style style, Tag tag, FloatElement element) {

        // Three outcomes: several glyphs produce a JSON widget descriptor, a single JS-capable
        // chart produces a chart script tag, and otherwise the first glyph becomes an image tag. A
        // glyph count of zero with the A.I.E() check passing adds nothing and returns null.
        if(glyph.getGlyphSize() != 1 && A.I.E()){
            if (glyph.getGlyphSize() > 1) {
                JSONObject jo = new JSONObject();
                try {
                    JSONArray items = new JSONArray();
                    // Every entry gets a name; a chart that can be drawn by script is checked in
                    // as a data map, and any other chart is rasterised and checked in as an image.
                    // Glyphs that are neither ChartGlyph nor Image are skipped.
                    int s = glyph.getGlyphSize();
                    for (int i = 0; i < s; i++) {
                        JSONObject temp = new JSONObject();
                        temp.put("name", glyph.getGlyphName(i));
                        if (glyph.getGlyph(i) instanceof ChartGlyph) {
                            ChartGlyph g = (ChartGlyph) glyph.getGlyph(i);
                            if (g.isJSDraw() && g.getPlotGlyph().supportJSDrawing()) {
                                // The key joins the painter id and the index, so painter 7 at
                                // index 2 gives "7__index__2"; it is both the repository key and
                                // the entry id the client uses.
                                String time = glyph.getID() + "__index__" + i + "";
                                temp.put("url", um.checkoutObject(chartGlyph2JSMap(g,glyph.getDependence(), width,height,um),time));
                                temp.put("isJS", true);
                                temp.put("id", time);
                            }else{
                                Image img;
                                // A null element means a cell chart rendered straight by the
                                // glyph; float charts go through paint4FloatChart.
                                if(element == null){
                                    img =  g.toImage(width, height, um.getResolution());
                                }else{
                                   img =  paint4FloatChart(element.getStyle(), g, width, height, um.getResolution());
                                }
                                temp.put("url", um.checkoutObject(img, "image"));
                                    PlotGlyph plot = g.getPlotGlyph();
                                    if (plot != null && A.I.E()  && (plot.getHotHyperLink()!=null||StringUtils.isNotEmpty(plot.getHotTooltip()))) {
                                    // The map name comes from the plot's hash code, and usemap
                                    // refers to it with a leading "#" so the browser pairs the
                                    // image with the area map in mapHtml.
                                    String id = new StringBuffer().append("chart_hotmap_").append(g.getPlotGlyph().hashCode()).toString();
                                    temp.put("usemap", new StringBuffer().append("#").append(id).toString());
                                    temp.put("mapHtml", dealChartHot(g, id, um).toHtml());
                                }
                            }
                            // ChartGlyph and Image entries are both added to items.
                            items.put(temp);
                        } else if (glyph.getGlyph(i) instanceof Image) {
                            // Plain image glyphs carry only the name and the checked-in image url.
                            temp.put("url", um.checkoutObject((Image) glyph.getGlyph(i), "image"));
                            items.put(temp);
                        }
                    }
                    // isfloat is present only for float elements, so the client can tell the two
                    // cases apart.
                    if(element!=null){
                        jo.put("isfloat",true);
                    }
                    jo.put("items", items);
                    jo.put("type", "simplechart");
                    jo.put("chartWidth", width);
                    jo.put("chartHeight", height);
                    jo.put("selectedIndex", glyph.getSelectedIndex());

                    //保存一个chartpaint，用于js获取图表对象
                    String id = new StringBuffer().append("ChartPainter__").append(glyph.getID()).toString();
                    // The painter itself is checked into the repository inside a map under
                    // "ChartPainter__" plus its id, so page script can fetch the chart object by
                    // that id.
                    jo.put("chartPaintID", id);
                    Map m = new HashMap();
                    m.put("chartPaint", glyph);
                    um.checkoutObject(m, id);
                } catch (JSONException e) {
                    // On a JSON error the entries built so far stay in jo, and it is still written
                    // to the tag below.
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                // The widget attribute and the return value carry the same JSON string; every
                // other path here returns null.
                tag.attr("widget", jo.toString());
                return jo.toString();
            }
        } else if (glyph.getGlyph(0) instanceof ChartGlyph) {
            ChartGlyph g = (ChartGlyph) glyph.getGlyph(0);
            PlotGlyph plot = g.getPlotGlyph();
            // Script drawing is used only when the plot supports it, the glyph asks for it and the
            // A.e.E() check passes; otherwise the chart is sent as an image.
            if (plot.supportJSDrawing() && g.isJSDraw() && A.e.E()) {
                int canvasWidth = width;
                int canvasHeight = height;
                // A float element's canvas is two pixels smaller each way, so a 300 by 200 float
                // draws on a 298 by 198 canvas.
                if(element!=null){
                    canvasWidth -=2;
                    canvasHeight -=2;
                }
                String time = glyph.getID() + "__index__0";
                tag.sub(HTMLWriterUtils.createChartGlyphTag(time, g, glyph.getDependence(), canvasWidth, canvasHeight, um));
            } else {
                Image img;
                if(element == null){
                    img =  g.toImage(width, height, um.getResolution());
                }else{
                   img =  paint4FloatChart(element.getStyle(), g, width, height, um.getResolution());
                }
                final Tag imageTag = HTMLWriterUtils.createRepoImageTag(img, width, height, false, um);
                tag.sub(imageTag);
                // An area map is added only when the plot has a hot hyperlink or a non-empty
                // tooltip, and the image tag points at it through usemap.
                if (plot != null && A.I.E() && (plot.getHotHyperLink()!=null||StringUtils.isNotEmpty(plot.getHotTooltip()))) {
                    String id = new StringBuffer().append("chart_hotmap_").append(g.getPlotGlyph().hashCode()).toString();
                    imageTag.attr("usemap", new StringBuffer().append("#").append(id).toString());
                    tag.sub(dealChartHot(g, id, um));
                }
            }
        } else if (glyph.getGlyph(0) instanceof Image) {
            // A single image glyph is sent as is, without hot areas.
            tag.sub(HTMLWriterUtils.createRepoImageTag((Image) glyph.getGlyph(0), width, height, false, um));
        }
        return null;
    }

    /**
     * Builds the string map a scripted chart needs: chart JSON, a rendered fallback image url,
     * size, border width, data dependence and refresh interval. Hot links and tooltips are
     * computed first so the data points already hold their hyperlink and tooltip strings when the
     * glyph is turned into JSON.
     */
    public static Map chartGlyph2JSMap(ChartGlyph g, String[] dependence, double width, double height, Repository um){
        JSONObject jo = null;
        PlotGlyph plot = g.getPlotGlyph();
        if (plot != null && (plot.getHotHyperLink()!=null||StringUtils.isNotEmpty(plot.getHotTooltip()))) {
            dealChartHot4JS(g, um);
        }
        String d = "";
        try {
            jo = g.toJSONObject();
            jo.put("chartImage",  um.checkoutObject(g.toImage((int)width, (int)height, um.getResolution()), "image"));
            d = JSONObject.valueToString(dependence);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            System.out.print("ChartGlyph error in toJS");
            jo = new JSONObject();
        }
        Map mapData = new HashMap();
        mapData.put("chartAttr",  jo.toString());
        mapData.put("width", String.valueOf(width));
        mapData.put("height", String.valueOf(height));
        mapData.put("chartBorderSize", String.valueOf(GraphHelper.getLineStyleSize(g.getBorderStyle())));    // 边框大小
        mapData.put("dependence", d);      //数据依赖
        // The refresh interval is parsed back into an Integer from its decimal text, so it is the
        // one value in the map that is not a String.
        mapData.put("autoRefreshTime", Integer.valueOf(new StringBuffer().append("").append(plot.getAutoRefreshPerSecond()).toString()));    // 自动刷新间隔
        return mapData;
    }

    /**
     * Walks every data point of every series in order; each point that yields an area tag is added
     * to the map and numbered 0, 1, 2 and so on across all series, so ids stay unique within the
     * map, while points without an area use no number.
     */
    private static Tag dealChartHot(ChartGlyph chartGlyph, String id, Repository um) {
        PlotGlyph plot = chartGlyph.getPlotGlyph();
        Tag map = new Tag("map");
        map.attr("name", id);
        map.attr("id", id);
        int count = 0;
        for (int k = 0, ds = plot.getSeriesSize(); k < ds; k++) {
            DataSeries dataSeries = plot.getSeries(k);
            for (int i = 0, dp = dataSeries.getDataPointCount(); i < dp; i++) {
                DataPoint dataPoint = dataSeries.getDataPoint(i);
                Tag area = dataPoint.getImageMapAreaTag(chartGlyph);
                if (area != null) {
                    map.sub(area);
                    area.attr("id", new StringBuffer().append(count).append("").toString());
                    if (plot.getHotHyperLink() != null) {
                        dealChartHotHyperLink(plot.getHotHyperLink(), dataPoint, area, um);
                    }
                    if (plot.getHotTooltip() != null) {
                        dealChartHotTooltip(plot.getHotTooltip(), plot.getHotTooltipStyle(), dataPoint, area);
                    }
                    count++;
                }
            }
        }
        return map;
    }

    /**
     * Same walk as the image-map version but builds no tags; it only stores each point's hyperlink
     * and tooltip for the scripted chart.
     */
    public static void dealChartHot4JS(ChartGlyph chartGlyph, Repository um) {
        PlotGlyph plot = chartGlyph.getPlotGlyph();
        for (int k = 0, ds = plot.getSeriesSize(); k < ds; k++) {
            DataSeries dataSeries = plot.getSeries(k);
            for (int i = 0, dp = dataSeries.getDataPointCount(); i < dp; i++) {
                DataPoint dataPoint = dataSeries.getDataPoint(i);
                if (plot.getHotHyperLink() != null) {
                    getDataPointHotHyperLink(plot.getHotHyperLink(), dataPoint, um);
                }
                if (plot.getHotTooltip() != null) {
                    getDataPointHotTooltip(plot.getHotTooltip(), plot.getHotTooltipStyle(), dataPoint);
                }
            }
        }
    }

    /**
     * When a link is produced, the area gets a pointer cursor and an onclick that hands the link
     * script to FR.doHyperlink with the event; a null link leaves the area untouched.
     */
    private static void dealChartHotHyperLink(NameJavaScriptGroup njsg, DataPoint dataPoint, Tag area, Repository um) {
        final String onclick = getDataPointHotHyperLink(njsg, dataPoint, um);
        if (onclick != null) {
            area.attr("cursor", "pointer");
            area.attr("onclick", new StringBuffer().append("FR.doHyperlink(event||window.event, ").append(onclick).append(", true)").toString());
        }
    }

    /**
     * Formula parameters of every hyperlink are evaluated against this data point before the link
     * script is written, so each point gets its own values. Because the results are stored in the
     * shared Formula objects, evaluation must come right before writing; the next point overwrites
     * them.
     */
    private static String getDataPointHotHyperLink(NameJavaScriptGroup njsg, DataPoint dataPoint, Repository um) {
        if (njsg != null) {
            for (int i = 0, size = njsg.size(); i < size; i++) {
                final JavaScript js = njsg.getNameHyperlink(i).getJavaScript();
                if (js != null) {
                    dealParameter4Hyperlink(js.getParameters(), dataPoint, um);
                }
            }
            String onclick = null;
            try {
                onclick = HTMLWriterUtils.writeJSLinkContent(njsg, um);
                // The point stores a copy in which each "FR" becomes "(window.parent.FR)", while
                // the unchanged script is returned; on a JSON error onclick stays null and the
                // point is not updated.
                dataPoint.setHyperlink(onclick.replaceAll("((FR))", "(window.parent.FR)"));
            } catch (JSONException ignore) {
            }
            return onclick;
        } else {
            return null;
        }
    }

    /**
     * Only Formula values are evaluated; other parameters are left as they are. A null parameter
     * array does nothing.
     */
    private static void dealParameter4Hyperlink(Parameter[] parameters, DataPoint dataPoint, Repository um) {
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                Object value = parameters[i].getValue();
                if (!(value instanceof Formula)) {
                    continue;
                }
                // The data point's namespace is pushed before the column-row namespace, and both
                // are removed in reverse order in the finally block so the calculator is left as
                // it was created.
                NameSpace ns = dataPoint.toNameSpace();
                SimpleColumnRowNameSpace simpleNameSpace = new SimpleColumnRowNameSpace();
                Calculator pre = Calculator.createCalculator();
                pre.pushNameSpace(ns);
                pre.pushNameSpace(simpleNameSpace);
                try {
                    //超链的参数中可能会有用公式表示的参数
                    String content = ((Formula) value).getContent();
                    // A leading "=" is dropped before evaluation, so "=x*2" is evaluated as "x*2".
                    if (content.startsWith("=")) {
                        content = content.substring(1);
                    }
                    // The class keys are looked up by name once and cached in static fields. When
                    // the repository's calculator holds a session info attribute, the first report
                    // of the shown workbook and the context book are attached so formulas can
                    // reach report data.
                    if (um.getCalculator() != null && um.getCalculator().getAttribute(sessionIDInforClass == null ? (sessionIDInforClass = loadClass("com.fr.web.core.SessionIDInfor")) : sessionIDInforClass) != null) {
                        pre.setAttribute(reportClass == null ? (reportClass = loadClass("com.fr.report.Report")) : reportClass, ((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(um)).getWorkBook2Show().getReport(0));
                        pre.setAttribute(tableDataSourceClass == null ? (tableDataSourceClass = loadClass("com.fr.data.TableDataSource")) : tableDataSourceClass, ((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(um)).getContextBook());
                    }
                    ((Formula) value).setResult(pre.evalValue(content).toString());
                } catch (Exception e) {

                    // Any evaluation failure, including a null result whose toString fails, stops
                    // the whole link build with a RuntimeException that keeps the cause.
                    throw new RuntimeException("error happens at calculating formula", e);

                } finally {

                    pre.removeNameSpace(simpleNameSpace);
                    pre.removeNameSpace(ns);
                }
            }
        }
    }

    /**
     * The tooltip is HTML-encoded because it goes into the area's title attribute.
     */
    private static void dealChartHotTooltip(String hotTooltip, AttrContents attrContents, DataPoint dataPoint, Tag area) {
        area.attr("title", CodeUtils.htmlEncode(getDataPointHotTooltip(hotTooltip, attrContents, dataPoint)));
    }

    /**
     * The tooltip template is rendered with the data point's parameters; if rendering throws, the
     * raw template text is used. Either way the text is stored on the point and returned.
     */
    public static String getDataPointHotTooltip(String hotTooltip, AttrContents attrContents, DataPoint dataPoint) {
        String title = "";
        try {
            Calculator c = Calculator.createCalculator();
            title = TemplateUtils.renderTpl(c, hotTooltip, ParameterMapNameSpace.create(dataPoint.toParameter(attrContents)));
        } catch (Exception e) {
            title = hotTooltip;
        }
        dataPoint.setTooltip(title);
        return title;
    }

    /**
     * Renders HTML by laying a JEditorPane one pixel narrower and shorter than rect and painting
     * it into a transparent buffer shifted by tx, ty.
     */
    public static BufferedImage createHTMLContentBufferedImage(String htmlContent, Rectangle rect, int tx, int ty){
        BufferedImage bufferedImage = GraphHelper.createBufferedImage((int)rect.width, (int)rect.height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = bufferedImage.createGraphics();

        g2d.translate(tx, ty);
        g2d.setPaint(Color.white);
        JEditorPane jep = new JEditorPane();
        jep.setContentType("text/html");
        // The pane needs a size before painting, or its text has no width to lay out in.
        jep.setSize((int)rect.getWidth() - 1, (int)rect.getHeight() - 1);
        jep.setText(htmlContent);

        jep.paint(g2d);
        // Each direct child that is a Container is laid out, and its first child is then painted
        // at the container's position within the pane.
        for (int i = 0, count = jep.getComponentCount(); i < count; i++) {
            java.awt.Component com = jep.getComponent(i);
            if (com instanceof java.awt.Container) {
                java.awt.Container max = (java.awt.Container) com;
                com.doLayout();

                if (max.getComponentCount() > 0) {
                    java.awt.Component comt= max.getComponent(0);
                    //按容器的位置偏移后绘制其第一个子组件
                    g2d.translate(max.getX(), max.getY());
                    comt.paint(g2d);
                    g2d.translate(-max.getX(), -max.getY());
                }
            }
        }

        bufferedImage.flush();
        g2d.translate(-tx, -ty);
        g2d.dispose();
        return bufferedImage;
    }

    //绘制背景
    public static void paintBackground(Graphics2D g, Style style, double w, double h){
        // A null style paints nothing here, whereas the bounds and clip form falls back to the
        // default style.
        if(style == null){
            return;
        }

        Background bg = style.getBackground();
        if (bg != null) {
            tempRectangle2D.setRect(0,0,w, h);
            bg.paint(g, tempRectangle2D);
        }
    }

    //绘制裁剪区域内的背景
    public static void paintBackground(Graphics2D g, Style style, Rectangle bounds, Rectangle clip){
        // The background covers only the clipped part, with clip read relative to bounds: bounds
        // at (100,50) and clip (10,0,30,20) fill the rectangle (110,50,30,20).
        if(style == null){
            style = Style.DEFAULT_STYLE;
        }
        Background bg = style.getBackground();
        if (bg != null) {
            bg.paint(g, new Rectangle(bounds.x + clip.x, bounds.y + clip.y, clip.width, clip.height));
        }
    }

    /**
     * A zero border value means no line on that side. Horizontal lines run past the corners by
     * half the width of the adjacent vertical border, and vertical lines by half the horizontal
     * ones, so corners meet; a left border 2 wide makes the top line start at x -1. The graphics
     * paint is left at the last border colour drawn.
     */
    public static void paintBorder(Graphics2D g, Style style, double cx, double cy) {
        if(style == null){
            return;
        }
    	double lf=0,rt=0;
        if(style.getBorderLeft()!=0){
            lf=GraphHelper.getLineStyleSize(style.getBorderLeft())/2;
        }
        if(style.getBorderRight()!=0){
            rt=GraphHelper.getLineStyleSize(style.getBorderRight())/2;
        }

        double up=0,down=0;
        if(style.getBorderTop()!=0){
            up=GraphHelper.getLineStyleSize(style.getBorderTop())/2;
        }
        if(style.getBorderBottom()!=0){
            down=GraphHelper.getLineStyleSize(style.getBorderBottom())/2;
        }



        if (style.getBorderTop()!=0)
        {
            g.setPaint(style.getBorderTopColor());
            GraphHelper.drawLine(g, 0-lf, 0, cx+rt, 0, style.getBorderTop());
        }
        if (style.getBorderLeft()!=0)
        {
           g.setPaint(style.getBorderLeftColor());
           GraphHelper.drawLine(g, 0, 0-up, 0, cy+down, style.getBorderLeft());
        }
        if (style.getBorderBottom()!=0)
        {
           g.setPaint(style.getBorderBottomColor());
           GraphHelper.drawLine(g, 0-lf, cy, cx+rt, cy, style.getBorderBottom());
        }
        if (style.getBorderRight()!=0)
        {
           g.setPaint(style.getBorderRightColor());
           GraphHelper.drawLine(g, cx, 0-up, cx, cy+down, style.getBorderRight());
        }
    }

    /**
     * 画边框
     * @param g 外形
     * @param style 风格
     * @param bounds 窗口
     * @param clip 裁剪区
     */
    public static void paintBorder(Graphics2D g, Style style, Rectangle bounds, Rectangle clip){
        // Moves to bounds, cuts the local rectangle down to clip, then moves again to the cut
        // rectangle's corner so borders follow the visible part; both moves are undone in reverse.
        // With bounds 100 by 40 and clip (0,10,100,20), the border frames a 100 by 20 box at y 10.
        // A null clip frames the whole bounds.
        g.translate(bounds.getX(), bounds.getY());

        Rectangle rect = new Rectangle(0, 0, bounds.width, bounds.height);

        if(clip != null){
            rect = rect.intersection(clip);
        }

        g.translate(rect.getX(), rect.getY());

        if(style == null){
            style = Style.DEFAULT_STYLE;
        }

        paintBorder(g, style, rect.getWidth(), rect.getHeight());

        g.translate(-rect.getX(), -rect.getY());
        g.translate(-bounds.getX(), -bounds.getY());
    }


    /**
     * 将一个值对象和格式转化为字符串
     * @param value 所要转换的数值对象
	 * @param numberFormat 格式
	 * @return 格式化后的一个数值
     */
    public static String valueToText(Object value, Format numberFormat) {
        // Infinities are checked first and get their own text. A Formula whose result counts as
        // null gives "", a Clob is read to a string, and a null value gives "".
        Object v = value;
        String str = null;

        if(OperationUtils.POSITIVE_INFINITY.equals(value)){
            return Utils.convertNumberStringToString(OperationUtils.POSITIVE_INFINITY);
        }

        if(OperationUtils.NEGATIVE_INFINITY.equals(value)){
            return Utils.convertNumberStringToString(OperationUtils.NEGATIVE_INFINITY);
        }

        if (value != null) {

            if (value instanceof Formula) {
                Formula formula = (Formula) value;
                if (ReportHelper.isNull(formula.getResult())) {
                    return "";
                }
                v = formula.getResult();
            } else if (value instanceof Clob) {

                v = Utils.clob2String((Clob) value);

            }

            if (numberFormat != null) {

                if (numberFormat instanceof DateFormat) {

                    // A value that cannot become a date falls back to its plain string.
                    Date date = DateUtils.object2Date(v, true);

                    if (date != null) {
                        str = numberFormat.format(date);
                    } else {
                        str = Utils.objectToString(v);
                    }
                } else if (numberFormat instanceof NumberFormat) {

                    // A non-number is parsed as a double before formatting, so the string "12.5"
                    // with a "0.00" pattern gives "12.50"; text that does not parse keeps its
                    // plain string form.
                    if (v instanceof Number) {
                        try {
                            str = ((NumberFormat) numberFormat).format(v);
                        } catch (Exception e) {
                            str = Utils.objectToString(v);
                        }
                    } else {
                        str = Utils.objectToString(v);

                        try {
                            str = ((NumberFormat) numberFormat).format(Double.parseDouble(str));
                        } catch (Exception e) {
                        }
                    }
                } else {

                    try {
                        str = numberFormat.format(v);
                    } catch (Exception e) {

                        // Any other format that rejects the value falls back to the plain string.
                        str = Utils.objectToString(v);

                    }
                }
            } else {

                str = Utils.objectToString(v);
            }
        } else {
            str = "";
        }

        return str;
    }

    //获取字符串行数(逻辑上的行.软换行也算一行)
    public static int getLineTextCount(String cellValue, Style style, Font font, double contentWidth){
        //旋转的不换行
        if(style.getRotation() != 0){
        	// Rotated text is treated as one line whatever it holds.
        	return 1;	
        }
        
        // For a nonzero text style lines are split only by a real newline or a literal backslash
        // followed by n, and a trailing segment adds one more: "ab" newline "cd" gives 2, "ab"
        // newline gives 1, and an empty string gives 0.
        int lineNum = 0;
        if (font == null) {
            font = style.getFRFont();
        }

        FontMetrics fm = GraphHelper.getFontMetrics(font);
        char[] value = cellValue.toCharArray();
        if(style.getTextStyle() != 0){
            //mark: 当前行是否还有未计数的文字
            boolean mark = false;
            for(int i = 0; i < value.length; i++){
                if(value[i] == '\\'){
                    if(i + 1 < value.length && value[i + 1] == 'n'){
                        i++;
                        lineNum++;
                        if(mark){
                            mark = false;
                        }
                    } else {
                        if(!mark){
                            mark = true;
                        }
                    }
                } else if(value[i] == '\n'){
                    lineNum++; 
                    if(mark){
                        mark = false;
                    }
                } else {
                    if(!mark){
                        mark = true;
                    }
                }
            }
            if(mark){//最后一段lineNum++;
                lineNum++;
            }
            
        } else{
            // For text style 0 the text wraps within the content width minus padding. curWidth
            // holds the width already placed on the line and tempWidth the pending run, which
            // grows while letters follow letters so a word wraps as a unit. With useW 25 and
            // 10-pixel letters, "abc" (if BaseUtils.isLetter accepts them) overflows at c: one
            // line is counted, c starts a new run, and the final step adds one, giving 2.
            double useW = contentWidth - style.getPaddingLeft() - style.getPaddingRight();
            boolean temp = false;
        
            int curWidth = 0;
            int tempWidth = 0;
            
            for(int i = 0; i < value.length; i++){
                if(i != 0 && BaseUtils.isLetter(value[i]) && BaseUtils.isLetter(value[i - 1])){
                    if(tempWidth + fm.charWidth(value[i]) > useW){
                        if(curWidth > 0){
                            lineNum++;
                            if(temp){
                                temp = false;
                            }
                            curWidth = 0;
                        }
                        
                        lineNum++;
                        tempWidth = 0;
                    }
                    tempWidth += fm.charWidth(value[i]);
                } else if(value[i] == '\n'){
                    // A line break whose line overflowed counts two lines, the overflowing line
                    // and its wrap; otherwise one.
                    if(curWidth + tempWidth> useW && temp){
                        lineNum++;
                        lineNum++;
                    } else {
                        lineNum++;
                    }
                    
                    if(temp){
                        temp = false;
                    }
                    curWidth = 0;
                    tempWidth = 0;
                } else if(value[i] == '\\' && i + 1 < value.length && value[i + 1] == 'n'){
                    i++;
                    
                    if(curWidth + tempWidth > useW && temp){
                        lineNum += 2;
                    } else {
                        lineNum += 1;
                    }
                    
                    if(temp){
                        temp = false;
                    }
                    curWidth = 0;
                    tempWidth = 0;
                } else {
                    // A doubled backslash is consumed as one character before its width is
                    // counted.
                    if(value[i] == '\\' && i + 1 < value.length && value[i + 1] == '\\'){
                        i++;
                    }

                    if(curWidth + tempWidth > useW && temp){
                        lineNum++;
                        curWidth = 0;
                    }
                    
                    if(!temp){
                        temp = true;
                    }
                    
                    curWidth += tempWidth;
                    
                    tempWidth = 0;
    
                    tempWidth += fm.charWidth(value[i]);
                    
                }
    
            }
    
            // The last line always counts once, or twice when the pending text overflows, so even
            // empty text gives at least 1 here.
            if(curWidth + tempWidth > useW && temp){
                lineNum += 2;
            } else {
                lineNum += 1;
            }
        }
        
        return lineNum;
    }
    
    /**
     * 取得单元格首选宽度。
     * @param element		模版单元格
     * @param dpi			dpi
     * @return  	需要的宽度	
     */
    public static UNIT getPreferredWidth(CellElement element, UNIT dpi) {
        // A null element has zero width, and a Formula with no result is measured as "". Width is
        // the text's single-line width with the style font at 96 dpi plus 4 pixels, converted back
        // at 96 dpi, so 60 pixels of text gives 64 pixels.
        if (element == null) {
            return UNIT.ZERO;
        }
        
        Object objv = element.getValue();
        if (objv instanceof Formula){//公式类型值取其结果
        	if (((Formula)objv).getResult() != null){
            	objv = ((Formula)objv).getResult();
            }else {
            	objv = "";
            }
        }
        
        Style style = element.getStyle();
        if (style == null){
        	style = Style.DEFAULT_STYLE;
        }
        String str = valueToText(objv, style.getFormat());
        int width = GraphHelper.getFontMetrics(style.getFRFont().applyResolutionNP(96)).stringWidth(str);

        //加4像素的缝隙,避免部分字符被裁切
        return FU.valueOfPix(width + 4, 96);
    }

    /**
     * 返回模板单元格首选高度
     * @param dpi			dpi
     * @return 	需要的高度	
     */
    public static UNIT analyzeCellElementPreferredHeight(CellElement ce, UNIT dpi) {
        // A Formula is measured by its result, or by "" when it has none; the value is then
        // resolved with the cell's show-as-image flag before being turned into text with the
        // style's format.
        Object objv = ce.getValue();
        Style style = ce.getStyle();
        
        if (objv instanceof Formula){//公式类型值取其结果
        	if (((Formula)objv).getResult() != null){
            	objv = ((Formula)objv).getResult();
            }else {
            	objv = "";
            }
        }
        
        
        Object theValue = Utils.resolveOtherValue(objv, ce.getCellGUIAttr() == null ? false : ce.getCellGUIAttr().isShowAsImage());
        
        String theText = valueToText(theValue, style.getFormat());

        return analyzeCellElementPreferredHeight(theText, style, dpi);
    }

    /**
     * 返回模板单元格首选高度
     * @param theText		字符串
     * @param style			风格
     * @param dpi			dpi
     * @return	需要的高度
     */
    private static UNIT analyzeCellElementPreferredHeight(String theText, Style style, UNIT dpi) {
        // Empty text needs no height. Rotated text uses the height of the rotated text box;
        // otherwise height is spacing before and after plus line spacing per line in points, plus
        // font height per line in pixels at 96 dpi, with the width argument converted by
        // toPixD(96). Two lines of 16-pixel font with line spacing 2 and no other spacing give 4pt
        // plus 32px, that is 28pt.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        if (theText == null || theText.length() <= 0) {
            return new PT(0.0F);
        }
        
        if (style.getRotation() != 0) {//旋转的话就要在这里计算旋转后的Rectangle2D,取相应的宽高
            return new PT((float) (GraphHelper.stringDimension(theText, style.getFRFont(), -style.getRotation(), BaseCoreConstants.DEFAULT_FRC).getHeight()));
        } else {

            Font f = style.getFRFont().applyResolutionNP(96);
            int lineNum = getLineTextCount(theText, style, f, dpi.toPixD(96));

            int textHeight = GraphHelper.getFontMetrics(f).getHeight();
            
            return new PT(style.getSpacingAfter() + style.getSpacingBefore() 
                    + style.getLineSpacing() * lineNum) 
                    .add(FU.valueOfPix(textHeight * lineNum, 96));
        }
    }

    
    /**
     * 获取自适应后的样式
     *
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param text      文本字符串
     * @param style     style
     * @param R     resolution
     * @return 调整后的样式
     */
    public static Style modCellStyleString(int maxWidth, int maxHeight, String text,
     									   Style style, int R) {

        // Wraps the text into lines, then fits the font: text style 2 shrinks it until every line
        // fits, text style 3 rewraps and picks the largest size that fits the height, and any
        // other text style returns the style unchanged. No Graphics is passed and printer mode is
        // off, so the chosen size is converted with FRFont.convResolution for resolution R.
        List list = BaseUtils.getLineTextList(text, style, null, maxHeight, maxWidth);

        if (style.getTextStyle() == 2) {

            ContentLineGroup singleGroup = singleLineAdjustFont(style, list, maxWidth, maxHeight, null, R, false);

            style = singleGroup.style;

        } else if (style.getTextStyle() == 3) {

            ContentLineGroup multiGroup = mulitiLineAdjustFont(style, list, maxWidth, maxHeight, null, R, false);

            style = multiGroup.style;
        }

        return style;
    }

    /**
     * 单行时,缩小字体直到文本能放下(字体最小为1)
     *
     * @param list
     * @param maxWidth
     * @param maxHeight
     * @param g
     * @param R
     * @param isPrinter
     * @return
     */
    private static ContentLineGroup singleLineAdjustFont(Style tempStyle, List list,
                                                         int maxWidth, int maxHeight, Graphics2D g, int R, boolean isPrinter) {
        // The font is first scaled to resolution R, and the widest line and the total height of
        // all lines are measured.
        FRFont font = (FRFont) tempStyle.getFRFont().applyResolutionNP(R);
        int sw = 0;
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        int sh = fm.getHeight() * list.size();
        String maxStr = "";
        for (int i = 0; i < list.size(); i++) {
            if (fm.stringWidth((String) list.get(i)) > sw) {
                maxStr = (String) list.get(i);
                sw = fm.stringWidth((String) list.get(i));
            }
        }
        // An empty list leaves both measures at zero and the font unchanged.
        if (sw > 0 || sh > 0) {
            if (sw > maxWidth - tempStyle.getPaddingLeft() - tempStyle.getPaddingRight() || sh > maxHeight) {
                //decrease
                while (font.getSize() > 1) {
                    // Steps down one point at a time until the widest line fits the width minus
                    // padding and all lines fit the height, stopping at size 1 even if the text
                    // still does not fit; a 120-pixel line in a 100-pixel cell with padding 4 on
                    // each side keeps shrinking until it is at most 92 pixels.
                    font = font.applySize(font.getSize() - 1);

                    sw = GraphHelper.getFontMetrics(font).stringWidth(maxStr);
                    sh = GraphHelper.getFontMetrics(font).getHeight() * list.size();
                    if (sw <= maxWidth - tempStyle.getPaddingLeft() - tempStyle.getPaddingRight() && sh <= maxHeight) {
                        break;
                    }
                }
            } else if (sw < maxWidth - tempStyle.getPaddingLeft() - tempStyle.getPaddingRight() && sh < maxHeight) {
                //increase
            }
        }
        // The adjusted size goes into the style derived from tempStyle, which the group returns.
        // The font is only ever reduced here; text that already fits keeps its size.
        tempStyle = tempStyle.deriveFRFont(tempStyle.getFRFont().applySize(isPrinter ? font.getSize2D() : FRFont.convResolution(font.getSize2D(), R)));
        // The line height comes from the font measured with g, which may be null when called from
        // modCellStyleString.
        return new ContentLineGroup(tempStyle, list, GraphHelper.getFontMetrics(font, g).getHeight());
    }

    /**
     * 多行时调整字体大小(1到100之间),使换行后的文本适应高度
     *
     * @param list
     * @param maxWidth
     * @param maxHeight
     * @param g
     * @param R
     * @param isPrinter
     * @return
     */
    private static ContentLineGroup mulitiLineAdjustFont(Style tempStyle, List list,
                                                         int maxWidth, int maxHeight, Graphics2D g, int R, boolean isPrinter) {

    	// Lines are rewrapped with a copy of the style whose text style is 0, so wrapping depends
    	// only on font size and width.
    	FRFont font = (FRFont) tempStyle.getFRFont().applyResolutionNP(R);
        List newLineTextList = new ArrayList();
        Style plainStyle = tempStyle.deriveTextStyle(0);
        int newTextHeight = GraphHelper.getFontMetrics(font, g).getHeight();
        newLineTextList = resovleLineTextListByStyle(font, list, plainStyle, maxWidth);
        int multiLineDivision = newLineTextList.size();

        // Too tall: shrink one point at a time until lines times line height fit, stopping at size
        // 1. Too short: grow one point at a time up to 100 and step back one as soon as it
        // overflows; with a 60-pixel limit, 3 lines at 15 pixels grow until, say, 4 lines at 18
        // pixels give 72, then drop back one size. An exact fit keeps the size.
        if (multiLineDivision * newTextHeight > maxHeight) {
            while (font.getSize() > 1) {
                font = font.applySize(font.getSize() - 1);
                newLineTextList = resovleLineTextListByStyle(font, list, plainStyle, maxWidth);
                newTextHeight = GraphHelper.getFontMetrics(font, g).getHeight();
                if (newLineTextList.size() * newTextHeight <= maxHeight) {
                    break;
                }
            }
        } else if (multiLineDivision * newTextHeight < maxHeight) {
            while (font.getSize() < 100) {
                font = font.applySize(font.getSize() + 1);
                newLineTextList = resovleLineTextListByStyle(font, list, plainStyle, maxWidth);
                newTextHeight = GraphHelper.getFontMetrics(font, g).getHeight();
                if (newLineTextList.size() * newTextHeight > maxHeight) {
                    font = font.applySize(font.getSize() - 1);
                    newLineTextList = resovleLineTextListByStyle(font, list, plainStyle, maxWidth);
                    newTextHeight = GraphHelper.getFontMetrics(font, g).getHeight();
                    break;
                }
            }
        }
        // The returned style keeps text style 0, so the lines are drawn as already wrapped rather
        // than being wrapped again.
        plainStyle = plainStyle.deriveFRFont(plainStyle.getFRFont().applySize(isPrinter ? font.getSize2D() : FRFont.convResolution(font.getSize2D(), R)));
        return new ContentLineGroup(plainStyle, newLineTextList, newTextHeight);

    }

    /**
     * Rewraps each source line at the new font and width and joins the pieces in their original
     * order.
     */
    private static List resovleLineTextListByStyle(Font newFont, List oldLineTextList, Style style, int maxWidth) {
        List lineTextList = new ArrayList();
        for (int i = 0; i < oldLineTextList.size(); i++) {
            List temp = BaseUtils.getLineTextList((String) oldLineTextList.get(i), style, newFont, maxWidth);
            for (int j = 0; j < temp.size(); j++) {
                lineTextList.add((String) temp.get(j));
            }
        }
        return lineTextList;
    }
    
    /**
     * 画单元格风格的字符串
     * @param g 外型
     * @param cw corner之内的采用width
     * @param ch corner之内的采用height
     * @param theText	要画的字符串
     * @param style 风格
     * @param resolution 分辨率
     */
     public static void paintCellStyleString(Graphics2D g, int cw, int ch, String theText,
             Style style, int resolution) {
         // Blank text draws nothing. The caller's paint is restored at the end; rotated horizontal
         // text and styles other than 2 and 3 are drawn by BaseUtils.drawString.
         if (StringUtils.isBlank(theText)) {
             return;
         }

        Paint op = g.getPaint();
         
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        Font curFont = BaseUtils.getStyleFont(g, style, resolution);

        if (style.getRotation() != 0 && style.getVerticalText() == 0){
        	BaseUtils.drawString(g, cw, ch, theText, style, resolution);
        }
        else if(style.getTextStyle() == 2 || style.getTextStyle() == 3){
        	// Nothing is drawn when there is no width or the text wraps to no lines.
        	List lineTextList = BaseUtils.getLineTextList(theText, style, curFont, ch, cw);

            if(cw <= 0 || lineTextList.size() == 0){
              	  return;
            }

            // Ascent and line height come from the font currently set on g.
            int base = g.getFontMetrics().getAscent();

            int newTextHeight = g.getFontMetrics().getHeight();
            int stringOfHeight = 0;
            stringOfHeight = newTextHeight * lineTextList.size();

            double spacingBefore = PT.pt2pix(style.getSpacingBefore(), resolution);
            double spacingAfter = PT.pt2pix(style.getSpacingAfter(), resolution);
            double lineSpacing = PT.pt2pix(style.getLineSpacing(), resolution);

            stringOfHeight = (int) (stringOfHeight + (spacingBefore + spacingAfter + lineSpacing * lineTextList.size()));

           // Only the bottom and centre cases shift the text: with ch 100 and a 40-pixel block,
           // bottom gives 60 and centre 30; a block taller than the cell stays at the top when
           // centred.
           int movey = 0;
            if(style.getVerticalAlignment() == 1){//顶端
                movey += 0;
            } else if(style.getVerticalAlignment() == 3){//底端
                movey += ch - stringOfHeight;
            } else if(style.getVerticalAlignment() == 0){//居中
                if(ch > stringOfHeight) {
                    movey += (ch - stringOfHeight)/ 2;
                }
            }

            int y = (int) (movey + base + (spacingBefore + lineSpacing));

            // The computed start y is passed on, but the drawing step recomputes it for vertical
            // alignments 1, 0 and 3 from the fitted line heights.
            if(style.getTextStyle() == 2){
            	ContentLineGroup lineTextGroup = singleLineAdjustFont(style, lineTextList, cw, ch, g, resolution, true);
                _drawContentLineGroup(lineTextGroup, g, y, ch, cw, style.getHorizontalAlignment(), lineSpacing);
            } else if(style.getTextStyle() == 3){
            	ContentLineGroup lineTextGroup = mulitiLineAdjustFont(style, lineTextList, cw, ch, g, resolution, true);
                _drawContentLineGroup(lineTextGroup, g, y, ch, cw, style.getHorizontalAlignment(), lineSpacing);
            }
        }
        else{
        	BaseUtils.drawString(g, cw, ch, theText, style, resolution);
        }
            
    	g.setPaint(op);
	}

    /**
     * Draws pre-wrapped lines with the group's fitted font and puts the caller's font back
     * afterwards. The block height used for vertical placement excludes line spacing, while each
     * baseline moves by line height plus line spacing, truncated to an int.
     */
    private static void _drawContentLineGroup(ContentLineGroup lineTextGroup, Graphics2D g, int t, int h, int w, int hAlign, double lineSpacing) {
        Style style = lineTextGroup.style;
        Font oldFont = g.getFont();
        g.setFont(style.getFRFont());

        if (style.getVerticalAlignment() == 1) {//顶端
            t = 0;
        } else if (style.getVerticalAlignment() == 0) {//居中
            if (h > lineTextGroup.totalHeight()) {
                t = (h - lineTextGroup.totalHeight()) / 2;
            } else {
            	t = 0;
            }
        } else if (style.getVerticalAlignment() == 3) {//底端
            t = h - lineTextGroup.totalHeight();
        }

        int base = t + g.getFontMetrics().getAscent();

        for (int i = 0; i < lineTextGroup.newLineTextList.size(); i++) {
            double textStartX = style.getPaddingLeft();
            int sWidth = g.getFontMetrics().stringWidth((String) lineTextGroup.newLineTextList.get(i));

            // Alignment 2 is left, 0 centre, 4 right and 6 distributed; any other value starts at
            // the left padding.
            if (hAlign == 2) {//左对齐
                textStartX = style.getPaddingLeft();
            } else if (hAlign == 0) {//居中
                // Centered between the left and the right padding.
                textStartX = (w - sWidth + style.getPaddingLeft() - style.getPaddingRight()) / 2.0;
            } else if (hAlign == 4) {//右对齐
                textStartX = w - style.getPaddingRight() - sWidth;
            }

            if (hAlign == 6) {//分散对齐
            	String line = (String) lineTextGroup.newLineTextList.get(i);
            	double gapw = 0;
            	if (line.length() > 1) {
            		// The gap makes the last character end at the right padding: with width 100,
            		// no padding, "abcd" and a last character 10 wide, the gap is 30 and
            		// characters go at x 0, 30, 60 and 90. A one-character line has no gap and
            		// sits at the left padding.
            		gapw = (w - style.getPaddingLeft() - style.getPaddingRight() - g.getFontMetrics().charWidth(line.charAt(line.length() - 1))) / (line.length() - 1);
            	}

            	for(int j = 0; j < line.length(); j++){
            		char c = line.charAt(j);//有可能发生代理情况
            		String s = new String(new StringBuffer().append(c)	);
            		GraphHelper.drawString(g, s, style.getPaddingLeft() + j * gapw, base);
            	}
           	} else {
				GraphHelper.drawString(g, (String) lineTextGroup.newLineTextList.get(i), textStartX, base);
           	}

            base = (int) (base + lineTextGroup.newTextHeight + lineSpacing);
        }

        g.setFont(oldFont);
    }

 
    /**
     * Holds the style with the fitted font, the lines to draw and the height of one line;
     * totalHeight is that height times the number of lines, with no line spacing.
     */
    private static class ContentLineGroup{
        Style style;
        List newLineTextList;
        int newTextHeight;

        public ContentLineGroup(Style style, List newLineTextList, int newTextHeight) {
            this.style = style;
            this.newLineTextList = newLineTextList;
            this.newTextHeight = newTextHeight;
        }

        public int totalHeight(){
            return newTextHeight * newLineTextList.size();
        }
    }

    /*
    * 对于Object value,截取指定范围的内容
    *
    */
    public static String clipBlockValue(Object value, Style style, Rectangle bounds, Rectangle clip, int resolution){
        // Returns the joined text of the wrapped lines whose visible share of the vertical clip is
        // at least half, with no separator between lines. It returns null for a null value, a clip
        // that misses the bounds, no lines, or text that lies outside the clip. The value, or
        // formula result, must be a String for the cast below.
        if(value == null) return null;
        if(value instanceof Formula){
            value = ((Formula)value).getResult();
        }
        List lineTextList = new ArrayList();
        if(clip.y >= bounds.height || clip.y+clip.height <=0){
            return null;
        }
        int cy = clip.y > 0? clip.y : 0;
        int ceh = clip.y + clip.height < bounds.height? clip.y + clip.height : bounds.height;

        if(clip.x >= bounds.width || clip.x + clip.width <= 0){
            return null;
        }
        int cx = clip.x > 0? clip.x : 0;
        int cex = clip.x + clip.width < bounds.width? clip.x + clip.width : bounds.width;
        
        lineTextList = BaseUtils.getLineTextList((String)value, style, style.getFRFont().applyResolutionNP(resolution), bounds.width);
        
        if(lineTextList.size() == 0){
            return null;
        }

        double spacingBefore = PT.pt2pix(style.getSpacingBefore(), resolution);
        double spacingAfter = PT.pt2pix(style.getSpacingAfter(), resolution);
        double lineSpacing = PT.pt2pix(style.getLineSpacing(), resolution);

        // Here the line height already includes line spacing, and the text block starts below
        // spacingBefore.
        int newTextHeight = (int)(lineSpacing + (GraphHelper.getFontMetrics(style.getFRFont().applyResolutionNP(resolution))).getHeight());

        int stringOfHeight = (int)(newTextHeight * lineTextList.size() + spacingBefore + spacingAfter);

        int movey = (int)spacingBefore;// 计算 TOP BOTTOM CENTER
        if (style.getVerticalAlignment() == 1) {//顶端
            movey += 0;
        } else if (style.getVerticalAlignment() == 3) {//底端
            movey += bounds.height - stringOfHeight;
        } else if (style.getVerticalAlignment() == 0) {//居中
            if (bounds.height > stringOfHeight) {
                movey += (bounds.height - stringOfHeight) / 2;
            }
        }

        if(ceh <= movey || cy > movey + newTextHeight * lineTextList.size()){
            return null;
        }

        int top = 0, bottom = lineTextList.size() - 1;


        //得到第一行

        for (int i = 0; i < lineTextList.size(); i++) {//text起始位置在某一行中
            if(movey + newTextHeight * i <= cy && movey + newTextHeight * ( i + 1 ) > cy){//clip起始位置在某一行中
                if(cy - movey - newTextHeight * i > newTextHeight / 2){
                    top = i + 1;
                } else {
                    top = i;
                }
            }
        }
        for (int i = 0; i < lineTextList.size(); i++) {//text终止位置在某一行中
            if(movey + newTextHeight * i < ceh && movey + newTextHeight * (i + 1)>= ceh){//clip终止位置在某一行中
                if(ceh - movey - newTextHeight * i >= newTextHeight / 2){
                    bottom = i;
                } else {
                    bottom = i - 1;
                }
            }
        }

        String lineStr = "";
        for(int i = top; i <= bottom; i++){
            lineStr += (String)lineTextList.get(i);
        }

        return lineStr;
    }
    /**
     * 画条形码
	 */
	public static void paintBarcode(Graphics2D g, int w, int h,	String value, Style style, BarcodeAttr barcodeAttr) {
		// A value the barcode settings reject is replaced by a default BarcodeAttr with no value;
		// if even that fails the error is logged and nothing is drawn.
		BarcodeImpl barcode = null;
		try {
			barcode = BarCodeUtils.getBarcodeImpl(barcodeAttr, value);
		} catch (BarcodeException be) {
			try {
				barcode = BarCodeUtils.getBarcodeImpl(new BarcodeAttr(), null);
			} catch (BarcodeException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return;
			}
		}

		// Font and foreground come from the style font; the background is taken only from a plain
		// colour background.
		if (style.getFRFont() != null) {
			barcode.setFont(style.getFRFont());
			barcode.setForeground(style.getFRFont().getForeground());
		}

		Background bg = style.getBackground();
		if (bg != null && bg instanceof ColorBackground) {
			barcode.setBackground(((ColorBackground) bg).getColor());
		}
		
		// The barcode is centred, so a 150-pixel barcode in a 200-pixel cell starts at x 25; a
		// barcode larger than the cell gets a negative offset.
		barcode.draw(g, (w - barcode.getWidth())/2, (h - barcode.getHeight())/2);
	}

 	/**
	 * @param f	字体
	 * @return 字体属性数值
	 */
    public static Map createFontAttributeMap(Font f) {
    	// The map returned is the cached instance, so a strikethrough entry added for an FRFont
    	// stays in the cache and later callers for that font receive the same map object.
    	Map attributes = (Map)fontAttributeMapCache.get(f);
    	if (attributes == null) {
    		attributes = f.getAttributes();
    		fontAttributeMapCache.put(f, attributes);
    	}
    	if(f instanceof FRFont){
         if(((FRFont)f).isStrikethrough()){
          	attributes.put(TextAttribute.STRIKETHROUGH,
													TextAttribute.STRIKETHROUGH_ON);
          }
    	}
    	return attributes;
    }

    
    /**
	 * @param theText	字符串
	 * @return string tokenizer对象
	 */
    public static StringTokenizer text2StringTokenizer(String theText) {   	
    	// The delimiter follows the first line break found: "\r\n" when a carriage return is
    	// followed by a newline, "\r" for a lone carriage return, and "\n" otherwise.
    	// StringTokenizer treats its delimiters as single characters and skips empty tokens, so
    	// "a\r\n\r\nb" yields "a" and "b".
    	StringTokenizer sst = new StringTokenizer(theText, "\n");

    	int len = theText.length();
    	//根据遇到的第一个换行符的形式决定分隔符
        for (int i = 0; i < len; i++) {
            // The scan stops at the first carriage return or newline, so later line breaks of
            // another kind do not change the choice.
            char c = theText.charAt(i);
            if (c == '\r') {
                if (i < len - 1 && theText.charAt(i + 1) == '\n') {
                	sst = new StringTokenizer(theText, "\r\n");
                } else {
                	sst = new StringTokenizer(theText,"\r");
                }
                break;
            }
            else if(c == '\n'){
            	break;
            }
        }
        
        return sst;

	}




    /**
     * Classes loaded by name on first use in dealParameter4Hyperlink and then reused as calculator
     * attribute keys.
     */
    static Class sessionIDInforClass;
    static Class reportClass;
    static Class tableDataSourceClass;

    /**
     * 按类名加载类, 找不到时抛出 NoClassDefFoundError.
     *
     * @param clazz 类名
     * @return 类
     */
    static Class loadClass(String clazz){
        // A class that cannot be found surfaces as NoClassDefFoundError with the same message, so
        // callers need not handle a checked exception.
        try{
            return Class.forName(clazz);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
