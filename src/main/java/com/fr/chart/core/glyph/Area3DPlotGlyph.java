/*
 * Lays out and paints a 3D area chart in which each series becomes an Area3D polygon: its front
 * outline follows the data points and its depth comes from the shared Projection. layoutAxisGlyph
 * positions the axes, including the 3D series axis, and layoutDataSeriesGlyph then reads those
 * axes to place the points, so the axes must be laid out first. In stacked mode all series share
 * one depth slab and sit on top of each other; otherwise each series gets its own slab, one behind
 * another. draw paints the 3D info, the axes, the series and then the labels, all in the plot's
 * own coordinate space.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.math.Plot3DGlyph;
import com.fr.chart.math.Projection;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.shape3d.Area3D;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class Area3DPlotGlyph extends CategoryPlotGlyph implements Plot3DGlyph {

    private static final long serialVersionUID = 823999902188932597L;

    private Projection projection = new Projection();

    /**
     * -1 means no fixed depth is set; layout then derives one from deepBase through the
     * projection.
     */
    private int deep = -1;
    
    private int deepBase = -1;

    /**
     * Gap between depth slabs, as a fraction of the depth of one slab.
     */
    private double seriesIntervalPercent;

    public void layoutAxisGlyph(double baseline, int labelIndex) {
        super.layoutAxisGlyph(baseline, labelIndex);
        //获取系列轴上的坐标点
        layout3DAxisGlyph();
    }

    public void layoutDataSeriesGlyph(int labelIndex) {
        GeneralPath labelGeneralPath = new GeneralPath();
        double deepOfEachArea = 0d;
        double startDeep = 0d;
        double thisAreaDeep = getDeep();
        if (thisAreaDeep == -1) {
            thisAreaDeep = getProjection().projecteeDeep(getDeepBase());
        }
        if (isStacked()) {
            // Stacked example: a total depth of 60 and an interval of 0.2 give a slab of 60 / 1.2
            // = 50 and a start depth of -0.2 * 50 * 0.5 = -5, i.e. half a gap in front. Every
            // series uses this same slab.
            deepOfEachArea = thisAreaDeep / (1 + getSeriesIntervalPercent());
            startDeep = -getSeriesIntervalPercent() * deepOfEachArea * 0.5d;
            for (int i = 0; i < getSeriesSize(); i++) {
                DataSeries areaDataSeries = (DataSeries) getSeries(i);
                Area3D arrowPolygonGlyph = new Area3D(startDeep, deepOfEachArea);
                areaDataSeries.setDrawImpl(arrowPolygonGlyph);
                arrowPolygonGlyph.setProjection(projection);
                arrowPolygonGlyph.getColorInfo().dealCondition(getConditionCollection(),areaDataSeries);

                double baseLine[] = new double[areaDataSeries.getDataPointCount()];

                float zeroX = (float) getxAxisGlyph().getPointInBounds(0).getX();
                float zeroY = (float) getSeriesAxisGlyph(i).getPointInBounds(0).getY();
                for (int j = 0; j < areaDataSeries.getDataPointCount(); j++) {
                    DataPoint dataPoint = areaDataSeries.getDataPoint(j);
                	double rate = getDataPointPercentValue(i,j);
                    float nextX = 0f;
                    float nextY = 0f;
                    nextX = (float) getxAxisGlyph().getPoint2D(j).getX();
                    double startRate = 0d;
                    // Adds up the percent values of all lower-indexed series at the same category,
                    // so this series starts where the previous one ends: its top is at startRate +
                    // rate and its bottom at startRate.
                    for (int k = i - 1; k >= 0; k--) {
                        startRate += getDataPointPercentValue(k,j);
                    }
                    // Axis positions are relative to the series axis bounds, so the Y of those
                    // bounds is added to turn them into plot coordinates.
                    nextY = (float) (getSeriesAxisGlyph(i).getBounds().getY() + (float) getSeriesAxisGlyph(i).getPointInBounds(startRate + rate).getY());
                    baseLine[j] = getSeriesAxisGlyph(i).getBounds().getY() + (float) getSeriesAxisGlyph(i).getPointInBounds(startRate).getY();
                    dealPointPath(dataPoint, arrowPolygonGlyph, nextX, nextY, startDeep, j);
                    dealDataPointLabelBounds(dataPoint, labelGeneralPath,labelIndex);
                }
                // Walks back along the baseline from the last category to the first, so the top
                // edge and the base edge form one closed polygon.
                for(int j = baseLine.length -1 ; j >= 0; j--){
                   arrowPolygonGlyph.lineTo((float)getxAxisGlyph().getPoint2D(j).getX(), (float)baseLine[j]);
                }
                arrowPolygonGlyph.closePath();
            }
        }
        else {
            int AreaSize = getSeriesSize();
            // Unstacked example: a total depth of 60, an interval of 0.2 and two series give slabs
            // of 60 / (1.2 * 2) = 25. Series 0 starts at -0.2 * 25 * 0.5 = -2.5 and series 1 at
            // -0.2 * 25 * 1.5 - 25 = -32.5, so each later series lies one full slab plus one gap
            // further along.
            deepOfEachArea = thisAreaDeep / ((1 + getSeriesIntervalPercent()) * AreaSize);
            for (int i = 0; i < getSeriesSize(); i++) {
                DataSeries areaDataSeries = (DataSeries) getSeries(i);
                startDeep = -getSeriesIntervalPercent() * deepOfEachArea * (0.5d + i) - deepOfEachArea * i;
                Area3D arrowPolygonGlyph = new Area3D(startDeep, deepOfEachArea);
                areaDataSeries.setDrawImpl(arrowPolygonGlyph);
                arrowPolygonGlyph.setProjection(projection);
                arrowPolygonGlyph.getColorInfo().dealCondition(getConditionCollection(),areaDataSeries);

                double baseLine[] = new double[areaDataSeries.getDataPointCount()];

                
                // Unstacked areas stand on the axis cross value rather than on the value 0.
                double zero = getSeriesAxisGlyph(i).getCrossValueInPlot();
                float zeroX = (float) getxAxisGlyph().getPoint2D(0).getX();
                float zeroY = (float) getSeriesAxisGlyph(i).getPointInBounds(zero).getY();

                for (int j = 0; j < areaDataSeries.getDataPointCount(); j++) {
                    DataPoint dataPoint = areaDataSeries.getDataPoint(j);
                    
                    // Points with null values are left out of the outline, so the points on either
                    // side of them are joined directly.
                    if (dataPoint.isValueIsNull()) {
                        continue;
                    }
                    double rate = areaDataSeries.getDataPoint(j).getValue();
                    float nextX = 0f;
                    float nextY = 0f;
                    nextX = (float) getxAxisGlyph().getPoint2D(j).getX();
                    nextY = (float) (getSeriesAxisGlyph(i).getBounds().getY() + (float) getSeriesAxisGlyph(i).getPointInBounds(rate).getY());

                    baseLine[j] = getSeriesAxisGlyph(i).getBounds().getY()  + (float) getSeriesAxisGlyph(i).getPointInBounds(zero).getY();
                    dealPointPath(dataPoint, arrowPolygonGlyph, nextX, nextY, startDeep, j);
                    dealDataPointLabelBounds(dataPoint, labelGeneralPath,labelIndex);
                }
                // The base edge is traced backwards and skips the same null points, which keeps it
                // aligned with the top edge.
                for (int j = baseLine.length - 1; j >= 0; j--) {
                    if (areaDataSeries.getDataPoint(j).isValueIsNull()) {
                        continue;
                    }
                    arrowPolygonGlyph.lineTo((float) getxAxisGlyph().getPoint2D(j).getX(), (float) baseLine[j]);
                }
                arrowPolygonGlyph.closePath();
            }
        }
        // Runs only after every series has been placed, so the label bounds of all series,
        // collected in labelGeneralPath, are arranged together.
        dealLabelBoundsInOrder();
    }


    /**
     * Extends the front outline of the area, using moveTo for category 0 and lineTo for the
     * others. It also gives the data point a 6 by 6 circular shape centred on the point as
     * projected at depth step.
     */
    private void dealPointPath(DataPoint dataPoint, Area3D arrowPolygonGlyph, float x, float y, double step, int index) {
        if (index == 0) {
            arrowPolygonGlyph.moveTo(x, y);
        }
        else {
            arrowPolygonGlyph.lineTo(x, y);
        }
        Point2D point2D = projection.projectee(x, y, step);
        Arc2D arc2d = new Arc2D.Double(point2D.getX() - 3, point2D.getY() - 3, 6, 6, 0, 360, Arc2D.PIE);
        //该点的位置
        dataPoint.setShape(arc2d);
    }

    public void draw(Graphics g, int labelIndex) {
        Graphics2D g2d = (Graphics2D) g;
        // Series and axes are laid out relative to the plot, so the graphics origin is moved to
        // the plot corner here and moved back at the end.
        g2d.translate(getBounds().getX(), getBounds().getY());
        draw3DInfo(g,labelIndex);

        if (getxAxisGlyph() != null) {
            getxAxisGlyph().draw(g,labelIndex);
        }
        if (getyAxisGlyph() != null) {
            getyAxisGlyph().draw(g,labelIndex);
        }
        // Stacked series are painted in series order. Unstacked ones are painted from the last
        // series to the first, so series 0 is painted last and covers the others. Labels are
        // painted after all the areas so that no area hides them.
        if(isStacked()) {
            int seriesSize = getSeriesSize();
            for (int i = 0; i < seriesSize; i++) {
                getSeries(i).draw(g,labelIndex);
            }
            int seriesSize1 = getSeriesSize();
            for (int i = 0; i < seriesSize1; i++) {
                getSeries(i).drawLabel(g,labelIndex);
            }
        }
        else {
            for (int i = getSeriesSize() - 1; i >= 0; i--) {
                getSeries(i).draw(g,labelIndex);
            }
            for (int i = getSeriesSize() - 1; i >= 0; i--) {
                getSeries(i).drawLabel(g,labelIndex);
            }
        }
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }
    
    public Projection getProjection() {
        return this.projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection; 
    }

    public void setSeriesIntervalPercent(double rate) {
        seriesIntervalPercent = rate;
    }

    public double getSeriesIntervalPercent() {
        return seriesIntervalPercent;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getDeep() {
        return this.deep;
    }
    
    public void setDeepBase(int deepBase) {
        this.deepBase = deepBase;
    }

    public int getDeepBase() {
        return this.deepBase;
    }

    /**
     * Two glyphs are equal when their depth, interval percent, projection and inherited state all
     * match.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Area3DPlotGlyph)) {
            return false;
        }
        Area3DPlotGlyph arrowPlotGlyph = (Area3DPlotGlyph) obj;
        if (arrowPlotGlyph.deep != deep
                || arrowPlotGlyph.seriesIntervalPercent != seriesIntervalPercent
                || !ComparatorUtils.equals(arrowPlotGlyph.projection,projection)) {
            return false;
        }
        return super.equals(arrowPlotGlyph);
    }

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("projection", projection.toJSONObject());
		jo.put("seriesIntervalPercent", seriesIntervalPercent);
		jo.put("deep", deep);

		return jo;
	}

	@Override
	public String getPlotGlyphType() {
		return "Area3DPlotGlyph";
	}
}
