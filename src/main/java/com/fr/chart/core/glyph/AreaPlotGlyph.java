/*
 * Lays out flat 2D area charts, straight or curved, stacked or not. layoutDataSeriesGlyph hands
 * each series to dealAreaShape4PlotGlyph, which builds three things for it: a filled polygon (a
 * ShapeGlyph set as the series drawer), a top border FoldLine with a fixed glow and shadow, and a
 * circular shape for each data point. Label bounds from all series gather in one shared path and
 * are arranged at the end. For unstacked charts the non-null points are also passed on for trend
 * line fitting, and getDrawSequence puts the series with larger peaks first.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.LineStyleInfo;
import com.fr.chart.condition.AttrColor;
import com.fr.chart.condition.AttrLineStyle;
import com.fr.chart.core.FoldLine;
import com.fr.chart.core.OuterLight;
import com.fr.chart.core.Shadow;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.DataSeries4Area;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.Arrays;
import java.util.Comparator;

public class AreaPlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = -8812027062679027417L;

    /**
     * 图表元素名称.
     */
    public static final String XML_TAG = "AreaPlotGlyph";

    /**
     * 是否为曲线
     */
    private boolean isCurve = false;


    public AreaPlotGlyph() {
    }

    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    public boolean isCurve() {
        return this.isCurve;
    }

    /**
     * 布局图表的数据系列的图元.
     */
    public void layoutDataSeriesGlyph(int labelIndex) {

        GeneralPath labelGeneralPath = new GeneralPath();

        // 逐系列布局
        for (int i = 0; i < getSeriesSize(); i++) {
            // Every series receives the same labelGeneralPath, so the labels of all series are
            // collected in one place before dealLabelBoundsInOrder arranges them.
            dealAreaShape4PlotGlyph((DataSeries4Area) this.getSeries(i), this, this.getxAxisGlyph(), this.getSeriesAxisGlyph(i),labelGeneralPath,labelIndex);
        }

        dealLabelBoundsInOrder();
    }


    public void dealAreaShape4PlotGlyph(final DataSeries4Area areaDataSeries, CategoryPlotGlyph categoryPlotGlyph, final AxisGlyph axisGlyph, final AxisGlyph seriesAxisGlyph,GeneralPath generalPath,int labelIndex) {
        if (areaDataSeries == null) {
            return;
        }

        // Counts the points whose value is not null; only those points are stored for trend
        // fitting, so the two arrays below are sized by this count.
        int nullValue = 0;
        for(int i = 0; i < areaDataSeries.getDataPointCount(); i++) {
            if (areaDataSeries.getDataPoint(i).isValueIsNull()) {
                continue;
            }
            nullValue++;
        }

        double baseLine[] = new double[areaDataSeries.getDataPointCount()];
        double xArray[] = new double[nullValue];
        double yArray[] = new double[nullValue];
        int index = 0;

        //area的边线(左上角)
        GeneralPath pointGeneralPath = new GeneralPath(Path2D.WIND_NON_ZERO);
        // The top border is a path separate from the filled area so that it can carry its own line
        // style.
        FoldLine topLine = new FoldLine(pointGeneralPath);
        areaDataSeries.setTopFoldLine(topLine);
        LineStyleInfo lineStyleInfo = new LineStyleInfo();
        topLine.setLineStyleInfo(lineStyleInfo);
        //设置外发光
        OuterLight outerLight = new OuterLight();

        // Fixed glow around the border: gray, 40% opaque, 10 wide; the shadow below is gray, 20%
        // opaque, 4 wide.
        outerLight.setOuterAlpha(0.4f);
        outerLight.setOutSize(10);
        outerLight.setOuterColor(Color.gray);

        lineStyleInfo.setOuterLight(outerLight);

        //设置阴影
        Shadow shadow = new Shadow();
        shadow.setShadowAlpha(0.2f);
        shadow.setShadowColor(Color.gray);
        shadow.setShadowSize(4);
        lineStyleInfo.setShadow(shadow);


        GeneralPath generalPath1 = new GeneralPath(Path2D.WIND_NON_ZERO);
        GeneralPath curvePath = new GeneralPath(Path2D.WIND_NON_ZERO);
        ShapeGlyph arrowPolygonGlyph = new ShapeGlyph(generalPath1);
        areaDataSeries.setDrawImpl(arrowPolygonGlyph);

        arrowPolygonGlyph.getInfo().dealCondition(this.getConditionCollection(), areaDataSeries);

        //设置线条的颜色为面积的背景颜色
        Color lineColor = Color.blue;
        Background background = arrowPolygonGlyph.getInfo().getSeriesAttrBackground().getSeriesBackground();
        if (background instanceof ColorBackground) {
            lineColor = ((ColorBackground) background).getColor();
        }
        lineStyleInfo.setAttrLineColor(new AttrColor(lineColor));
        lineStyleInfo.setAttrLineStyle(new AttrLineStyle(5));


        float nextX = 0f;
        float nextY = 0f;

        // The baseline is the Y position of the axis cross value, and the fill path starts on it
        // at the first category.
        double zero = seriesAxisGlyph.getCrossValueInPlot();
        float zeroX = (float) axisGlyph.getPoint2D(0).getX();
        nextY = (float) seriesAxisGlyph.getPoint2D(zero).getY();


        float zeroY = (float) seriesAxisGlyph.getPoint2D(zero).getY();

        generalPath1.moveTo(zeroX, nextY);

        for (int i = 0; i < areaDataSeries.getDataPointCount(); i++) {
            final DataPoint dataPoint = areaDataSeries.getDataPoint(i);
            final double rate = categoryPlotGlyph.getDataPointPercentValue(areaDataSeries.getSeriesIndex(), i);

            if (isStacked()) {
                nextX = (float) axisGlyph.getPoint2D(i).getX();

                // Stacked: the top sits at startRate + rate and the base at startRate. For
                // example, a startRate of 0.5 and a rate of 0.1 put the top at 0.6 and the base at
                // 0.5.
                double startRate = categoryPlotGlyph.getPreSum4Area(areaDataSeries.getSeriesIndex(), i);

                nextY = (float) (seriesAxisGlyph.getBounds().getY() + (float) seriesAxisGlyph.getPoint2D(startRate + rate).getY());
                baseLine[i] = seriesAxisGlyph.getBounds().getY() + (float) seriesAxisGlyph.getPoint2D(startRate).getY();
            } else {
                //null值 中断
                if(dataPoint.isValueIsNull()){
                    // If null values do not break the area, the point is skipped and its
                    // neighbours are joined. Otherwise the border and the fill drop to the
                    // baseline at the previous, current and next categories, which opens a gap.
                    if(!isNullValueBreak()){
                        continue;
                    }
                    // In curve mode the points collected so far are turned into a curve first, so
                    // each unbroken stretch is smoothed on its own.
                    if(this.isCurve()){
                        FoldLine.curveTo(pointGeneralPath, curvePath);
                        FoldLine.curveTo(generalPath1,curvePath);
                        curvePath.reset();
                    }

                    if (i == 0) {
                        pointGeneralPath.moveTo((float) axisGlyph.getPoint2D(i - 1).getX(), zeroY);
                    }
                    if(i > 0){
                        pointGeneralPath.lineTo((float) axisGlyph.getPoint2D(i - 1).getX(), zeroY); // 边线直接画到基线位置

                        generalPath1.lineTo((float) axisGlyph.getPoint2D(i - 1).getX(), zeroY); // 面积片直接画到基线位置
                    }


                    pointGeneralPath.lineTo((float) axisGlyph.getPoint2D(i).getX(), zeroY); // 边线直接画到基线位置

                    generalPath1.lineTo((float) axisGlyph.getPoint2D(i).getX(), zeroY); // 面积片直接画到基线位置
                    if (i < areaDataSeries.getDataPointCount() - 1 && areaDataSeries.getDataPointCount() > 1) {
                        generalPath1.lineTo((float) axisGlyph.getPoint2D(i + 1).getX(), zeroY); // 面积片直接画到基线位置
                        pointGeneralPath.lineTo((float) axisGlyph.getPoint2D(i + 1).getX(), zeroY); // 边线直接画到基线位置
                    }
                   continue;

                }
                nextX = (float) axisGlyph.getPoint2D(i).getX();
                nextY = (float) (seriesAxisGlyph.getBounds().getY() + (float) seriesAxisGlyph.getPoint2D(rate).getY());
                // Only non-null points of unstacked charts are recorded, in category order, as
                // input for trend fitting.
                xArray[index] = nextX;
                yArray[index] = nextY;
                index++;
            }
            // Curve mode only collects the points here; FoldLine.curveTo later joins them into the
            // border and the fill. Straight mode extends both paths at once and starts the border
            // with moveTo while it has no point yet.
            if(this.isCurve()){
                if(curvePath.getCurrentPoint() == null){
                    curvePath.moveTo(nextX,nextY);
                }else{
                    curvePath.lineTo(nextX,nextY);
                }
            }else{
                if (pointGeneralPath.getCurrentPoint() == null) {
                    pointGeneralPath.moveTo(nextX, nextY);
                } else {
                    pointGeneralPath.lineTo(nextX, nextY); // 边线连接面积片的顶部线
                }
                generalPath1.lineTo(nextX, nextY);
            }
            // A 6 by 6 circle centred on the point marks it and becomes the data point's shape.
            Arc2D arc2d = new Arc2D.Double(nextX - 3, nextY - 3, 6, 6, 0, 360, Arc2D.PIE);
            //该点的位置
            dataPoint.setShape(arc2d);
            dealDataPointLabelBounds(dataPoint, generalPath, labelIndex);
        }
        // Flushes the last collected stretch of curve points into both paths.
        if(this.isCurve()){
            FoldLine.curveTo(pointGeneralPath, curvePath);
            FoldLine.curveTo(generalPath1,curvePath);
            curvePath.reset();
        }
        // Closes the fill. Stacked areas trace back along their own base from the last category to
        // the first, smoothed in curve mode. Unstacked areas return along the cross-value
        // baseline.
        if (isStacked()) {
            if(this.isCurve()){
                for (int i = baseLine.length - 1; i >= 0; i--) {
                    if(i == baseLine.length - 1){
                        curvePath.moveTo((float)axisGlyph.getPoint2D(i).getX(), (float)baseLine[i]);
                    }else{
                        curvePath.lineTo((float)axisGlyph.getPoint2D(i).getX(), (float)baseLine[i]);
                    }
                }
                FoldLine.curveTo(generalPath1,curvePath);
                curvePath.reset();
            }else{
                for (int i = baseLine.length - 1; i >= 0; i--) {
                    generalPath1.lineTo((float)axisGlyph.getPoint2D(i).getX(), (float)baseLine[i]);
                }
            }
        } else {
            for (int i = areaDataSeries.getDataPointCount() - 1; i >= 0; i--) {
                generalPath1.lineTo((float)axisGlyph.getPoint2D(i).getX(), zeroY);
            }
        }
        // Trend lines are fitted only for unstacked charts, using the pixel positions of the
        // non-null points.
        if(!isStacked()){
            trendLineFitting(xArray,yArray,areaDataSeries.getSeriesIndex());
        }
    }


    /**
     * Unstacked areas overlap, so the series are ordered by their largest absolute non-null value,
     * largest first. A series with only null values keeps -1 and goes last. Arrays.sort on objects
     * is stable, so ties keep series order. For maxima of 5, 9 and 9 the sequence is 1, 2, 0.
     */
    public int[] getDrawSequence() {
        // 堆积的绘制顺序按照系列顺序
        if (this.isStacked()) {
            return super.getDrawSequence();
        }

        // 不堆积的为绘制顺序用数据最大值排序
        Integer[] seriesKeys = new Integer[this.getSeriesSize()];
        double[] seriesMaxValue = new double[this.getSeriesSize()];
        for (int i = 0; i < this.getSeriesSize(); i++) {
            seriesKeys[i] = new Integer(i);

            // 找出当前系列的最大值
            seriesMaxValue[i] = -1d;
            DataSeries series = (DataSeries) this.getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                if(series.getDataPoint(j).isValueIsNull()){
                	//value为null时过滤
                	continue;
                }
                if (Math.abs(series.getDataPoint(j).getValue()) > seriesMaxValue[i]) {
                    seriesMaxValue[i] = Math.abs(series.getDataPoint(j).getValue());
                }
            }
        }

        // 从大到小排
        Arrays.sort(seriesKeys, new Comparator() {
            public int compare(Object o1, Object o2){
                Integer k1 = (Integer) o1;
                Integer k2 = (Integer) o2;
                if (seriesMaxValue[k1.intValue()] > seriesMaxValue[k2.intValue()]) {
                    return -1;
                } else if (seriesMaxValue[k1.intValue()] < seriesMaxValue[k2.intValue()]) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        int[] drawSequence = new int[seriesKeys.length];
        for (int i = 0; i < seriesKeys.length; i++) {
            drawSequence[i] = seriesKeys[i].intValue();
        }
        return drawSequence;

    }

    /**
     * 是否相等
     */
    public boolean equals(Object obj) {
        // Equal only when the other object is an AreaPlotGlyph, the inherited state matches and
        // both use the same curve setting.
        if (!(obj instanceof AreaPlotGlyph)) {
            return false;
        }

        AreaPlotGlyph areaPlotGlyph = (AreaPlotGlyph) obj;
        if (!super.equals(areaPlotGlyph)) {
            return false;
        }

        if(areaPlotGlyph.isCurve != this.isCurve){
            return false;
        }
        return true;

    }

    /**
     * 克隆.
     *
     * @return 克隆的对象.
     */
    public Object clone()
            throws CloneNotSupportedException {
        AreaPlotGlyph areaPlotGlyph = (AreaPlotGlyph) super.clone();
        return areaPlotGlyph;
    }


    /**
     * 将图表元素转换为json对象.
     *
     * @return 图表元素的json对象.
     */
    public JSONObject toJSONObject()
            throws JSONException {
        JSONObject jo = super.toJSONObject();

        // Adds the curve setting to the inherited JSON, so clients can tell curved areas from
        // straight ones.
        jo.put("isCurve",this.isCurve);
        return jo;
    }

    @Override
    public String getPlotGlyphType() {
        return XML_TAG ;
    }
}
