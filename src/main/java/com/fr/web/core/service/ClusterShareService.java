/*
 * Handles "cluster_share" requests. It checks the book path, server name and valid time, removes
 * those keys and "gzip" from the parameters, and asks the book's ClusterShareInfo for a service
 * name. The reply is plain text: "SN:<name>" on success or a message starting with "Error:".
 * getShareServiceName4Public offers the same lookup to other code and returns null instead of an
 * error text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.web.cache.ClusterShareInfo;
import com.fr.web.cache.ReportShare4ClusterManager;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群下的报表共享服务
 */
public class ClusterShareService extends NoSessionIDService {


    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        if ("cluster_share".equals(op)) {
            dealWithShare(req, res);
        }
    }

    private static ClusterShareService sharedInstance = new ClusterShareService();

    public static ClusterShareService getInstance() {
        return sharedInstance;
    }

    private ClusterShareService() {
    }

    public static final String CLUSTER_SHARE_BOOKPATH = "CS_BOOKPATH";
    public static final String CLUSTER_SHARE_SERVERNAME = "CS_SN";
    public static final String CLUSTER_SHARE_VALID_TIME = "CS_VT";//有效时间

    public boolean accept(String op) {
        return "cluster_share".equals(op);
    }

    private void dealWithShare(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String bookPath = req.getParameter(CLUSTER_SHARE_BOOKPATH);
        String sn = req.getParameter(CLUSTER_SHARE_SERVERNAME);
        // -1 marks "not parsed"; a missing parameter makes Long.parseLong throw
        // NumberFormatException, which the catch block reports.
        long validTime = -1;
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        try {
            validTime = Long.parseLong(req.getParameter(CLUSTER_SHARE_VALID_TIME));
        } catch (NumberFormatException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            printWriter.write("Error:" + e.getMessage());
            return;
        }
        // Blank strings and negative times are rejected, while a time of zero is accepted.
        if (StringUtils.isBlank(bookPath) || StringUtils.isBlank(sn) || validTime < 0) {
            printWriter.write("Error:Request Info Error. BookPath :" + bookPath + ", SN :" + sn + ", VT :" + validTime);
            return;
        }
        Map paramMap = WebUtils.parameters4SessionIDInfor(req);
        // The parameters go through dealWithExecuteParamMap before the share keys are removed, so
        // the service name depends only on the remaining report parameters.
        paramMap = WebUtils.dealWithExecuteParamMap(paramMap);
        paramMap.remove("gzip");
        paramMap.remove(CLUSTER_SHARE_BOOKPATH);
        paramMap.remove(CLUSTER_SHARE_SERVERNAME);
        paramMap.remove(CLUSTER_SHARE_VALID_TIME);
        String scriptName = getShareServiceName(bookPath, sn, paramMap, validTime);
        printWriter.write("SN:" + scriptName);
        printWriter.flush();
        printWriter.close();
    }

    /**
     * 提供给外界用于自动服务创建的接口
     *
     * @param bookPath   模板名
     * @param serverName 服务器名
     * @param param      参数
     * @param validTime  有效时间
     * @return 返回服务名
     */
    public static String getShareServiceName4Public(String bookPath, String serverName, Map param, long validTime) {
        // Applies the same checks as the servlet path and additionally rejects a null parameter
        // map.
        if (StringUtils.isBlank(bookPath) || StringUtils.isBlank(serverName) || param == null || validTime < 0) {
            return null;
        }
        return getShareServiceName(bookPath, serverName, param, validTime);
    }

    private static String getShareServiceName(String bookPath, String serverName, Map param, long validTime) {
        ClusterShareInfo shareInfo = ReportShare4ClusterManager.getInstance().getClusterShareInfo(bookPath);
        // "fr_from" is removed from the map passed in, so a caller's own map loses that key.
        param.remove("fr_from");
        return shareInfo.getServiceName(serverName, param, validTime);
    }
}
