package com.fr.chart.chartdata;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.report.script.Calculator;

/**
 * 定义查询测的扩展条件，比如在数据组件使用普通SQL的查询模式时，拼接SQL语句，
 * 此条件会放在“where过滤条件的后面。在数据组件使用存储过滤的查询模式时，此
 * 定义不起作用。
 *
 */
public interface FilterDefinition extends XMLable{
	
	/**
	 * Tag name expected in XML for filter definitions.
	 */
	String XML_TAG = "FilterDefinition";
	
    /**
     * 获取公式定义
     * @param calculator 计算器
     * @return 公式定义
     */
    String[] getDependence(Calculator calculator);
    
    /**
     * 插入、删除行列时引用变动
     * @param mod 插入、删除的单元格以及方向
     */
    void modDefinitionFormulaString(MOD_COLUMN_ROW mod);
}
