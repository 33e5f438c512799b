/*
 * Lays out an XY scatter chart. For each series it gives every non-null point a square marker and
 * joins the points into one path per series. The path uses straight segments, or, when the curve
 * flag is set, points collected per segment and handed to FoldLine.curveTo. A null value always
 * skips its point, and starts a new segment only when null breaks are enabled. The coordinates of
 * each series' non-null points go to trend-line fitting. Label bounds are gathered point by point
 * and settled once, after all series.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.FoldLine;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.MarkerGlyph;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * xy散点图
 *
 */
public class XYScatterPlotGlyph extends XYPlotGlyph {
	private static final long serialVersionUID = 64495889773358205L;
	private boolean isCurve = false;

	/**
	 * 组织DataPointGlyph
	 */
	public void layoutDataSeriesGlyph(int index) {
		GeneralPath totalLineGlyph = new GeneralPath();

		//所有系列
		for (int i = 0, len = getSeriesSize(); i < len; i++) {
			DataSeries dataSeries = getSeries(i);
			// The first pass counts non-null points so the coordinate arrays are sized exactly.
			// For example, values [3, null, 5] give dpc 2.
			int dpc = 0;
			//计算出这个系列的有效数值点个数
			for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
				DataPoint dp = dataSeries.getDataPoint(j);

				if (!dp.isValueIsNull()) {
					dpc++;
				}
			}

			double[] attachX = new double[dpc];
			double[] attachY = new double[dpc];
			int currentDpc = 0;

			//所有数据点
			GeneralPath gp = new GeneralPath();//最终的折线形状
			GeneralPath dotLine = new GeneralPath(GeneralPath.WIND_NON_ZERO); //可能曲线面积形状

			//标记下一个有效点是否为一段线的起点
			boolean firstPoint = true;

			// currentDpc advances only for non-null points, so after this loop it equals dpc and
			// every array slot is filled.
			for (int j = 0; j < dataSeries.getDataPointCount();j++) {
				//数据点
				DataPoint dp = dataSeries.getDataPoint(j);

				//断点不用处理
				if (dp.isValueIsNull()) {
					//只有空值设为间断时，下一个点才作为新一段的起点
					if (isNullValueBreak()) {
						// With null breaks off, firstPoint stays false, so the next valid point is
						// joined straight to the one before the null.
						firstPoint = true;
					}
					continue;
				}

				float afX = (float) getStartX(dp);
				float afY = (float) getStartY(dp);

				attachX[currentDpc] = afX;
				attachY[currentDpc] = afY;
				currentDpc++;

				// At each segment start, the points gathered in dotLine for the previous segment
				// are passed with gp to FoldLine.curveTo before dotLine is cleared. The last
				// segment is still in dotLine when the loop ends and reaches dealLinePath together
				// with gp.
				if (isCurve) {
					//曲线图的情况下，先累积点，在新一段开始时生成曲线
					if (firstPoint) {
						//将之前累积的点生成曲线
						FoldLine.curveTo(gp, dotLine);
						//然后,把dotLine重置
						dotLine.reset();
						//gp和dotLine一样的moveTo
						dotLine.moveTo(afX, afY);
						gp.moveTo(afX, afY);

						firstPoint = false;
					} else {
						dotLine.lineTo(afX, afY);
					}
				} else {
					//非曲线的情况下，直接用原始值连线
					if (firstPoint) {
						gp.moveTo(afX, afY);
						firstPoint = false;
					} else {
						gp.lineTo(afX, afY);
					}
				}

				MarkerGlyph markerGlyph = new MarkerGlyph();
				markerGlyph.dealCondition4Line(getConditionCollection(), dp);
				// The marker is a 10 by 10 square centred on the point. A point at x 100 covers x
				// 95 to 105.
				markerGlyph.setShape(new Rectangle2D.Double(afX - 5, afY - 5, 10, 10));
				dp.setDrawImpl(markerGlyph);

				dealDataPointLabelBounds(dp, totalLineGlyph, index);

			}

			dealLinePath(isCurve, gp, dotLine, dataSeries);
			// Fitting gets every non-null point of series i, including points on both sides of a
			// break.
			trendLineFitting(attachX, attachY, i);
		}

		dealLabelBoundsInOrder();
	}

	/**
	* 曲线
	* */
	public void setCurve(boolean curve) {
		isCurve = curve;
	}

	/**
	 * 是否曲线
	 * @return 是的话返回真
	 */
	public boolean isCurve() {
		return isCurve;
	}


	public boolean equals(Object obj) {
		if(!(obj instanceof XYScatterPlotGlyph)) {
			return false;
		}
		if (!super.equals((XYScatterPlotGlyph)obj)) {
			return false;
		}

		return true;
	}

	public Object clone() throws CloneNotSupportedException {
		XYScatterPlotGlyph cloned = (XYScatterPlotGlyph) super.clone();
		return cloned;
	}

	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo =  super.toJSONObject();
		jo.put("isCurve", isCurve);
		return jo;
	}

	public String getPlotGlyphType() {
		return "XYScatterPlotGlyph";
	}

}
