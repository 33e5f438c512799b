/*
 * Reportlet bound to one workbook path and display name, with a fixed show policy and a preset
 * parameter map. createSessionIDInfor merges the preset parameters, builds the template through
 * createReport, and wraps it with the name, path and request's policy in a ReportSessionIDInfor.
 */
package com.fr.fs.web;

import com.fr.report.TemplateWorkBook;
import com.fr.web.AbstractReportletRequest;
import com.fr.web.FixedPolicyReportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;
import com.fr.web.cache.ReportEntry;
import com.fr.web.cache.ReportManager;
import com.fr.web.cache.WorkBookTemplateDelegate;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FSReportlet extends FixedPolicyReportlet {

    private String bookPath;

    private String name;

    /**
     * Preset parameters that are merged into every session this reportlet creates.
     */
    private Map parameterMap;
   

    public FSReportlet(String bookPath, String name, Map parameterMap, ShowWorkBookPolicy policy) {
        super(policy);
        this.name = name;
        this.bookPath = bookPath;
        this.parameterMap = parameterMap;
    }

    @Override
    public SessionIDInfor createSessionIDInfor(HttpServletRequest request, String sessionIDStr, Map parameterMap)
            throws ReportletException {
        // putAll changes the caller's map, and preset values replace request values that have the
        // same key.
        parameterMap.putAll(this.parameterMap);
        return new ReportSessionIDInfor(sessionIDStr, parameterMap, this
                .createReport(AbstractReportletRequest.getInstance(request)), name, bookPath,
                this.createWorkBookPolicy(request));
    }

    public TemplateWorkBook createReport(ReportletRequest req) throws ReportletException {
        // Looked up by bookPath on every call and wrapped in a new delegate each time; the request
        // argument is not used.
        ReportEntry reportEntry = ReportManager.getInstance().getReportEntry(bookPath);
        return new WorkBookTemplateDelegate(reportEntry, false);
    }
}
