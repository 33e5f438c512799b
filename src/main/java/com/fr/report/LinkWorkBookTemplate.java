/*
 * Stands in for a workbook template stored at a path: it keeps only that path, saves it as a
 * single Path XML element, and loads the real template lazily on first use. Every read and execute
 * method goes through createWorkBookTemplate and forwards to the loaded workbook. The methods that
 * add, remove, rename or set reports, table data or report attributes throw
 * UnsupportedOperationException, so the linked template is used as read-only.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.parameter.ReportParameterAttr;

import java.util.Iterator;
import java.util.Map;

public class LinkWorkBookTemplate implements TemplateWorkBook {

	/**
	 * Path passed with the current environment to TemplateWorkBookIO.readTemplateWorkBook; null
	 * until setTemplatePath or readXML supplies it.
	 */
	private String tplPath;
	
	/**
	 * Workbook cached by the first createWorkBookTemplate call. Because it is transient, Java
	 * serialization leaves it out, so a deserialized instance reloads from tplPath on first use.
	 */
	private transient TemplateWorkBook realTemplate;

 
	/**
	 * Creates a link with no path; setTemplatePath or readXML must run before any forwarding
	 * method, otherwise loading is attempted with a null path.
	 */
	public LinkWorkBookTemplate() {
		
	}

	/**
	 * 获取tplPath
	 * @return tplPath
	 */
	public String getTemplatePath() {
		return tplPath;
	}

	/**
	 * 设置tplPath
	 * @param tplPath tplPath
	 */
	public void setTemplatePath(String tplPath) {
		// Setting a path does not clear realTemplate, so once a workbook is loaded, later calls
		// keep using it.
		this.tplPath = tplPath;
	}

	// 用的时候才创建.
	private TemplateWorkBook createWorkBookTemplate() {
		
		// Loads only while nothing is cached. Any exception from reading is logged and replaced by
		// a new empty WorkBook, which is then cached, so a failed load is not retried and callers
		// get an empty workbook instead of an exception.
		if(this.realTemplate == null) {
			try {
				this.realTemplate = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), tplPath);
			} catch (Exception exp) {
				FRContext.getLogger().error(exp.getMessage(), exp);
				realTemplate = new WorkBook();
			}
		}
		
		return realTemplate;
	}
	
	/**
	 * 执行链接的模板, 生成分页结果.
	 * @param parameters Map
	 * @return PageWorkBook
	 */
	public PageWorkBook execute(Map parameters) {
		return createWorkBookTemplate().execute(parameters);
	}

	/**
	 * 写分页预览用的，按分页预览样式生成报表
	 * @param parameters Map
	 * @return WriteWorkBook
	 */
	public WriteWorkBook execute4Write(Map parameters) {
		return createWorkBookTemplate().execute4Write(parameters);
	}

	/**
	 * 往模板中填充数据,生成FormWorkBook对象
	 * @param parameters Map
	 * @return FormWorkBook
	 */
	public FormWorkBook execute4Form(Map parameters) {
		return createWorkBookTemplate().execute4Form(parameters);
	}
	
	/**
	 * 执行决策报表的服务器部分.
	 * 传递请求参数, 调用此函数, 生成可以直接在前台执行的WebWorkBook(或包含WebWorkBook)
	 * @param parameters Map
	 * @return AnalyWorkBook
	 */
	public AnalyWorkBook execute4Analysis(Map parameters) {
		return createWorkBookTemplate().execute4Analysis(parameters);
	}

	/**
	 * 返回可编辑的决策报表执行结果。
	 * @param parameters Map
	 * @return AnalyWorkBook
	 */
	public AnalyWorkBook execute4Edit(Map parameters) {
		return createWorkBookTemplate().execute4Edit(parameters);
	}

	/**
	 * 得到本报表携带的所有参数
	 * @return 本报表携带的所有参数
	 */
	public Parameter[] getParameters() {
		return this.createWorkBookTemplate().getParameters();
	}

	/**
	 * Only a child element tagged Path is used; its text becomes the template path, and other
	 * child tags are ignored.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Path".equals(reader.getTagName())) {
				this.setTemplatePath(reader.getElementValue());
			}
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		// A null or blank path writes no Path element, so reading that XML back leaves tplPath
		// null.
		if(StringUtils.isNotBlank(this.tplPath)){
			writer.startTAG("Path").textNode(this.tplPath).end();
		}
	}

	public void clearAllTableData() {
		// 不能修改. 
		throw new UnsupportedOperationException();
	}

	public ReportParameterAttr getReportParameterAttr() {
		return this.createWorkBookTemplate().getReportParameterAttr();
	}

	public ReportWebAttr getReportWebAttr() {
		return this.createWorkBookTemplate().getReportWebAttr();
	}

	public TableData getTableData(String name) {
		return this.createWorkBookTemplate().getTableData(name);
	}

	public Iterator getTableDataNameIterator() {
		return this.createWorkBookTemplate().getTableDataNameIterator();
	}

	public void putTableData(String name, TableData data) {
		// 不能修改.
		throw new UnsupportedOperationException();
	}

	public void removeTableData(String name) {
		// 不能修改.
		throw new UnsupportedOperationException();
	}

	public boolean renameTableData(String oldName, String newName) {
		// 不能修改.
		throw new UnsupportedOperationException();
	}

	public void setReportParameterAttr(ReportParameterAttr parameterAttr) {
		// 不能修改.
		throw new UnsupportedOperationException();
	}

	public void setReportWebAttr(ReportWebAttr webAttr) {
		// 不能修改.
		throw new UnsupportedOperationException();
	}

	/**
	 * 克隆对象
	 *
	 * @return 克隆值
	 * @throws CloneNotSupportedException If no super class,
	 * throws the exception
	 */
	public Object clone() throws CloneNotSupportedException {
		// When Object.clone succeeds it copies fields, so the copy shares tplPath and any workbook
		// already cached in realTemplate.
		return super.clone();
	}

	public void addReport(TemplateReport report) {
		//不能修改.
		throw new UnsupportedOperationException();
	}

	public void addReport(String reportName, TemplateReport report) {
		//不能修改.
		throw new UnsupportedOperationException();
	}

	public Report getReport(int index) {
		return this.createWorkBookTemplate().getReport(index);
	}

	public int getReportCount() {
		return this.createWorkBookTemplate().getReportCount();
	}

	public int getReportIndex(TemplateReport report) {
		return this.createWorkBookTemplate().getReportIndex(report);
	}

	public String getReportName(int index) {
		return this.createWorkBookTemplate().getReportName(index);
	}

	public void removeReport(String reportName) {
		//不能修改.
		throw new UnsupportedOperationException();
	}

	public void removeReport(int index) {
		//不能修改.
		throw new UnsupportedOperationException();
	}

	public void removeReports() {
		//不能修改.
		throw new UnsupportedOperationException();
	}

	public void setReport(int index, TemplateReport report) {
		//不能修改.
		throw new UnsupportedOperationException();
	}

	public void setReport(int index, String reportName, TemplateReport report) {
		//不能修改.
		throw new UnsupportedOperationException();
	}

	public void setReportName(int index, String reportName) {
		//不能修改.
		throw new UnsupportedOperationException();
	}

	public ReportExportAttr getReportExportAttr() {
		return this.createWorkBookTemplate().getReportExportAttr();
	}

	public void setReportExportAttr(ReportExportAttr reportExportAttr) {
		//不能修改.
		throw new UnsupportedOperationException();
	}

	public TemplateReport getTemplateReport(int index) {
		return this.createWorkBookTemplate().getTemplateReport(index);
	}

	/**
	 * Forwarded rather than refused; whatever it does acts on the cached workbook that all later
	 * calls on this link share.
	 */
	public void apply4Parameters(Map parameters) {
		this.createWorkBookTemplate().apply4Parameters(parameters);
	}
}
