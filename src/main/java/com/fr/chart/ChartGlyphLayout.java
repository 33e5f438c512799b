/*
 * Lays out a chart's title, legend, data sheet and plot inside one stored rectangle by cutting
 * space off a working copy of it in a fixed order. The title's height comes off the top first. The
 * legend is then placed on one side by its position code, and the area left is shrunk. Next a
 * strip at the bottom is kept for the data sheet, and the plot gets a fixed share of what remains
 * before it lays out its own axes and series. Margins are fractions of the current area, so each
 * step measures an area already cut by the steps before it.
 */
package com.fr.chart;

import com.fr.base.core.ComparatorUtils;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.DataSheetGlyph;
import com.fr.chart.core.glyph.LegendGlyph;
import com.fr.chart.core.glyph.MapPlotGlyph;
import com.fr.chart.core.glyph.MeterPlotGlyph;
import com.fr.chart.core.glyph.PiePlotGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.math.Plot3DGlyph;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Holds the rectangle the whole chart is laid out in; equality and cloning look only at that
 * rectangle.
 */
public class ChartGlyphLayout {
    //图表控件的布局范围
    private Rectangle2D layoutBounds;

    /**
     * Leaves the bounds null, so setLayoutBounds must be called before doLayout gets a ChartGlyph,
     * because doLayout reads the bounds without a null check.
     */
    public ChartGlyphLayout() {
        this.layoutBounds = null;
    }

    /**
     * 控件布局
     *
     * @param bounds
     */
    public ChartGlyphLayout(Rectangle2D bounds) {
        this.layoutBounds = bounds;
    }

    /**
     * 布置布局范围
     */
    public void setLayoutBounds(Rectangle2D layoutBounds) {
        this.layoutBounds = layoutBounds;
    }

    /**
     * 图表字形范围
     *
     * @return 字形范围
     */
    public Rectangle2D getChartGlyphBounds() {
        // Returns the stored rectangle itself; doLayout works on a copy from getBounds2D, so
        // layout does not change it.
        return this.layoutBounds;
    }

    /**
     * 布置标题、图例、数据表和绘图区的布局
     *
     * @param chartGlyph 控件
     * @param j          布局参数
     */
    public void doLayout(RectangleGlyph chartGlyph, int j) {
        // A null glyph lays out nothing, and any RectangleGlyph that is not a ChartGlyph is also
        // passed over.
        if (chartGlyph == null) {
            return;
        }
        // Corner width and height given to RoundRectangle2D for each part that has a rounded
        // border.
        double arc = 10;
        //边界
        double wide = 0.03;

        if (chartGlyph instanceof ChartGlyph) {
            ChartGlyph chartGlyph1 = (ChartGlyph) chartGlyph;
            TextGlyph textGlyph = chartGlyph1.getTitleGlyph();
            // Working copy of the bounds; each section below shrinks it with setFrame, so the
            // order title, legend, data sheet, plot decides how much space each one sees.
            Rectangle2D originalBounds = this.layoutBounds.getBounds2D();

            if (textGlyph != null) {
                Dimension2D titleBounds = textGlyph.preferredDimension(j);
                // Title is centred across the width and set one margin below the top; e.g. bounds
                // 600x400 at y 0 and a 100x20 title give x (600-100)/2 = 250 and y 400*0.03 = 12.
                Rectangle2D textBounds = new Rectangle2D.Double((originalBounds.getWidth() - titleBounds.getWidth()) / 2,
                        originalBounds.getY() + originalBounds.getHeight() * wide,
                        titleBounds.getWidth(),
                        titleBounds.getHeight());
                // Removes the title height plus the margin from the top; with the numbers above, y
                // becomes 20+12 = 32 and height becomes 400-20-12 = 368.
                originalBounds.setFrame(originalBounds.getX(),
                        originalBounds.getY() + titleBounds.getHeight() + originalBounds.getHeight() * wide,
                        originalBounds.getWidth(),
                        originalBounds.getHeight() - titleBounds.getHeight() - originalBounds.getHeight() * wide);

                if (textGlyph.isRoundBorder()) {
                    textGlyph.setBounds(new RoundRectangle2D.Double(textBounds.getX(), textBounds.getY(),
                            textBounds.getWidth(), textBounds.getHeight(),
                            arc, arc));
                } else {
                    textGlyph.setBounds(textBounds);
                }
            }

            LegendGlyph legendGlyph = chartGlyph1.getLegendGlyph();

            if (legendGlyph != null) {
                // 位置: 1 上, 2 左, 3 下, 4 右
                int position = legendGlyph.getPosition();
                Rectangle2D legendBounds = null;
                // delta is the share of the area the legend takes across its side, delta2 the
                // offset along that side, and delta3 = 1-0.6 = 0.4 the legend's length along it.
                double delta = 0.1, delta2 = 0.3, delta3 = 1 - delta2 * 2;

                // In this branch legX/legY and dw1X/dw1Y are absolute offsets, while
                // legWidth/legHeight and dw1Width/dw1Height are fractions of the current area.
                if (legendGlyph.isAutoAdjustSize()) {//自适应布局宽高
                    double dw1X = 0, dw1Y = 0, dw1Width = 1, dw1Height = 1;
                    double legX = 0, legY = 0, legWidth = 1, legHeight = 1;

                    // Right side, e.g. area 600x368: legend x 600*0.87 = 522, y 368*0.3 = 110.4,
                    // size 60x147.2, and the area left keeps 87% of its width (522).
                    if (position == 4) {
                        legX = originalBounds.getWidth() * (1 - wide - delta);
                        legY = originalBounds.getHeight() * delta2;
                        legWidth = delta;
                        legHeight = delta3;
                        dw1Width = 1 - wide - delta;
                    } else if (position == 2) {
                        legX = originalBounds.getWidth() * wide;
                        legY = originalBounds.getHeight() * delta2;
                        legWidth = delta;
                        legHeight = delta3;
                        dw1X = originalBounds.getWidth() * (wide + delta);
                        dw1Width = 1 - wide - delta;
                    } else if (position == 3) {
                        legX = originalBounds.getWidth() * delta2;
                        legY = originalBounds.getHeight() * (1 - wide - delta);
                        legWidth = delta3;
                        legHeight = delta;
                        dw1Height = 1 - wide - delta;
                    } else {
                        legX = originalBounds.getWidth() * delta2;
                        legY = originalBounds.getHeight() * wide;
                        legWidth = delta3;
                        legHeight = delta;
                        dw1Y = originalBounds.getHeight() * (wide + delta);
                        dw1Height = 1 - wide - delta;
                    }

                    legendBounds = new Rectangle2D.Double(originalBounds.getX() + legX,
                            originalBounds.getY() + legY,
                            originalBounds.getWidth() * legWidth,
                            originalBounds.getHeight() * legHeight);
                    originalBounds.setFrame(originalBounds.getX() + dw1X, originalBounds.getY() + dw1Y,
                            originalBounds.getWidth() * dw1Width,
                            originalBounds.getHeight() * dw1Height);
                    legendGlyph.calculateBounds(legendBounds, j);
                } else {
                    // Otherwise the legend asks for its own size for the current area, and that
                    // size is clamped so it never exceeds the area in either dimension.
                    Dimension2D legendDefaultDimension = legendGlyph
                            .prefferedSize(originalBounds, j);
                    legendDefaultDimension.setSize(Math.min(legendDefaultDimension.getWidth(), originalBounds.getWidth()), Math.min(legendDefaultDimension.getHeight(), originalBounds.getHeight()));

                    // Here dw1Width and dw1Height are added to the area size, not multiplied; for
                    // a code outside 1 to 4 all stay 0, so the legend sits at the area's top-left
                    // corner and the area stays whole.
                    double legX = 0, legY = 0, dw1X = 0, dw1Y = 0, dw1Width = 0, dw1Height = 0;

                    if (position == 1) {
                        // Top, e.g. area 600x368 and legend 200x30: x (600-200)/2 = 200 and y
                        // 11.04; the area moves down and shrinks by 30+11.04.
                        legX = (originalBounds.getWidth() - legendDefaultDimension.getWidth()) / 2;
                        legY = originalBounds.getHeight() * wide;
                        dw1Y = legendDefaultDimension.getHeight() + originalBounds.getHeight() * wide;
                        dw1Height = -legendDefaultDimension.getHeight() - originalBounds.getHeight() * wide;
                    } else if (position == 4) {
                        // Right: the legend sits one margin in from the right edge and is centred
                        // vertically, and the area keeps its left edge but loses the legend width
                        // plus the margin.
                        legX = originalBounds.getWidth() - legendDefaultDimension.getWidth() - originalBounds.getWidth() * wide;
                        legY = (originalBounds.getHeight() - legendDefaultDimension.getHeight()) / 2;
                        dw1Width = -legendDefaultDimension.getWidth() - originalBounds.getWidth() * wide;
                    } else if (position == 3) {
                        legX = (originalBounds.getWidth() - legendDefaultDimension.getWidth()) / 2;
                        legY = originalBounds.getHeight() - legendDefaultDimension.getHeight() - originalBounds.getHeight() * wide;
                        dw1Height = -legendDefaultDimension.getHeight() - originalBounds.getHeight() * wide;
                    } else if (position == 2) {
                        legX = originalBounds.getWidth() * wide;
                        legY = (originalBounds.getHeight() - legendDefaultDimension.getHeight()) / 2;
                        dw1X = legendDefaultDimension.getWidth() + originalBounds.getWidth() * wide;
                        dw1Width = -legendDefaultDimension.getWidth() - originalBounds.getWidth() * wide;
                    }

                    legendBounds = new Rectangle2D.Double(originalBounds.getX() + legX,
                            originalBounds.getY() + legY, legendDefaultDimension.getWidth(),
                            legendDefaultDimension.getHeight());

                    originalBounds.setFrame(originalBounds.getX() + dw1X, originalBounds.getY() + dw1Y,
                            originalBounds.getWidth() + dw1Width,
                            originalBounds.getHeight() + dw1Height);
                }

                // Same rounding rule as the title, using the shared arc size.
                if (legendGlyph.isRoundRect()) {
                    legendGlyph.setBounds(new RoundRectangle2D.Double(legendBounds.getX(), legendBounds.getY(),
                            legendBounds.getWidth(), legendBounds.getHeight(),
                            arc, arc));
                } else {
                    legendGlyph.setBounds(legendBounds);
                }

                // Runs last in this section, after the legend's final bounds have been set.
                legendGlyph.refreshItemBounds(j);
            }

            DataSheetGlyph dataSheetGlyph = chartGlyph1.getDataSheetGlyph();
            // Stays -1 when there is no data sheet; it is passed to layoutAxisGlyph below.
            double labelWidth = -1;

            if (dataSheetGlyph != null) {
                double dsHeight = dataSheetGlyph.getPrefferedSize(j).getHeight();
                labelWidth = dataSheetGlyph.getPrefferedSize(j).getWidth();
                // The sheet's bottom sits one margin above the area's bottom; e.g. area y 32,
                // height 368 and sheet height 50 give y 32+356.96-50 = 338.96, and the area height
                // becomes 306.96.
                dataSheetGlyph.setBounds(new Rectangle2D.Double(originalBounds.getX() + originalBounds.getWidth() * wide, originalBounds.getY() + originalBounds.getHeight() * (1 - wide) - dsHeight, originalBounds.getWidth(), dsHeight));
                originalBounds
                        .setFrame(originalBounds.getX(), originalBounds.getY(), originalBounds.getWidth(),
                                originalBounds.getHeight() * (1 - wide) - dsHeight);
            }

            PlotGlyph plotGlyph = chartGlyph1.getPlotGlyph();
            // Fixed 10-pixel gap added to the plot's top offset and taken off its height.
            double axisHeight = 10;

            if (plotGlyph != null) {
                // Default plot rectangle: 5% left inset and 90% width, top at 10% plus 10, height
                // 83% minus 10; e.g. an area 600x306.96 at y 32 gives x 30, y 72.7, 540 wide and
                // 244.8 high.
                Rectangle2D plotPosition = new Rectangle2D.Double(originalBounds.getX() + originalBounds.getWidth() * 0.05, originalBounds.getY() + originalBounds.getHeight() * 0.10 + axisHeight, originalBounds.getWidth() * 0.9, originalBounds.getHeight() * 0.83 - axisHeight);

                if (plotGlyph instanceof Plot3DGlyph) {
                    // 3D plots start 25% down, take 85% width and 70% height, and get a depth of
                    // 15% of the area height truncated to int.
                    plotPosition = new Rectangle2D.Double(originalBounds.getX() + originalBounds.getWidth() * 0.05, originalBounds.getY() + originalBounds.getHeight() * 0.25 + axisHeight, originalBounds.getWidth() * 0.85, originalBounds.getHeight() * 0.70 - axisHeight);
                    ((Plot3DGlyph) plotGlyph).setDeepBase((int) (originalBounds.getHeight() * 0.15));
                } else if (plotGlyph instanceof PiePlotGlyph || plotGlyph instanceof MapPlotGlyph || plotGlyph instanceof MeterPlotGlyph) {
                    // Pie, map and meter plots get a 2.5% inset on every side.
                    plotPosition = new Rectangle2D.Double(originalBounds.getX() + originalBounds.getWidth() * 0.025, originalBounds.getY() + originalBounds.getHeight() * 0.025, originalBounds.getWidth() * 0.95, originalBounds.getHeight() * 0.95);
                }

                // With a data sheet, the plot's bottom is stretched to the bottom of the area
                // left, which is the top of the sheet's strip.
                if (dataSheetGlyph != null) {
                    plotPosition.setRect(plotPosition.getX(), plotPosition.getY(),
                            plotPosition.getWidth(), originalBounds.getHeight() + originalBounds.getY() - plotPosition.getY());
                }

                // Bounds are set before the axes are laid out, and the axes are laid out before
                // the series.
                plotGlyph.setBounds(plotPosition);
                plotGlyph.layoutAxisGlyph(labelWidth, j);
                plotGlyph.clearHighChart();
                plotGlyph.layoutDataSeriesGlyph(j);

                // Rounding uses the bounds the plot reports after its own layout.
                if (plotGlyph.isRoundBorder()) {
                    Rectangle2D plotBounds = plotGlyph.getBounds();
                    plotGlyph.setBounds(new RoundRectangle2D.Double(plotBounds.getX(), plotBounds.getY(),
                            plotBounds.getWidth(), plotBounds.getHeight(),
                            arc, arc));
                }
            }

            // Second pass: the sheet's x and width are matched to the final area, and its y and
            // height are kept; width is 87% of the area for 3D plots and 92% otherwise.
            if (dataSheetGlyph != null) {
                Rectangle2D plotDataSheetGlyph = dataSheetGlyph.getBounds();

                if (plotGlyph instanceof Plot3DGlyph) {
                    plotDataSheetGlyph
                            .setFrame(originalBounds.getX() + originalBounds.getWidth() * wide,
                                    plotDataSheetGlyph.getY(), originalBounds.getWidth() * (0.9 - wide),
                                    plotDataSheetGlyph.getHeight());
                } else {
                    plotDataSheetGlyph.setFrame(originalBounds.getX() + originalBounds.getWidth() * wide,
                            plotDataSheetGlyph.getY(), originalBounds.getWidth() * (0.95 - wide),
                            plotDataSheetGlyph.getHeight());
                }

                dataSheetGlyph.setBounds(plotDataSheetGlyph);
                // plotGlyph may be null here when the chart has no plot.
                dataSheetGlyph.doLayout(plotGlyph);
            }
        }
    }

    /**
     * Two layouts are equal when their bounds match by ComparatorUtils, including both null.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ChartGlyphLayout)) {
            return false;
        }

        if (!ComparatorUtils
                .equals(((ChartGlyphLayout) o).layoutBounds, this.layoutBounds)) {
            return false;
        }

        return true;
    }

    /**
     * The bounds are cloned so the copy and the original can be changed apart; null bounds stay
     * null.
     */
    public Object clone() throws CloneNotSupportedException {
        ChartGlyphLayout newchartGlyphLayout = new ChartGlyphLayout();

        if (this.layoutBounds != null) {
            newchartGlyphLayout.layoutBounds = (Rectangle2D) this.layoutBounds.clone();
        }

        return newchartGlyphLayout;
    }
}
