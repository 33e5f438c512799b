/*
 * Serves the ad hoc reporting web actions: each request whose action name starts with "adhoc"
 * reaches process, which runs a check and then dispatches to one static handler. Data handlers
 * read request parameters, look up, add, rename or remove ad hoc data sets in the shared
 * DatasourceManager, write the whole manager back with writeResource after any change, and answer
 * with JSON or a plain "success"/"false" through dealPrinter. Page handlers instead render a
 * bundled HTML template, filling a Map of values. The analysis page is built by initAnalysisPanel,
 * reached either straight from a request or through createDefinition, which first builds a
 * definition JSON that becomes the popConfig value.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.A.A;
import com.fr.base.file.DatasourceManager;
import com.fr.data.DataModel;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.ADHOCNamedTableData;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.core.RegistEditionException;
import com.fr.web.HttpServletReportletRequest;
import com.fr.web.core.WebUtils;
import com.fr.web.core.analysis.AnalyDefCreator;
import com.fr.web.core.analysis.AnalyDefFactory;

import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no per-request state of its own; all handlers are static and share the DatasourceManager
 * singleton, so one instance can serve every request.
 */
public class ADHOCReportService extends NoSessionIDService {

	/**
	 * accept() matches on this prefix, so any action beginning with "adhoc" is routed here; a name
	 * that no branch in process matches gets no response body.
	 */
	public static String KEY = "adhoc";
    
	public static String ADHOCDATA = "adhoc_dataset";
	public static String ADHOCDESIGN = "adhoc_design";
	
    public static String GETCONNECTIONSNAME = "adhoc_getconnectionsname";
    public static String GETDBDATASNAME = "adhoc_getdbdatasname";
    public static String GETDBDATATABLES = "adhoc_getdbdatatables";
    public static String GETTABLEFIELDS = "adhoc_gettablefields";
    public static String ADDVIEW = "adhoc_addview";
    public static String GETVIEW = "adhoc_getview";
    public static String GETVIEWSNAME = "adhoc_getviewsname";
    public static String EDITVIEW = "adhoc_editview";
    public static String GETVIEWPARTDATA = "adhoc_getviewpartdata";
    public static String GETVIEWDESCRIPTION = "adhoc_getviewdescription";
    public static String GETVIEWFIELDS = "adhoc_getviewfields";
    public static String GENERATEREPORT = "adhoc_generatereport";
    
    public static String ANALYDS = "adhoc_analyds";
    public static String ANALYSIS = "adhoc_analysis";
    public static String ANALY_SAVE_DEFINITION = "adhoc_savedef";
    public static String ANALY_SAVE_RESULT = "adhoc_saveres";
    public static String ANALY_DEF = "analydef";
    public static String ANALYSIS_CREATE_DEFINITION = "adhoc_createad";
    
	/**
	 * Created eagerly with the private constructor below, so getInstance always returns this
	 * single object.
	 */
	private static ADHOCReportService ADHOCSERVICE = new ADHOCReportService();

	private ADHOCReportService() {
	}

	public static ADHOCReportService getInstance() {
		return ADHOCSERVICE;
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String actionName) throws Exception {
		// Every action is gated: when A.N.E() returns false a RegistEditionException is thrown and
		// no branch below runs.
		if (!A.N.E()) {
			throw new RegistEditionException(A.N);
		}
		// Dispatch compares exact, case-sensitive strings, mixing the public constants with inline
		// literals.
		if (ADHOCDATA.equals(actionName)) {
			//navigate to select2upload data panel.
			generateADHOCData(req, res);
		} else if (ADHOCDESIGN.equals(actionName)) {
			generateADHOCDesign(req, res);
		} else if ("adhoc_getdatanames".equals(actionName)) {
			dealADHOCDataNames(req, res);
		} else if ("adhoc_adddata".equals(actionName)) {
			addADHOCData(req, res);	
		} else if ("adhoc_getdata".equals(actionName)) {
			dealGetADHOCData(req, res);
		} else if ("adhoc_editdata".equals(actionName)) {
			dealEditADHOCData(req, res);
		} else if ("adhoc_removedata".equals(actionName)) {
			dealRemoveADHOCData(req);
		} else if ("adhoc_getdatasourcenames".equals(actionName)) {
			dealGetDataNames(req, res);
		} else if ("adhoc_getdetail".equals(actionName)) {
			dealGetDataDetail(req, res);
		} else if ("adhoc_getdatafields".equals(actionName)) {
			dealGetDataFields(req, res);
		} else if ("adhoc_design_viewlist".equals(actionName)) {
			dealGetViewList(req, res);
		} else if ("adhoc_gettabledatanames".equals(actionName)) {
			// 在已有的数据集中查找
			dealGetTableDataNames(req, res);
		} else if ("adhoc_gettablenames".equals(actionName)) {
			// 从数据连接中查找
			dealGetTableNames(req, res);
		} else if (ANALYDS.equals(actionName)) {
			analysisDsList(req, res);
		} else if (ANALYSIS.equals(actionName)) {
			initAnalysisPanel(req, res);
		} else if (ANALY_SAVE_DEFINITION.equals(actionName)) {
			
		} else if (ANALYSIS_CREATE_DEFINITION.equals(actionName)) {
			createDefinition(req, res);
		} else if (ANALY_SAVE_RESULT.equals(actionName)) {
			
		}
	}
	
	/**
	 * Renames a stored ad hoc data set: it is fetched under oldname, removed, stored again under
	 * newname, persisted, and echoed back as JSON labelled with newname.
	 */
	private static void dealEditADHOCData(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// 编辑导入的数据集
		String oldname = WebUtils.getHTTPRequestParameter(req, "oldname");
		String newname = WebUtils.getHTTPRequestParameter(req, "newname");
		// Fetched before the removal so the same object can be re-registered; because removal
		// comes before the put, an oldname equal to newname still leaves the entry in place.
		ADHOCTableData data = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(oldname);
		DatasourceManager.getInstance().removeADHOC(oldname);
		DatasourceManager.getInstance().putADHOC(newname, data);
		// Writes the whole manager back, so the rename survives a restart.
		FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
		dealPrinter(res, nameADHOCDataString(data, newname));
	}

	/**
	 * Lists the tables of the connection named by "datalink", each as an object whose text and
	 * value are both the table name; a blank datalink skips the lookup and an empty array is
	 * encoded.
	 */
	private static void dealGetTableNames(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String datalink = WebUtils.getHTTPRequestParameter(req, "datalink");
		JSONArray tableNames = new JSONArray();
		if (StringUtils.isNotEmpty(datalink)) {
			DatabaseConnection connection = (DatabaseConnection) DatasourceManager.getInstance().getConnection(datalink);
			TableProcedure[] tables = FRContext.getCurrentEnv().getTableProcedure(connection, "TABLE", null);
			for (int i = 0, len = tables.length; i < len; i++) {
				JSONObject tableName = new JSONObject();
				tableName.put("text", tables[i].getName());
				tableName.put("value", tables[i].getName());
				tableNames.put(tableName);
			}
		}
		dealPrinter(res, CodeUtils.jsonEncode(tableNames));
	}

	/**
	 * Lists the manager's regular table data set names, not the ad hoc ones, as text/value pairs.
	 */
	private static void dealGetTableDataNames(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JSONArray datanames = new JSONArray();
		Iterator names = DatasourceManager.getInstance().getTableDataNameIterator();
		while (names.hasNext()) {
			String name = (String)names.next();
 			JSONObject nameobj = new JSONObject();
			nameobj.put("value", name);
			nameobj.put("text", name);
			datanames.put(nameobj);
		}
		dealPrinter(res, CodeUtils.jsonEncode(datanames));
	}

	private static void dealADHOCReport(HttpServletRequest req, 
			HttpServletResponse res) throws Exception {
	}

	/**
	 * Returns only the column names of the named ad hoc data set, as a flat array of strings.
	 */
	private static void dealGetViewList(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String viewname = WebUtils.getHTTPRequestParameter(req, "viewname");
		ADHOCTableData data = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(viewname);
		JSONArray field2Fill = new JSONArray();
		DataModel dm = data.createDataModel(null);
		int colCount = dm.getColumnCount();
		for (int i = 0; i < colCount; i++) {
			field2Fill.put(dm.getColumnName(i));
		}
		// The data model is released once the names are read, as every handler that creates one
		// does.
		dm.release();
		dealPrinter(res, CodeUtils.jsonEncode(field2Fill));
	}
	
	/**
	 * Same lookup as dealGetViewList, but each column name is wrapped as a text/value object.
	 */
	private static void dealGetDataFields(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String viewname = WebUtils.getHTTPRequestParameter(req, "viewname");
		ADHOCTableData data = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(viewname);
		JSONArray field2Fill = new JSONArray();
		DataModel dm = data.createDataModel(null);
		int colCount = dm.getColumnCount();
		for (int i = 0; i < colCount; i++) {
			JSONObject nameobj = new JSONObject();
			String name = dm.getColumnName(i);
			nameobj.put("value", name);
			nameobj.put("text", name);
			field2Fill.put(nameobj);
		}
		dm.release();
		dealPrinter(res, CodeUtils.jsonEncode(field2Fill));
	}

	/**
	 * Builds a preview of an ad hoc data set: its description plus, per column, the column name
	 * followed by at most the first five values.
	 */
	private static void dealGetDataDetail(HttpServletRequest req,
			HttpServletResponse res) throws Exception{
		String dataname = WebUtils.getHTTPRequestParameter(req, "dataname");
		ADHOCTableData data = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(dataname);
		JSONObject obj = new JSONObject();
		JSONArray descriptLevel = new JSONArray();
		//获取数据
		DataModel dm = data.createDataModel(null);
		// Takes the smaller of five and the row count, e.g. 3 rows gives 3 and 12 rows gives 5, so
		// getValueAt is never asked for a row that does not exist.
		int dmRowCount = 5 > dm.getRowCount() ? dm.getRowCount() : 5;
		int dmColCount = dm.getColumnCount();
		for (int i = 0; i < dmColCount; i++) {
			JSONArray array = new JSONArray();
			String turn = dm.getColumnName(i);
			array.put(turn);
			// Output is column-major: columns A and B over two rows give
			// [["A",a0,a1],["B",b0,b1]].
			for (int j = 0; j < dmRowCount; j++) {
				array.put(dm.getValueAt(j, i));
			}
			descriptLevel.put(array);
		}
		obj.put("description", data.getDescription());
		obj.put("tabledata", descriptLevel);
		dm.release();
		dealPrinter(res, CodeUtils.jsonEncode(obj));
	}
	
	/**
	 * Lists database connection names, not data set names, as text/value pairs.
	 */
	private static void dealGetDataNames(HttpServletRequest req,
			HttpServletResponse res) throws Exception{
		JSONArray datanames = new JSONArray();
		Iterator names = DatasourceManager.getInstance().getConnectionNameIterator();
		while (names.hasNext()) {
			String name = (String)names.next();
 			JSONObject nameobj = new JSONObject();
			nameobj.put("value", name);
			nameobj.put("text", name);
			datanames.put(nameobj);
		}
		dealPrinter(res, CodeUtils.jsonEncode(datanames));
	}

	/**
	 * Returns ad hoc data set names as plain strings, serialised with toString instead of
	 * CodeUtils.jsonEncode as the other list handlers use.
	 */
	private static void dealADHOCDataNames(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		Iterator names = DatasourceManager.getInstance().getADHOCNameIterator();
		JSONArray datanames = new JSONArray();
		while (names.hasNext()) {
			datanames.put(names.next());
		}
		dealPrinter(res, datanames.toString());
	}


	/**
	 * Creates an ad hoc data set from the JSON in "namedata": "text" gives its registry name and
	 * "type" is compared against ADHOCSQLTableData.TYPE and ADHOCNamedTableData.TYPE to choose the
	 * subclass that parseJSON then fills.
	 */
	private static void addADHOCData(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String datastr = WebUtils.getHTTPRequestParameter(req, "namedata");
		JSONObject obj = new JSONObject(datastr);
		String name = null;
		if (obj.get("text") != null) {
			name = obj.getString("text");
		}
		// A missing or empty name ends the request with "false" before anything is stored.
		if (StringUtils.isEmpty(name)) {
			dealFailedStatePrinter(res);
			return;
		}
		ADHOCTableData data = null;
		// Without a "type" key nothing is built or stored, and only the "success" reply below is
		// sent.
		if (obj.get("type") != null) {
			if (obj.getInt("type") == ADHOCSQLTableData.TYPE) {
				data = new ADHOCSQLTableData();
			} else if (obj.getInt("type") == ADHOCNamedTableData.TYPE) {
				data = new ADHOCNamedTableData();
			} 
			data.parseJSON(obj);
			//将数据写回文件
			DatasourceManager datamanager = DatasourceManager.getInstance();
			// Storing under an existing name takes the place of the earlier entry only as far as
			// putADHOC does; the manager is then persisted.
			datamanager.putADHOC(name, data);
			FRContext.getCurrentEnv().writeResource(datamanager);
		}
		dealPrinter(res, "success");
	}
	
	private static void dealGetADHOCData(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		DatasourceManager datamanager = DatasourceManager.getInstance();
		// The name arrives encoded and is passed through cjkDecode before lookup; an unknown name
		// answers "false".
		String dataname = WebUtils.getHTTPRequestParameter(req, "dataname");
		//对dataname进行一次解码
		dataname = CodeUtils.cjkDecode(dataname);
		ADHOCTableData data = (ADHOCTableData) datamanager.getADHOC(dataname);
		if (data == null) {
			dealFailedStatePrinter(res);
			return;
		}
		String out = nameADHOCDataString(data, dataname);
		dealPrinter(res, out);
	}
	
	/**
	 * The data set's own JSON gets its "text" set to the registry name, so the client sees the key
	 * it was stored under.
	 */
	private static String nameADHOCDataString(ADHOCTableData data, String dataname) throws Exception {
		JSONObject obj = data.createJSON();
		obj.put("text", dataname);
		return obj.toString();
	}

	/**
	 * Writes no response body; the removal is persisted immediately.
	 */
	private static void dealRemoveADHOCData(HttpServletRequest req) throws Exception {
		DatasourceManager datamanager = DatasourceManager.getInstance();
		String dataname = WebUtils.getHTTPRequestParameter(req, "dataname");
		dataname = CodeUtils.cjkDecode(dataname);
		datamanager.removeADHOC(dataname);
		FRContext.getCurrentEnv().writeResource(datamanager);
	}
	
	/**
	 * The literal "false" is the failure reply shared by addADHOCData and dealGetADHOCData.
	 */
	private static void dealFailedStatePrinter(HttpServletResponse res) throws Exception {
		dealPrinter(res, "false");
	}
	
	/**
	 * Each handler writes its whole answer in one call; the writer is flushed and closed, so
	 * nothing can be appended afterwards.
	 */
	private static void dealPrinter(HttpServletResponse res,String data) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(data);
		writer.flush();
		writer.close();
	}
	
	private static void generateADHOCData(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// Read with getParameter directly, not through WebUtils; only "false" in any case turns
		// the title off, e.g. "FALSE" gives false while an absent parameter gives true.
		String needTitle = req.getParameter("needTitle");
        Map map = new HashMap();
        if ("false".equalsIgnoreCase(needTitle)) {
            map.put("needTitle", new Boolean(false));
        } else {
            map.put("needTitle", new Boolean(true));
        }
        WebUtils.dealWithTemplate("/com/fr/web/adhoc/html/adhocdata.html",
                res, map);
	}
	
	private static void generateADHOCDesign(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// Rendered with no template values, unlike the other pages.
		WebUtils.dealWithTemplate("/com/fr/web/adhoc/html/adhocdesign.html",
				res);
	}

	public boolean accept(String actionName) {
		// The match is case-sensitive, so "ADHOC_getview" is not accepted.
		return actionName.startsWith(KEY);
	}

    public static void analysisDsList(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	WebUtils.dealWithTemplate("/com/fr/web/adhoc/html/adhocanalysisds.html", res);
    }

    /**
     * Adapts a request to the public overload: needTitle is on unless "false", save must be
     * exactly "true", and addjs is passed through unchecked here.
     */
    private static void initAnalysisPanel(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String viewname = WebUtils.getHTTPRequestParameter(req, "viewname");
        String needTitle = req.getParameter("needTitle");
        String needSave = req.getParameter("save");
        Map map = new HashMap();
    	// Here popConfig is the string "null", whereas createDefinition puts a JSON object under
    	// the same key.
    	map.put("popConfig", "null");
    	initAnalysisPanel(viewname, req.getParameter("addjs"), !"false".equalsIgnoreCase(needTitle), "true".equals(needSave), map, res);
    }
    
    /**
     * Fills the analysis template: column names of the view as text/value pairs, the view name,
     * the two flags and an optional script tag; an unknown view still renders, with an empty
     * colnames array.
     */
    public static void initAnalysisPanel(
    		String viewname, String addjs, boolean needTitle, boolean needSave, Map map, HttpServletResponse res) throws Exception {
        ADHOCTableData data = (ADHOCTableData) DatasourceManager.getInstance()
                .getADHOC(viewname);
        JSONArray field2Fill = new JSONArray();
        if (data != null) {
            DataModel dm = data.createDataModel(null);
            int colCount = dm.getColumnCount();
            for (int i = 0; i < colCount; i++) {
            	field2Fill.put(new JSONObject().put("value", dm.getColumnName(i)).put("text", dm.getColumnName(i)));
            }
            dm.release();
        }
        map.put("colnames", field2Fill);
        map.put("viewname", viewname);
        map.put("needTitle", new Boolean(needTitle));
        map.put("needSave", new Boolean(needSave));
        StringBuffer buff = new StringBuffer();
        // 添加自定义的js文件，只取本服务器上的地址，转义后写入src属性
        if (StringUtils.isNotBlank(addjs) && isServerAddress(addjs)) {
            buff.append("<script type=\"text/javascript\" src=\"");
            // The ampersand is replaced first so the entities added by the later replacements are
            // not escaped a second time, e.g. a"b becomes a&quot;b rather than a&amp;quot;b.
            buff.append(addjs.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("\"></script>").append('\n');
        }
        // Set even when no script was added, then to an empty string.
        map.put("jslink", buff.toString());
        WebUtils.dealWithTemplate("/com/fr/web/adhoc/html/adhocanalysis.html", res, map);
    }

    // A relative address, with no scheme and no host of its own, stays on this server.
    private static boolean isServerAddress(String address) {
        try {
            URI uri = new URI(address);
            // "//host/x.js" has no scheme but does have an authority, so the second test rejects
            // it; "/js/x.js" passes both, and text that cannot be parsed as a URI is refused.
            return !uri.isAbsolute() && uri.getRawAuthority() == null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
    
    /**
     * Builds an analysis definition from the request and opens the analysis page pre-filled with
     * it; when the factory returns no creator, nothing is written to the response.
     */
    public static void createDefinition(HttpServletRequest req, HttpServletResponse res) throws Exception {
		AnalyDefCreator creator = AnalyDefFactory.createDefCreatorByRequest(req);
    	if (creator != null) {
    		// The definition's report is turned into JSON, and its "viewname" then picks the data
    		// set whose columns the page lists.
    		JSONObject json = creator.createAnalyDef(new HttpServletReportletRequest(req)).getReport().createJSON();
    		HashMap map = new HashMap();
    		map.put("popConfig", json);
    		String addjs = req.getParameter("addjs");
    		// Title is always off and saving always on for pages opened this way.
    		initAnalysisPanel(json.getString("viewname"), addjs, false, true, map, res);
    	}
    }
    
}
