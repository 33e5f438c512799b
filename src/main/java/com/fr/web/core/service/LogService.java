/*
 * Serves the log-management web ops whose op starts with fr_log_. process matches the op against
 * fixed names and does one of three things: renders a log-query report, renders the manager page,
 * or reads or writes the recording switches of the shared LogConfig. The read path (getLogConfig)
 * feeds both the manager page and the JSON config response. The write path (setLogConfig) changes
 * the same ConfigManager object and then hands it to the current environment's writeResource. One
 * instance is created eagerly and returned by getInstance, and it holds no per-request state.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.ConfigManager;
import com.fr.log.LogConfig;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogService extends NoSessionIDService {
	/**
	 * Sole instance; the constructor is private, so getInstance is the only way to obtain it.
	 */
	private static final LogService SC = new LogService();

	/**
	 * Op names matched with equals in process. Each carries the fr_log_ prefix that accept checks,
	 * so an op such as fr_log_other is accepted but falls through every branch and writes nothing.
	 */
	private static final String LOG_MANAGER = "fr_log_manager";
	private static final String LOG_EXE = "fr_log_exe";
	private static final String LOG_EXP = "fr_log_exp";
	private static final String LOG_PRT = "fr_log_prt";
	private static final String LOG_ERR = "fr_log_err";
	
	private static final String LOG_EXE_PARAM = "fr_log_exe_param";
	private static final String LOG_EXP_PARAM = "fr_log_exp_param";
	private static final String LOG_PRT_PARAM = "fr_log_prt_param";
	private static final String  LOG_ERR_INGO = "fr_log_err_info";
	
	private static final String LOG_CONFIG = "fr_log_config";
	private static final String LOG_GET_CONFIG = "fr_log_get_config";
	
	private LogService() {

	}

	/**
	 * 获得当前的Service
	 * 
	 * @return 服务
	 */
	public static LogService getInstance() {
		return SC;
	}

	/**
	 * 是否接受
	 * 
	 * @param op
	 *            op值
	 * @return 接收返回true
	 */
	public boolean accept(String op) {
		// op must be non-null, since startsWith is called on it directly.
		return op.startsWith("fr_log_");
	}

	/**
	 * 处理过程
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @param op
	 *            op值
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		if(LOG_MANAGER.equals(op)) {
			initLogManagerPane(req, res);
		} else if(LOG_EXE.equals(op)) {
			queryExe(req, res);
		} else if(LOG_EXE_PARAM.equals(op)) {
			queryExeParam(req, res);
		} else if(LOG_EXP.equals(op)) {
			queryExp(req, res);
		} else if(LOG_EXP_PARAM.equals(op)) {
			queryExpParam(req, res);
		} else if(LOG_PRT.equals(op)) {
			queryPrt(req, res);
		} else if(LOG_PRT_PARAM.equals(op)) {
			queryPrtParam(req, res);
		} else if(LOG_ERR.equals(op)) {
			queryErr(req, res);
		} else if(LOG_ERR_INGO.equals(op)) {
			queryErrInfo(req, res);
		} else if(LOG_CONFIG.equals(op)) {
			setLogConfig(req, res);
		} else if(LOG_GET_CONFIG.equals(op)) {
			responseConfig(req, res);
		}
	}
	
	private void setLogConfig(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		
		try {
			String exe = WebUtils.getHTTPRequestParameter(req, "exe");
			String exp = WebUtils.getHTTPRequestParameter(req, "exp");
			String prt = WebUtils.getHTTPRequestParameter(req, "prt");
			String err = WebUtils.getHTTPRequestParameter(req, "err");
			
			// A missing LogConfig is created and registered before any setter runs, so the later
			// writeResource call includes it.
			LogConfig config = ConfigManager.getInstance().getLogConfig();
			if(config == null) {
				config = new LogConfig();
				ConfigManager.getInstance().setLogConfig(config);
			}
			
			// A blank parameter leaves its switch unchanged. A non-blank one is parsed by new
			// Boolean, which yields true only for "true" in any letter case, so exe=yes turns
			// recording off. The single exe switch drives all five execution flags at once.
			if(!StringUtils.isBlank(exe)) {
				boolean mexe = new Boolean(exe);
				config.setRecordExe4page(mexe);
				config.setRecordExe4write(mexe);
				config.setRecordExe4view(mexe);
				config.setRecordExe4form(mexe);
				config.setRecordExe4edit(mexe);
			}
			
			if(!StringUtils.isBlank(exp)) {
				config.setRecordExp(new Boolean(exp));
			}
			
			if(!StringUtils.isBlank(prt)) {
				config.setRecordPrt(new Boolean(prt));
			}

			if(!StringUtils.isBlank(err)) {
				config.setRecordErr(new Boolean(err));
			}
			
			// Any exception from reading, setting or writing the config is logged and answered
			// with "fail" instead of propagating. The client sees "success" only after
			// writeResource returns.
			FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
			writer.write("success");
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			writer.write("fail");
		}
		
		writer.flush();
		writer.close();
	}
	
	private void responseConfig(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Uses the same getLogConfig as the manager page, so both report the same five keys.
		JSONObject jo = getLogConfig();
		PrintWriter writer = WebUtils.createPrintWriter(res);
		jo.write(writer);
		writer.flush();
		writer.close();
	}

	private void initLogManagerPane(HttpServletRequest req, HttpServletResponse res) throws Exception {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		
		parameterMap.put("config", getLogConfig());
		
		String needTitle = WebUtils.getHTTPRequestParameter(req, "needTitle");
		// needTitle defaults to true when absent or blank; needTitle=0 parses to false.
		if(StringUtils.isNotBlank(needTitle)) {
			parameterMap.put("needTitle", new Boolean(needTitle));
		} else {
			parameterMap.put("needTitle", new Boolean(true));
		}
		
		WebUtils.dealWithTemplate("/com/fr/web/log/logmanager.html", res, parameterMap);
	}
	
	private JSONObject getLogConfig() throws Exception {
		// When no LogConfig is registered, a fresh one supplies the defaults but, unlike in
		// setLogConfig, is not stored. Only the page execution flag is reported as exe, which
		// matches setLogConfig setting all five execution flags to one value. rdok comes from the
		// logger, not from LogConfig.
		LogConfig config = ConfigManager.getInstance().getLogConfig();
		if(config == null) {
			config = new LogConfig();
		}
		JSONObject jo = new JSONObject();
		
		jo.put("exe", config.isRecordExe4page());
		jo.put("exp", config.isRecordExp());
		jo.put("prt", config.isRecordPrt());
		jo.put("err", config.isRecordErr());
		
		jo.put("rdok", FRContext.getLogger().isRecordOK());
		
		return jo;
	}

	/**
	 * 已执行
	 */
	private void queryExe(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Each query op renders a fixed .cpt template as an embedded reportlet with the page
		// policy and an empty parameter map. Only the error-detail query uses Policy4PageNoPBP
		// instead.
		ReportletDealWith.dealWithEmbeddedReportlet(req, res, 
				WebletFactory.createEmbeddedReportlet("/com/fr/web/log/logexe.cpt", 
						new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
	}
	
	/**
	 * 已执行参数
	 */
	private void queryExeParam(HttpServletRequest req, HttpServletResponse res) throws Exception {
		ReportletDealWith.dealWithEmbeddedReportlet(req, res, 
				WebletFactory.createEmbeddedReportlet("/com/fr/web/log/logexe_param.cpt",
						new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
	}
	
	/**
	 * 已导出
	 */
	private void queryExp(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ReportletDealWith.dealWithEmbeddedReportlet(req, res,
				WebletFactory.createEmbeddedReportlet("/com/fr/web/log/logexp.cpt",
						new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
	}
	
	/**
	 * 已导出参数
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private void queryExpParam(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ReportletDealWith.dealWithEmbeddedReportlet(req, res,
				WebletFactory.createEmbeddedReportlet("/com/fr/web/log/logexp_param.cpt",
						new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
	}
	
	/**
	 * 已打印
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private void queryPrt(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ReportletDealWith.dealWithEmbeddedReportlet(req, res,
				WebletFactory.createEmbeddedReportlet("/com/fr/web/log/logprt.cpt",
						new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
	}
	
	/**
	 * 已打印参数
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private void queryPrtParam(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ReportletDealWith.dealWithEmbeddedReportlet(req, res,
				WebletFactory.createEmbeddedReportlet("/com/fr/web/log/logprt_param.cpt",
						new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
	}
	
	/**
	 * 系统错误
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private void queryErr(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ReportletDealWith.dealWithEmbeddedReportlet(req, res,
				WebletFactory.createEmbeddedReportlet("/com/fr/web/log/logerr.cpt",
						new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
	}
	
	/**
	 * 系统错误详细信息
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private void queryErrInfo(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ReportletDealWith.dealWithEmbeddedReportlet(req, res,
				WebletFactory.createEmbeddedReportlet("/com/fr/web/log/logerr_info.cpt",
						new ShowWorkBookPolicy.Policy4PageNoPBP(), Collections.EMPTY_MAP));
	}
	
	
}
