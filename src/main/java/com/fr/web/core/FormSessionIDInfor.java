/*
 * Holds the session state for a form. The form is stored alongside the inherited remote address,
 * book path and execution parameters. The form serves as the session's table data source and
 * supplies widgets looked up by the request's widgetname parameter. Its calculator adds the
 * execution parameters as a name space, and the page title comes from the file names of the paths.
 */
package com.fr.web.core;

import com.fr.base.StringUtils;
import com.fr.data.TableDataSource;
import com.fr.report.form.Form;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.web.ui.Widget;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表单的会话信息
 */
public class FormSessionIDInfor extends SessionIDInfor {

    private static final long serialVersionUID = -4118782575551871808L;

        /**
         * Read through the synchronized getter, and the source of both widget lookup and the table
         * data source.
         */
        private Form form2Show;

    /**
	 * 构造函数
	 */
    public FormSessionIDInfor(String removeAddress, Form form, String path,Map paraMap) {
        // Sets the same inherited fields as the chart session, and createSessionCalculator and
        // getWebTitle read them later.
        this.remoteAddress = removeAddress;
    	this.form2Show = form;
        this.bookPath = path;
        this.parameterMap4Execute = paraMap;
    }

    /**
     * 获取表单
     */
    public synchronized Form getForm2Show() {
        return form2Show;
    }

    /**
     * 直接获取Form的TableDataSource
     */
    public synchronized TableDataSource getTableDataSource() {
        // The form itself is returned, as its own TableDataSource.
        return this.getForm2Show();
    }

    /**
     * 获取网页标题：取表单路径的文件名，没有的话取工作簿路径的文件名，均去掉扩展名
     *
     * @return 网页标题
     */
    public String getWebTitle() {
    	// Both branches below can run. When bookPath and the form path are both set, the form's
    	// file name is assigned last and becomes the cached title. If both are blank, webTitle
    	// stays null and is computed again on the next call.
    	if(webTitle == null) {
            if (StringUtils.isNotBlank(this.bookPath)) {
                String path = new File(bookPath).getName();
                int index = -1;
                if ((index = path.lastIndexOf('.')) != -1) {
                    path = path.substring(0, index);
                }

                webTitle = path;
            }

            // For a form path "/x/orders.frm" this gives "orders", and it replaces any title taken
            // from bookPath just above.
            if (StringUtils.isNotBlank(this.form2Show.getPath())) {
                String path = new File(this.form2Show.getPath()).getName();
                int index = -1;
                if ((index = path.lastIndexOf('.')) != -1) {
                    path = path.substring(0, index);
                }

                webTitle = path;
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
     * 定位组件
     *
     * @param req  请求
     * @param resp 响应
     * @return 组件
     */
    public Widget inspectWidget(HttpServletRequest req, HttpServletResponse resp) throws Exception{
        // The widget name comes from the request parameter widgetname, and the form resolves it by
        // name.
        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetname");
        return getForm2Show().getWidgetByName(widgetName);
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
        // The execution parameters are pushed above those of the superclass calculator, so
        // formulas in this session can refer to them by name.
        c.pushNameSpace(ParameterMapNameSpace.create(getParameterMap4Execute()));
        
        return c;
    }

    /**
     * Always returns null, whatever value is given.
     */
    protected Object resolveVariable(Object value, Calculator calculator) {
        return null;
    }
}
