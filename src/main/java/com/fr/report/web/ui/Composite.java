/*
 * Abstract widget that shows a computed report table on a web page. Subclasses supply the report
 * through getReport, and createJSONConfig adds the table as HTML under the html key. It offers
 * afterinit and afterload events and is not an editor.
 */
package com.fr.report.web.ui;

import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.ECReport;
import com.fr.report.ResultReport;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.WebElementReportCase;
import com.fr.web.core.chwriter.FormCellWriter;

/**
 * Table控件，和子表分开，用于在网页展示一个表格的计算结果
 *
 */
public abstract class Composite extends Widget {
	// 事件：afterinit - 初始化之后
	public static final String EVENT_AFTERINIT = "afterinit";
	// 事件：afterload - 数据加载之后
	public static final String EVENT_AFTERLOAD = "afterload";
	
	/**
	 * 构造函数
	 */
	public Composite() {
	}
	
	/**
	 * 获得控件结果
	 * @param controller
	 * 					controller
	 * @return  控件结果
	 */
	public abstract ResultReport getReport(Repository controller);
	
	/**
	 * 返回表格控件的Tag
	 * @param controller controller
	 * @return 表格控件的Tag
	 */
    public Tag getTableTag(Repository controller) {
    	// The result is cast to ECReport, so getReport must return an ECReport or null, or the
    	// cast throws ClassCastException; a null report becomes an empty div.
    	ECReport tableResult = (ECReport)getReport(controller);
        
        // 表格结果可能为空
        if (tableResult == null) {
            return new Tag("div");
        }
        
        // The table is rendered through HTMLWriter, using a FormCellWriter bound to the same
        // controller.
        return HTMLWriter.getInstance().writeJSReport(new WebElementReportCase(tableResult, controller), 
            0, new FormCellWriter(controller, 0), controller);
    }

	@Override
    public String[] supportedEvents() {
        return new String[]{ EVENT_AFTERINIT, EVENT_AFTERLOAD };
    }

	@Override
    public String getXType() {
		return "composite";
	}
   
	@Override
    public boolean isEditor() {
		return false;
	}

	@Override
    public JSONObject createJSONConfig(Object o, Repository controller,
                                       Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(o, controller, calculator);
        
        // The table HTML is rebuilt each time the config is built, so getReport is called on every
        // call.
        jo.put("html", getTableTag(controller).toHtml());
        
        return jo;
    }
	
	@Override
	public boolean equals(Object obj) {
		// Only the type is checked here; any further comparison comes from Widget.equals.
		if (obj == null || !(obj instanceof Composite)) {
			return false;
		}
		
		return super.equals(obj);
	}
}
