/*
 * Handles the cluster operations of the report server: it answers three test ops with HTML status
 * pages and offers two static checks that decide whether a request should be proxied to another
 * cluster node. One instance, created at class load, holds the resolved identity of this node and
 * of the main share node. initClusterServiceConfig fills these once, and only CheckClusterDispatch
 * calls it, so CheckClusterShare and the status pages see null nodes until a dispatch check has
 * run. To forward a request, createMethod rebuilds it as an HTTP POST to the target node, and
 * doRedirect copies the target's headers and body back into the servlet response.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.A;
import com.fr.base.file.ClusterConfigManager;
import com.fr.base.file.ClusterService;
import com.fr.base.file.ConfigManager;
import com.fr.report.ReportWebAttr;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.util.Utils;
import com.fr.web.cache.ReportManager;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 集群负载信息.
 */
public class ClusterUtilService extends NoSessionIDService {

    /**
     * Set once initClusterServiceConfig has run; after that the node fields are never resolved
     * again for the life of the class, even if they came out null.
     */
    private boolean isInit = false;
    /**
     * Filled only when the cluster config could not resolve this node by itself; the status page
     * prints it when selfService stays null.
     */
    private String localIp = null;
    private String localPort = null;
    /**
     * This node's entry in the cluster config; its service name is what forwarded requests carry
     * in __redirect_from and what routing names are compared against.
     */
    private ClusterService selfService = null;
    /**
     * The node that decides which node serves a shared cached template; compared by reference with
     * selfService in CheckClusterShare.
     */
    private ClusterService mainService = null;
    /**
     * Share routing and the "Cluster Share is start" message both require this flag and the
     * isUseShare config setting to be true.
     */
    private static boolean shareAvailable = true;
    private static ClusterUtilService CLUSTERUTIL_SERVICE = null;

    static {
        // Computed once at class load as the AND of two checks; both must be true for sharing to
        // be available.
        shareAvailable = com.fr.base.core.util.A.A.A(A.B()) && com.fr.base.core.util.A.A.T.E();
        // Created after shareAvailable is set, and every static method reads and writes the fields
        // of this one object.
        CLUSTERUTIL_SERVICE = new ClusterUtilService();
    }


    private ClusterUtilService() {

    }

    public static ClusterUtilService getInstance() {

        return CLUSTERUTIL_SERVICE;
    }

    /**
     * Only these three op names are routed here; process maps each to its own handler.
     */
    public boolean accept(String op) {

        return ("cluster_test_all".equals(op) || "cluster_test".equals(op) || "test_cluster".equals(op));

    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {

        if ("cluster_test_all".equals(op)) {
            ClusterTestAll(req, res);
        } else if ("cluster_test".equals(op)) {
            clusterTest(req, res);
        } else if ("test_cluster".equals(op)) {
            reClusterTest(req, res);
        }

    }

    public ClusterService getSelfService() {

        return selfService;
    }

    public String getLocalIp() {

        return localIp;
    }

    public String getLocalPort() {

        return localPort;
    }

    public ClusterService getMainService() {

        return mainService;
    }

	/**
	 * Sends the rebuilt POST to the target node and streams its answer to the client, so the
	 * client never talks to the target directly.
	 */
	private static void doRedirect(HttpServletRequest req, HttpServletResponse res, ClusterService newService, ClusterService ownService,NameValuePair[] extendPamas) throws IOException {
		PostMethod post = createMethod(req,newService, ownService, extendPamas);
		int re = new HttpClient().executeMethod(post);

		// A non-200 status is only logged; headers and body are still relayed, so the client sees
		// the target's own error response.
		if (re != 200) {
			FRContext.getLogger().error(
					new StringBuffer().append("Cluster Redirect Method failed: ")
							.append(post.getStatusLine()).toString());
		}
		try {
			Header[] headers = post.getResponseHeaders();
			for (int i = 0; i < headers.length; i++) {
				// These two headers describe the target's framing; the body is rewritten through
				// the servlet output stream, which frames it itself, so copying them could
				// mismatch the bytes actually sent.
				if (headers[i].getName().equalsIgnoreCase("transfer-encoding")
						|| headers[i].getName().equalsIgnoreCase("content-length"))
					continue;
				res.setHeader(headers[i].getName(), headers[i].getValue());
			}
			InputStream in = post.getResponseBodyAsStream();
			// The body stream is null when the target sent no body, in which case only the headers
			// are relayed.
			if (in != null)
				Utils.copyBinaryTo(in, res.getOutputStream());
		} finally {
			// Returns the HttpClient connection whether the copy succeeds or throws.
			post.releaseConnection();
		}
	}

	/**
	 * Builds the forwarding POST: the target URL, every request parameter, a __redirect_from
	 * marker, the request headers, then any extra parameters.
	 */
	private static PostMethod createMethod(final HttpServletRequest req,
			final ClusterService newService, final ClusterService ownService,
			final NameValuePair[] extendPamas) {
		PostMethod postMethod = createDefaultMethod(req, newService);

		// getParameter returns only the first value, so a parameter sent several times reaches the
		// target with a single value.
		for (Enumeration<?> en = req.getParameterNames(); en.hasMoreElements();) {
			String name = (String) en.nextElement();
			NameValuePair nameValuePair = new NameValuePair();
			nameValuePair.setName(name);
			nameValuePair.setValue(req.getParameter(name));
			postMethod.addParameter(nameValuePair);
		}
		// When the target sees __redirect_from, both of its check methods return false and it
		// handles the request itself, so a forwarded request is not forwarded again; "unknown" is
		// sent when this node was never resolved.
		postMethod.addParameter("__redirect_from", ownService == null ? "unknown"
				: ownService.getServiceName() + "");

		for (Enumeration<?> en = req.getHeaderNames(); en.hasMoreElements();) {
			String name = (String) en.nextElement();
			// Host is left for HttpClient to set for the target, and content-length is dropped
			// because the body is rebuilt from form parameters.
			if ((name.equalsIgnoreCase("host") || name
					.equalsIgnoreCase("refer"))
					|| name.equalsIgnoreCase("content-length"))
				continue;
			postMethod.setRequestHeader(name, req.getHeader(name));
		}
		// Extra parameters are appended after the copied ones, so a name present in both, such as
		// op, is sent twice.
		if (extendPamas != null)
			postMethod.addParameters(extendPamas);
		return postMethod;
	}

	private static PostMethod createDefaultMethod(HttpServletRequest req,
			ClusterService newService) {
		String url = new StringBuffer().append("http://")
				.append(newService.getIp()).append(":")
				.append(newService.getPort()).append("/")
				.append(newService.getWebAppName()).append("/")
				.append(ConfigManager.getInstance().getServletMapping())
				.toString();
		PostMethod postMethod = new PostMethod(url);
		// Asks the target for an uncompressed response, since doRedirect copies the body bytes
		// straight through.
		postMethod.addParameter("gzip", "false");
		return postMethod;
	}

    /**
     * Resolves this node and the main node once: first by the cluster config alone, then, if that
     * fails, by the machine's address and the port the request arrived on.
     */
    public void initClusterServiceConfig(HttpServletRequest req) {

        if (!CLUSTERUTIL_SERVICE.isInit) {
            CLUSTERUTIL_SERVICE.selfService = ClusterConfigManager.getInstance().resolveSelfServices();
            if (CLUSTERUTIL_SERVICE.selfService == null) {
                try {
                    CLUSTERUTIL_SERVICE.localIp = getLocalIP();
                    if (CLUSTERUTIL_SERVICE.localIp == null) {
                        // With no private IPv4 address on any interface, the address the request
                        // was received on is used instead.
                        CLUSTERUTIL_SERVICE.localIp = req.getLocalAddr();
                    } else {
                        CLUSTERUTIL_SERVICE.localIp = CLUSTERUTIL_SERVICE.localIp.trim();
                    }
                } catch (Exception ex) {
                    // A failure while listing network interfaces is logged and localIp may stay
                    // null, which skips the IP/port lookup below.
                    FRContext.getLogger().error(ex.getMessage(), ex);
                }
                CLUSTERUTIL_SERVICE.localPort = String.valueOf(req.getLocalPort()).trim();
                // Lookup by address needs both values; otherwise selfService stays null for good
                // because isInit is set below.
                if (StringUtils.isNotEmpty(CLUSTERUTIL_SERVICE.localIp) && StringUtils.isNotEmpty(CLUSTERUTIL_SERVICE.localPort)) {
                    CLUSTERUTIL_SERVICE.selfService = ClusterConfigManager.getInstance().resolveSelfServicesByIPAndPort(
                                CLUSTERUTIL_SERVICE.localIp, CLUSTERUTIL_SERVICE.localPort);
                }
            }
            // The main node is resolved whether or not this node was found.
            CLUSTERUTIL_SERVICE.mainService = ClusterConfigManager.getInstance().resolveMainServices();
            CLUSTERUTIL_SERVICE.isInit = true;
        }
    }

    /**
     * 是否是已集群的一员
     */
    public static boolean CheckClusterDispatch(HttpServletRequest req, HttpServletResponse res, String op, String reportlet) throws IOException {

        // Runs first so selfService is known before it is compared with the target name.
        CLUSTERUTIL_SERVICE.initClusterServiceConfig(req);
        //已经是转发过来的了
        if (req.getParameter("__redirect_from") != null) return false;

        // The target node name is taken, in this order, from cluster_redirect, the reportlet, the
        // id of an attach op or the processid of an excel_submit op; only the first source present
        // is used.
        String newServiceName = null;

        String redirect = req.getParameter("cluster_redirect");
        if (redirect != null) {
            newServiceName = redirect;
        } else if (reportlet != null) {
            // The node name is the text before the first underscore: reportlet "nodeB_sales.cpt"
            // gives "nodeB"; a name without an underscore is used whole.
            String[] s = reportlet.split("_");
            // split can return an empty array, for example for an input of "_", in which case no
            // target is chosen.
            if (s.length > 0) {
                newServiceName = s[0];
            }
        } else if (op != null && op.startsWith("attach")) {
            String id = WebUtils.getHTTPRequestParameter(req, "id");
            if (id != null) {
                String[] s = id.split("_");
                if (s.length > 0) {
                    newServiceName = s[0];
                }
            }
        } else if (op != null && op.startsWith("excel_submit")) {
            String id = WebUtils.getHTTPRequestParameter(req, "processid");
            if (id != null) {
                String[] s = id.split("_");
                if (s.length > 0) {
                    newServiceName = s[0];
                }
            }
        }
        ClusterService ownService = CLUSTERUTIL_SERVICE.selfService;
        if (newServiceName != null) {
            // The request names this node, so it is handled locally.
            if (ownService != null && ownService.getServiceName().equals(newServiceName)) return false;
            ClusterService newService = ClusterConfigManager.getInstance().getService(newServiceName);
            // A name with no configured service is not an error; the request simply falls through
            // to local handling.
            if (newService != null) {
                doRedirect(req, res, newService, ownService, null);
                // True tells the caller the response has already been written by the target node.
                return true;
            }
        }

        return false;
    }


    /**
     * 是否是分享已集群的cpt
     */
    public static boolean CheckClusterShare(HttpServletRequest req, HttpServletResponse res) throws IOException {
        //是否开启
        if (!(ClusterConfigManager.getInstance().isUseShare() && shareAvailable)) return false;

        //已经是转发过来的了
        if (req.getParameter("__redirect_from") != null) return false;

        // This node's name is needed both to ask the main node and to see whether the chosen node
        // is itself.
        ClusterService ownService = CLUSTERUTIL_SERVICE.selfService;
        if (ownService == null || StringUtils.isBlank(ownService.getServiceName())) {
            FRContext.getLogger().error("Can not find Own Service Info. Cluster_Share can not work.");
            return false;
        }

        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");

        //是模板，而且是cache过期时间超过20s
        TemplateWorkBook workbook;
        // Only template reportlets take part; anything else, and templates with layer reports,
        // continue through normal processing.
        if (WebletFactory.isTemplateReportletURL(reportlet)) {
            workbook = ReportManager.getInstance().getReportEntry(reportlet).getWorkBookTemplate();
            if (ReportUtils.hasLayerReport4Template(workbook)) return false;
        } else return false;//继续原来的流程处理，可能是直接报表，或者frm

        // Stays 0 when the template has no web attributes, which the threshold check below then
        // rejects.
        long cacheTimeout = 0;
        ReportWebAttr webAttr = workbook.getReportWebAttr();
        if (webAttr != null) {
            cacheTimeout = webAttr.getCacheValidateTime();
        }
        // The cache validity must be at least 20000; a template with 15000 falls through to local
        // handling.
        if (cacheTimeout < 20 * 1000) return false;//过期时间 < 20S

        ClusterService mainService = CLUSTERUTIL_SERVICE.mainService;
        if (mainService == null || StringUtils.isBlank(mainService.getServiceName())) {
            FRContext.getLogger().error("Can not find Main Service Info. Cluster_Share can not work.");
            return false;
        }

        String shareServiceName = null;

        // Reference comparison: this branch runs only when both fields hold the same object from
        // ClusterConfigManager.
        if (mainService == ownService) { //自己

            // The main node computes the share node itself from the template path, its own name,
            // the request parameter map and the cache time.
            Map parameter2SessionMap = WebUtils.dealWithExecuteParamMap(WebUtils.parameters4SessionIDInfor(req));
            shareServiceName = ClusterShareService.getShareServiceName4Public(reportlet, ownService.getServiceName(), parameter2SessionMap, cacheTimeout);

        } else { //从mainservice获取
            // Other nodes ask the main node over HTTP with op cluster_share, sending the template
            // path, this node's name and the cache time.
            NameValuePair[] extendPamas = new NameValuePair[4];
            extendPamas[0] = new NameValuePair("op", "cluster_share");
            extendPamas[1] = new NameValuePair("CS_BOOKPATH", reportlet);
            extendPamas[2] = new NameValuePair("CS_SN", ownService.getServiceName());
            extendPamas[3] = new NameValuePair("CS_VT", cacheTimeout + "");
            PostMethod post = createMethod(req, mainService, ownService, extendPamas);
            int re = new HttpClient().executeMethod(post);

            // If the main node cannot answer, the request is not forwarded and is handled here.
            if (re != 200) {
                FRContext.getLogger().error(
                        new StringBuffer().append("Connect to MainService Failed: ")
                                .append(re).toString());
                return false;
            }
            try {
                String sname = post.getResponseBodyAsString();
                // An answer "SN:nodeC" gives "nodeC" after the first three characters are dropped;
                // a blank answer leaves the name null and processing continues locally.
                if (StringUtils.isNotBlank(sname)) { //SN:xxxxx
                    if (sname.startsWith("SN")) {
                        shareServiceName = sname.substring(3);
                    } else {
                        FRContext.getLogger().error(
                                new StringBuffer().append("Connect to MainService: ")
                                        .append(sname).toString());
                        return false;
                    }
                }
            } finally {
                post.releaseConnection();
            }

        }

        if (shareServiceName != null) { //如果是null，继续流程
            // The main node chose this node, so the request is handled here.
            if (ownService.getServiceName().equals(shareServiceName)) return false;

            ClusterService newService = ClusterConfigManager.getInstance().getService(shareServiceName);
            if (newService != null) { //分享的service名字对不上的话，继续流程
                //重定向
                NameValuePair[] extendPamas = new NameValuePair[1];
                // Marks the forwarded request as a share redirect for the receiving node.
                extendPamas[0] = new NameValuePair("__cluster_rd_share", "true");
                doRedirect(req, res, newService, ownService, extendPamas);
                return true;
            } else {
                FRContext.getLogger().error(new StringBuffer().append("UnMatched ServiceName :").append(shareServiceName).toString());
            }
        }

        return false;
    }


    /**
     * Writes an HTML page with the cluster and share state, this node, the main node and a
     * reachability check of every other node.
     */
    private static void clusterTest(HttpServletRequest req, HttpServletResponse res) throws IOException {


        PrintWriter out = res.getWriter();
        out.print("<html>");

        if (ClusterConfigManager.getInstance().isUseCluster()) {
            out.print("Cluster is start!<br/>");
            out.print("Cluster Share is ");
            if (!(ClusterConfigManager.getInstance().isUseShare() && shareAvailable)) out.print("not ");
            out.print("start!<br/>");

            printSelfServiceInfo(out);
            printMainShareServiceInfo(out);

            out.print("Other Server List:<br/>");

            // The other nodes are those the config lists besides selfService, which is null if no
            // dispatch check has run yet.
            List otherServiceList = ClusterConfigManager.getInstance().getOtherServices(CLUSTERUTIL_SERVICE.selfService);
            for (int i = 0; i < otherServiceList.size(); i++) {
                ClusterService clusterService = (ClusterService) otherServiceList.get(i);
                out.print(new StringBuffer().append("NO").append(i + 1).append(": ").toString());
                out.print(new StringBuffer().append("ServiceName:").append(clusterService.getServiceName()).append(" = ")
                        .append(clusterService.getIp()).append(":").append(clusterService.getPort()).append("/").append(clusterService.getWebAppName()).append(" - ")
                        .toString());

                try {
                    // The peer answers test_cluster through reClusterTest with "OK"; a non-200
                    // reply comes back as its status code and is also shown in green.
                    String rep = testOtherClusterService(clusterService, "test_cluster");
                    out.print(new StringBuffer().append("<font color='green'>" + rep + "</font><br/>").toString());
                } catch (IOException iox) {
                    // Connection failures are shown in red with the exception message.
                    out.print(new StringBuffer().append("<font color='red'>" + iox.getMessage() + "</font><br/>").toString());
                }

                out.print("<br/><br/>");
            }

        } else {
            out.print("Cluster is close!<br/>");
        }

        out.print("</html>");

    }

    private static void printSelfServiceInfo(PrintWriter out) {

        // When this node was never resolved, the page shows the local IP and port that were tried,
        // to help match them against the cluster config.
        ClusterService ownService = CLUSTERUTIL_SERVICE.selfService;
        if (ownService != null) {
            out.print("SELF:<br/>");
            out.print(new StringBuffer().append("ServiceName:").append(ownService.getServiceName()).append("<br/>").toString());
            out.print(new StringBuffer().append("IP:").append(ownService.getIp()).append("<br/>").toString());
            out.print(new StringBuffer().append("PORT:").append(ownService.getPort()).append("<br/>").toString());
            out.print(new StringBuffer().append("WebAppName:").append(ownService.getWebAppName()).append("<br/>").toString());
            out.print("<br/>");
        } else {
            out.print("<font color='red'>");
            out.print(new StringBuffer().append("Can not find Own Service Info. " +
                    "<br/>LocalIP:").append(CLUSTERUTIL_SERVICE.getLocalIp()).append("<br/>LocalPort:").append(CLUSTERUTIL_SERVICE.getLocalPort()).append("<br/>").toString());
            out.print("</font><br/>");
        }

    }

    private static void printMainShareServiceInfo(PrintWriter out) {

        if (ClusterConfigManager.getInstance().isUseShare() && shareAvailable) {

            ClusterService mainService = CLUSTERUTIL_SERVICE.getMainService();

            // Prints "null" as the main name when no main node was resolved.
            out.print(new StringBuffer().append("<font color='blue'>Main Service Name: ").append(mainService == null ? null : mainService.getServiceName()).append("<br/><font>").toString());

        }
    }

    /**
     * Like clusterTest, but asks each peer for its own cluster_test page and embeds it, so every
     * peer also reports on its own peers.
     */
    private static void ClusterTestAll(HttpServletRequest req, HttpServletResponse res) throws IOException {


        PrintWriter out = res.getWriter();

        out.print("<html>");
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            out.print("Cluster is start<br/>");

            printSelfServiceInfo(out);
            printMainShareServiceInfo(out);

            out.print("Other Server List:<br/>");

            List otherServiceList = ClusterConfigManager.getInstance().getOtherServices(CLUSTERUTIL_SERVICE.selfService);
            for (int i = 0; i < otherServiceList.size(); i++) {
                ClusterService clusterService = (ClusterService) otherServiceList.get(i);
                out.print(new StringBuffer().append("NO").append(i + 1).append(": ").toString());
                out.print(new StringBuffer().append("ServiceName:").append(clusterService.getServiceName()).append(" = ")
                        .append(clusterService.getIp()).append(":").append(clusterService.getPort()).append("/").append(clusterService.getWebAppName()).append("<br/>")
                        .toString());

                out.print("------------------------------------------<br/>");
                out.print("Test it(op = cluster_test) - RE:<br/>");
                try {
                    String rep = testOtherClusterService(clusterService, "cluster_test");
                    out.print(new StringBuffer().append(rep).append("<br/>").toString());
                } catch (IOException iox) {
                    out.print(new StringBuffer().append(iox.getMessage()).append("<br/>").toString());
                }
                out.print("------------------------------------------<br/>");

                out.print("<br/><br/><br/><br/>");
            }


        } else {
            out.print("Cluster is close!<br/>");
        }

        out.print("</html>");

    }


    /**
     * Posts a single op parameter to the peer's servlet URL, built as in createDefaultMethod, and
     * returns the response body as text.
     */
    private static String testOtherClusterService(ClusterService clusterService, String op) throws IOException {

        String url = new StringBuffer().append("http://")
                .append(clusterService.getIp()).append(":")
                .append(clusterService.getPort()).append("/")
                .append(clusterService.getWebAppName()).append("/")
                .append(ConfigManager.getInstance().getServletMapping())
                .toString();

        PostMethod post = new PostMethod(url);
        post.addParameter("op", op);
        int re = new HttpClient().executeMethod(post);

        // A non-200 status is returned as its number in text, for example "404", instead of a
        // body.
        if (re != 200) return new StringBuffer().append("").append(re).toString();
        try {
            return post.getResponseBodyAsString();
        } finally {
            post.releaseConnection();
        }
    }


    /**
     * Answers the test_cluster ping that clusterTest sends to each peer.
     */
    private static void reClusterTest(HttpServletRequest req, HttpServletResponse res) throws IOException {

        PrintWriter out = res.getWriter();
        out.print("OK");

    }


    /**
     * 获取第一个非回环地址
     */
    public static String getLocalIP() throws Exception {

        // Walks every address of every interface and returns the first private-range, non-loopback
        // address without a colon, which excludes IPv6; null if none qualifies.
        String ip = null;

        Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (networkInterfaces.hasMoreElements()) {

            Enumeration inetAddrs = ((NetworkInterface) networkInterfaces.nextElement()).getInetAddresses();
            while (inetAddrs.hasMoreElements()) {

                InetAddress inetAddress = (InetAddress) inetAddrs.nextElement();
                if (inetAddress.isSiteLocalAddress() && !inetAddress.isLoopbackAddress()
                        && inetAddress.getHostAddress().indexOf(":") == -1) {

                    return inetAddress.getHostAddress();
                }

            }

        }

        return null;


    }


}
