package com.fr.data.util.function;

import java.io.Serializable;

/**
 * 汇总函数: 逐个加入数据, 再取汇总结果. 一个对象可反复使用, 每次用完reset.
 */
public interface DataFunction extends Serializable, Cloneable {

    /**
     * 加入一个数据.
     */
    public void addData(Object obj);

    /**
     * 已加入数据的汇总结果.
     */
    public Object getResult();

    /**
     * 清掉已加入的数据.
     */
    public void reset();

    /**
     * 在报表公式中对应的函数名, 如SUM.
     */
    public String getFormula();

    /**
     * Redeclared public so a function can be copied through this interface.
     */
    public Object clone() throws CloneNotSupportedException;
}
