/*
 * Names the request parameters used in access URLs. ALL lists the ones gathered here, and a static
 * block gives each of them a description in KEY_WORD_DESCRIPTION_MAP. The class is abstract with a
 * private constructor, so it only serves as a holder of constants.
 */
package com.fr.web;

import java.util.HashMap;
import java.util.Map;

public abstract class ParameterConsts {

  /**
   * Filled by the static block below when the class loads; it is a mutable HashMap.
   */
  public static final Map KEY_WORD_DESCRIPTION_MAP = new java.util.HashMap();
  
  /**
   * The parameter whose values are the keys in OP.
   */
  public static final String OP      = "op";
  public static final String FORMLET = "formlet"; 
  /**
   * Not in ALL and given no description in the map.
   */
  public static final String CHARTLET   = "chartlet"; 
  /**
   * Same text as OP.SESSIONID.
   */
  public static final String SESSION_ID = "sessionID";
  public static final String REPORTLET = "reportlet";
  public static final String RESULTLET = "resultlet";
  public static final String REPORTLETS = "reportlets";
  
  /**
   * 用JSON格式表示的访问参数
   */
  public static final String __PARAMETERS__ = "__parameters__";
  /**
   * 页面body中也可能会设置本变量, 配合包含某些在线Report Editor相关参数的form一起使用
   * 否则无法知道form是属于Design窗口, 还是属于Page窗口
   */
  public static final String __REDIRECT__ = "__redirect__";
  
  /**
   * Sent from server to client.
   */
  public static final String REPORT_XML = "reportXML";
  
  /**
   * Sent from client to server.
   */
  public static final String EDIT_REPORT_XML = "editReportXML";
  
  /**
   * 打印时候的pdf是否内嵌显示
   */
  public static final String EXPORT_PDF_EMBED = "__embed__";
  
  // 集群刷新.
  public static final String CLUSTER_REDIRECT = "cluster_redirect";

  // 共享写此变量, 用于不同服务器上的集群重定向
  public static final String CLUSTER_REDIRECT_SHEAR = "__cluster_rd_share";
  // 此变量用于决定从哪里跳转而来.
  public static final String REDIRECT_FROM = "__redirect_from";
  
  // 一些URL参数
  public static final String __PI__ = "__pi__";
  /**
   * URL switch names wrapped in double underscores, each listed in ALL.
   */
  public static final String __ISDEBUG__ = "__isdebug__";
  public static final String __ISJMETER__ = "__isjmeter__";
  public static final String __FILENAME__ = "__filename__";
  public static final String __SHOWTOOLBAR__ = "__showtoolbar__";
  public static final String __BYPAGESIZE__ = "__bypagesize__";
  public static final String __SINGLESHEET__ = "__singlesheet__";
  public static final String __FLASH_FIRSTPAGEMARK__ = "__flashfirstpm__";
  /**
   * Listed in ALL and described in the map below.
   */
  public static final String __CUMULATE_PAGE_NUMBER__ = "__cumulatepagenumber__";//是否累积页码（目前只给reportlets多模板的功能）
	
	
	// 把所有URL参数都收入来
	/**
	 * ALL ParameterConsts.
	 */
	public static final String[] ALL = {OP, FORMLET, SESSION_ID, REPORTLET, REPORTLETS, RESULTLET,
	  __PARAMETERS__, "__locale__",
	  REPORT_XML, EDIT_REPORT_XML,
	  EXPORT_PDF_EMBED, CLUSTER_REDIRECT, CLUSTER_REDIRECT_SHEAR, REDIRECT_FROM,
	  // 以下是URL注释中加的一些参数
	  __PI__, __ISDEBUG__, __ISJMETER__, __FILENAME__, __SHOWTOOLBAR__, 
	  __BYPAGESIZE__, __SINGLESHEET__, __FLASH_FIRSTPAGEMARK__, __CUMULATE_PAGE_NUMBER__
	};
	
	static {
		// Each of the 23 entries of ALL, including the literal "__locale__", gets exactly one
		// description here, and the map holds no other keys.
		KEY_WORD_DESCRIPTION_MAP.put(OP, "不同操作的参数。");
		KEY_WORD_DESCRIPTION_MAP.put(SESSION_ID, "sessionID是当前访问模板的会话标识参数。");
		KEY_WORD_DESCRIPTION_MAP.put(FORMLET, "访问不同表单的路径的参数");
		KEY_WORD_DESCRIPTION_MAP.put(REPORTLET, "访问模板的路径的参数。");
		KEY_WORD_DESCRIPTION_MAP.put(REPORTLETS, "访问多张模板的路径的参数");
		KEY_WORD_DESCRIPTION_MAP.put(RESULTLET, "访问报表结果路径的参数");
		KEY_WORD_DESCRIPTION_MAP.put(__PARAMETERS__, "用JSON格式表示的访问参数");
		// The only key with no named constant; the same literal appears in ALL.
		KEY_WORD_DESCRIPTION_MAP.put("__locale__", "浏览器国际化参数");
		KEY_WORD_DESCRIPTION_MAP.put(REPORT_XML, "报表内容传输");
		KEY_WORD_DESCRIPTION_MAP.put(EDIT_REPORT_XML, "在线编辑报表内容传输");
		KEY_WORD_DESCRIPTION_MAP.put(EXPORT_PDF_EMBED, "导出PDF是否内嵌显示");
		KEY_WORD_DESCRIPTION_MAP.put(CLUSTER_REDIRECT, "集群重定向参数");
		// Shares its description text with CLUSTER_REDIRECT.
		KEY_WORD_DESCRIPTION_MAP.put(CLUSTER_REDIRECT_SHEAR, "集群重定向参数");
		KEY_WORD_DESCRIPTION_MAP.put(REDIRECT_FROM, "权限跳转FROM的URL");
		KEY_WORD_DESCRIPTION_MAP.put(__PI__, "是否显示参数界面");
		KEY_WORD_DESCRIPTION_MAP.put(__ISDEBUG__, "是否调试");
		KEY_WORD_DESCRIPTION_MAP.put(__ISJMETER__, "是否JMETER测试");
		KEY_WORD_DESCRIPTION_MAP.put(__FILENAME__, "报表导出的自定义文件名");
		KEY_WORD_DESCRIPTION_MAP.put(__SHOWTOOLBAR__, "是否显示工具栏");
		KEY_WORD_DESCRIPTION_MAP.put(__BYPAGESIZE__, "分页的时候按什么纸张大小分页");
		KEY_WORD_DESCRIPTION_MAP.put(__SINGLESHEET__, "是否单页显示");
		KEY_WORD_DESCRIPTION_MAP.put(__FLASH_FIRSTPAGEMARK__, "Flash打印用途");
		KEY_WORD_DESCRIPTION_MAP.put(__CUMULATE_PAGE_NUMBER__, "reportlets访问多模板时是否累积页码");
	}
		
	
	/**
	 * A private-only constructor on an abstract class leaves no way to create an instance.
	 */
	private ParameterConsts(){
	}
}
