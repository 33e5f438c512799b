/*
 * Renders the HTML page that hosts a form. It obtains a session for the Weblet and, when that
 * session is registered and holds form data, fills the form.html template with the server charset,
 * the page title, the session ID, the servlet URL and the Form's JSON configuration. When either
 * check fails it returns without writing anything to the response.
 */
package com.fr.web.core.service;

import com.fr.base.file.ConfigManager;
import com.fr.report.form.Form;
import com.fr.report.script.Calculator;
import com.fr.web.RepositoryDeal;
import com.fr.web.Weblet;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormletDealWith {
	/*
	 * Constructor.
	 */
	private FormletDealWith() {
		super();
	}
	/*
	 * Static method for Formlet deal with.
	 */
	public static void dealWithFormlet(HttpServletRequest request, HttpServletResponse response, Weblet wl)
			throws Exception {
		String sessionID = SessionDealWith.generateSessionID(request, response, wl);
		if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
			return;
		}
		dealWithFormHtml(request, response, sessionID);
	}
	//处理form
	private static void dealWithFormHtml(HttpServletRequest request, HttpServletResponse response, String sessionID)
			throws Exception {
		FormSessionIDInfor info = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (info == null) {
			return;
		}
		Map templateParaMap = new HashMap();
		Form wb = info.getForm2Show();
		Calculator cal = Calculator.createCalculator();
		// Uses the same 96 dpi resolution as the form content rendering in FormService.
		RepositoryDeal dealed = new RepositoryDeal(request, info, 96);
		templateParaMap.put("charset", ConfigManager.getInstance().getServerCharset());
		templateParaMap.put("formlet_title", info.getWebTitle());
		templateParaMap.put("sessionID", sessionID);
		templateParaMap.put("servletURL", WebUtils.createServletURL(request));
		// The configuration is built with a fresh calculator and a null first argument.
		templateParaMap.put("config", wb.createJSONConfig(null, dealed, cal));
		WebUtils.dealWithTemplate("/com/fr/web/core/form.html", response, templateParaMap);
	}
}
