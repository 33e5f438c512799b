/*
 * Abstract base for chart data that is both ChartData and XMLable. Its clone adds nothing to the
 * superclass copy, so fields a subclass adds stay shared unless that subclass copies them.
 */
package com.fr.chart.chartdata;

import com.fr.base.XMLable;

/**
 * 图表数据实现的基础类。主要用于实现自己的ChartData类。
 */
public abstract class AbstractChartData implements ChartData, XMLable{
    
	private static final long serialVersionUID = 8941316138848845341L;

	/**
     * 构造函数
     */
    protected AbstractChartData(){
        super();
    }
    
    /**
     * 复制
     */
    public Object clone() throws CloneNotSupportedException{
        AbstractChartData acd = (AbstractChartData)super.clone();
        
        return acd;
    }
}
