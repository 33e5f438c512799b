package com.fr.chart.chartdata;

import java.io.Serializable;

/**
 * 图表数据接口。主要规范了一个二维数组, 周期序列类别的结构为二维数组，其中第一维度表示将要显示的类别（如例子：各月份）的数据值，第
 * 二维度表示将要显示的序列(如例子：各个地区)，具体结构如下：
 * <p>
 * <pre>
 * 		地区          A		    B		   C		...       合计
 * 	类别
 * 	一月            **         **          **		...        **
 * 	二月            **         **          **		...
 * 	三月            **         **          **		...
 *  ......
 * 	合计            **         **          **		...
 * </pre>    							 				
 * </p>
 */
public interface ChartData extends Serializable{

    /**
     * 周期类别值域的大小
     * @return 周期类别值域的大小
     */
    public int getCategoryLabelCount();   

    /**
     * 周期类别值
     * @param index
     * @return 周期类别值
     */
    public Object getCategoryLabel(int index);   
    
    /**
     * 周期序列值域的大小
     * @return 周期序列值域的大小
     */
    public int getSeriesCount();
    
    /**
     * 周期序列值
     * @return 周期序列值
     */
    public Object getSeriesLabel(int index);  
    
    /**
     * 周期类别和周期序列确定的点的值
     * @param categoryIndex 周期类别索引
     * @param seriesIndex 周期序列索引
     * @return 该点的值
     */
    public Number getValueAt(int categoryIndex,int seriesIndex);
}
