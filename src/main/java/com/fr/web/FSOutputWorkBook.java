/*
 * Wraps a workbook file on the file system so it can be handed out where a TemplateWorkBook is
 * expected. Only execute produces content: it imports the stored path as an already computed
 * result and ignores the parameters. The other interface methods throw
 * UnsupportedOperationException, do nothing, or return null or zero. Callers can use it for page
 * output, but not for editing, writing, analysis, forms, table data or XML persistence.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.AnalyWorkBook;
import com.fr.report.FormWorkBook;
import com.fr.report.PageSetChain;
import com.fr.report.PageWorkBook;
import com.fr.report.Report;
import com.fr.report.ReportWebAttr;
import com.fr.report.TemplateReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WriteWorkBook;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.TemplateImporter;
import com.fr.report.parameter.ReportParameterAttr;
import com.fr.report.script.Calculator;
import com.fr.web.core.WebUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 直接输出文件系统上的工作簿
 * 
 */
public class FSOutputWorkBook implements TemplateWorkBook {
	private String path;
	
	/**
	 * 构造器
	 * @param path 文件系统上的路径
	 */
	public FSOutputWorkBook(String path) {
		this.path = path;
	}
	
	/**
	 * 执行
	 * 
	 * @param parameterMap
	 *            参数Map
	 * @return 生成执行结果
	 */
	public PageWorkBook execute(Map parameterMap) {
		// The result stays null when reading fails, so callers of execute must handle a null
		// result.
		PageWorkBook result = null;
		try{
			File file = new File(WebUtils.decodeText(this.path));
			TemplateImporter importer = new TemplateImporter();
			result = (PageWorkBook)importer.generateResult(file);
		} catch(Exception e){
			FRContext.getLogger().error(e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * clone
	 * 
	 * @return 克隆的实例
	 * @exception CloneNotSupportedException
	 *                if the object's class does not support the Cloneable
	 *                interface. Subclasses that override the clone method can
	 *                also throw this exception to indicate that an instance
	 *                cannot be cloned.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields, so a successful copy shares the same immutable path string.
		FSOutputWorkBook fso = (FSOutputWorkBook) super.clone();
		return fso;
	}

	@Override
	public void addReport(TemplateReport tplRpt) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addReport(String name, TemplateReport tplRpt) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Does nothing, so a caller that applies parameters before execute gets no exception; execute
	 * ignores the parameters anyway.
	 */
	@Override
	public void apply4Parameters(Map parameterMap) {
	}

	@Override
	public void clearAllTableData() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Every execute variant other than plain execute throws, so only page-style output can be
	 * produced.
	 */
	@Override
	public WriteWorkBook execute4Write(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	@Override
	public AnalyWorkBook execute4Analysis(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FormWorkBook execute4Form(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns null rather than an empty array, so callers must check before iterating.
	 */
	@Override
	public Parameter[] getParameters() {
		return null;
	}

	@Override
	public AnalyWorkBook execute4Edit(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	public PageSetChain generateReportPageSet(List paraPageSettingItemList) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Report getReport(int index) {
		return null;
	}

	/**
	 * Reports zero sheets, which fits getReport returning null for any index.
	 */
	@Override
	public int getReportCount() {
		return 0;
	}

	@Override
	public ReportExportAttr getReportExportAttr() {
		return null;
	}

	@Override
	public int getReportIndex(TemplateReport tplRpt) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getReportName(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ReportParameterAttr getReportParameterAttr() {
		return null;
	}

	@Override
	public ReportWebAttr getReportWebAttr() {
		return null;
	}

	@Override
	public TableData getTableData(String name) {
		// No table data is held; every table data accessor and mutator here throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator getTableDataNameIterator() {
		throw new UnsupportedOperationException();
	}

	@Override
	public TemplateReport getTemplateReport(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void putTableData(String name, TableData ds) {
		throw new UnsupportedOperationException();
	}

	/**
	 * readXML and writeXML both throw, so this workbook cannot be saved or restored through XML.
	 */
	@Override
	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeReport(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeReport(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeReports() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeTableData(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean renameTableData(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReport(int index, TemplateReport tplRpt) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReport(int index, String name, TemplateReport tplRpt) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReportExportAttr(ReportExportAttr attr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReportName(int index, String name) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Accepts and discards the attribute without throwing, like apply4Parameters.
	 */
	@Override
	public void setReportParameterAttr(ReportParameterAttr attr) {
	}

	@Override
	public void setReportWebAttr(ReportWebAttr attr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Recalculation is not supported; both prepare4Recalculate and recalculate throw.
	 */
	public Calculator prepare4Recalculate(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	public void recalculate(Calculator readyToCalculateBook) {
		throw new UnsupportedOperationException();
	}
}
