package com.fr.web.core.analysis;

import com.fr.analysis.core.AnalysisDefinition;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.report.adhoc.CrossedADHOCReport;
import com.fr.util.Utils;
import com.fr.web.ReportletRequest;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.ADHOCReportService;

import javax.servlet.http.HttpServletRequest;

/**
 * Chooses how the definition of an analysis is made from a request.
 */
public class AnalyDefFactory {

    /**
     * The factory is never instantiated; it is used only through its static method.
     */
    private AnalyDefFactory() {
    }

    /**
     * A request carrying a definition (the JSON of a crossed ad hoc report under
     * ADHOCReportService.ANALY_DEF) gets a creator that reads it; any other request gets null.
     */
    public static AnalyDefCreator createDefCreatorByRequest(HttpServletRequest req) {
        // A missing or blank definition gives null, so every caller must handle a request with no
        // creator.
        if (StringUtils.isBlank(WebUtils.getHTTPRequestParameter(req, ADHOCReportService.ANALY_DEF))) {
            return null;
        }
        return new JSONAnalyDefCreator();
    }

    /**
     * Reads the crossed ad hoc report from the JSON under ADHOCReportService.ANALY_DEF.
     */
    private static class JSONAnalyDefCreator implements AnalyDefCreator {

        public AnalysisDefinition createAnalyDef(ReportletRequest req) throws Exception {
            CrossedADHOCReport report = new CrossedADHOCReport();
            // The definition is read again through the ReportletRequest. JSON that does not parse
            // as an object fails here and leaves through the declared Exception.
            report.parseJSON(new JSONObject(Utils.objectToString(req.getParameter(ADHOCReportService.ANALY_DEF))));
            AnalysisDefinition def = new AnalysisDefinition();
            def.setReport(report);
            return def;
        }
    }
}
