package com.fr.web;

import com.fr.report.TemplateWorkBook;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 直接输出文件系统上的工作簿
 * 
 */
public class FSOutputReportlet extends Reportlet {
	// 工作簿路径
	private String path;
	// Session中的对象名称
	private String name;

	/**
	 * 输出指定文件系统目录上的工作簿
	 * 
	 * @param path
	 *            指定文件系统上的路径
	 * @param name
	 *            在Session中的对象名称
	 */
	public FSOutputReportlet(String path, String name){
		super();
		this.path = path;
		this.name = name;
		
	}
	
	/**
	* 创建一个会话。
	*
	* @param request 请求。
	* @param id 输入的会话标识。
	* @param parameterMap 中转参数.
	* @return 返回的会话标识。
	* @throws ReportletException  Reportlet异常
	*/
	public SessionIDInfor createSessionIDInfor(HttpServletRequest request, String id, Map parameterMap) 
		throws ReportletException{
		// The workbook is built at once while the session is created. name is the object name the
		// session stores, and the policy is always taken from the request.
		return new ReportSessionIDInfor(id, parameterMap,
				                        createReport(AbstractReportletRequest.getInstance(request)), this.name, null, 
				                        ShowWorkBookPolicy.getInstance(request, this));
	}
	
	/**
	 * 创建fs上的工作簿
	 * @param reportletRequest 请求
	 * @return 文件系统上的工作簿
	 * @throws ReportletException Reportlet异常
	 */
	public TemplateWorkBook createReport(ReportletRequest reportletRequest) throws ReportletException {
        // The request is ignored. The returned workbook does not read the file until execute is
        // called.
        TemplateWorkBook book = new FSOutputWorkBook(this.path);
        
        return book;
    }
}
