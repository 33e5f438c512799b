/*
 * Declares the interface for report parameter screens. It defines the XML tags for saving, the
 * CELL and FORM kinds that getXType returns, and rendering the query form into JSON for the web.
 */
package com.fr.report.parameter;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.TableDataSource;
import com.fr.web.Repository;

/**
 * 报表界面层接口
 * 
 */
public interface ParameterUI extends XMLable{
	/**
	 * 显示界面标签
	 */
	public static final String XML_TAG = "ParameterUI";

	/**
	 * 旧的显示界面标签
	 */
	public static final String OLD_XML_TAG = "ParameterInterface";

	/**
	 * 以cell形式处理数据，主要考虑分页的需要。
	 */
	public static final int CELL = 0;

	/**
	 * 以form形式处理数据，主要考虑配置使用方面比较容易。
	 */
	public static final int FORM = 1;

	/**
	 * 基于JSON形式处理数据，主要用于查询显示
	 */
	JSONObject excutedFormJS(Repository ra, JSONObject reObj) throws JSONException;

	void setTableDataSource(TableDataSource ds);
	
	/**
     * 以ParameterReport为模板的xType.
     * 
     * @return 返回值
     */
	int getXType();
}
