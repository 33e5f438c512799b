/*
 * Abstract base for a chart's plot area. It keeps an ordered list of data series, a condition
 * collection that is queried per series or data point for label contents and trend lines, and a
 * set of appearance and interaction flags. Labels are placed by moving rectangles one pixel at a
 * time against a GeneralPath of labels already placed, through avoidCoverLabelBounds and whileTmp.
 * dealLabelBoundsInOrder then sorts labels top to bottom, left to right, and pushes each inside
 * the plot's width and height, nudging earlier labels it lands on. draw works in plot-local
 * coordinates and paints series, then labels, then trend lines, then highlight shapes.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.DataLabelInfo;
import com.fr.chart.condition.AttrContents;
import com.fr.chart.condition.AttrTrendLine;
import com.fr.chart.condition.ConditionCollection;
import com.fr.chart.condition.ConditionTrendLine;
import com.fr.chart.core.HighLightChart;
import com.fr.chart.core.OuterLight;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.core.Shadow;
import com.fr.chart.math.Plot3DGlyph;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.web.NameJavaScriptGroup;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图表Glyph主体,属性,包括其形状以及axis等属性.
 */
public abstract class PlotGlyph extends RectangleGlyph {

    private static final long serialVersionUID = -2464599809725765353L;

    /**
     * DataSeries objects in the order they were added. Indexes into this list are the series
     * numbers used by getSeries, getDrawSequence and trendLineFitting. getSeriesSize treats a null
     * list as empty.
     */
    protected List seriesList;
    /**
     * Queried with an attribute class plus a series or data point, giving AttrContents for label
     * position and AttrTrendLine for trend lines. The constructor creates an empty one, but the
     * setter accepts null, so clone and toJSONObject check for null before use.
     */
    private ConditionCollection conditionCollection;

    // hot hyperlink
    private NameJavaScriptGroup hotHyperLink;
    // hot tooltip
    private String hotTooltip;
    /**
     * Stored only. It takes no part in equals and is not written by toJSONObject.
     */
    private AttrContents hotTooltipStyle;

    /**
     * No constructor assignment, so it starts false. It is compared in equals and written to JSON.
     */
    private boolean isNullValueBreak;

    /**
     * Gates whether draw paints the shapes in highChartList. The list itself is filled by
     * addHighLightChart and emptied by clearHighChart.
     */
    private boolean isHighChart;
    private List highChartList;
    private Shadow shadow; // 阴影
    private OuterLight outerLight; // 外发光

    private boolean interactiveBorder; // 鼠标移到图形上有边框显示,默认显示
    private boolean interactiveHighlight; // 鼠标移到图形上颜色高亮,默认不显示
    private boolean interactiveOuterlight; // 鼠标移到图形上外发光显示,默认显示
    /**
     * Stored, compared in equals and serialized. Nothing in this class reads it while drawing.
     */
    private boolean paintInSeries;
    /**
     * Starts at 0. It is part of equals but is not among the keys toJSONObject writes.
     */
    private int autoRefreshPerSecond; //图表自动刷新时间，单位s

    /**
     * Sets the defaults listed on the fields. Interactive border and outer light start on, and
     * highlight, shadow, outer light and highChartList painting start off.
     */
    public PlotGlyph() {
        seriesList = new ArrayList();
        highChartList = new ArrayList();
        conditionCollection = new ConditionCollection();

        hotTooltip = null;
        hotTooltipStyle = null;

        isHighChart = false;

        shadow = null;
        outerLight = null;
        interactiveBorder = true;
        interactiveHighlight = false;
        interactiveOuterlight = true;
        paintInSeries = false;

        autoRefreshPerSecond = 0;
    }

    /**
     * 加一个series
     */
    public void addSeries(DataSeries series) {
        seriesList.add(series);
    }

    /**
     * Null-safe, so callers can loop up to this value without checking seriesList.
     */
    public int getSeriesSize() {
        return seriesList != null ? seriesList.size() : 0;
    }

    /**
     * Only the upper bound is checked. An index at or past the end returns null instead of
     * throwing, which lets getCategoryCount probe index 0 on an empty plot.
     */
    public DataSeries getSeries(int index) {
        if (index < this.getSeriesSize()) {
            return (DataSeries) seriesList.get(index);
        }
        return null;
    }

    public List getSeries() {
        return seriesList;
    }

    public void setHighChart(boolean isHighChart) {
        this.isHighChart = isHighChart;
    }

    public boolean isHighChart() {
        return isHighChart;
    }

    /**
     * 设置阴影
     *
     * @param shadow 阴影
     */
    public void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    /**
     * 获得阴影
     *
     * @return 返回阴影
     */
    public Shadow getShadow() {
        return shadow;
    }

    /**
     * 设置外发光
     *
     * @param outerLight 外发光
     */
    public void setOuterLight(OuterLight outerLight) {
        this.outerLight = outerLight;
    }

    /**
     * 获得外发光
     *
     * @return 返回外发光
     */
    public OuterLight getOuterLight() {
        return outerLight;
    }

    /**
     * 获取plot中的数据点个数.
     */
    public int getCategoryCount() {
        // The first series' point count is taken as the category count for the whole plot.
        // dealLabelBoundsInOrder uses it as the loop bound for every series, and an empty plot
        // gives 0.
        if (getSeries(0) != null) {
            return getSeries(0).getDataPointCount();
        }
        return 0;
    }

    /**
     * 获取数据系
     */
    public Iterator selectableChildren() {
        // Chains a single iterator, so callers see exactly the series in list order.
        return new IteratorChain(new Iterator[]{seriesList.iterator()});
    }

    /**
     * 是否支持js绘制
     *
     * @return true
     */
    public boolean supportJSDrawing() {
        return true;
    }

    /**
     * Identity order by default: with 3 series it returns {0, 1, 2}. draw reads sequence[ii] for
     * ii below getSeriesSize(), so an override must return at least that many indexes.
     */
    public int[] getDrawSequence() {
        int numofseries = getSeriesSize();
        int[] seriesSequence = new int[numofseries];

        for (int i = 0; i < numofseries; i++) {
            seriesSequence[i] = i;
        }
        return seriesSequence;

    }

    public abstract void layoutAxisGlyph(double zoomRatio, int fontSpace);

    public abstract void layoutDataSeriesGlyph(int fontSpace);

    /**
     * 得到所有存在标签的datapoint的相应的label的bounds,保存在arraylist中
     * 按照bounds的y,x从小到大排序
     *
     */
    public void dealLabelBoundsInOrder() {
        // Only points whose label already has bounds are collected. A label left with null bounds
        // by dealDataPointLabelBounds is therefore skipped here.
        List list = new ArrayList();
        for (int ii = 0; ii < this.getSeriesSize(); ii++) {
            for (int j = 0; j < this.getCategoryCount(); j++) {
                DataSeries dataseries = (DataSeries) this.getSeries(ii);
                if (dataseries != null) {
                    DataPoint dataPoint = (DataPoint) dataseries.getDataPoint(j);
                    if (dataPoint.getDataLabel() != null && dataPoint.getDataLabel().getBounds() != null) {
                        list.add(dataPoint);
                    }
                }
            }
        }
        // dealDataPointOrder removes every entry from list while building the sorted copy, so list
        // is empty after this call.
        List tempList = dealDataPointOrder(list);
        //相应的tempList中的点为按照dataLabel的bounds的x，y的原点位置按照y,xs顺序进行排列的DataPoint的List，从左到右，从坐至右的前后关系
        Rectangle2D postBounds = new Rectangle2D.Double(0.0, 0.0, this.getBounds().getWidth(), this.getBounds().getHeight());
        // Accumulates the rectangles of labels already handled in sorted order. Each later label
        // is tested against it.
        GeneralPath tmpPath = new GeneralPath();
        for (int jj = 0; jj < tempList.size(); jj++) {
            //处理label bounds的碰撞问题，同时保存其在在tempPath中的标签，如果label本身经过平移显示出现label显示不对的问题，则将其向内部平移
            DataPoint dataPoint = (DataPoint) tempList.get(jj);
            if (dataPoint.getDataLabel() != null) {
                Rectangle2D dataBounds = dataPoint.getDataLabel().getBounds();
                // When it finds room, avoidCoverLabelBounds returns a new rectangle 2 wider than
                // the label and has already appended that rectangle to tmpPath. A null return
                // means no free spot was found, and the label's bounds are then left untouched.
                dataBounds = avoidCoverLabelBounds(tmpPath, dataBounds);
                if (dataBounds != null) {
                    // Fully inside the plot: keep the new rectangle. The path already holds it
                    // from the call above.
                    if (postBounds.contains(dataBounds)) {
                        dataPoint.getDataLabel().setBounds(dataBounds);
                    } else {
                        //下面出界
                        while (dataBounds.getY() + dataBounds.getHeight() > postBounds.getY() + postBounds.getHeight()) {
                            dataBounds.setRect(dataBounds.getX(), dataBounds.getY() - 1, dataBounds.getWidth(), dataBounds.getHeight());
                        }
                        this.dealBoundsIntersects(tempList, jj, tmpPath, dataBounds, 0, -1);
                        reAddLabelPath(tmpPath, tempList, jj);

                        //左边出界
                        while (dataBounds.getX() < postBounds.getX()) {
                            dataBounds.setRect(dataBounds.getX() + 1, dataBounds.getY(), dataBounds.getWidth(), dataBounds.getHeight());
                        }
                        this.dealBoundsIntersects(tempList, jj, tmpPath, dataBounds, 1, 0);
                        reAddLabelPath(tmpPath, tempList, jj);

                        //右边出界
                        while (dataBounds.getX() + dataBounds.getWidth() > postBounds.getX() + postBounds.getWidth()) {
                            dataBounds.setRect(dataBounds.getX() - 1, dataBounds.getY(), dataBounds.getWidth(), dataBounds.getHeight());
                        }
                        this.dealBoundsIntersects(tempList, jj, tmpPath, dataBounds, -1, 0);
                        reAddLabelPath(tmpPath, tempList, jj);

                        //上面出界
                        while (dataBounds.getY() < postBounds.getY()) {
                            dataBounds.setRect(dataBounds.getX(), dataBounds.getY() + 1, dataBounds.getWidth(), dataBounds.getHeight());
                        }
                        this.dealBoundsIntersects(tempList, jj, tmpPath, dataBounds, 0, 1);
                        reAddLabelPath(tmpPath, tempList, jj);

                        // reAddLabelPath cleared the entry avoidCoverLabelBounds had appended for
                        // this label, so the final rectangle is appended here. Later labels then
                        // avoid its corrected position.
                        tmpPath.append(dataBounds, false);
                        dataPoint.getDataLabel().setBounds(dataBounds);
                    }
                }

            }
        }
    }

    //重新清空path,添加0到index-1的区域
    private void reAddLabelPath(GeneralPath tempPath, List dataPointArray, int index) {
        // The path ends up holding only labels 0..index-1, with their current bounds, excluding
        // the label at index. This keeps the path consistent after earlier labels have been moved
        // in place.
        tempPath.reset();
        for (int jj = 0; jj < index; jj++) {
            DataPoint dataPoint = (DataPoint) dataPointArray.get(jj);
            if (dataPoint != null && dataPoint.getDataLabel() != null && dataPoint.getDataLabel().getBounds() != null) {
                tempPath.append(dataPoint.getDataLabel().getBounds(), false);
            }
        }
    }

    //指定的方向向量处理标签相交的问题，如果相交的标签可继续处理，就继续处理，出现了无法调整的情况，则相交的标签倒退之前覆盖的标签，继续调整
    //处理过程中要记录原来是相交的标签
    private void dealBoundsIntersects(List labelPoints, int kk, GeneralPath tmpPath, Rectangle2D tmpBounds2D, double leftRight, double upDown) {
        // Counts how many predecessors have been visited, walking backward from kk-1.
        int jj = 0;
        // Predecessors that overlapped and were moved. Each gets its own pass afterward, so the
        // push can cascade further back.
        List overlabels = new ArrayList();
        // The first label in sorted order has no predecessors to push.
        if (kk <= 0) {
            return;
        }
        // Runs while the moved label still hits the path of labels before it and predecessors
        // remain. Example: with kk=2 it checks index 1, then index 0.
        while (tmpPath.intersects(tmpBounds2D) && kk - 1 - jj >= 0) {
            DataPoint tmpdataPoint = (DataPoint) labelPoints.get(kk - 1 - jj);
            jj++;
            // Also stops once the visited count reaches the list size. This bounds the walk even
            // when the path keeps intersecting.
            if (jj >= labelPoints.size()) {
                break;
            }
            if (tmpdataPoint != null && tmpdataPoint.getDataLabel() != null) {
                Rectangle2D overBounds = tmpdataPoint.getDataLabel().getBounds();
                boolean canInsert = false;
                // Recorded only if it overlapped before being moved, so untouched predecessors are
                // not reprocessed.
                if (overBounds != null && tmpBounds2D.intersects(overBounds)) {
                    canInsert = true;
                }
                // Shifts the predecessor by one unit of (leftRight, upDown) per step until it
                // clears the moved label. Example: pushing up with (0, -1) against a 12-high
                // overlap takes about 12 steps. The rectangle is stored back with setBounds each
                // step.
                while (overBounds != null && tmpBounds2D.intersects(overBounds)) {
                    overBounds.setRect(overBounds.getX() + leftRight, overBounds.getY() + upDown, overBounds.getWidth(), overBounds.getHeight());
                    tmpdataPoint.getDataLabel().setBounds(overBounds);
                }
                if (canInsert) {
                    overlabels.add(tmpdataPoint);
                }
                // Rebuilds the path from labels 0..kk-1 so the loop condition sees the
                // predecessor's new position.
                reAddLabelPath(tmpPath, labelPoints, kk);
            }
        }
        // Cascades the push: each moved predecessor, located by equals in the list, becomes the
        // moved label for the labels before it. Example: C pushes B up, then B's pass checks A and
        // pushes it up if they now overlap.
        for (int ii = 0; ii < overlabels.size(); ii++) {
            DataPoint tmpOverlabel = (DataPoint) overlabels.get(ii);
            Rectangle2D overlabelBounds = tmpOverlabel.getDataLabel().getBounds();
            for (int mm = 0; mm < labelPoints.size(); mm++) {
                if (labelPoints.get(mm).equals(tmpOverlabel)) {
                    this.dealBoundsIntersects(labelPoints, mm, tmpPath, overlabelBounds, leftRight, upDown);
                }
            }
        }
    }

    /**
     * Selection sort into a new list, ordered by label y then x, both ascending. Each pass finds
     * the minimum among the remaining entries and removes it from the input, so the input list is
     * emptied. Example: (10,5), (2,5), (0,9) becomes (2,5), (10,5), (0,9).
     */
    public List dealDataPointOrder(List list) {
        List tempList = new ArrayList();
        int temp = list.size();
        int ii = 0;
        while (ii < temp && list.size() >= 1) {
            DataPoint tmpDp = (DataPoint) list.get(0);
            for (int jj = 0; jj < list.size(); jj++) {
                DataPoint dp = (DataPoint) list.get(jj);
                if (dp.getDataLabel() != null && dp.getDataLabel().getBounds() != null) {
                    Rectangle2D dpBounds = dp.getDataLabel().getBounds();
                    if (tmpDp.getDataLabel() != null && tmpDp.getDataLabel().getBounds() != null) {
                        Rectangle2D tmpDpBounds = tmpDp.getDataLabel().getBounds();
                        double xnow = tmpDpBounds.getX();
                        double ynow = tmpDpBounds.getY();
                        double xcom = dpBounds.getX();
                        double ycom = dpBounds.getY();
                        // A strictly smaller y wins; x only breaks ties on equal y. Among exact
                        // ties the earliest entry stays selected.
                        if (ycom < ynow) {
                            tmpDp = dp;
                        } else if (ynow == ycom) {
                            if (xnow > xcom) {
                                tmpDp = dp;
                            }
                        }
                    }
                }
            }
            // List.remove(Object) removes the first element equal to tmpDp.
            list.remove(tmpDp);
            tempList.add(tmpDp);
            ii++;
        }
        return tempList;
    }

    /**
     * 避免label覆盖,有覆盖则重新返回新的bounds.
     *
     * @param bounds  带比较的label的bounds
     * @param tempPath 已经保存的path
     * @return 处理后的新的bounds
     */
    public Rectangle2D avoidCoverLabelBounds(GeneralPath tempPath, Rectangle2D bounds) {
        if (bounds == null) {
            return null;
        }
        double originalX = bounds.getX();
        double originalY = bounds.getY();
        double originalWidth = bounds.getWidth();
        double originalHeight = bounds.getHeight();
        // Four 1x1 probes, one at each corner of the label. Which corners the placed-label path
        // touches decides the direction of movement. Java2D y grows downward, so dy=-1 moves up.
        Rectangle2D TmpBounds2D = new Rectangle2D.Double(originalX, originalY, 1, 1);
        Rectangle2D TmpBounds2D2 = new Rectangle2D.Double(originalX + originalWidth - 1, originalY, 1, 1);
        Rectangle2D TmpBounds2D3 = new Rectangle2D.Double(originalX, originalY + originalHeight - 1, 1, 1);
        Rectangle2D TmpBounds2D4 = new Rectangle2D.Double(originalX + originalWidth - 1, originalY + originalHeight - 1, 1, 1);
        // A corner counts as hit when the path either intersects or contains its probe. tag1 is
        // top-left, tag2 top-right, tag3 bottom-left, tag4 bottom-right.
        boolean tag1 = tempPath.intersects(TmpBounds2D) || tempPath.contains(TmpBounds2D), tag2 = tempPath.intersects(TmpBounds2D2) || tempPath.contains(TmpBounds2D2), tag3 =
                tempPath.intersects(TmpBounds2D3) || tempPath.contains(TmpBounds2D3), tag4 = tempPath.intersects(TmpBounds2D4) || tempPath.contains(TmpBounds2D4);
        // Each of the 15 non-empty corner combinations has its own branch. With three corners hit,
        // the label moves diagonally toward the free corner. With two adjacent corners hit, it
        // moves straight away from them. All four corners behave like the top two: the label moves
        // down.
        if (tag1 || tag2 || tag3 || tag4) {
            //除左上角外三个角碰到了
            if (!tag1 && tag2 && tag3 && tag4) {
                // whileTmp mutates bounds in place. originalWidth caps the steps, so a 40-wide
                // label moves at most 40 pixels in this direction before whileTmp's downward
                // fallback.
                whileTmp(tempPath, bounds, -1, -1, originalWidth);
            } else if (tag1 && !tag2 && tag3 && tag4) {//除右上角外三个角碰到了
                whileTmp(tempPath, bounds, 1, -1, originalWidth);
            } else if (tag1 && tag2 && !tag3 && tag4) {//除左下角外三个角碰到了
                whileTmp(tempPath, bounds, -1, 1, originalWidth);
            } else if (tag1 && tag2 && tag3 && !tag4) {//除右下角外三个角碰到了
                whileTmp(tempPath, bounds, 1, 1, originalWidth);
            } else if (!tag1 && !tag2 && tag3 && tag4) {
                //下两个角碰到了
                whileTmp(tempPath, bounds, 0, -1, originalWidth);
            } else if (tag1 && !tag2 && tag3 && !tag4) {
                //左两个角碰到了
                whileTmp(tempPath, bounds, 1, 0, originalWidth);
            } else if ((tag1 && tag2 && tag3 && tag4) || (tag1 && tag2 && !tag3 && !tag4)) {
                //四个角或上两个角碰到了
                whileTmp(tempPath, bounds, 0, 1, originalWidth);
            } else if (!tag1 && tag2 && !tag3 && tag4) {
                //右两个角碰到了
                whileTmp(tempPath, bounds, -1, 0, originalWidth);
            } else if (tag1 && !tag2 && !tag3 && !tag4) {
                //左上角碰到了
                whileTmp(tempPath, bounds, 1, 0, originalWidth);
                if (tempPath.intersects(bounds)) {
                    bounds = new Rectangle2D.Double(originalX, originalY, originalWidth, originalHeight);
                }
                whileTmp(tempPath, bounds, 0, 1, originalWidth);
                if (tempPath.intersects(bounds)) {
                    bounds = new Rectangle2D.Double(originalX, originalY, originalWidth, originalHeight);
                }
                whileTmp(tempPath, bounds, 1, 1, originalWidth);
            } else if (!tag1 && tag2 && !tag3 && !tag4) {
                //右上角碰到了
                whileTmp(tempPath, bounds, -1, 0, originalWidth);
                if (tempPath.intersects(bounds)) {
                    bounds = new Rectangle2D.Double(originalX, originalY, originalWidth, originalHeight);
                }
                whileTmp(tempPath, bounds, 0, 1, originalWidth);
                if (tempPath.intersects(bounds)) {
                    bounds = new Rectangle2D.Double(originalX, originalY, originalWidth, originalHeight);
                }
                whileTmp(tempPath, bounds, -1, 1, originalWidth);
            } else if (!tag1 && !tag2 && tag3 && !tag4) {
                //左下角碰到了
                whileTmp(tempPath, bounds, 0, -1, originalWidth);
                if (tempPath.intersects(bounds)) {
                    bounds = new Rectangle2D.Double(originalX, originalY, originalWidth, originalHeight);
                }
                whileTmp(tempPath, bounds, 1, 0, originalWidth);
                if (tempPath.intersects(bounds)) {
                    bounds = new Rectangle2D.Double(originalX, originalY, originalWidth, originalHeight);
                }
                whileTmp(tempPath, bounds, 1, -1, originalWidth);
            } else if (!tag1 && !tag2 && !tag3 && tag4) {
                //右下角碰到了
                whileTmp(tempPath, bounds, -1, 0, originalWidth);
                if (tempPath.intersects(bounds)) {
                    bounds = new Rectangle2D.Double(originalX, originalY, originalWidth, originalHeight);
                }
                whileTmp(tempPath, bounds, 0, -1, originalWidth);
                if (tempPath.intersects(bounds)) {
                    bounds = new Rectangle2D.Double(originalX, originalY, originalWidth, originalHeight);
                }
                whileTmp(tempPath, bounds, -1, -1, originalWidth);
            } else if (tag1 && !tag2 && !tag3 && tag4) {
                //左上右下角碰撞
                whileTmp(tempPath, bounds, -1, 1, originalWidth);
                if (tempPath.intersects(bounds)) {
                    bounds = new Rectangle2D.Double(originalX, originalY, originalWidth, originalHeight);
                }
                whileTmp(tempPath, bounds, 1, -1, originalWidth);
            } else if (!tag1 && tag2 && tag3 && !tag4) {
                //右上左下碰撞
                whileTmp(tempPath, bounds, -1, -1, originalWidth);
                if (tempPath.intersects(bounds)) {
                    bounds = new Rectangle2D.Double(originalX, originalY, originalWidth, originalHeight);
                }
                whileTmp(tempPath, bounds, 1, 1, originalWidth);
            }
        } else {
            //四个角都没有碰到
            if (!tempPath.intersects(bounds) && !tempPath.contains(bounds)) {
                Rectangle2D tempBounds2D = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() + 2, bounds.getHeight());
                tempPath.append(tempBounds2D, false);
                return tempBounds2D;
            }
            // No corner is hit but the path still overlaps, such as a smaller earlier label
            // sitting inside this one's middle. The label is pushed down.
            whileTmp(tempPath, bounds, 0, 1, originalWidth);
        }
        // Success leaves the returned rectangle, 2 wider, appended to tempPath. Failure returns
        // null and leaves the path unchanged.
        if (!tempPath.intersects(bounds)) {
            Rectangle2D tempBounds2D = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() + 2, bounds.getHeight());
            tempPath.append(tempBounds2D, false);
            return tempBounds2D;
        }
        return null;
    }

    //沿(x, y)方向平移bounds直到不再与path相交,超过overbound步则还原,再向下平移
    public void whileTmp(GeneralPath tempPath, Rectangle2D bounds, double x, double y, double overbound) {
        double ii = 0;
        boolean tag = false;
        while (tempPath.intersects(bounds)) {
            bounds.setRect(bounds.getX() + x, bounds.getY() + y, bounds.getWidth(), bounds.getHeight());
            ii = ii + 1;
            if (ii > overbound) {
                tag = true;
                break;
            }
        }
        if (tag) {
            // Undoes exactly the ii steps taken, returning to the starting position before the
            // downward search.
            bounds.setRect(bounds.getX() - x * ii, bounds.getY() - y * ii, bounds.getWidth(), bounds.getHeight());
            ii = 0;
            while (tempPath.intersects(bounds)) {
                bounds.setRect(bounds.getX(), bounds.getY() + 1, bounds.getWidth(), bounds.getHeight());
                ii++;
                if (ii > overbound * 2) {
                    break;
                }
            }
        }
    }

    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // Clipping to the plot bounds is skipped for Plot3DGlyph instances.
        if (!(this instanceof Plot3DGlyph)) {
            g2d.setClip(this.getBounds());
        }
        // From here on, series, labels and trend lines draw in plot-local coordinates, matching
        // the (0,0)-based box used for label placement.
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());
        int[] sequence = this.getDrawSequence();
        int numofseries = this.getSeriesSize();
        // Series shapes are painted in getDrawSequence order. All labels are painted after every
        // series so no later series shape covers them.
        for (int ii = 0; ii < numofseries; ii++) {
            DataSeries dataSeries = (DataSeries) this.getSeries(sequence[ii]);
            dataSeries.draw(g, resolution);
        }
        // 后绘制datalabel.
        for (int ii = 0; ii < this.getSeriesSize(); ii++) {
            DataSeries dataSeries = (DataSeries) this.getSeries(ii);
            dataSeries.drawLabel(g, resolution);
        }
        // series最后绘制trendline.
        for (int ii = 0; ii < this.getSeriesSize(); ii++) {
            DataSeries dataSeries = (DataSeries) this.getSeries(ii);
            dataSeries.drawTrendLine(g, resolution);
        }

        // Highlight shapes are painted last, on top of everything, and only when isHighChart is
        // set.
        if (isHighChart()) {
            if (highChartList.size() > 0) {
                for (int ii = 0; ii < highChartList.size(); ii++) {
                    HighLightChart highLight = (HighLightChart) highChartList.get(ii);
                    highLight.paint(g2d);
                }
            }
        }

        // Restores the caller's translation. setClip(null) removes clipping entirely rather than
        // restoring any clip the caller had.
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
        g2d.setClip(null);

    }

    /**
     * 清空highchartlist
     */
    public void clearHighChart() {
        highChartList.clear();
    }

    /**
     * 添加高亮扇区
     *
     * @param high 高亮扇区形状
     */
    public void addHighLightChart(HighLightChart high) {
        highChartList.add(high);
    }

    public void drawInfo(Graphics g) {
        getInfo().paint(g, this.getOutline4Fill());
    }

    /**
     * Only TextGlyph labels are placed. The preferred rectangle uses the AttrContents position
     * resolved for this point, and r is passed through. A null from avoidCoverLabelBounds is
     * stored as the bounds, which later excludes the label from dealLabelBoundsInOrder. Sharing
     * tmpPath across calls makes each label avoid those placed before it.
     */
    protected void dealDataPointLabelBounds(DataPoint datapoint, GeneralPath tmpPath, int r) {

        if (datapoint.getDataLabel() instanceof TextGlyph) {
            TextGlyph textglyph = (TextGlyph) datapoint.getDataLabel();
            Rectangle2D bounds = DataLabelInfo.preferredLabelBounds(textglyph, datapoint, ((AttrContents) this.getConditionCollection().getConditionAttr(AttrContents.class,
                    datapoint)).getPosition(), r);
            bounds = this.avoidCoverLabelBounds(tmpPath, bounds);
            textglyph.setBounds(bounds);
        }
    }

    /**
     * 根据各系列趋势线的前推、后推值延长坐标轴
     */
    public void axisExtends(AxisGlyph axisGlyph) {
        // Both start at 0, so zero or negative trend-line values never shrink the axis.
        int xpositive = 0;
        int xnegative = 0;
        int numofseries = getSeriesSize();
        // Finds, across all series, the largest backward value and the largest forward value.
        // Backward widens the maximum and forward widens the minimum. Example: backward values 2
        // and 5 with forward value 3 turn an axis of 0..100 into -3..105.
        for (int i = 0; i < numofseries; i++) {
            AttrTrendLine theAttrTrendLine = (AttrTrendLine) this.getConditionCollection().getConditionAttr(AttrTrendLine.class, getSeries(i));
            if (theAttrTrendLine != null) {
                int count = theAttrTrendLine.getTrendLineList().size();
                for (int md = 0; md < count; md++) {
                    ConditionTrendLine theConditionAttr = (ConditionTrendLine) theAttrTrendLine.getTrendLineList().get(md);
                    if (theConditionAttr.getBackward() > xpositive) {
                        xpositive = theConditionAttr.getBackward();
                    }
                    if (theConditionAttr.getForward() > xnegative) {
                        xnegative = theConditionAttr.getForward();
                    }
                }
            }

        }
        axisGlyph.setMaxValue(axisGlyph.getMaxValue() + xpositive);
        axisGlyph.setMinValue(axisGlyph.getMinValue() - xnegative);
    }

    /**
     * 对datapoint进行曲线拟合
     *
     * @param xData 所有dp的X
     * @param yData X对应的值
     * @param r     处理到哪个系列
     */
    protected void trendLineFitting(double[] xData, double[] yData, int r) {
        // r must be below getSeriesSize(), because getSeries returns null past the end and the
        // next line dereferences it.
        DataSeries dataSeries = (DataSeries) this.getSeries(r);
        // Cleared before the condition lookup, so a series with no trend-line attribute ends with
        // no trend lines at all.
        dataSeries.getTrendLineList().clear();
        AttrTrendLine theAttrTrendLine = (AttrTrendLine) this.getConditionCollection().getConditionAttr(AttrTrendLine.class, dataSeries);
        if (theAttrTrendLine != null && theAttrTrendLine.getTrendLineList() != null) {
            int count = theAttrTrendLine.getTrendLineList().size();
            // One glyph per configured trend line whose line is set. Each is fitted to xData/yData
            // and shaped in plot-local coordinates (0,0, width, height), matching the coordinates
            // draw uses.
            for (int i = 0; i < count; i++) {
                ConditionTrendLine theConditionAttr = (ConditionTrendLine) theAttrTrendLine.getTrendLineList().get(i);
                if (theConditionAttr.getLine() != null) {
                    TrendLineGlyph trendLine = theConditionAttr.getLine().createTrendLineGlyph();
                    trendLine.fitting(xData, yData);
                    trendLine.drawShape(new Rectangle2D.Double(0, 0, this.getBounds().getWidth(), this.getBounds().getHeight()));
                    dataSeries.getTrendLineList().add(trendLine);
                }
            }
        }
    }

    /**
     * 图表超级链接.
     *
     * @param jsCode js代码
     */
    public void setHotHyperLink(NameJavaScriptGroup jsCode) {
        hotHyperLink = jsCode;
    }

    public NameJavaScriptGroup getHotHyperLink() {
        return hotHyperLink;
    }

    /**
     * hot tooltip.
     *
     * @param hotTooltip hot tooltip
     */
    public void setHotTooltip(String hotTooltip) {
        this.hotTooltip = hotTooltip;
    }

    /**
     * 获得hot tooltip
     *
     * @return tooltip
     */
    public String getHotTooltip() {
        return hotTooltip;
    }

    /**
     * 设置hot Tooltip属性.
     *
     * @param hotTooltipStyle 提示信息属性
     */
    public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
        this.hotTooltipStyle = hotTooltipStyle;
    }

    /**
     * 获得hot Tooltip属性.
     */
    public AttrContents getHotTooltipStyle() {
        return this.hotTooltipStyle;
    }

    /**
     * 设置是否空值断开
     *
     * @param isNullValueBreak 是否空值断开
     */
    public void setIsNullValueBreak(boolean isNullValueBreak) {
        this.isNullValueBreak = isNullValueBreak;
    }

    /**
     * 返回是否空值断开
     *
     * @return 是否空值断开
     */
    public boolean isNullValueBreak() {
        return this.isNullValueBreak;
    }

    /**
     * 设置鼠标移到图形上显示高亮
     *
     * @param interactiveHighlight 鼠标移到图形上显示高亮
     */
    public void setInteractiveHighlight(boolean interactiveHighlight) {
        this.interactiveHighlight = interactiveHighlight;
    }

    /**
     * 获得鼠标移到图形上显示高亮
     *
     * @return 是否显示高亮
     */
    public boolean isInteractiveHighlight() {
        return interactiveHighlight;
    }

    /**
     * 鼠标移到图形上是否有边框显示,默认显示
     *
     * @param interactiveBorder 是否显示边框
     */
    public void setInteractiveBorder(boolean interactiveBorder) {
        this.interactiveBorder = interactiveBorder;
    }

    /**
     * 鼠标移到图形上是否有边框显示,默认显示
     *
     * @return 是否显示边框
     */
    public boolean isInteractiveBorder() {
        return interactiveBorder;
    }

    /**
     * 鼠标移到图形上是否显示外发光
     *
     * @param outerlight 显示外发光
     */
    public void setInteractiveOuterlight(boolean outerlight) {
        this.interactiveOuterlight = outerlight;
    }

    /**
     * 鼠标移到图形上是否显示外发光
     *
     * @return 显示外发光
     */
    public boolean isInteractiveOuterlight() {
        return this.interactiveOuterlight;
    }


    /**
     * 设置图表为一个系列一个系列绘制.
     *
     * @param value 是否为一个系列一个系列绘制
     */
    public void setPaintInSeries(boolean value) {
        this.paintInSeries = value;
    }

    /**
     * 是否为一个系列一个系列绘制
     *
     * @return true/false
     */
    public boolean isPaintInSeries() {
        return paintInSeries;
    }

    /**
     * 设置自动刷新时间
     */
    public void setAutoRefreshPerSecond(int autoRefreshPerSecond) {
        this.autoRefreshPerSecond = autoRefreshPerSecond;
    }

    /**
     * 获取自动刷新时间
     */
    public int getAutoRefreshPerSecond() {
        return autoRefreshPerSecond;
    }

    /**
     * Whether is the data type of the PlotGlyph supported by dataSheet
     * @return Whether is the data type of the PlotGlyph supported by dataSheet
     */
    public boolean isSurpportDataSheet() {
        // Returns false here; a plot type that supports the data sheet overrides it.
        return false;
    }

    /**
     * 设置condition
     *
     * @param collection condition
     */
    public void setConditionCollection(ConditionCollection collection) {
        conditionCollection = collection;
    }

    /**
     * 返回condition.
     *
     * @return condition
     */
    public ConditionCollection getConditionCollection() {
        return this.conditionCollection;
    }


    /**
     * 判断等价.
     *
     * @param obj 待比较的对象
     * @return 判断等价.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof PlotGlyph)) {
            return false;
        }

        PlotGlyph rg = (PlotGlyph) obj;
        if (!super.equals(rg)) {
            return false;
        }
        // A null series list counts as empty. Shadow, outer light,
        // isHighChart, the highlight list and the tooltip style are not part of equality.
        if (this.getSeriesSize() != rg.getSeriesSize()) {
            return false;
        }
        // Sizes are already equal at this point, so indexing this.seriesList with rg's indexes
        // stays in range. Series are compared position by position, so the same series in a
        // different order is unequal.
        if (rg.seriesList != null && rg.seriesList.size() > 0) {
            for (int i = 0; i < rg.seriesList.size(); i++) {
                if (!ComparatorUtils.equals(rg.seriesList.get(i), this.seriesList.get(i))) {
                    return false;
                }
            }
        }
        if (!ComparatorUtils.equals(rg.conditionCollection, this.conditionCollection)) {
            return false;
        }
        if (!ComparatorUtils.equals(rg.getHotHyperLink(), this.getHotHyperLink())) {
            return false;
        }
        if (!ComparatorUtils.equals(this.hotTooltip, rg.hotTooltip)) {
            return false;
        }
        // Only the six plain flags and the refresh interval are compared here; all must match for
        // equality.
        if ((this.isNullValueBreak == rg.isNullValueBreak) && (this.interactiveBorder == rg.interactiveBorder)
                && (this.interactiveHighlight == rg.interactiveHighlight) && (this.interactiveOuterlight == rg.interactiveOuterlight)
                && (this.paintInSeries == rg.paintInSeries) && (this.autoRefreshPerSecond == rg.autoRefreshPerSecond)) {
            return true;
        }
        return false;
    }

    /**
     * 克隆.
     *
     * @return 克隆后的对象
     * @throws CloneNotSupportedException 如果不支持复制,则抛出该异常
     */
  public Object clone() throws CloneNotSupportedException {
        PlotGlyph cl = (PlotGlyph) super.clone();

        // Conditions, series, the hyperlink and the highlight list are copied so the clone can be
        // changed without affecting this glyph. Other reference fields are copied by super.clone.
        if (this.highChartList != null) {
            // This is a new list holding the same HighLightChart objects, so adding to or clearing
            // the clone's list leaves this glyph alone, but the shapes themselves are shared.
            cl.highChartList = new ArrayList(this.highChartList);
        }
        if (this.conditionCollection != null) {
            cl.conditionCollection = (ConditionCollection) this.conditionCollection.clone();
        }
        if (this.seriesList != null) {
            cl.seriesList = new ArrayList();
            for (int i = 0; i < this.seriesList.size(); i++) {
                // Each DataSeries is cloned individually, so the clone's data points can be
                // changed independently.
                cl.seriesList.add(((DataSeries) this.seriesList.get(i)).clone());
            }
        }
        if (this.hotHyperLink != null) {
            cl.hotHyperLink = (NameJavaScriptGroup) this.hotHyperLink.clone();
        }

        return cl;
    }


    /**
     * 转为JSON对象.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // condition
        if (this.conditionCollection != null) {
            // The condition collection is serialized against the current series list, which it
            // receives as an argument.
            jo.put("conditionCollection", this.conditionCollection.toJSONObject(this.seriesList));
        }
        // series
        if (this.seriesList != null && this.seriesList.size() > 0) {
            // Each series becomes its own JSON object in list order. The key is absent when there
            // are no series.
            Object[] dsList = this.seriesList.toArray();
            Object[] ret = new Object[dsList.length];
            for (int i = 0; i < dsList.length; i++) {
                ret[i] = ((DataSeries) dsList[i]).toJSONObject();
            }
            jo.put("seriesList", ret);
        }
        // hot.
        if (this.hotHyperLink != null) {

        }
        // Written unconditionally. outerLight and shadow below appear only when set.
        jo.put("isHighChart", isHighChart);

        // shape.
        if (this.outerLight != null) {
            jo.put("outerLight", this.outerLight.toJSONObject());
        }
        if (this.shadow != null) {
            jo.put("shadow", this.shadow.toJSONObject());
        }

        jo.put("isNullValueBreak", this.isNullValueBreak);
        jo.put("interactiveBorder", this.interactiveBorder);
        jo.put("interactiveHighlight", this.interactiveHighlight);
        jo.put("interactiveOuterlight", this.interactiveOuterlight);
        jo.put("paintInSeries", this.paintInSeries);
        return jo;
    }

    public abstract String getPlotGlyphType();

}
