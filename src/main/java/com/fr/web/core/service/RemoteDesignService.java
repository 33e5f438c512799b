/*
 * Serves remote-design requests over HTTP. The "op" parameter picks a handler that signs a
 * designer in or out, reads or writes templates and resources in the current environment, manages
 * per-user file locks, or runs database and report queries. A single static UserEnv holds every
 * session: it maps generated ID strings and user names to UserInfo records, and maps normalized
 * file paths to the UserInfo that locks them. Clients sign in first to get an ID, and every other
 * op except the server test must pass that ID as "id". Lock checks and saves run inside blocks
 * synchronized on the shared fileLock, while UserEnv's methods synchronize on the UserEnv
 * instance.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.UUID;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.json.JSONUtils;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.base.dav.DavXMLUtils;
import com.fr.base.dav.Env;
import com.fr.base.dav.EnvException;
import com.fr.base.dav.FileNode;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.base.file.FunctionManager;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.filter.core.PrivilegeVote;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.report.PageWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.form.FormIO;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.report.io.ZipTemplateExporter;
import com.fr.report.io.ZipTemplateImporter;
import com.fr.report.web.ui.WidgetManager;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One shared instance handles every request; all handlers are static and all session and lock
 * state lives in the static fields below.
 */
public final class RemoteDesignService extends NoSessionIDOPService {

	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static RemoteDesignService REMOTEDESIGN_SERVICE = new RemoteDesignService();
	//存放用户的map，所有用户都会读这一个map
	private final static UserEnv users = new UserEnv();
	// 文件操作锁
	private final static Object fileLock = new Object();

	private RemoteDesignService() {
		super();  
	}

	public static RemoteDesignService getInstance() {
		return REMOTEDESIGN_SERVICE;
	}

	/**
	 * 是否接受
	 * @param op 操作名
	 * @return 是返回true
     */
	public boolean accept(String op) {
		// Both conditions must hold: the license must support remote design and the op must carry
		// the "design_" prefix, so "design_open" is accepted when licensed and "open" never is.
		return LicenseManager.REMOTE_DESIGN.isSupported() && op.startsWith("design_");
	}

	/**
	 * 请求处理
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception
     */
	public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		try {
			_dealWithRequest(req, res);
		} catch (RemoteDesignException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			PrintWriter output = WebUtils.createPrintWriter(res, REMOTE_DESIGN_ENCODE);
			output.print(RUNTIME_ERROR_PREFIX + e.getMessage());
			output.flush();
			output.close();
		}
	}

	/**
	 * A session whose lastTime is more than 30,000 ms old counts as expired; heartbeats refresh
	 * lastTime, and the sweep in UserEnv.isUserRegistrated unregisters expired sessions during
	 * each sign-in.
	 */
	public static final long TIMEOUT_MILLISECONDS = 30 * 1000L;
	public static final String REMOTE_DESIGN_ENCODE = "UTF-8";

	/**
	 * 用户已经被注册--是否已经登陆
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception
     */
	private static void isUserRegistrated(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String userName = WebUtils.getHTTPRequestParameter(req, "user");
		String suuid = WebUtils.getHTTPRequestParameter(req, "suuid");
		// When the registry reports that this name is already signed in under a different "suuid",
		// the reply is the JSON {"exp": USER_LOGEDIN} and no authentication is attempted;
		// otherwise sign_in authenticates and writes its own reply.
		if(!users.isUserRegistrated(userName, suuid, res)){
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("exp", USER_LOGEDIN);
			PrintWriter printWriter = WebUtils.createPrintWriter(res);
			printWriter.println(jsonObject.toString());
			printWriter.flush();
			printWriter.close();
		} else {
			sign_in(req, res);
		}
	}

	/**
	 * 处理请求
	 * @param req 请求
	 * @param res 响应
	 * @throws com.fr.web.core.service.RemoteDesignException
     */
	private static void _dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws com.fr.web.core.service.RemoteDesignException {

		// The op is read once and compared against the constants at the end of the class; an op
		// that matches no branch gets an empty response.
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		try {
			// The server test runs before any session check, so it needs no "id" and registers
			// nothing.
			if(TEST_SERVER.equals(op)){
				test_server_connnection(req, res);
				return;
			}
			//心跳包
			if(HEART_BEAT.equals(op)) {
				String userName = WebUtils.getHTTPRequestParameter(req, "user");
				if(userName != null){
					users.heartBeatByUserName(userName);
				}
			}
			String userID = null;
			//需要用户登陆后才能操作
			if(!SIGN_IN.equals(op)){
				userID = is_userID_invalid(res, WebUtils.getHTTPRequestParameter(req, "id"));
				if (userID == null ) {
					throw new com.fr.web.core.service.RemoteDesignException(INVALID_USER);
				}
			} else {
				//查看是否已登陆
				try{
					// Sign-in writes its full reply inside isUserRegistrated; no branch in the
					// chain below matches SIGN_IN, so nothing further is written.
					isUserRegistrated(req, res);
				} catch (Exception e) {
                    throw new com.fr.web.core.service.RemoteDesignException("Response encode error", e);
				}
			}
			if (SIGN_OUT.equals(op)) {
				sign_out(req, res);
			} else if(OPEN.equals(op)) {
				String prefix = WebUtils.getHTTPRequestParameter(req, PREFXI);

				// A "reportlets" prefix opens and locks a template whose path comes from the
				// "resource" parameter; "resultlets" writes nothing; any other prefix streams a
				// resource.
				if("reportlets".equals(prefix)) {
					read_template(req, res, userID, WebUtils.getHTTPRequestParameter(req, "resource"));					
				} else if ("resultlets".equals(prefix)) {
					// resultlets不做处理
				} else {
					read_resource(req, res);					
				}
			} else if (OPEN_REPORT.equals(op)) {
				read_template(req, res, userID, WebUtils.getHTTPRequestParameter(req, TEMPLATE_PATH));
			} else if (CLOSE_REPORT.equals(op)) {
				close_template(req, res, userID);
			} else if (SAVE_REPORT.equals(op)) {
				save_template(req, res, userID);
			} else if (GET_LOCK.equals(op)) {
				retrieve_or_release_lock(req, res, userID, true);
			} else if (RELEASE_LOCK.equals(op)) {
				retrieve_or_release_lock(req, res, userID, false);
			} else if (OPEN_RESOURCE.equals(op)) {
				read_resource(req, res);
			} else if (SAVE_RESOURCE.equals(op)) {
				save_resource(req, res, userID);
			} else if (REPORT_EXIST.equals(op)) {
				is_report_exist(req, res);
			} else if (CREATE_FOLDER.equals(op)) {
				create_folder(req, res);
			} else if (CREATE_FILE.equals(op)) {
				create_file(req, res);
			} else if (FILE_EXISTS.equals(op)) {
				file_exists(req, res);
			} else if (FILE_INPUTSTREAM.equals(op)) {
				file_inputstream(req, res);
			} else if (LIST_FILE.equals(op)) {
				list_file(req, res);
			} else if (TEST_CON.equals(op)) {
				testConnection(req, res);
			} else if (GET_TABLES.equals(op)) {
				getSQLTables(req, res);
			} else if (GET_TVP.equals(op)) {
				getTVP(req, res);
			} else if (GET_SCHEMA.equals(op)) {
				getSchema(req, res);
			} else if (TABLEDATA_PARS.equals(op)) {
				getTableDataParameters(req, res);
			} else if (PREVIEW_TABLEDATA.equals(op)) {
				previewTableData(req, res);
			} else if (REPORT_PARS.equals(op)) {
				getReportParameters(req, res);
			} else if (EXECUTE_REPORT.equals(op)) {
				executeReport(req, res);
			} else if (GET_COLUMNS.equals(op)) {
				getColumns(req, res);
			}
		} catch(com.fr.web.core.service.RemoteDesignException e) {
			throw e;
		} catch (Exception e) {
			throw new com.fr.web.core.service.RemoteDesignException(op + " error", e);
		}
	}

	/**
	 * 获取存放的用户名
	 * @param res 响应
	 * @param userName 请求中传入的用户ID
     * @return 存放的用户名字
     */
	private static String is_userID_invalid(HttpServletResponse res, String userName)  {
		// Returns the user name registered for the given session ID, or null when the ID is null
		// or unknown; a null result makes the dispatcher reject the request.
		return users.getUserName(userName);
	}
	
	/**
	 * 判断文件是否被其他人锁住
	 * @param res 响应
	 * @param editingReportPath 报表路径
	 * @param id 用户名
	 * @return 可写返回true
	 * @throws Exception
	 */
	private static boolean is_file_writable(HttpServletResponse res, String editingReportPath, String id) throws Exception {
		// The lock key is the report path placed under "reportlets/", for example "demo/a.cpt"
		// becomes "reportlets/demo/a.cpt".
		return is_env_path_writable(res, "reportlets/" + editingReportPath, id);
	}

	private static boolean is_env_path_writable(HttpServletResponse res, String path, String id) throws Exception {
		
		String fileCurrentOwner = users.getLockOwner(path);
		// Writable means unlocked or locked by this same user. On false the response has already
		// been written and closed, so callers must return without writing more.
		if(fileCurrentOwner != null && !ComparatorUtils.equals(fileCurrentOwner, id)) {
			PrintWriter printWriter = WebUtils.createPrintWriter(res);
			printWriter.print("file is locked by others.");
			printWriter.flush();
			printWriter.close();
			return false;
		}
		return true;
	}

	/**
	 * 登陆
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception
     */
	private static void sign_in(HttpServletRequest req, HttpServletResponse res) throws Exception { 
		String userName = WebUtils.getHTTPRequestParameter(req, "user");
		String password = WebUtils.getHTTPRequestParameter(req, "password");

		String userID;
		JSONObject jo = new JSONObject();
		try {			
			// A null ID means authentication or the root check in access failed. Either way, and
			// also when an exception is thrown, the client gets JSON with "exp"; success returns
			// JSON with "id".
			if ((userID = createUserID(req, res, userName, password)) == null) {
				jo.put("exp", "invalid user or password.");
				FRContext.getLogger().error("Failed to sign in----USER:[" + userName + "].");
			} else {
				jo.put("id", userID);
				FRContext.getLogger().info("Successfully sign in ----USER:[" + userName + "].");
			}			
		} catch (Exception e) {
			jo.put("exp", e.getMessage());
		}
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		printWriter.println(jo.toString());
		printWriter.flush();
		printWriter.close();	
	}

	/**
	 * 测试链接
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception
     */
	private static void test_server_connnection(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String userName = WebUtils.getHTTPRequestParameter(req, "user");
		String password = WebUtils.getHTTPRequestParameter(req, "password");
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		// Uses the same rules as sign-in (authenticated, at least one authority, root), but only
		// reports the outcome as "true" or an error text and creates no session.
		printWriter.println(access(testUserAndPassword(userName, password)) == PrivilegeVote.SUCCESS ? "true" : "invalid username or password.");
		printWriter.flush();
		printWriter.close();	
	}
	
	
	/**
	 * Any exception from the provider is ignored; the returned object is judged afterwards by
	 * access through its isAuthenticated flag.
	 */
	private static UsernamePasswordAuthentication testUserAndPassword(String userName, String password){
		AuthenticationProvider authBase = PrivilegeManager.getInstance().getAuthenticationProvider();
		UsernamePasswordAuthentication upa = new UsernamePasswordAuthentication(userName, password);
		try {
			authBase.authenticate(upa);
		} catch (Exception e) {
			
		}
		return upa;
	}

	/**
	 * The checks run in order: unauthenticated gives MP_AUTH_ERROR; no authorities or a non-root
	 * user gives MP_ROLE_ERROR; only an authenticated root user with authorities gets SUCCESS.
	 */
	private static PrivilegeVote access(Authentication auth){
        if (auth == null || !auth.isAuthenticated()){
            return PrivilegeVote.MP_AUTH_ERROR;
        }
		Authority[] authority = auth.getAuthorities();
        if (authority == null || authority.length == 0) {
            return PrivilegeVote.MP_ROLE_ERROR;
        }
		if (!auth.isRoot()) {
			return PrivilegeVote.MP_ROLE_ERROR;
		}
		return PrivilegeVote.SUCCESS;
	}

	/**
	 * 创建UUID
	 * @param req  请求
	 * @param res 响应
	 * @param userName  用户名
	 * @param password 密码
     * @return 创建成功就是那个UUID， 如果失败就是null
     * @throws Exception
     */
	private static String createUserID(HttpServletRequest req, HttpServletResponse res, String userName, String password) throws Exception {	
		UsernamePasswordAuthentication auth = testUserAndPassword(userName, password);
		if(access(auth) == PrivilegeVote.SUCCESS){
			String userID = createRandomUserIDString();
			// regUserName must run before the per-name setAuthentication, because that setter only
			// updates an entry that already exists. A repeated sign-in under the same name
			// replaces the name entry with a fresh UserInfo that holds no locks.
			users.regUserName(userName, userID);
			// Also records this authentication as the registry-wide latest, whichever user signed
			// in.
			users.setAuthentication(auth);
			users.setAuthentication(userName, auth);
			return userID;
		}
		return null;
	}

	private static String createRandomUserIDString() {
		return UUID.randomUUID().toString();
	}

	private static void sign_out(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// Reads the raw "id" directly; unRegUserID frees every lock this session held and reports
		// true even for an unknown ID.
		String userID = WebUtils.getHTTPRequestParameter(req, "id");
		String userName = users.getUserName(userID);
		JSONObject jo = new JSONObject();
		try {
			jo.put("res", users.unRegUserID(userID));
			FRContext.getLogger().info("Successfully sign out ----USER:[" + userName + "].");
		} catch (Exception e) {
			jo.put("exp", e.getMessage());
			FRContext.getLogger().error("Failed to sign out ----USER:[" + userName + "].");
		}
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		printWriter.println(jo.toString());
		printWriter.flush();
		printWriter.close();	
	}

	/**
	 * 检查链接
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception
     */
	private static void testConnection(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The connection is described by the XML request body; the reply is the plain text "true"
		// or "false".
		DatabaseConnection connection = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
		boolean result = FRContext.getCurrentEnv().testConnection(connection);
		
		PrintWriter printWriter = WebUtils.createPrintWriter(res, RemoteDesignService.REMOTE_DESIGN_ENCODE);
		printWriter.print(result);
		printWriter.flush();
		printWriter.close();	
	}
	
	
	private static void getSchema(HttpServletRequest req, HttpServletResponse res) throws Exception {
		DatabaseConnection connection = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
		// The schema names for the connection in the body are returned as XML.
		String[] names = FRContext.getCurrentEnv().getTableSchema(connection);
		OutputStream output = (OutputStream)res.getOutputStream();
		DavXMLUtils.writeXMLFileSchema(names, output);
		output.flush();
		output.close();	
	}

	private static void getSQLTables(HttpServletRequest req, HttpServletResponse res) throws Exception {
		DatabaseConnection connection = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
		String schemaName = WebUtils.getHTTPRequestParameter(req, "__dbschema__");
		String type = WebUtils.getHTTPRequestParameter(req, "__type__");
		// A blank type or schema parameter is passed to the environment as null rather than as an
		// empty string.
		TableProcedure[] tables = FRContext.getCurrentEnv().getTableProcedure(connection, StringUtils.isBlank(type) ? null : type, StringUtils.isBlank(schemaName) ? null : schemaName);
		OutputStream output = (OutputStream)res.getOutputStream();
		DavXMLUtils.writeXMLFileSQLTable(tables, output);
		output.flush();
		output.close();	
	}
	
	private static void getTVP(HttpServletRequest req, HttpServletResponse res) throws Exception {
		DatabaseConnection connection = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());		
		String type = WebUtils.getHTTPRequestParameter(req, "__type__");
		String schema = WebUtils.getHTTPRequestParameter(req, "__dbschema__");

		// Unlike getSQLTables, this calls DataUtils directly; only the schema is turned into null
		// when empty, while the type is passed as received.
		TableProcedure[] tvp = DataUtils.getTables(connection, type,
				((schema != null) && !schema.equals("")) ? schema : null,
				false);

		OutputStream output = (OutputStream) res.getOutputStream();
		DavXMLUtils.writeXMLFileSQLTable(tvp, output);
		output.flush();
		output.close();
	}

	private static void getTableDataParameters(HttpServletRequest req, HttpServletResponse res) throws Exception {
		TableData tabledata = DavXMLUtils.readXMLTableData(req.getInputStream());
		Parameter[] paras = FRContext.getCurrentEnv().getTableDataParameters(tabledata);
		
		OutputStream output = (OutputStream)res.getOutputStream();
		DavXMLUtils.writeXMLFileParameters(paras, output);
		output.flush();
		output.close();
	}
	
	@SuppressWarnings("unchecked")
	private static void previewTableData(HttpServletRequest req, HttpServletResponse res) throws Exception {
		TableData tabledata = DavXMLUtils.readXMLTableData(req.getInputStream());
		String rowCountStr = WebUtils.getHTTPRequestParameter(req, "rowcount");
		// Only all-digit strings replace the defaults of 200 rows and index 0. "300" gives 300,
		// while "-5" or "abc" keep the defaults; a digit string beyond int range makes parseInt
		// throw, which reaches the client as "design_preview_td error".
		int rowCount = 200;
		if (rowCountStr != null && rowCountStr.matches("\\d+")) {
			rowCount = Integer.parseInt(rowCountStr);
		}
		String indexStr = WebUtils.getHTTPRequestParameter(req, "index");
		int index = 0;
		if (indexStr != null && indexStr.matches("\\d+")) {
			index = Integer.parseInt(indexStr);
		}

		String parsStr = WebUtils.getHTTPRequestParameter(req, "pars");
		Map pars = JSONUtils.jsonString2Map(parsStr);
        // The environment limits the preview to rowCount rows, and embedify then copies that data
        // into an embedded table written back as XML.
        TableData table = FRContext.getCurrentEnv().previewTableData(tabledata, pars, rowCount);
		EmbeddedTableData embeddedTableData = EmbeddedTableData.embedify(table, null, rowCount, index);
		
		OutputStream output = (OutputStream)res.getOutputStream();
		DavXMLUtils.writeXMLFileTableData(embeddedTableData, output);
		output.flush();
		output.close();
	}
	
	private static void getColumns(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String dsName = WebUtils.getHTTPRequestParameter(req, "dsName");
		String s1 = WebUtils.getHTTPRequestParameter(req, "s1");
		String s0 = WebUtils.getHTTPRequestParameter(req, "s0");
		String object = WebUtils.getHTTPRequestParameter(req, "selectedTableObject");
		String[] columns = FRContext.getCurrentEnv().getColumns(dsName, s1, s0, object);
		
		PrintWriter printWriter = WebUtils.createPrintWriter(res, RemoteDesignService.REMOTE_DESIGN_ENCODE);
		StringBuffer columnsResult = new StringBuffer();
		// Joins the column names with "." and no trailing separator, so ["a","b","c"] gives
		// "a.b.c" and an empty array gives an empty body.
		for (int i = 0 ; i < columns.length; i ++) {
			columnsResult.append(columns[i]);
			if (i != columns.length - 1) {
				columnsResult.append(".");
			}
		}
		printWriter.print(columnsResult.toString());
		printWriter.flush();
		printWriter.close();		
	}
	
	private static void getReportParameters(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The request body is a zipped template; only its parameters are sent back.
		WorkBook wb = new ZipTemplateImporter().generateWorkBookByStream(req.getInputStream());
		Parameter[] paras = wb.getParameters();
		// A workbook without parameters is sent as an empty array, so the XML writer always
		// receives an array.
		if (paras == null) { paras = new Parameter[0]; };
		OutputStream output = (OutputStream)res.getOutputStream(); 
		DavXMLUtils.writeXMLFileParameters(paras, output);
		output.flush();
		output.close();
	}
	
	
	@SuppressWarnings("unchecked")
	private static void executeReport(HttpServletRequest req, HttpServletResponse res) throws Exception {
		WorkBook wb = new ZipTemplateImporter().generateWorkBookByStream(req.getInputStream());
		String parsStr = WebUtils.getHTTPRequestParameter(req, "pars");
		Map pars = JSONUtils.jsonString2Map(parsStr);
        // The uploaded workbook is executed with the parameters decoded from the JSON in "pars",
        // and the paged result is exported straight into the response stream.
        PageWorkBook report = wb.execute(pars);
		ZipTemplateExporter exporter = new ZipTemplateExporter();
		
		exporter.exportCommonResult(res.getOutputStream(), report);
	}
	
	/**
	 * 校验环境内的相对路径，不允许通过上级目录跳出环境
	 * @param path 路径
	 * @return 原路径
	 * @throws EnvException
     */
	private static String checkEnvPath(String path) throws EnvException {
		// Backslashes count as separators, and any segment equal to ".." after trimming is
		// rejected. "a/../b" and "a\ ..\b" throw, while "a/..b" passes; null and accepted paths
		// are returned unchanged, not normalized.
		if (path != null) {
			String[] segments = path.replace('\\', '/').split("/");
			for (int i = 0; i < segments.length; i++) {
				if ("..".equals(segments[i].trim())) {
					throw new EnvException("Invalid path: " + path);
				}
			}
		}
		return path;
	}

	private static void create_folder(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "folder_path"));
		// The reply is the environment's boolean result as plain text.
		boolean result = FRContext.getCurrentEnv().createFolder(path);
		PrintWriter printWriter = WebUtils.createPrintWriter(res, "UTF-8");
		printWriter.print(result);
		printWriter.flush();
		printWriter.close();		
	}

	private static void create_file(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
		boolean result = FRContext.getCurrentEnv().createFile(path);
		PrintWriter printWriter = WebUtils.createPrintWriter(res, "UTF-8");
		printWriter.print(result);
		printWriter.flush();
		printWriter.close();		
	}

	private static void file_exists(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
		boolean result = FRContext.getCurrentEnv().fileExists(path);
		PrintWriter printWriter = WebUtils.createPrintWriter(res, "UTF-8");
		printWriter.print(result);
        printWriter.flush();
		printWriter.close();		
	}

	/**
	 * 获取文件流
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception
     */
	private static void file_inputstream(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
		// Streams the file's bytes, or the NO_SUCH_RESOURCE marker when the environment returns no
		// stream.
		__in2out__(FRContext.getCurrentEnv().fileInputStream(path), res);
	}

	/**
	 * 写入文件流
	 * @param in 输入流
	 * @param res 响应
	 * @throws IOException
     */
	private static void __in2out__(InputStream in, HttpServletResponse res)
			throws IOException {
		OutputStream out = null;
		try {
			out = (OutputStream)res.getOutputStream();
			// A null stream means the resource was not found, and the client receives the
			// NO_SUCH_RESOURCE text instead of bytes.
			if (in == null) {
				PrintWriter printWriter = WebUtils.createPrintWriter(res);
				printWriter.print(NO_SUCH_RESOURCE);
				printWriter.flush();
				printWriter.close();
			} else {
				Utils.copyBinaryTo(in, out);
			}
		} finally {
			// The response output stream is closed whether or not the copy succeeds.
			if(out != null) {
				out.close();
			}
		}		
	}

	private static void list_file(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
		String id = WebUtils.getHTTPRequestParameter(req, "current_uid");
		// A missing path or "current_uid" ends the request with an empty body; the uid is
		// otherwise unused.
		if(path == null || id == null) {
			return ;
		}
		FileNode[] nodes = FRContext.getCurrentEnv().listFile(path);
		// 填充加锁的人。
		//因为现在用的是单例，所以必须全部加锁
		synchronized (fileLock) {
			for(int i=0;i<nodes.length;++i) {
				nodes[i].setLock(users.getLockOwner(nodes[i].getEnvPath()));
			}			//取出当前文件锁对应的用户
		}

		OutputStream output = (OutputStream)res.getOutputStream();
		DavXMLUtils.writeXMLFileNodes(nodes, output);
		output.flush();
		output.close();
	}

	/**
	 * 获取锁
	 * @param id 用户名
	 * @param reportPath 报表路径
	 * @return 获取到了锁-->true
     * @throws Exception
     */
	private static boolean get_report_lock(String id, String reportPath) throws Exception {
		// The lock goes on the first node listed for "reportlets/"+path; when the listing is empty
		// the method reports success without recording any lock.
		FileNode[] nodes = FRContext.getCurrentEnv().listFile(BaseCoreUtils.pathJoin(new String[] { "reportlets", reportPath }));
		if (nodes.length < 1)
			return true;
		synchronized (fileLock) {
			boolean canLock = true;
			FileNode fileNode = nodes[0];
			String fileCurrentOwner = users.getLockOwner(fileNode.getEnvPath());
			// Locking succeeds when nobody owns the path or when the caller already owns it; in
			// the second case the lock is simply recorded again for the same user.
			if(fileCurrentOwner != null && !ComparatorUtils.equals(fileCurrentOwner, id)) {
				canLock = false;
			}
			if(canLock) {
				users.setLockOwner(fileNode.getEnvPath(), id);
				return true;
			}
			return false;
		}
	}

	/**
	 * 获取锁或者取消锁
	 * @param req 请求
	 * @param res 响应
	 * @param id 用户名
	 * @param lock true为加锁，false为解锁
     * @throws Exception
     */
	private static void retrieve_or_release_lock(HttpServletRequest req,
			HttpServletResponse res, String id, boolean lock) throws Exception {	
		Env env = FRContext.getCurrentEnv();
		List<FileNode> fns = new ArrayList<FileNode>();
		//路径为JSON数组
		String path = WebUtils.getHTTPRequestParameter(req, "pathes");
		// "pathes" is a JSON array such as ["reportlets/a.cpt","reportlets/b"]. Each entry is
		// checked for ".." and expanded through listFile before any lock is touched, so the
		// locking below sees one fixed node list.
		JSONArray pathes = new JSONArray(path);
		for (int i = 0, count = pathes.length(); i < count; i++) {
			path = checkEnvPath(pathes.getString(i));
			fns.addAll(Arrays.asList(env.listFile(path)));
		}

		synchronized (fileLock) {
			boolean b = true;
			for (int i = 0, count = fns.size(); i < count; i++) {
				FileNode fn = fns.get(i);
				String fileCurrentOwner = users.getLockOwner(fn.getEnvPath());
				// The change is all or nothing: if any listed node is held by another user,
				// nothing is locked or released.
				if (fileCurrentOwner != null && !ComparatorUtils.equals(fileCurrentOwner, id)) {
					b = false;
					break;
				}
			}

			JSONObject jo = new JSONObject();

			if (b) {
				for (int i = 0, count = fns.size(); i < count; i++) {
					FileNode fn = fns.get(i);
					// Releasing passes null as the owner. setLockOwner first unlocks the path and
					// then finds no user under null, so the path stays free.
					users.setLockOwner(fn.getEnvPath(), lock ? id : null);
				}
				jo.put("res", "success.");
			} else {
				jo.put("exp", "some file is locked by others.");
			}
			PrintWriter printWriter = WebUtils.createPrintWriter(res);
			printWriter.print(jo.toString());
			printWriter.flush();
			printWriter.close();
		}
	}

	private static void is_report_exist(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String reportPath = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "report_path"));
		boolean exist = FRContext.getCurrentEnv().isTemplateExist(reportPath);
		PrintWriter printWriter = WebUtils.createPrintWriter(res, "UTF-8");
		printWriter.print(exist);
        printWriter.flush();
		printWriter.close();		
	}
	

	private static void close_template(HttpServletRequest req,
			HttpServletResponse res, String id) throws Exception {

		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "report_path"));
		FileNode[] nodes = FRContext.getCurrentEnv().listFile(BaseCoreUtils.pathJoin(new String[] { "reportlets", path }));
		// When the report is not found, the method returns with no reply body.
		if (nodes.length < 1)
			return;

		synchronized (fileLock) {
			boolean b = true;
			FileNode node = nodes[0];
			String fileCurrentOwner = users.getLockOwner(node.getEnvPath());
			// The lock is cleared only when the caller owns it or nobody does; a lock held by
			// someone else is left in place and reported.
			if (fileCurrentOwner != null && !ComparatorUtils.equals(fileCurrentOwner, id)) {
				b = false;
			}

			JSONObject jo = new JSONObject();
			if (b) {
				users.setLockOwner(node.getEnvPath(), null);
				jo.put("res", "success.");
			} else {
				jo.put("exp", "some file is locked by others.");
			}
			PrintWriter printWriter = WebUtils.createPrintWriter(res);
			printWriter.print(jo.toString());
			printWriter.flush();
			printWriter.close();
		}
	}

	/**
	 * 读取本机的报表
	 * @param req 请求
	 * @param res 响应
	 * @param id 用户名
	 * @param path 报表路径
     * @throws Exception
     */
	private static void read_template(HttpServletRequest req, HttpServletResponse res, String id, String path) 
		throws Exception {
		// Called only for its check: a ".." segment throws before any lock is taken.
		checkEnvPath(path);
		// The lock is taken before reading, so opening a template also claims it for editing. An
		// extension other than .cpt, .frm or .form still takes the lock but returns an empty body.
		if (get_report_lock(id, path)) {
			Env env = FRContext.getCurrentEnv();
			OutputStream output = (OutputStream)res.getOutputStream();
			ZipTemplateExporter exporter = new ZipTemplateExporter();
			
			if (path.endsWith(".cpt")) {
				exporter.export(output,TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), path));	
			} else if (path.endsWith(".frm") || path.endsWith(".form")) {
				exporter.export(output, FormIO.readForm(env, path));
			}
			output.flush();
			output.close();
		} else {
			PrintWriter printWriter = WebUtils.createPrintWriter(res);
			printWriter.print(FILE_LOCKED);
			printWriter.flush();
			printWriter.close();			
		} 
	}


	/**
	 * 上传并保存报表
	 * @param req 请求
	 * @param res 响应
	 * @param id 用户名
     * @throws Exception
     */
	private static void save_template(HttpServletRequest req, HttpServletResponse res, String id) throws Exception {
		
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "report_path"));
		synchronized (fileLock) {
			// The whole save runs under fileLock, so no other request can take the lock between
			// this check and the write; when the check fails, the "file is locked" reply has
			// already been sent.
			if(!is_file_writable(res, path, id)) {
				return ;
			}
			//取权限
            if (FRContext.getCurrentEnv().isTemplateExist(path)){
                PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
                // Only existing templates are checked, using the authentication stored for this
                // user name and the access value 3. MP_ROLE_ERROR throws EnvException, which the
                // dispatcher wraps and process sends to the client as a runtime error; new
                // templates are written without the check.
                if(privilegeManager.getControl().access(users.getAuthentication(id),path,3) == PrivilegeVote.MP_ROLE_ERROR){
                    throw new EnvException(NO_SUCH_AUTHORITY);
                }
            }
			Env env = FRContext.getCurrentEnv();
			ZipTemplateImporter importer = new ZipTemplateImporter();
			
			// The body is read as a zipped workbook or form according to the extension; any other
			// extension writes nothing. A successful save sends no reply body.
			if (path.endsWith(".cpt")) {
				WorkBook wb = importer.generateWorkBookByStream(req.getInputStream());
				TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), wb, path);					
			} else if(path.endsWith(".frm") || path.endsWith(".form")) {
				FormIO.writeForm(env, importer.generateFormByStream(req.getInputStream()), path);
			}
		}

	}

	public static void read_resource(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The "resource" path is checked for ".." and its stream is copied to the response, or
		// NO_SUCH_RESOURCE is sent when there is none.
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "resource"));
		__in2out__(FRContext.getCurrentEnv().readResource(path), res);
	}

	private static void save_resource(HttpServletRequest req,
			HttpServletResponse res, String id) throws Exception {
		String path = WebUtils.getHTTPRequestParameter(req, "resource");
		synchronized (fileLock) {
			// Resource lock keys are built under "resources", the same way template keys use
			// "reportlets".
			if(!is_env_path_writable(res, BaseCoreUtils.pathJoin(new String[]{ "resources", path }), id)) {
				return ;
			}
			
			ServletInputStream in = req.getInputStream();
			FRContext.getCurrentEnv();
			// The path is compared with the file names of five managers in a fixed order, and the
			// body is handed to the first one that matches. An unmatched name is only logged and
			// the body is left unread.
			if (DatasourceManager.getInstance().fileName().equals(path)) {
				DatasourceManager.readInputStream(in);
			} else if (WidgetManager.getInstance().fileName().equals(path)) {
				WidgetManager.readInputStream(in);
			} else if (FunctionManager.getInstance().fileName().equals(path)) {
				FunctionManager.readInputStream(in);
			} else if (ConfigManager.getInstance().fileName().equals(path)) {
				ConfigManager.readInputStream(in);
			} else if (CacheManager.getInstance().fileName().equals(path)) {
				CacheManager.readInputStream(in);
			} else{
				FRContext.getLogger().error("The XMLFileManager for resource :" + path + " may not exist!");
			}
		} 
	}
	
	/**
	 * 用户信息
	 */
	private static class UserInfo {
		private String userName;
		/**
		 * Starts as the shared empty list and is swapped for a private ArrayList on the first
		 * lock, so nothing is ever added to the shared list; removing from it is harmless.
		 */
		private List locks = Collections.EMPTY_LIST;
		/**
		 * Set when the session is created and on every heartbeat; isTimeout measures from here.
		 */
		protected long lastTime;
		private Authentication authentication;

		UserInfo(String name) {
			this.userName = name;
			this.lastTime = System.currentTimeMillis();
		}

		public void lockFile(String path) {
			if(this.locks == Collections.EMPTY_LIST) {
				this.locks = new ArrayList();
			}
			this.locks.add(path);
		}

		public void unlockFile(String path) {
			this.locks.remove(path);
		}
		
		/**
		 * True once more than TIMEOUT_MILLISECONDS have passed, for example 30,001 ms after the
		 * last heartbeat.
		 */
		public boolean isTimeout() {
			return System.currentTimeMillis() - this.lastTime > TIMEOUT_MILLISECONDS;
		}
		
		public void updateTime(){
			this.lastTime = System.currentTimeMillis();
		}
	}

	/**
	 * 用户存放系统
	 */
	private static class UserEnv {
		//id与user对应，id为uuid的字符串
		private final Map id_user_map = new HashMap();
		//userName与user对应
		private final Map userName_user_map = new HashMap();
		//用户登陆情况
		private final Map user_already_logged_map = new HashMap();
		//正在使用的文件
		private final Map lockingFiles = new HashMap();

		/**
		 * Holds the authentication of whoever signed in last, across all users; per-user
		 * authentication lives in each UserInfo.
		 */
		private Authentication authentication;//使用并保存当前用户的权限信息。

		public synchronized Authentication getAuthentication() {
			return authentication;
		}

		public synchronized void setAuthentication(Authentication authentication) {
			this.authentication = authentication;
		}

		/**
		 * Looks up by user name; save_template passes the name the dispatcher resolved from the
		 * session ID. An unknown name yields null.
		 */
		private synchronized Authentication getAuthentication(String userName) {
			UserInfo info = (UserInfo) this.userName_user_map.get(userName);
			return info == null ? null : info.authentication;
		}

		/**
		 * Updates only an existing entry; an unknown name is ignored.
		 */
		private synchronized void setAuthentication(String userName, Authentication authentication) {
			UserInfo info = (UserInfo) this.userName_user_map.get(userName);
			if(info != null) {
				info.authentication = authentication;
			}
		}

		public synchronized void setLockOwner(String filePath, String userID) {
			if(filePath == null) {
				return;
			}

			// Any existing lock on the path is dropped first, whoever holds it, so a path always
			// has at most one owner.
			this.unlockFile(filePath);
			UserInfo info = (UserInfo) this.userName_user_map.get(userID);
			// An unknown or null owner leaves the path unlocked after the unlock above;
			// release_lock relies on this by passing null.
			if(info == null) {
				return ;
			}

			// Keys are stored with forward slashes, so "reportlets\a.cpt" and "reportlets/a.cpt"
			// name the same lock; unlockFile and getLockOwner normalize the same way.
			filePath = filePath.replaceAll("\\\\", "/");
			//多文件锁定
			lockingFiles.put(filePath, info);
			info.lockFile(filePath);
		}

		public synchronized void unlockFile(String filePath) {
			if(filePath == null) {
				return;
			}

			filePath = filePath.replaceAll("\\\\", "/");
			UserInfo info = (UserInfo)this.lockingFiles.get(filePath);
			if(info != null) {
				// The path is removed from both the owner's list and the path map, keeping them in
				// step.
				info.unlockFile(filePath);
				this.lockingFiles.remove(filePath);
			}
		}

		public synchronized String getLockOwner(String filePath) {
			if(filePath == null) {
				return null;
			}
			filePath = filePath.replaceAll("\\\\", "/");

			UserInfo info = (UserInfo) this.lockingFiles.get(filePath);
			// Returns the owner's user name, which is what the lock checks compare with the
			// caller's resolved name.
			return info == null ? null : info.userName;
		}

		public synchronized String getUserName(String userID) {
			if(userID == null) {
				return null;
			}
			UserInfo info = (UserInfo) this.id_user_map.get(userID);

			return info == null ? null : info.userName;
		}

		public synchronized void regUserName(String userName, String userID) {
			if(userName == null || userID == null) {
				return;
			}
			// Each registration creates a new UserInfo that both maps share, so a later name
			// lookup sees the same record as an ID lookup.
			UserInfo info = new UserInfo(userName);

			this.id_user_map.put(userID, info);
			this.userName_user_map.put(userName, info);
		}

		public synchronized boolean unRegUserID(String userID) {
			if(userID == null) {
				return true;
			}
			UserInfo info = (UserInfo) this.id_user_map.get(userID);

			if(info == null){
				return true;
			}
			// The lock list is copied into an array first, because unlockFile removes entries from
			// that same list during the loop.
			String[] ss = (String[]) info.locks.toArray(new String[info.locks.size()]);
			for(int i=0;i<ss.length;++i) {
				unlockFile(ss[i]);
			}
			// The session is removed from all three maps; the method reports true in every case,
			// including a null or unknown ID.
			this.id_user_map.remove(userID);
			this.userName_user_map.remove(info.userName);
			this.user_already_logged_map.remove(info.userName);
			return true;
		}
		
		/**
		 * 心跳，返回false表示此用户已经被清除
		 */
		public synchronized boolean heartBeatByUserName(String userName)
		{
			// Refreshes the session timestamp; a false result means the name is no longer
			// registered.
			if(this.userName_user_map.containsKey(userName)){
				((UserInfo)this.userName_user_map.get(userName)).updateTime();
				return true;
			}
			return false;
		}

		public synchronized boolean isUserRegistrated(String userName, String suuid, HttpServletResponse res) throws Exception {
			// 遍历副本，注销超时用户时会修改id_user_map
			Iterator it = new ArrayList(this.id_user_map.entrySet()).iterator();
			while(it.hasNext()){
				Map.Entry en = (Map.Entry) it.next();
				String userID = (String) en.getKey();
				UserInfo info = (UserInfo) en.getValue();
				
				// Expired sessions are unregistered here, freeing their locks and their logged-in
				// marks before the checks below.
				if(info.isTimeout()){
					unRegUserID(userID);
				}
			}
			// An empty user name is accepted without recording a logged-in mark.
			if(userName.equals("")) {
				return true;
			}
			// A name already recorded with a different suuid is refused. For example, user A signs
			// in with s1, and a later attempt with s2 fails until A's session expires or signs
			// out; the same suuid always passes and is recorded again.
			if(this.user_already_logged_map.containsKey(userName) && !suuid.equals(this.user_already_logged_map.get(userName))) {
				return false;
			} else {
				this.user_already_logged_map.put(userName, suuid);
			}
			System.out.println(this.user_already_logged_map);
			return true;
		}
		
	}

	public final static String INVALID_USER = "invalid user.";
	public final static String NO_SUCH_AUTHORITY = "No_Such_Authority";
	public final static String FILE_LOCKED = "file is locked by others.";
	/**
	 * process puts this marker in front of every error message it writes to the client.
	 */
	public final static String RUNTIME_ERROR_PREFIX = "___FR_RUNTIME_ERROR_PREFIX___";
	public final static String NO_SUCH_RESOURCE = "No_such_resource";
	public final static String SIGN_IN = "design_sign_in";
	public final static String SIGN_OUT = "design_sign_out";
	public final static String GET_LOCK = "design_get_lock";
	public final static String RELEASE_LOCK = "design_release_lock";
	public final static String OPEN = "design_open";
	public final static String SAVE = "design_save";
	/**
	 * Name of the request parameter that selects the design_open branch: reportlets, resultlets or
	 * resource.
	 */
	public final static String PREFXI = "design_prefix";
	public final static String OPEN_REPORT = "design_open_report";
	public final static String CLOSE_REPORT = "design_close_report";
	public final static String SAVE_REPORT = "design_save_report";
	public final static String OPEN_RESOURCE = "design_open_resource";
	public final static String SAVE_RESOURCE = "design_save_resource";
	public final static String REPORT_EXIST = "design_report_exist";
	public final static String CREATE_FOLDER = "design_create_folder";
	public final static String CREATE_FILE = "design_create_file";
	public final static String FILE_EXISTS = "design_file_exists";
	public final static String FILE_INPUTSTREAM = "design_file_inputstream";
	public final static String LIST_FILE = "design_list_file";
	public final static String TEST_CON = "design_test_con";
	public final static String GET_TABLES = "design_get_tables";
	public final static String GET_TVP = "design_get_tvp";
	public final static String TABLEDATA_PARS = "design_td_pars";
	public final static String PREVIEW_TABLEDATA = "design_preview_td";
	public final static String REPORT_PARS = "design_report_pars";
	public final static String EXECUTE_REPORT = "design_execute_report";
    public final static String TEST_SERVER = "design_test_server_connection";
	//心跳包
	public final static String HEART_BEAT = "heart_beat";
	public final static String GET_SCHEMA = "design_get_schema";
	/**
	 * Name of the request parameter that carries the template path for design_open_report.
	 */
	public final static String TEMPLATE_PATH = "report_path";
	public final static String GET_COLUMNS = "design_columns";
	
	/**
	 * Sent as the "exp" value when the name is already signed in under another suuid.
	 */
	public final static String USER_LOGEDIN = "user already logged in";
}
