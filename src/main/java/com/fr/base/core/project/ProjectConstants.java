/*
 * Fixed folder and file names for the web application: report and result folders, resources,
 * classes, logs, cache and temp folders, the context path, the config folder and the schedule log
 * name.
 */
package com.fr.base.core.project;

public class ProjectConstants {

	// 可查看成果
	public static final String Reportlets_Name = "reportlets";
	// 可执行成果
	public static final String Resultlets_Name = "resultlets";
	// 资源目录
	public static final String Resources_Name = "resources";
	// classes目录
	public static final String Classes_Name = "classes";
	// 日志目录
	public static final String Logs_Name = "logs";
	// 应用程序ContextPath
	public static final String WEBAPP_Name = "WebReport";
	// 文件系统服务
	public static final String WEBAPP_DOC = "Document";
	// cache目录
	public static final String CACHE_FILE_NAME = "cache";
	// excel临时目录
	public static final String EXCEL_TEMP_FILE_NAME = "excel-temp";
	// 表单提交发生异常的文件目录
	public static final String SUBMIT_ERROR_FILE_NAME = "submit-error-temp";
	// 程序配置目录
	public static final String WEBINF_NAME = "WEB-INF";
	// 调度日志
	public static final String Schedule_LOG_NAME = "schedule.log";

	/**
	 * Private, so the class is never instantiated and only serves its static constants.
	 */
	private ProjectConstants() {

	}

}
