/*
 * Gantt chart point that stores planned and real start and end times, reusing the inherited value
 * as progress and the inherited drawImpl as the plan bar. Separate glyphs for progress, real start
 * and real end are set by the caller and painted in layer order by draw. equals, clone and
 * toJSONObject extend the DataPoint versions, while toNameSpace exposes only category and series.
 */
package com.fr.chart.plot;

import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.Glyph;
import com.fr.report.script.NameSpace;
import com.fr.report.script.ParameterMapNameSpace;

import java.awt.Graphics;

/**
 *
 * 项目图的数据点对象
 *
 */
public class DataPoint4Gantt extends DataPoint {

	private static final long serialVersionUID = 2416466710846248402L;

	/**
	 * All four times start at -1 until their setters are called.
	 */
	private double planStart = -1;

	private double planEnd = -1;

	private double realStart = -1;

	private double realEnd = -1;

	private com.fr.chart.core.Glyph realStartImpl = null;

	private com.fr.chart.core.Glyph realEndImpl = null;

	private com.fr.chart.core.Glyph progressImpl = null;

	public DataPoint4Gantt() {
		super();
		// Progress is the inherited value, so a new point starts with value -1 rather than 0.
		setProgress(-1);
	}

	/**
	 * 进度
	 *
	 * @param progress
	 *            进度
	 */
	public void setProgress(final double progress) {
		// Stored in DataPoint.value, so getValue, toParameter and the inherited equals all see the
		// progress.
		this.setValue(progress);
	}

	/**
	 * 返回进度
	 *
	 * @return 进度
	 */
	public double getProgress() {
		return this.getValue();
	}

	/**
	 * 设置实际结束时间
	 *
	 * @param v
	 *            要设置的值
	 */
	public void setRealEnd(final double v) {
		this.realEnd = v;
	}

	public double getRealEnd() {
		return this.realEnd;
	}

	/**
	 * 设置实际开始时间
	 *
	 * @param v
	 *            要设置的值
	 */
	public void setRealStart(final double v) {
		this.realStart = v;
	}

	public double getRealStart() {
		return this.realStart;
	}

	/**
	 * 计划完成时间
	 *
	 * @param v
	 *            要设置的值
	 */
	public void setPlanEnd(final double v) {
		this.planEnd = v;
	}

	public double getPlanEnd() {
		return this.planEnd;
	}

	/**
	 * 计划开始时间
	 *
	 * @param v
	 *            要设置的值
	 */
	public void setPlanStart(final double v) {
		this.planStart = v;
	}

	public double getPlanStart() {
		return this.planStart;
	}

	/**
	 * 设置进度
	 *
	 * @param impl
	 *            进度条图形
	 */
	public void setProgressImpl(final com.fr.chart.core.Glyph impl) {
		this.progressImpl = impl;
	}

	public com.fr.chart.core.Glyph getProgressImpl() {
		return this.progressImpl;
	}

	/**
	 * 设置实际结束时间
	 *
	 * @param impl
	 *            图形
	 */
	public void setRealEndImpl(final com.fr.chart.core.Glyph impl) {
		this.realEndImpl = impl;
	}

	public com.fr.chart.core.Glyph getRealEndImpl() {
		return this.realEndImpl;
	}

	/**
	 * 设置实际开始时间
	 *
	 * @param impl
	 *            图形
	 */
	public void setRealStartImpl(final com.fr.chart.core.Glyph impl) {
		this.realStartImpl = impl;
	}

	public com.fr.chart.core.Glyph getRealStartImpl() {
		return this.realStartImpl;
	}

	/**
	 * 设置计划
	 *
	 * @param imp
	 *            图形
	 */
	public void setPlanImpl(final com.fr.chart.core.Glyph imp) {
		// The plan bar is the inherited drawImpl, so calling setShape on this point replaces it as
		// well.
		setDrawImpl(imp);
	}

	/**
	 * 计划实现
	 *
	 * @return 图形
	 */
	public com.fr.chart.core.Glyph getPlanImpl() {
		return getDrawImpl();
	}

	/**
	 * 转成NameSpace
	 *
	 */
	@Override
	public NameSpace toNameSpace() {
		// VALUE is left out, so progress is not reachable through this name space.
		return ParameterMapNameSpace.create(new Parameter[] {
				new Parameter("CATEGORY", this.getCategoryName()),
				new Parameter("BR", "\n"),
				new Parameter("SERIES", this.getSeriesName())
		});
	}

	/**
	 * 画
	 *
	 * @param g
	 *            绘图设备
	 */
	@Override
	public void draw(final Graphics g, final int r) {
		// The order sets the stacking: plan bar first, then progress, then the real start and end
		// markers on top; null glyphs are skipped.
		if (getPlanImpl() != null) {
			getPlanImpl().draw(g, r);
		}
		if (getProgressImpl() != null) {
			getProgressImpl().draw(g, r);
		}
		if (getRealStartImpl() != null) {
			getRealStartImpl().draw(g, r);
		}
		if (getRealEndImpl() != null) {
			getRealEndImpl().draw(g, r);
		}
	}

	public boolean equals(final Object point) {
		if (!(point instanceof DataPoint4Gantt)) {
			return false;
		}

		final DataPoint4Gantt diagramPoint = (DataPoint4Gantt) point;
		// Times are compared first, then the three extra glyphs, and DataPoint.equals finishes
		// with the shared fields, which include the plan glyph and progress.
		if (this.planEnd != diagramPoint.planEnd
				|| this.planStart != diagramPoint.planStart
				|| this.realEnd != diagramPoint.realEnd
				|| this.realStart != diagramPoint.realStart) {
			return false;
		}
		if (!ComparatorUtils.equals(this.progressImpl,
				diagramPoint.progressImpl)) {
			return false;
		}

		if (!ComparatorUtils
				.equals(this.realEndImpl, diagramPoint.realEndImpl)) {
			return false;
		}

		if (!ComparatorUtils.equals(this.realStartImpl,
				diagramPoint.realStartImpl)) {
			return false;
		}

		return super.equals(point);

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The three extra glyphs are cloned so the copy can be changed without touching this
		// point; the plan glyph gets whatever DataPoint.clone does with drawImpl.
		DataPoint4Gantt newDP = (DataPoint4Gantt) super.clone();
		if (this.progressImpl != null) {
			newDP.progressImpl = (Glyph) this.progressImpl.clone();
		}
		if (this.realEndImpl != null) {
			newDP.realEndImpl = (Glyph) this.realEndImpl.clone();
		}
		if (this.realStartImpl != null) {
			newDP.realStartImpl = (Glyph) this.realStartImpl.clone();
		}
		return newDP;

	}

	public JSONObject toJSONObject() throws JSONException {
		// Adds the four times to the keys written by DataPoint.
		JSONObject jo = super.toJSONObject();
		jo.put("planStart", this.planStart);
		jo.put("planEnd", this.planEnd);
		jo.put("realStart", this.realStart);
		jo.put("realEnd", this.realEnd);
		return jo;
	}

	@Override
	public String getType() {
		return "DataPoint4Gantt";
	}

}
