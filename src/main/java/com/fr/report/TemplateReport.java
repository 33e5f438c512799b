package com.fr.report;

import com.fr.report.core.A.ExecuteInfo;

import java.util.Map;

/**
 * Report for Template,like report for form and report for analy,etc.
 */

public interface TemplateReport extends Report {

    /**
	 * 报表分页
	 * 
	 * @param parameterMap
	 *            参数
	 * @param fu
	 *            执行对象
	 * @return PageReport 分了页的报表
	 */
	public PageReport execute(Map parameterMap, ExecuteInfo fu);

    /**
	 * execute4Analysis
	 * 
	 * @param ps
	 *            Map
	 * @param fu
	 *            执行对象
	 * @return AnalyReport <br>
	 */
	public AnalyReport execute4Analysis(Map ps, ExecuteInfo fu);

    /**
	 * 报表执行方法
	 * 
	 * @param ps
	 *            参数
	 * @param fu
	 *            执行对象
	 * @return AnalyECReport 运行后的报表
	 */
	public AnalyECReport execute4Edit(Map ps, ExecuteInfo fu);

	/**
	 * 运行报表生成填报报表
	 * 
	 * @param pt
	 *            参数
	 * @param fu
	 *            执行对象
	 * @return WriteReport <br>
	 */
	public WriteReport execute4Write(Map pt, ExecuteInfo fu);

	/**
	 * 直接执行报表，生成表单报表
	 * 
	 * @param pt
	 *            参数
	 * @param fu
	 *            执行对象
	 * @return report 结果报表
	 */
	public FormReport execute4Form(Map pt, ExecuteInfo fu);

	/**
	 * @return TemplateWorkBook
	 */
	public TemplateWorkBook getTemplateWorkBook();

	/**
	 * 设置工作薄对象
	 * 
	 * @param templateWorkBook
	 *            待设置的参数
	 */
	public void setTemplateWorkBook(TemplateWorkBook templateWorkBook);

	/**
	 * 重置报表
	 */
	public void reset();
}
