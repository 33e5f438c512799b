package com.fr.chart.math;

/**
 * 经投影绘制的三维对象.
 */
public interface Object3D {

    /**
     * 设置投影.
     *
     * @param projection 投影
     */
    public void setProjection(Projection projection);

    /**
     * 返回投影.
     *
     * @return 投影
     */
    public Projection getProjection();
}
