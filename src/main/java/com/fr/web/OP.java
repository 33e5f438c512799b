/*
 * Gathers the string keys that name server operations, as full names and as prefixes ending mostly
 * in an underscore. Values are plain strings, so spelling and case must match exactly wherever
 * they are compared. The private constructor keeps the class from being instantiated.
 */
package com.fr.web;

/**
 * Stores the key words of operations.
 */
public class OP {
	// 基本的OP。
	// 会话标识。
	public static final String SESSIONID = "sessionID";	

    // 访问打印aribe的dialog
    public static final String DIALOG_ACROBAT_READER = "dialog_acrobatreaderdialog";

    // 打印出来的列表，分大中小三类依次分页文件夹显示
    public static final String RESOURCE = "resource";

    // 服务管理导入导出
    public static final String EXPORT = "export";
	// 检查PDF是否安装
	public static final String FR_CHECK_PDF_PRINT = "fr_checkpdfprint";
  
    // 直接PDF打印
    public static final String FR_PDF_PRINT = "fr_pdfprint";
    /**
     * Begins with "fr_applet_", the value of APPLET__, and with FR_APPLET_PRINT's value.
     */
    public static final String FR_APPLET_PRINT_GET_REPORTPAGE = "fr_applet_print_getreportpage";

    // 构造PDF安装路径
	public static final String PDF_GET_PDF_INSTALL_PATH = "pdf_getpdfinstallpath";
	
	// 获取FLASH打印设置
	public static final String FLASH_GET_FLASH_PRINT_SETTING = "flash_getflashprintsetting";
	
	// 通过FLASH控件获取打印的报表页面大小
	public static final String FLASH_FIT_PAPER = "flash_fit_paper";

	// 获取Flash控件的安装路径
	public static final String FLASH_GET_FLASH_INSTALL_PATH = "flash_getflashinstallpath";
	
    // Flash格式直接打印
    public static final String FLASH_GET_PAGE_INFO = "flash_getpageinfo";
	/**
	 * Begins with "flash_", the FLASH__ prefix, as do the other flash_ keys above.
	 */
	public static final String FLASH_PRINT = "flash_print";

    // PNG格式直接打印
    public static final String PNG_PRINT = "png_print";
	/**
	 * Also begins with "fr_applet_", the APPLET__ prefix.
	 */
	public static final String FR_APPLET_PRINT = "fr_applet_print";
	
	// 获取Applet打印机的设置
	public static final String APPLET_GET_APPLET_PRINT_SETTING = "fr_applet_getappletprintsetting";
	

	/**
	 * 邮箱。
	 */
	public static final String EMAIL = "email";

	/**
	 * 邮箱获取联系人列表。
	 */
	public static final String EMAIL_GETCONTACTS = "email_getcontacts";

	/**
	 * Session keys differ in style: "closesessionid" is all lower case, "getSessionID" is mixed
	 * case and "get_jsession_id" uses underscores.
	 */
	public static final String CLOSE_SESSION_ID = "closesessionid";
	public static final String GET_SESSION_ID = "getSessionID";
	public static final String GET_JSESSION_ID = "get_jsession_id";
	/**
	 * Same text as SCHEDULE__ without its trailing underscore.
	 */
	public static final String SCHEDULE = "fr_schedule";
	public static final String SEMANTIC = "semantic";
	public static final String TEST = "test";
	public static final String REG = "reg";
	public static final String TD = "td";
	public static final String APP_SERVER = "appserver";
	public static final String APP_JAR = "appjar";
	public static final String WIDGET = "widget";
	public static final String EMB = "emb";
	/**
	 * CLUSTER_TEST_ALL, CLUSTER_TEST and TEST_CLUSTER are three separate values, and
	 * "cluster_test_all" also begins with "cluster_test".
	 */
	public static final String CLUSTER_TEST_ALL = "cluster_test_all";
	public static final String CLUSTER_TEST = "cluster_test";
	public static final String TEST_CLUSTER = "test_cluster";
	public static final String KEYWORDS = "keywords";
	public static final String PRINTPREVIEW = "printpreview";
	public static final String FORMDEZI = "formdezi";
	
	/**
	 * Unlike the prefixes below, this is a whole key.
	 */
	public static final String DBCOMMIT = "dbcommit";
	/**
	 * 集群刷新内存请求参数.
	 */
	public static final String CLUSTER_SHEAR = "cluster_share";

	/**
	 * 小组件DEMO模板op.
	 */
	public static final String WIDGET_DEMO = "wd";
	
	/**
     * 服务器求值op.
     * 服务器上执行报表参数条件公式.
     */
    public static final String FORMULA_EVALUATE = "remote_evaluate";

    /**
     * 服务器执行Action出错，不原来Action的op会返回null.
     */
    public static final String ERROR = "error";

	
  /*
   *  不同Form的load都是以Form__为开头的
   */
  public static final String PAGE_ = "page_";
  /**
   * Prefix keys: a full op value is one of these followed by more text, such as "write_" plus a
   * suffix.
   */
  public static final String WRITE__ = "write_";
  public static final String FORM__ = "form_";
  public static final String DIALOG__ = "dialog_";
  public static final String LINKAGE_ = "linkage_";
  public static final String PRESENT_ = "present_";
  public static final String SCHEDULE__ = "fr_schedule_";
  public static final String CATALOG__ = "fr_catalog_";
  public static final String SEMANTIC__ = "semantic_";
  public static final String ATTACH__ = "attach_";
  public static final String FLASH__ = "flash_";
  public static final String APPLET__ = "fr_applet_";
  public static final String REG__ = "reg_";
  public static final String DESIGN__ = "design_";
  /**
   * No trailing underscore here, so "serverjs_" values from SERVERJS_ also begin with this string.
   */
  public static final String SERVER__ = "server";
  public static final String UTILS__ = "utils_";
  public static final String SERVERJS_ = "serverjs_";
  public static final String CONSOLE_ = "console_";
  public static final String AUTH_ = "auth_";
  /**
   * Same text as PRINTPREVIEW plus an underscore.
   */
  public static final String PRINTPREVIEW_ = "printpreview_";
  
  public static final String VIEW_ = "view_";
  public static final String EDIT_ = "edit_";
  
  public static final String EMAIL_ = "email_";
  /**
   * Carries the "fr_" lead also used by SCHEDULE__, CATALOG__ and APPLET__.
   */
  public static final String LOG_ = "fr_log_";

    /**
     * Prefix whose text differs from its constant name.
     */
    public static final String PROFFSET_ = "printer_offset_";

	// 在线编辑Excel.
	public static final String EXCELSUBMIT = "excel_submit";

	//加这个OP可以能过通道赖获取树, 目前只在服务器切换时使用
	public static final String __TREEVIEW__ = "__treeview__";
	
	//加这个OP可以直接通过通道获取环境资源
	public static final String __ENVRESOURCE__ = "__env_resource__";

	/**
	 * Only constants are used, so no instance is ever needed.
	 */
	private OP(){
		
	}}
