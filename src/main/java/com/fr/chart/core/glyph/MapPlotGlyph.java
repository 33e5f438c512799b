/*
 * Draws a map plot in which each series is matched by name to an outline path in pathMap, while
 * the paths in backgroundList set the map's extent and are painted behind the series. getTransorm
 * fits the combined bounds of backgroundList into the glyph's width and height with one uniform
 * scale and centres the result. Layout and drawing both pass every path through that same
 * transform. layoutDataSeriesGlyph must run before draw, because it gives each series' first data
 * point its shape and its label bounds. draw paints the background fills and shadows, then grey
 * outlines, then the series, then the labels, all shifted to the glyph origin.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.Background;
import com.fr.base.core.ComparatorUtils;
import com.fr.chart.core.Shadow;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapPlotGlyph extends PlotGlyph  {
    private static final long serialVersionUID = 1111932837975659038L;
    /**
     * Fill for every background path; when it is null, draw paints only the grey outlines and no
     * shadows.
     */
    private Background mapBackground;

    /**
     * can't support js
     * */
    public boolean supportJSDrawing() {
        return false;
    }

    public String getPlotGlyphType() {
        return "MapPlotGlyph";
    }

    /**
     * Keys are series names and values are GeneralPath outlines in map coordinates; a series with
     * no entry is skipped during layout.
     */
    private HashMap pathMap = new HashMap(); // 存放GeneralPath
    /**
     * Elements are cast to GeneralPath in getMapBounds and draw, so only GeneralPath instances may
     * be stored here.
     */
    private List backgroundList = new ArrayList(); // 存放背景

    public void layoutAxisGlyph(double offset, int resolution) {
        //do nothing
    }

    public void layoutDataSeriesGlyph(int resolution) {
        AffineTransform af = this.getTransorm();
        List dataPointList = new ArrayList();
        for (int i = 0; i < this.getSeriesSize(); i++) {
            DataSeries ds = (DataSeries) this.getSeries(i);//得到所有组
            ShapeGlyph sg = new ShapeGlyph();
            // A series whose name has no path gets no shape and no draw implementation.
            GeneralPath gp = (GeneralPath) pathMap.get(ds.getSeriesName());
            if (gp == null) {
                continue;
            }
            Shape nshape = gp.createTransformedShape(af);
            Rectangle2D rect = nshape.getBounds2D();
            // A shape with zero width or height, such as a single point or a straight line, would
            // not show, so it becomes a 4x4 circle around the bounds' corner; a point at (100,50)
            // gives a circle inside (98,48,4,4).
            if (rect.getWidth() == 0 || rect.getHeight() == 0) {//宽高有一个为0则圆点画简单点
                nshape = new Arc2D.Double(rect.getX() - 2, rect.getY() - 2, 4, 4, 0, 360, Arc2D.OPEN);
            }
            sg.setShape(nshape);
            // Only the first data point of each series receives the shape, the colour condition
            // and the label.
            DataPoint dp = ds.getDataPoint(0);

            //地图根据条件属性配置颜色
            sg.getInfo().dealCondition(this.getConditionCollection(), dp);

            // Shadow and outer light are copied onto the shape only when they are set on the plot.
            if (getShadow() != null) {
                sg.getInfo().setShadow(getShadow());
            }
            if (getOuterLight() != null) {
                sg.getInfo().setOutLight(getOuterLight());
            }

            dp.setDrawImpl(sg);
            //设置文字位置,大小
            TextGlyph tg = dp.getDataLabel();
            if (tg != null) {
                Dimension2D dimension = tg.preferredDimension(resolution);
                Rectangle2D rectangle = nshape.getBounds2D();

                double width = dimension.getWidth();
                double height = dimension.getHeight();

                // Centres the label on the shape's bounds; with centre (100,60) and a 40x20 label,
                // x1=80 and y1=50, which gives the bounds (82,52,38,16).
                double x1 = rectangle.getCenterX() - width / 2;
                double y1 = rectangle.getCenterY() - height / 2;
                tg.setBounds(new Rectangle2D.Double(x1 + 2, y1 + 2, width - 2, height - 4));

                dataPointList.add(dp);
            }
        }
        // Runs once, after every label has its initial centred bounds.
        this.dealLabelBoundsInOrder();
    }

    @Override
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        drawInfo(g);
        /* 系列位置：用于系列与坐标轴对齐 */
        g2d.translate(getBounds().getX(), getBounds().getY());
        // Saves the stroke and paint so the thin grey outline style is restored before the series
        // are drawn.
        Stroke so = g2d.getStroke();
        Paint po = g2d.getPaint();
        // The transform is the one used in layout, so the background outlines line up with the
        // series shapes.
        AffineTransform af = this.getTransorm();
        int len = backgroundList.size();
        Shadow shadow = null;
        for (int i = 0; i < len; i++) {
            GeneralPath gp = (GeneralPath) backgroundList.get(i);
            if (this.mapBackground != null) {
                Shape shape = gp.createTransformedShape(af);
                mapBackground.paint(g2d, shape);
                // Each filled path gets its own shadow with fixed settings: white at 10% alpha,
                // alpha 0.4 and size 5.
                shadow = new Shadow();
                shadow.setShadowAlpha(0.4f);
                shadow.setShadowColor(new Color(1.f, 1.f, 1.f, 0.10f));
                shadow.setShadowSize(5);
                shadow.paint(g2d, shape);
            }

        }
        // Outlines are drawn for every background path, even when no map background is set.
        g2d.setPaint(Color.gray);
        g2d.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        for (int i = 0; i < len; i++) {
            GeneralPath gp = (GeneralPath) backgroundList.get(i);
            Shape nshape = gp.createTransformedShape(af);
            g2d.draw(nshape);
        }
        g2d.setPaint(po);
        g2d.setStroke(so);

        int categoryCount = getSeriesSize();//提升效率
        // All series are drawn before any labels, so no series shape covers a label.
        for (int i = 0; i < categoryCount; i++) {
            getSeries(i).draw(g, resolution);
        }

        categoryCount = getSeriesSize();//提升效率
        for (int i = 0; i < categoryCount; i++) {
            DataSeries ds = (DataSeries) this.getSeries(i);
            ds.drawLabel(g, resolution);
        }
        // Undoes the translation made at the start of draw.
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * 给定背景框和缩放因子,转换成边界框内部的长方形
     *
     * @return 相应的变换矩阵
     */
    private AffineTransform getTransorm() {
        // The bounds are measured in map coordinates; the target rectangle is the glyph's size at
        // origin (0,0).
        java.awt.geom.Rectangle2D rect = this.getMapBounds();
        java.awt.geom.Rectangle2D returnRect = new java.awt.geom.Rectangle2D.Double(0.0, 0.0, this.getBounds().getWidth(), this.getBounds().getHeight());
        double scalX = returnRect.getWidth() / rect.getWidth();
        double scalY = returnRect.getHeight() / rect.getHeight();

        // Using the smaller scale for both axes keeps the map's aspect ratio; map bounds
        // (0,0,200,100) in a 400x400 glyph give scale 2 on both axes.
        scalX = scalY = Math.min(scalX, scalY);
        double tranX = returnRect.getX() - scalX * rect.getMinX();
        double tranY = returnRect.getY() - scalY * rect.getMinY();

        // Centres along the axis that has spare room; in the example above, 2*100=200 is less than
        // 400, so tranY grows by 100 and tranX stays 0.
        if (scalX * rect.getWidth() < returnRect.getWidth()) {
            tranX += (returnRect.getWidth() - scalX * rect.getWidth()) / 2.0;
        }

        if (scalY * rect.getHeight() < returnRect.getHeight()) {
            tranY += (returnRect.getHeight() - scalY * rect.getHeight()) / 2.0;
        }
        AffineTransform af = new AffineTransform(scalX, 0, 0, scalY, tranX, tranY);
        return af;
    }

    /**
     * 设置path
     *
     * @param pathMap
     */
    public void setPathMap(HashMap pathMap) {
        this.pathMap = pathMap;
    }

    /**
     * 获取pathMap
     *
     * @return pathMap
     */
    public HashMap getPathMap() {
        return this.pathMap;
    }

    /**
     * 获取Rectangle2D
     *
     * @return Rectangle2D
     */
    private java.awt.geom.Rectangle2D getMapBounds() {
        // A null list gives an empty rectangle.
        if (backgroundList == null) {
            return new java.awt.geom.Rectangle2D.Double(0.0, 0.0, 0.0, 0.0);
        }
        GeneralPath gp = new GeneralPath();
        int len = backgroundList.size();
        for (int i = 0; i < len; i++) {
            // Joining the paths only adds segments between points they already contain, so the
            // bounds are those of their union.
            gp.append((GeneralPath) backgroundList.get(i), true);
        }
        return gp.getBounds2D();
    }

    /**
     * 设置backgroundList
     *
     * @param backgroundList
     */
    public void setBackgroundList(List backgroundList) {
        this.backgroundList = backgroundList;
    }

    /**
     * 获取backgroundList
     *
     * @return backgroundList
     */
    public List getBackgroundList() {
        return this.backgroundList;
    }

    /**
     * 设置背景
     *
     * @param background
     */

    public void setMapBackground(Background background) {
        this.mapBackground = background;
    }

    /**
     * 获取background
     *
     * @return background
     */
    public Background getMapBackground() {
        return this.mapBackground;
    }

    /**
     * 重写equals
     *
     * @param obj The target to compare
     * @return If equals return true
     */
    public boolean equals(Object obj) {
        // Equality takes backgroundList into account but ignores pathMap and mapBackground.
        return (obj instanceof MapPlotGlyph) && super.equals(obj) && ComparatorUtils.equals(((MapPlotGlyph) obj).backgroundList, this.backgroundList);
    }
}
