/*
 * Serves a weblet request. It logs the session's "fr_authority" role when present, and swaps in
 * the embedded license page when a registration prompt is due. It then passes the weblet to the
 * form, chart or report handler according to its kind.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.web.Weblet;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * web操作相关
 * 
 */
public class WebletDealWith {


	public static void dealWithWeblet(HttpServletRequest req, HttpServletResponse res,
			Weblet weblet) throws Exception {
		HttpSession session = req.getSession(false);
		if(session != null) {
			Object fr_authority = session.getAttribute("fr_authority");
			if(fr_authority != null) {
				FRContext.getLogger().info(Inter.getLocText("INFO-Current_Role") + ":" + fr_authority);
			}
		}
		// When registration must be prompted, the requested weblet is discarded and the license
		// page is served in its place.
		if(SessionDealWith.generateSessionID_isPromptRegisted(req)) {
			weblet = WebletFactory.createEmbeddedResultlet(
					"/com/fr/web/console/lic.cpr", 
					new ShowWorkBookPolicy.Policy4Page());
		}
		// Form is checked before chart; anything that is neither is served as a report.
		if(weblet.isForm()) {
			FormletDealWith.dealWithFormlet(req, res, weblet);
		} else if(weblet.isChart() ){
			ChartletDealWith.dealWidthChartlet(req, res, weblet);
		} else {
			ReportletDealWith.dealWithReportlet(req, res, weblet);
		}
	}
	
}
