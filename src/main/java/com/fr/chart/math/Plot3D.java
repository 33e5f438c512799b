package com.fr.chart.math;

/**
 * 三维图表块 (三维柱形图, 三维面积图) 的设置: 投影, 深度和系列间距.
 */
public interface Plot3D extends Object3D {

    /**
     * 设置深度. -1 表示由投影根据图表大小算出.
     */
    public void setDeep(int deep);

    /**
     * Returns -1 when the depth is to be worked out from the chart size.
     */
    public int getDeep();

    /**
     * 设置系列间距, 为系列深度的百分比.
     */
    public void setSeriesIntervalPercent(double seriesIntervalPercent);

    public double getSeriesIntervalPercent();
}
