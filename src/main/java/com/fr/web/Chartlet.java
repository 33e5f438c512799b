package com.fr.web;

import com.fr.web.core.ChartSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 图表Chartlet的基类: it gives the chart book that a chart session shows.
 */
public abstract class Chartlet implements Weblet {

    /**
     * A chart session over the book of createChartWorkBook. The path of the "chartlet" parameter
     * is kept as the session's book path.
     */
    public SessionIDInfor createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap)
            throws Exception {
        // createChartWorkBook runs before the session is built, so an exception from it means no
        // session is created.
        return new ChartSessionIDInfor(remoteAddress, createChartWorkBook(req),
                WebUtils.getHTTPRequestParameter(req, "chartlet"), parameterMap);
    }

    /**
     * 根据请求创建图表工作簿.
     */
    public abstract ChartWorkBook createChartWorkBook(HttpServletRequest req) throws Exception;

    /**
     * Both flags together mark a chart weblet; Reportlet returns false for both.
     */
    public boolean isForm() {
        return false;
    }

    public boolean isChart() {
        return true;
    }
}
