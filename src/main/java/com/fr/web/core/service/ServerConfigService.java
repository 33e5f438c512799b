/*
 * Serves the server-configuration commands whose names start with fr_server. It reads and saves
 * mail, cache, general, printer and data-connection settings, and it renders embedded report or
 * form pages for logs, statistics and the login board. process is the one entry point: it stamps a
 * shared platform version on get replies, checks that stamp on every command ending in attrset,
 * and then dispatches by exact command name to one handler. Read handlers fill the JSONObject that
 * process created and print it. Save handlers change the live manager singletons, persist them
 * through the current environment's writeResource, and reply with "success" or an error message.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.cache.config.CacheConfiguration;
import com.fr.base.cache.store.MemoryStoreEvictionPolicy;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.base.file.EmailManager;
import com.fr.base.file.LoginboardManager;
import com.fr.base.print.PrintUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.ReportWebAttr;
import com.fr.report.web.Printer;
import com.fr.schedule.output.EmailNotification;
import com.fr.util.EncodeConstants;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Singleton service. The constructor is private, so getInstance is the only way to reach the
 * instance. It shares one static version stamp across all requests.
 */
public class ServerConfigService extends NoSessionIDService {
    /**
     * Eagerly created single instance, returned by getInstance.
     */
    private static ServerConfigService SERVER_SERVICE = new ServerConfigService();
    /**
     * Version stamp for the configuration pages, in milliseconds since the epoch. It starts at -1,
     * meaning not yet issued. A get command first sets it to the current time. A successful
     * attrset command replaces it with a fresh time, so any older stamp held by a client stops
     * matching.
     */
    private static long PLATFORM_VERSIONID = -1;

    private ServerConfigService() {
    }

    public static ServerConfigService getInstance() {
        return SERVER_SERVICE;
    }

    /**
     * 该请求是否支持.
     *
     * @param req String
     * @return boolean
     */
    public boolean accept(String req) {
        // Every command that process dispatches starts with this prefix, so this test is enough to
        // route all of them here.
        return req.startsWith("fr_server");
    }

    /**
     * 对请求的处理.
     *
     * @param req      request请求
     * @param res      response请求
     * @param reqCMD   请求的命令
     * @throws Exception exception
     */
    public void process(HttpServletRequest req,
                        HttpServletResponse res, String reqCMD) throws Exception {
        // A null command returns before a writer is created, so the response stays untouched.
        if (reqCMD == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Calling getSession creates a session if none exists yet, before any handler runs.
        req.getSession();

        // Any get command, including ones with no branch below, puts the current stamp into jo.
        // The handlers that receive jo print it, so the stamp goes out with their data.
        // dealWithGetConPoolInfo builds its own object and does not include it.
        if (reqCMD.startsWith("fr_server_get")) {
            if (PLATFORM_VERSIONID == -1) {
                PLATFORM_VERSIONID = (new java.util.Date()).getTime();
            }
            jo.put("fr_platform_version", PLATFORM_VERSIONID);
        }
        // Optimistic check for save commands. The client must send back the stamp it was given.
        // Example: a get returns 1000. A save that sends 1000 succeeds and moves the stamp to the
        // current time, say 2000. Another save that still sends 1000 then gets -1 and changes
        // nothing. A missing or non-numeric value makes parseLong throw out of process.
        if (reqCMD.endsWith("attrset")) {
            long reqID = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "fr_platform_version"));
            if (PLATFORM_VERSIONID != reqID) {
                // The reply -1 tells the client that its stamp is stale. The writer is closed here
                // because the shared flush and close at the end are skipped by the return.
                writer.print(-1);
                writer.flush();
                writer.close();

                return;
            } else {
                // The stamp is renewed before the save handler runs, so it moves even if that
                // handler later fails.
                PLATFORM_VERSIONID = (new java.util.Date()).getTime();
            }
        }

        // Exact-name dispatch. Each command reaches at most one handler. A command that matches no
        // branch gets an empty reply, after the version bookkeeping above.
        if ("fr_server_testmail".equals(reqCMD)) {
            dealWithTestMail(req, res, writer);
        } else {
            if ("fr_server_emailattrset".equals(reqCMD)) {
                dealWithEmailAttrSet(req, res, writer);
            } else {
                if ("fr_server_getmailinfo".equals(reqCMD)) {
                    dealWithGetMailInfo(req, res, jo, writer);
                } else {
                    if ("fr_server_getcacheinfo".equals(reqCMD)) {
                        dealWithGetCacheInfo(req, res, jo, writer);
                    } else {
                        if ("fr_server_importemailcontacts".equals(reqCMD)) {
                            dealWithImportEmailContacts(req, res);
                        } else {
                            if ("fr_server_saveemailcontacts".equals(reqCMD)) {
                                dealWithSaveEmailContacts(req, res);
                            } else {
                                if ("fr_server_cacheattrset".equals(reqCMD)) {
                                    dealWithCacheAttrSet(req, res, writer);
                                } else {
                                    if ("fr_server_getconfiginfo".equals(reqCMD)) {
                                        dealWithGetConfigInfo(req, res, jo, writer);
                                    } else {
                                        if ("fr_server_configattrset".equals(reqCMD)) {
                                            dealWithConfigAttrSet(req, res, writer);
                                        } else {
                                            if("fr_server_getconpoolinfo".equals(reqCMD)) {
                                            	dealWithGetConPoolInfo(req, res);
                                            } else {
                                                if ("fr_server_getconnectioninfo".equals(reqCMD)) {
                                                    dealWithGetConnectionInfo(req, res, jo, writer);
                                                } else {
                                                    if ("fr_server_connectionattrset".equals(reqCMD)) {
                                                        dealWithConnectionAttrSet(req, res, writer);
                                                    } else {
                                                        if("fr_server_loginboardsetting".equals(reqCMD)) {
                                                        	dealWithLoginboardSetting(req, res);
                                                        } else {
                                                            if("fr_server_loginboardpreview".equals(reqCMD)) {
                                                            	dealWithLoginboardPreview(req, res);
                                                            } else {
                                                                if("fr_server_loginboardreset".equals(reqCMD)) {
                                                                	dealWithLoginboardReset(req, res);
                                                                } else {
                                                                    if ("fr_server_functionlisthtml".equals(reqCMD)) {
                                                                        dealWithFunctionListHtml(req, res);
                                                                    } else {
                                                                        if ("fr_server_visitstatehtml".equals(reqCMD)) {
                                                                            dealWithVisitStateHtml(req, res);
                                                                        } else {
                                                                            if ("fr_server_reportopdetailhtml".equals(reqCMD)) {
                                                                                dealWithReportOPDetailHtml(req, res);
                                                                            } else {
                                                                                if ("fr_server_reportopstatisticshtml".equals(reqCMD)) {
                                                                                    dealWithReportOPStatisticsHtml(req, res);
                                                                                } else {
                                                                                    if ("fr_server_reportoptimemaphtml".equals(reqCMD)) {
                                                                                        dealWithReportOPTimeMapHtml(req, res);
                                                                                    } else {
                                                                                        if ("fr_server_errorlogdetailhtml".equals(reqCMD)) {
                                                                                            dealWithErrorLogDetailHtml(req, res);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } 
                                                    }
                                                }
                                            }                                  
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Flushing and closing happen once here for every handler that writes through the shared
        // writer. Handlers that open their own writer close it themselves.
        writer.flush();
        writer.close();
    }

    private static void dealWithFunctionListHtml(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	// Renders the bundled function-list template as a paged reportlet. No extra parameters are
    	// passed.
    	ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/functionlist.cpt", new ShowWorkBookPolicy.Policy4Page()));
	}
    
    private static void dealWithVisitStateHtml(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/visitstate.cpt", new ShowWorkBookPolicy.Policy4Page()));
	}
    
	private static void dealWithReportOPDetailHtml(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	// START_TIME and END_TIME are copied from the request unchanged and passed to the template
    	// as parameters, so the detail page can filter on the period the client asked for.
    	Map otherParaMap = new HashMap();
        otherParaMap.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "START_TIME"));
        otherParaMap.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "END_TIME"));
        // Policy4View is used here, while the parameterless pages in this class use Policy4Page.
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/reportopdetail.cpt", new ShowWorkBookPolicy.Policy4View(), otherParaMap));
	}

	private static void dealWithReportOPStatisticsHtml(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	// Same time-range parameters as the detail page, passed to the statistics template.
    	Map otherParaMap = new HashMap();
        otherParaMap.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "START_TIME"));
        otherParaMap.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "END_TIME"));
    	ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/reportopstatistics.cpt", new ShowWorkBookPolicy.Policy4View(), otherParaMap));
	}

	private static void dealWithReportOPTimeMapHtml(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	// The time-map page takes no time range and renders with Policy4Page.
    	ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/reportoptimemap.cpt", new ShowWorkBookPolicy.Policy4Page()));
	}

	private static void dealWithErrorLogDetailHtml(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	// Like the operation pages, the error-log page gets the client's START_TIME and END_TIME
    	// as template parameters.
    	Map otherParaMap = new HashMap();
        otherParaMap.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "START_TIME"));
        otherParaMap.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "END_TIME"));
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/errlogdetail.cpt", new ShowWorkBookPolicy.Policy4View(), otherParaMap));
	}

	/**
     * 发送测试邮件.
     *
     * @param req      request请求
     * @param res      response请求
     * @param writer 输出writer
     * @throws Exception exception
     */
    private static void dealWithTestMail(HttpServletRequest req,
                                  HttpServletResponse res, PrintWriter writer) throws Exception {
        // The reply starts as success. On any exception it is changed to failure, with the
        // exception class name and message, so the client sees why sending failed. The exception
        // is logged, not rethrown.
        JSONObject resjj = new JSONObject();

        resjj.put("status", "success");
        try {
            // A fresh EmailManager holds the settings under test, so a test never changes the
            // saved mail configuration.
            EmailManager emailManager = new EmailManager();
            emailManager.setMailHost(WebUtils.getHTTPRequestParameter(req, "serverName"));
            emailManager.setUser(WebUtils.getHTTPRequestParameter(req, "userName"));
            String passWord = WebUtils.getHTTPRequestParameter(req, "passWord");
            // the settings read show no password: the saved one goes to the saved host and user only
            EmailManager saved = EmailNotification.getEmailManager();
            // The saved password is reused only when the request sends an empty or missing
            // password and both host and user match the saved ones. Example: the saved settings
            // are host h1 and user u1. A test with h1, u1 and an empty password uses the saved
            // password. A test with h2, u1 and an empty password sends with the empty value.
            if ((passWord == null || passWord.length() == 0) && ComparatorUtils.equals(saved.getMailHost(), emailManager.getMailHost())
                    && ComparatorUtils.equals(saved.getUser(), emailManager.getUser())) {
                passWord = saved.getPassword();
            }
            emailManager.setPassword(passWord);
            emailManager.setFromEmailAddress(WebUtils.getHTTPRequestParameter(req, "fromAddress"));
            // The message goes to the toAddress parameter. Any error it raises lands in the catch
            // below.
            emailManager.sendTestMail(WebUtils.getHTTPRequestParameter(req, "toAddress"));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            resjj.put("status", "failure");
            resjj.put("classname", e.getClass().getName());
            resjj.put("message", e.getMessage());
        }

        writer.write(resjj.toString());
    }

    /**
     * 设置邮件属性.
     *
     * @param req      request请求
     * @param res      response请求
     * @param writer 输出writer
     * @throws Exception exception
     */
    private static void dealWithEmailAttrSet(HttpServletRequest req,
                                      HttpServletResponse res, PrintWriter writer) throws Exception {
        JSONObject resjj = new JSONObject();

        String resString = "success";
        try {
            // Edits the live EmailManager shared with EmailNotification, so the new values take
            // effect before and regardless of the write below.
            EmailManager emailManager = EmailNotification.getEmailManager();
            emailManager.setMailHost(WebUtils.getHTTPRequestParameter(req, "serverName"));
            emailManager.setFromEmailAddress(WebUtils.getHTTPRequestParameter(req, "fromAddress"));
            emailManager.setUser(WebUtils.getHTTPRequestParameter(req, "userName"));
            String passWord = WebUtils.getHTTPRequestParameter(req, "passWord");
            // An empty or missing password keeps the stored one. This pairs with
            // dealWithGetMailInfo, which always sends an empty password, so saving the form
            // unchanged does not erase it.
            if (passWord != null && passWord.length() > 0) {
                emailManager.setPassword(passWord);
            }

            // The mail settings are persisted through ConfigManager, whose resource is written as
            // a whole.
            FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            resString = e.getMessage();
        }

        writer.write(resString);
    }

    /**
     * 得到邮件属性.
     *
     * @param req      request请求
     * @param res      response请求
     * @param jo       jo信息
     * @param writer 输出writer
     * @throws Exception exception
     */
    private static void dealWithGetMailInfo(HttpServletRequest req, HttpServletResponse res,
                                     JSONObject jo, PrintWriter writer) throws Exception {
        String mailHost = EmailNotification.getEmailManager().getMailHost();
        String user = EmailNotification.getEmailManager().getUser();

        String fromAddress = EmailNotification.getEmailManager().getFromEmailAddress();

        jo.put("serverName", mailHost);
        jo.put("userName", user);
        // The stored password is never sent. The client always receives an empty string, and the
        // save handler treats empty as unchanged.
        jo.put("passWord", "");
        jo.put("fromAddress", fromAddress);

        writer.print(jo);
    }

    /**
     * 导入邮件的联系人信息.
     *
     * @param req request请求
     * @param res response请求
     * @throws Exception exception
     */
    private static void dealWithImportEmailContacts(HttpServletRequest req,
                                             HttpServletResponse res) throws Exception {
        // The contacts table name and its name and address columns are passed as parameters to the
        // import form, so the form opens with the current choices.
        Map otherParaMap = new HashMap();

        EmailManager emailManager = ConfigManager.getInstance().getEmailManager();
        otherParaMap.put("tabledata", emailManager.getContactsTableDataName());
        otherParaMap.put("name_col", emailManager.getContactsNameCol());
        otherParaMap.put("address_col", emailManager.getContactsAddressCol());

        ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/email_contacts_import.cpt", new ShowWorkBookPolicy.Policy4Form(), otherParaMap));
    }

    /**
     * 保存邮件联系人信息.
     *
     * @param req request请求
     * @param res response请求
     * @throws Exception 取参数和写资源出现异常时抛出
     */
    private static void dealWithSaveEmailContacts(HttpServletRequest req,
                                           HttpServletResponse res) throws Exception {
        // Opens its own writer on the response and closes it itself, rather than using the writer
        // process created.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String resString = "success";

        EmailManager emailManager = ConfigManager.getInstance().getEmailManager();
        // The three contact settings are replaced with whatever the request holds. Missing
        // parameters are stored as returned by getHTTPRequestParameter. No change is skipped on
        // empty.
        emailManager.setContactsTableDataName(WebUtils.getHTTPRequestParameter(req, "tabledata"));
        emailManager.setContactsNameCol(WebUtils.getHTTPRequestParameter(req, "name_col"));
        emailManager.setContactsAddressCol(WebUtils.getHTTPRequestParameter(req, "address_col"));

        // Persists the whole ConfigManager resource, which holds the email manager just edited.
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());

        writer.write(resString);
        writer.flush();
        writer.close();
    }

    /**
     * 得到缓存的状态.
     *
     * @param req      request请求
     * @param res      response请求
     * @param jo       jo信息
     * @param writer 输出writer
     * @throws Exception exception
     */
    private static void dealWithGetCacheInfo(HttpServletRequest req, HttpServletResponse res,
                                             JSONObject jo, PrintWriter writer) throws Exception {
    	// Reads the database cache configuration from CacheManager. The keys written below are the
    	// same names that dealWithCacheAttrSet reads back.
    	int maxElementsInMemory = CacheManager.getInstance().getDbConfig().getMaxElementsInMemory();
        MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = CacheManager.getInstance().getDbConfig().getMemoryStoreEvictionPolicy();
        long timeToIdleSeconds = CacheManager.getInstance().getDbConfig().getTimeToIdleSeconds();
        long timeToLiveSeconds = CacheManager.getInstance().getDbConfig().getTimeToLiveSeconds();
        boolean alwaysRealoadTpl = CacheManager.getInstance().isAlwaysReloadTpl();

        jo.put("maxElementsInMemory", maxElementsInMemory);
        // The eviction policy object is put as it is, and the JSON library decides its text form.
        jo.put("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy);
        jo.put("timeToIdleSeconds", timeToIdleSeconds);
        jo.put("timeToLiveSeconds", timeToLiveSeconds);
        jo.put("alwaysReloadTpl", alwaysRealoadTpl);

        writer.print(jo);
    }

    /**
     * 设置缓存属性.
     *
     * @param req      request请求
     * @param res      response请求
     * @param writer 输出writer
     * @throws Exception exception
     */
    private static void dealWithCacheAttrSet(HttpServletRequest req, HttpServletResponse res, PrintWriter writer) throws Exception {

        String resString = "success";
        JSONObject jo = new JSONObject();
        try {
        	// Changes the live cache configuration in place, field by field. If a later parse
        	// throws, the fields set before it stay changed in memory, and the resource is not
        	// written.
        	CacheConfiguration dbConfig = CacheManager.getInstance().getDbConfig();
            // Integer.parseInt and Long.parseLong throw NumberFormatException on missing or
            // non-numeric values. That exception is not caught here, so it leaves process.
            dbConfig.setMaxElementsInMemory(Integer.parseInt(
                    WebUtils.getHTTPRequestParameter(req, "maxElementsInMemory")));
            dbConfig.setMemoryStoreEvictionPolicy(WebUtils.getHTTPRequestParameter(req, "memoryStoreEvictionPolicy"));
            dbConfig.setTimeToIdleSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "timeToIdleSeconds")));
            dbConfig.setTimeToLiveSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "timeToLiveSeconds")));
            // Boolean.valueOf gives true only for "true" in any letter case. Any other value,
            // including a missing one, gives false.
            CacheManager.getInstance().setAlwaysReloadTpl(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "alwaysReloadTpl")));

            // Persists CacheManager, not ConfigManager, because the cache settings live there.
            FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());

        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            resString = e.getMessage();
        }

        writer.write(resString);
    }


    /**
     * Lazily loaded Class for ReportWebAttr. It is used as the key for the global attribute that
     * holds the server printer list. Each use site loads it on first need through classForName and
     * then reuses the cached value.
     */
    private static Class reportWebAttrClass;

    /**
     * 得到配置界面的属性.
     *
     * @param req      request请求
     * @param res      response请求
     * @param jo       jo信息
     * @param writer 输出writer
     * @throws Exception exception
     */
    private static void dealWithGetConfigInfo(HttpServletRequest req, HttpServletResponse res,
                                       JSONObject jo, PrintWriter writer) throws Exception {
        // The reportlet and resource folder names are fixed strings in the reply, not values read
        // from configuration.
        String reportletDir = "reportlets";
        String resourcesDir = "resources";
        String serverCharSet = ConfigManager.getInstance().getServerCharset();
        String[] encodingArray = EncodeConstants.ENCODING_ARRAY;
        String serverletMapping = ConfigManager.getInstance().getServletMapping();
        boolean isSupportGzip = ConfigManager.getInstance().isSupportGzip();
        boolean IsLicUseLock = ConfigManager.getInstance().isLicUseLock();
        boolean isPopupFlashPrintSetting = ConfigManager.getInstance().isPopupFlashPrintSetting();
        boolean isFitPaper = ConfigManager.getInstance().isFitPaper();
        boolean isPopupPdfPrintSetting = ConfigManager.getInstance().isPopupPdfPrintSetting();
        boolean isPopupAppletPrintSetting = ConfigManager.getInstance().isPopupAppletPrintSetting();
        // Only these three levels are offered to the client as choices, whatever level is
        // currently stored.
        Level[] LOG_LEVELS = new Level[]{Level.SEVERE, Level.WARNING, Level.INFO};
        Level serverLogLevel = ConfigManager.getInstance().getServerLogLevel();
        // All printers the system reports, as opposed to the active subset kept in the
        // ReportWebAttr global attribute.
        String[] serverPrinterList = PrintUtils.getSystemPrinterNameArray();
        ReportWebAttr rx = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass);
        Printer printer = rx == null ? null : rx.getPrinter();
        // With no ReportWebAttr attribute or no Printer on it, the active list is empty rather
        // than null, so the client always receives an array.
        String[] serverActivePrinterList = (printer != null) ? printer.getPrinters() : new String[]{};

        jo.put("reportletsName", reportletDir);
        jo.put("resourcesName", resourcesDir);
        jo.put("serverCharSet", serverCharSet);
        jo.put("encodingArray", encodingArray);
        jo.put("serverletMapping", serverletMapping);
        jo.put("isSupportGzip", isSupportGzip);
        jo.put("isLicUseLock", IsLicUseLock);
        jo.put("isPopupFlashPrintSetting", isPopupFlashPrintSetting);
        jo.put("isFitPaper", isFitPaper);
        jo.put("isPopupPdfPrintSetting", isPopupPdfPrintSetting);
        jo.put("isPopupAppletPrintSetting", isPopupAppletPrintSetting);
        jo.put("LOG_LEVELS", LOG_LEVELS);
        jo.put("serverLogLevel", serverLogLevel);
        jo.put("serverPrinterList", serverPrinterList);
        jo.put("serverActivePrinterList", serverActivePrinterList);

        writer.print(jo);
    }

    /**
     * 保存配置属性.
     *
     * @param req      request请求
     * @param res      response请求
     * @param writer 输出writer
     * @throws Exception exception
     */
    private static void dealWithConfigAttrSet(HttpServletRequest req, HttpServletResponse res, PrintWriter writer) throws Exception {
        String resString = "success";
        try {
            ConfigManager.getInstance().setServerCharset(WebUtils.getHTTPRequestParameter(req, "serverCharSet"));
            ConfigManager.getInstance().setServletMapping(WebUtils.getHTTPRequestParameter(req, "serverletMapping"));
            // Each flag uses Boolean.valueOf, so any value other than "true" (ignoring case)
            // clears that setting.
            ConfigManager.getInstance().setSupportGzip(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isSupportGzip")));
            ConfigManager.getInstance().setLicUseLock(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isLicUseLock")));
            ConfigManager.getInstance().setPopupFlashPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupFlashPrintSetting")));
            ConfigManager.getInstance().setFitPaper(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFitPaper")));
            ConfigManager.getInstance().setPopupPdfPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupPdfPrintSetting")));
            ConfigManager.getInstance().setPopupAppletPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupAppletPrintSetting")));
            // Level.parse accepts a level name such as INFO or a numeric level string. An unknown
            // value throws IllegalArgumentException, which is not caught here, after the settings
            // above have already been changed in memory.
            final Level serverLogLevel = Level.parse(WebUtils.getHTTPRequestParameter(req, "serverLogLevel"));
            ConfigManager.getInstance().setServerLogLevel(serverLogLevel);
            // The level is applied to the running logger as well as stored, so it takes effect
            // without a restart.
            FRContext.getLogger().setLogLevel(serverLogLevel);
            String serverActivePrinterList = WebUtils.getHTTPRequestParameter(req, "serverActivePrinterList");
            String[] serverActivePrinters = new String[]{};
            // The client sends a list that ends in one extra separator. Its last character is cut
            // before splitting. Example: "P1,P2," becomes "P1,P2" and then the array of P1 and P2.
            // An empty string leaves the empty array, which clears all active printers.
            if (!serverActivePrinterList.equals("")) {
            	serverActivePrinterList = serverActivePrinterList.substring(0, serverActivePrinterList.length() - 1);
            	serverActivePrinters = serverActivePrinterList.split(",");
            }
            ReportWebAttr printerX = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute((reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass));
            // If no ReportWebAttr exists yet, a new one is created and registered under the same
            // class key, so the printer list has somewhere to live.
            if (printerX == null) {
                printerX = new ReportWebAttr();
                ConfigManager.getInstance().putGlobalAttribute((reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.report.ReportWebAttr")) : reportWebAttrClass), printerX);
            }
            // A new Printer replaces any previous one each time, so the saved active list is
            // exactly the one just sent. Attaching it before filling it makes no difference,
            // because it is the same object.
            Printer newPrinter = new Printer();
            printerX.setPrinter(newPrinter);
            newPrinter.setPrinters(serverActivePrinters);

            // Persists ConfigManager once, after every field including the printer attribute has
            // been set.
            FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            resString = e.getMessage();
        }
        writer.write(resString);
    }

    /**
     * 得到数据连接池的状态信息.
     *
     * @param req
     *            request请求
     * @param res
     *            response请求
     * @throws Exception
     *             exception
     */
    private static void dealWithGetConPoolInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	PrintWriter writer = WebUtils.createPrintWriter(res);
    	JSONObject jo = new JSONObject();
    	// The array is empty, so the joined poolInfo value is an empty string.
    	String[] poolInfo = new String[]{};
    	jo.put("poolInfo", BaseCoreUtils.join(poolInfo, "<br>"));
        writer.print(jo);
        writer.flush();
        writer.close();
    }
    
    /**
     * 得到数据连接信息.
     *
     * @param req
     *            request请求
     * @param res
     *            response请求
     * @param jo
     *            jo信息
     * @param writer
     *            输出writer
     * @throws Exception
     *             exception
     */
    private void dealWithGetConnectionInfo(HttpServletRequest req, HttpServletResponse res,
                                                   JSONObject jo, PrintWriter writer) throws Exception {
    	WebUtils.createPrintWriter(res);
    	// Walks every configured connection name. Only JDBC connections are listed, and others are
    	// left out of the reply.
    	Iterator it = DatasourceManager.getInstance().getConnectionNameIterator();
    	Connection connection = null;
        String connectionName = "";
    	JSONArray connections = new JSONArray();
    	while(it.hasNext()) {
    		connectionName = (String) it.next();
    		connection = DatasourceManager.getInstance().getConnection(connectionName);
    		if(connection instanceof JDBCDatabaseConnection) {
    			JSONObject con = new JSONObject();
        		con.put("name", connectionName);
        		con.put("driver", ((JDBCDatabaseConnection) connection).getDriver());
        		con.put("url", ((JDBCDatabaseConnection) connection).getURL());
        		con.put("user", ((JDBCDatabaseConnection) connection).getUser());
        		// The password is always blanked in the reply. dealWithConnectionAttrSet treats an
        		// empty password as unchanged.
        		con.put("password", "");
        		connections.put(con);
    		}
    	}
    	jo.put("connection", connections);
    	writer.print(jo);
    }
    
    /**
     * 设置数据连接属性
     * @param req
     * @param res
     * @param writer
     * @throws Exception
     */
    private void dealWithConnectionAttrSet(HttpServletRequest req, HttpServletResponse res, PrintWriter writer) throws Exception {
    	JSONObject jo = new JSONObject();
    	JSONArray connectionArray = new JSONArray();
    	JSONObject connectionParaObj = null;
    	JDBCDatabaseConnection connection = null;
        String resString = "success";
        try {
        	// changedConName must be a JSON array of connection names, such as ["db1"]. Each name
        	// is itself a request parameter holding a JSON object with any of driver, url, user
        	// and password. Example: db1={"url":"x"} changes only the URL of db1.
        	connectionArray = new JSONArray(WebUtils.getHTTPRequestParameter(req, "changedConName"));
        	String connectionName = "";
        	for(int i = 0; i < connectionArray.length(); i ++) {
        		connectionName = connectionArray.getString(i);
        		connectionParaObj = new JSONObject(WebUtils.getHTTPRequestParameter(req, connectionName));
        		// The cast assumes every changed name is a JDBC connection, as listed by
        		// dealWithGetConnectionInfo. Any other type throws ClassCastException, which is
        		// not caught here.
        		connection = (JDBCDatabaseConnection) DatasourceManager.getInstance().getConnection(connectionName);
        		// Only the keys present in the object are applied, so the client can send just the
        		// fields it changed.
        		if(connectionParaObj.has("driver")) {
        			connection.setDriver(connectionParaObj.getString("driver"));
        		}
        		if(connectionParaObj.has("url")) {
        			connection.setURL(connectionParaObj.getString("url"));
        		}
        		if(connectionParaObj.has("user")) {
        			connection.setUser(connectionParaObj.getString("user"));
        		}
        		// An empty password keeps the stored one. This matches the blanked value sent by
        		// dealWithGetConnectionInfo.
        		if(connectionParaObj.has("password") && connectionParaObj.getString("password").length() > 0) {
        			connection.setPassword(connectionParaObj.getString("password"));
        		}
        	}

            // The connection objects were edited in place during the loop. The data-source
            // resource is written once, only after the whole loop completes.
            FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            resString = e.getMessage();
        }
        writer.write(resString);
    }

    private void dealWithLoginboardSetting(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	// Renders the bundled login-board settings form.
    	FormletDealWith.dealWithFormlet(req, res, WebletFactory.createEmbeddedFormlet("/com/fr/web/platform/form/loginboardsetting.form"));
	}
    
	private void dealWithLoginboardPreview(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Renders the login form from the privilege UI package so the current login board can be
		// previewed.
		FormletDealWith.dealWithFormlet(req, res, WebletFactory.createEmbeddedFormlet("/com/fr/privilege/ui/\u767b\u5f55.form"));
	}

	private void dealWithLoginboardReset(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
    	String resString = "success";
		// Restores the login board to its default state in memory, then persists LoginboardManager
		// so the reset survives a restart. It replies with "success" on its own writer.
		LoginboardManager.getInstance().resetLoginboard();
		FRContext.getCurrentEnv().writeResource(LoginboardManager.getInstance());

        writer.write(resString);
        
        writer.flush();
        writer.close();
	}
    
    /**
     * Loads a class by name. A missing class becomes NoClassDefFoundError, an Error, so callers
     * need no checked-exception handling.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    
}
