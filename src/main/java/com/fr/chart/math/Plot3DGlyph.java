package com.fr.chart.math;

/**
 * 三维图表块的图形: 除了 Plot3D 的设置, 还有布局时给出的深度基准.
 */
public interface Plot3DGlyph extends Object3D {

    /**
     * 设置深度. -1 表示由投影根据深度基准算出 (见 Projection.projecteeDeep).
     */
    public void setDeep(int deep);

    public int getDeep();

    /**
     * 设置深度基准, 即深度在屏幕上应占的长度.
     */
    public void setDeepBase(int deepBase);

    public int getDeepBase();

    /**
     * Sets the gap between series as a percentage of the series depth, in the same way as Plot3D.
     */
    public void setSeriesIntervalPercent(double seriesIntervalPercent);

    public double getSeriesIntervalPercent();
}
