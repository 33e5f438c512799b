/*
 * Builds and writes the loading page for a report view type. dealWithLoading fills a template
 * context with the rtype name, one tab descriptor per report sheet, the parameter panel settings
 * from config4ParameterPanel, the workbook's browser background and the rtype's own script. It
 * then renders loading.tpl into the writer and closes it. Both methods read the same session info
 * from the repository, so that session must already exist when either is called.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.A.A;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.parameter.ParameterUI;
import com.fr.report.parameter.ReportParameterAttr;
import com.fr.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public abstract class RTypeService {
	
	public static void dealWithLoading(Repository repo, PrintWriter wrt, String rType, //NOPMD
			boolean showParaPane) throws Exception {
		Map context = new HashMap();
		context.put("rtype", rType);
		// -1 skips the sheet loop, so "page" and "preview" get an empty sheets array and never
		// read the report count.
		int reportCount = -1;
		if(!"page".equals(rType) && !"preview".equals(rType)){
			ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repo);
			reportCount = sessionIDInfor.getReportCount();
		}
		JSONArray ja = new JSONArray();
		for (int i = 0; i < reportCount; i++) {
			ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repo);
			String sheetName = sessionIDInfor.getReportName(i);
			// The id joins the sheet name and its index, e.g. "Sheet1" at index 0 gives "Sheet10".
			// Tabs are marked lazy and closable for the client.
			ja.put(new JSONObject().put("id", sheetName + i)
					.put("lazyload", true).put("closable", true).put("title", sheetName));
		}
		context.put("sheets", ja);
		context.put("param", config4ParameterPanel(repo, showParaPane));
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repo);
		context.put("browserbg", HTMLWriterUtils.jsonBackground(
				ReportUtils.getBrowserBackgroundFromWorkBook(sessionIDInfor.getContextBook()), repo));
		
		// The script path comes from rType, e.g. "page" reads /com/fr/web/core/js/page.js.
		String rtype_js = BaseUtils.readResourceAsString("/com/fr/web/core/js/" + rType + ".js");
		context.put("rtype_js", rtype_js);
		
        if("preview".equals(rType)){
            int reportIndex = WebUtils.getSingleSheetReporIndex4PrintPreview(repo);
            // A negative index means no single sheet was chosen, and both single-sheet keys are
            // then left out of the context.
            if(reportIndex >= 0){
                context.put("__singlesheet__", new Boolean(true));
                context.put("reportIndex", new Integer(reportIndex));
            }
        }
		
		TemplateUtils.dealWithTemplate("/com/fr/web/core/tpl/loading.tpl", wrt, context);
		wrt.flush();
		// The writer is closed here, so callers must not write to it after this returns.
		wrt.close();
	}

	// 参数窗口
    public static JSONObject config4ParameterPanel(Repository repo, boolean showParaPane) //NOPMD
    	throws JSONException {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repo);
		// With no workbook definition the attribute stays null, and the method returns an empty
		// object just below.
		ReportParameterAttr ra = (sessionIDInfor.getWorkBookDefine() == null ? null
				: sessionIDInfor.getWorkBookDefine().getReportParameterAttr());
		if (!showParaPane || ra == null) {
			return new JSONObject();
		}
		ParameterUI parameterUI = ra.getParameterUI();
		// The panel is omitted (empty object) when the A.f.E() check is false, the window is set
		// not to show, or there is no parameter UI.
		if (!A.f.E() || !ra.isShowWindow() 
				|| parameterUI == null) {
			return new JSONObject();
		}
		
		JSONObject paramJO = new JSONObject();
		paramJO.put("showType", ra.getWindowPosition());//showType
		paramJO.put("alignLocation", ra.getAlign());//alignLocation
		// A title is sent only when the window position is 0.
		if (ra.getWindowPosition() == 0) {
			paramJO.put("paramWindowTitle", ra.getParameterWindowTitle());
		}
		paramJO.put("delay", ra.isDelayPlaying());
		paramJO.put("parambg", HTMLWriterUtils.jsonBackground(ra.getBackground(), repo));
		// The parameter UI builds the final JSON from paramJO, so its result may differ from the
		// fields set above.
		return parameterUI.excutedFormJS(repo, paramJO);
	}

}
