/*
 * Holds the session state for a chart workbook, storing the remote address, book path and
 * execution parameters in inherited fields. The workbook doubles as the session's table data
 * source. The session calculator gets the execution parameters as an extra name space. Widget
 * lookup and variable resolution return null.
 */
package com.fr.web.core;

import com.fr.base.StringUtils;
import com.fr.data.TableDataSource;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.web.ui.Widget;
import com.fr.web.ChartWorkBook;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图表的会话信息
 */
public class ChartSessionIDInfor extends SessionIDInfor {

    /**
     * Returned as the table data source and used as a fallback source for the page title.
     */
    private ChartWorkBook chartBook;

    /**
	 * 构造函数
	 */
    public ChartSessionIDInfor(String removeAddress, ChartWorkBook chart, String path,Map paraMap) {
        // The fields set here are inherited, and createSessionCalculator and getWebTitle read them
        // later.
        this.remoteAddress = removeAddress;
        this.chartBook = chart;
        this.bookPath = path;
        this.parameterMap4Execute = paraMap;
    }

    /**
     * 获取图表
     */
    public ChartWorkBook getChartWorkBook() {
        return chartBook;
    }

    /**
     * 直接获取ChartWorkbook的TableDataSource
     */
    public synchronized TableDataSource getTableDataSource() {
        // The workbook itself is returned, as its own TableDataSource.
        return this.getChartWorkBook();
    }

    /**
     * 获取网页标题：取工作簿路径的文件名，没有的话取图表路径的文件名，均去掉扩展名
     *
     * @return 网页标题
     */
    public String getWebTitle() {
    	// The title is cached in the inherited webTitle field. If both paths are blank it stays
    	// null, so later calls run the lookup again.
    	if(webTitle == null) {
            if (StringUtils.isNotBlank(this.bookPath)) {
                // File.getName drops the folders and lastIndexOf drops only the last extension, so
                // "/a/b/sales.v2.cpt" becomes "sales.v2".
                String path = new File(bookPath).getName();
                int index = -1;
                if ((index = path.lastIndexOf('.')) != -1) {
                    path = path.substring(0, index);
                }

                webTitle = path;
                return path;
            } else {
            	// Reached only when bookPath is blank; the chart's own path is used the same way.
            	if(StringUtils.isNotBlank(this.chartBook.getPath())){
            		String path = new File(this.chartBook.getPath()).getName();
                    int index = -1;
                    if ((index = path.lastIndexOf('.')) != -1) {
                        path = path.substring(0, index);
                    }

                    webTitle = path;
                    return path;
            	}
            }
    	}
        return webTitle;
    }

    /**
     * 释放资源
     */
    public void release() {
        //先不做什么吧
    }

    /**
     * 创建session用的计算器
     *
     * @param req  请求
     * @param resp 响应
     * @return 计算器
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse resp) {
        Calculator c = super.createSessionCalculator(req, resp);
        // Pushes the execution parameters as a name space on top of those set up by the superclass
        // calculator, so formulas can look them up by name.
        c.pushNameSpace(ParameterMapNameSpace.create(getParameterMap4Execute()));
        return c;
    }

    /**
     * 定位组件
     *
     * @param req  请求
     * @param resp 响应
     * @return 组件
     */
    public Widget inspectWidget(HttpServletRequest req, HttpServletResponse resp) throws Exception{
    	// Charts give no widget, so the result is always null.
    	return null;
    }

    /**
     * Always returns null, whatever value is given.
     */
    protected Object resolveVariable(Object value, Calculator calculator) {
        return null;
    }
}
