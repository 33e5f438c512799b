/*
 * Serves three console actions, each gathering values into a parameter map and rendering that map
 * through an embedded reportlet template with a page policy. A single shared instance is handed
 * out by getInstance. accept filters the action names, and process sends each one to its handler.
 * The appjar handler searches the environment's classes and lib folders and the web classpath root
 * for a class name. The appserver handler reports decoded license fields, build info, JVM memory
 * and MAC addresses, and the keywords handler lists parameter keywords with their descriptions.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.ClassFinder;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.A;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.report.script.core.FArray;
import com.fr.util.Consts;
import com.fr.web.ParameterConsts;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppServerConfigService extends NoSessionIDService {

	/**
	 * The single shared instance is created eagerly, and the private constructor keeps callers on
	 * getInstance.
	 */
	private static AppServerConfigService APPSERVERCONFIG_SERVICE = new AppServerConfigService();

	private AppServerConfigService() {
	}

	public static AppServerConfigService getInstance() {
		return APPSERVERCONFIG_SERVICE;
	}

	public boolean accept(String actionName) {
		// Matching here is case-sensitive and calls equals on actionName, so a null name throws,
		// while process compares names ignoring case.
		return actionName.equals("appserver") || actionName.equals("keywords") || "appjar".equals(actionName);
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String actionName) throws Exception {
		if (actionName.equalsIgnoreCase("appserver")) {
			dealWithServer(req, res);
		} else if (actionName.equalsIgnoreCase("keywords")) {
			dealWithKeywords(req, res);
		} else if ("appjar".equalsIgnoreCase(actionName)) {
			dealWithAppJar(req, res);
		}
	}

	/**
	 * The handler looks up com.fr.util.Consts when the request carries no class parameter.
	 */
	private static void dealWithAppJar(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String className = "com.fr.util.Consts";
		if (WebUtils.getHTTPRequestParameter(req, "class") != null) {
			className = WebUtils.getHTTPRequestParameter(req, "class");
		}
		FArray searchList = new FArray();
		// 先从 {path}/classes 下查找
		ClassFinder finder = new ClassFinder(className);
		String url = FRContext.getCurrentEnv().getPath();
		String dir = new File(url, "classes").getAbsolutePath();
		WebUtils.createPrintWriter(res);
		searchList.add(dir);
		finder.findClass(dir, true);
		// 再从 {path}/lib 下查找
		dir = new File(url, "lib").getAbsolutePath();
		searchList.add(dir);
		finder.findClass(dir, true);
		// 最后查找web下面是否存在该class
		String dir2Find = AppletPrintService.class.getResource("").getPath();
		// The resource path of this package ends in the service folder, so climbing five levels
		// (service, core, web, fr, com) reaches the classpath root; any other path is searched as
		// returned.
		if (new File(dir2Find).getName().equals("service")) {
			File file = new File(dir2Find);
			dir2Find = file.getParentFile().getParentFile().getParentFile().getParentFile().getParent();
		}
		searchList.add(dir2Find);
		// Only the list from this last call becomes the result, while all three folders go into
		// searchList for display.
		List list = finder.findClass(dir2Find, true);
		Map map = new HashMap();
		map.put("searchList", searchList);
		map.put("class", className);
		FArray result = new FArray();
		// 去掉重复的结果
		Set set = new HashSet(list);
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			result.add(obj.toString());
		}
		map.put("resultsize", new Integer(result.length()));
		map.put("result", result);
		ReportletDealWith.dealWithEmbeddedReportlet(req, res, 
				WebletFactory.createEmbeddedReportlet("/com/fr/web/console/appjar.cpt", new ShowWorkBookPolicy.Policy4Page(), map));
	}
	
	private static void dealWithServer(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		byte[] licbytes = A.B();
		ByteArrayOutputStream licstream = new ByteArrayOutputStream();
		// If this throws, the stream keeps whatever was written so far, and the JSON parse below
		// may then fail.
		try {
			A.A(licbytes, licstream);
		} catch (Exception e) {
			// not good licence
		}
		try {
			// Any exception from the parse or from reading a field is swallowed by the catch
			// below, which keeps only the keys already put; the build, memory and MAC values are
			// still added afterwards.
			JSONObject lic = new JSONObject(new String(licstream.toByteArray(), "UTF-8"));
			if (lic.has("deadline")) {
				parameterMap.put("Registered", "true");
				if (lic.has("version")) {
					parameterMap.put("LicVersion", lic.get("version"));
				}
				parameterMap.put("Concurrency", lic.get("concurrency"));
				String licType = "Temporary License";
				String macAddress = "";
				if (lic.has("macaddress")) {
					macAddress = lic.getString("macaddress");
				}
				if (StringUtils.isBlank(macAddress)) {
					macAddress = "Mac Address Bindless";
				}
				parameterMap.put("MACAddress", macAddress);
				if (lic.has("serialnumber")) {
					parameterMap.put("LockSerial", lic.get("serialnumber"));
				}
				Date expDate = new Date(lic.getLong("deadline"));
				// Deadlines less than 365 days away, as measured by subtractDate in days, get
				// OverdueDate and FormalRegistered "false"; later deadlines set neither key.
				if (DateUtils.subtractDate(expDate, new Date(), "d") < 365) {
					parameterMap.put("OverdueDate", expDate);
					parameterMap.put("FormalRegistered", "false");
				}
			}
		} catch (Exception e) {
			
		}
		parameterMap.put("JARVersion", new StringBuffer().append(Consts.APP_NAME).append(Consts.VERSION).toString());
		parameterMap.put("JARCreateTime", BaseUtils.readBuildNo());

		Runtime rt = Runtime.getRuntime();
		
		// Integer division truncates to whole megabytes: 268435456 bytes gives "256M", and 1572864
		// bytes gives "1M".
		parameterMap.put("FreeMemory", new StringBuffer().append(new Long(rt.freeMemory()/1024/1024)).append("M").toString());
		parameterMap.put("TotalMemory", new StringBuffer().append(new Long(rt.totalMemory()/1024/1024)).append("M").toString());
		parameterMap.put("MaxMemory", new StringBuffer().append(new Long(rt.maxMemory()/1024/1024)).append("M").toString());
		List ipAddressList = BaseCoreUtils.getMacAddresses();
		parameterMap.put("ALLMACAddress", new FArray(
				(String[]) ipAddressList.toArray(new String[ipAddressList.size()])));
		ReportletDealWith
				.dealWithEmbeddedReportlet(
						req,
						res,
						WebletFactory
								.createEmbeddedReportlet(
										"/com/fr/web/console/appServer.cpt",
										new ShowWorkBookPolicy.Policy4Page(),
										parameterMap));
	}
	

	private static void dealWithKeywords(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		FArray keywords = new FArray();
		FArray keywordsDescription = new FArray();

		// Keywords and descriptions are filled in the same loop, so index i of both arrays refers
		// to the same keyword.
		for(int i =0, size = ParameterConsts.ALL.length; i < size; i++){
			keywords.add(ParameterConsts.ALL[i]);
			keywordsDescription.add(ParameterConsts.KEY_WORD_DESCRIPTION_MAP.get(ParameterConsts.ALL[i]));
		}

		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("keywords", keywords);
		parameterMap.put("keywordsdescription", keywordsDescription);

		ReportletDealWith
				.dealWithEmbeddedReportlet(
						req,
						res,
						WebletFactory
								.createEmbeddedReportlet(
										"/com/fr/web/console/keywords.cpt",
										new ShowWorkBookPolicy.Policy4Page(),
										parameterMap));
	}


}
