package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.report.core.engine.FormulaRelation;

import java.util.List;
import java.util.Map;

/**
 * 所有可以计算的结果报表需要实现的接口。
 */
public interface CalculatableReport {

	/**
	 * 获取指定列和行的单元格计算关系
	 * 
	 * @param cc
	 *            列号和行号
	 * @return 公式关系
	 */
	public FormulaRelation getFormulaRelation(ColumnRow cc);

	/**
	 * 重新计算单个单元格的数据
	 * 
	 * @param cc
	 *            列号和行号
	 * @param newValue
	 *            新值，原始表达式或其它的常见数据
	 * @param context
	 *            计算上下文, 即参数Map
	 * @return 计算结果表达式
	 * @throws Exception
	 *             计算过程中的异常
	 */
	public List recalculateCertainCell(ColumnRow cc, Object newValue, Map context)
			throws Exception;
}
