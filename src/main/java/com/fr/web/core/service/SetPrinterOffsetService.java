/*
 * Handles the printer offset dialog. It shows a page with the client's global and per-report X/Y
 * print offsets, saves offsets the user submits, and answers offset lookups for a report session.
 * Settings are PrinterOffsetAction records, looked up by IP, report name and a sign of "ALL"
 * (global) or "SINGLE" (one report). The nested DBInitialHolder class is loaded on first use, and
 * its static initializer creates the offset tables. A Type object is passed along the lookups;
 * this class writes a code into it and reads its IP field to label the offset on the page.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.JDBCDAOManager;
import com.fr.web.OffsetIPRelativeAction;
import com.fr.web.PrintOffsetDAOProperties;
import com.fr.web.PrinterOffsetAction;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Service;
import com.fr.web.core.WebUtils;
import com.fr.web.core.db.FineDB;
import com.fr.web.platform.tables.PrintOffsetTables;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置打印位置偏移
 */
public class SetPrinterOffsetService implements Service {
    
	/**
	 * Singleton returned by getInstance.
	 */
	private static SetPrinterOffsetService setPrinterOffsetService = new SetPrinterOffsetService();
	
    /**
     * Built lazily by getJDBCDAOManager and reused by every later call.
     */
    private static JDBCDAOManager jdbcDaoManager = null; 
    
    private static JDBCDAOManager getJDBCDAOManager() { 
		if(jdbcDaoManager == null) {
		    jdbcDaoManager = DAOManagerFactory.createJDBCDAOManager(new PrintOffsetDAOProperties());	
		} 	    		    
		return jdbcDaoManager;
    }
    
    /**
     * Each call opens a new session on the shared manager.
     */
    public static DAOSession createDAOSession() {
        return getJDBCDAOManager().startSession();
    }
	
    
    /**
	 * 读取某IP地址全局报表打印偏移
	 */
	private float[] getGlobeReportPrinterOffset(String IP, Type type) {
		// Global settings are stored with an empty report name and the sign "ALL".
		return getReportPrinterOffset(IP, "", "ALL", type);
	}
		
	/**
	 * 读取某IP地址单个报表打印偏移
	 */
	private float[] getReportPrinterOffset(String IP, String cptName, Type type) {
		return getReportPrinterOffset(IP, cptName, "SINGLE", type);
	}
	
	/**
	 * Joins the values with commas and no trailing separator, e.g. {1.5, 0.0} gives "1.5,0.0"; an
	 * empty array gives "".
	 */
	private String convert(float[] offset) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0;  i < offset.length; i++) {
			sb.append(offset[i] + "");
			if(i != offset.length -1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Starts from the global offset and code "1". If any SINGLE record exists for this IP and
	 * report, it switches to the per-report offset, clears type.IP first and sets code "2". On any
	 * Throwable it returns {0,0} with code "0", logging only runtime exceptions.
	 */
	private float[] getSmartReportPrinterOffset(String IP, String cptName, Type type) {
		float[] offset = null;
		try {
			offset = getGlobeReportPrinterOffset(IP, type);
			type.setType("1");
			// A fresh Type is used here so this existence check does not touch the caller's Type.
			if(!new PrinterOffsetAction().getList(IP, cptName, "SINGLE", new Type()).isEmpty()) {
				type.setIP("");
				offset = getReportPrinterOffset(IP, cptName, type);
				type.setType("2");
			}
		} catch (Throwable e) {
			// A new float[2] holds {0,0}.
			offset = new float[2];
			if(e instanceof RuntimeException) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			type.setType("0");
		}
		return offset;
	}
	
	/**
	 * Code returned to the page: "0" when the resolved offset is (0,0) even if a record exists,
	 * otherwise "1" for global or "2" for per-report.
	 */
	private String getType(String IP, String cptName) {
		Type type = new Type("0");
		float[] offset = getSmartReportPrinterOffset(IP, cptName, type);
		if(offset[0] == 0 && offset[1] == 0) {
			type.setType("0");
		}
		return type.type;
	}
	
	/**
	 * 读取打印偏移
	 */
	private float[] getReportPrinterOffset(String IP, String cptName, String iSign, Type type) {
		// Falls back to {0,0} when nothing matches; when several records match, the last one read
		// wins.
		float[] offset = new float[]{0, 0};
		Iterator offsetI = new PrinterOffsetAction().getList(IP, cptName, iSign, type).iterator();
		while(offsetI.hasNext()) {
			PrinterOffsetAction poa = (PrinterOffsetAction) offsetI.next();
			offset[0] = Float.parseFloat(poa.getOffset_X());
			offset[1] = Float.parseFloat(poa.getOffset_Y());
		}
		return offset;
	}
	
	/**
	 *设置某IP地址全局报表打印偏移
	 */
	private boolean setGlobeReportPrinterOffset(String IP, float[] offset, String saveType) {
		return setReportPrinterOffset(IP, offset, "", "ALL", saveType);
	}
	
	private boolean setReportPrinterOffset(String IP, float[] offset, String cptName, String saveType) {
		return setReportPrinterOffset(IP, offset, cptName, "SINGLE", saveType);
	}
	
	
	/**
	 * 设置打印偏移
	 */
	private boolean setReportPrinterOffset(String IP, float[] offset, String cptName, String iSign, String saveType) {
		// saveType also serves as the lookup key. For "newOffset" and "localOffset" the client's
		// own IP is queried. Any other value is used itself as the IP whose record is looked up.
		String queryIP = saveType;
		if(saveType.equals("newOffset") || saveType.equals("localOffset")) {
				queryIP = IP;
		} 
		PrinterOffsetAction poa = new PrinterOffsetAction();
		// When nothing matches, poa stays the empty object built above, and its id is what gets
		// passed on.
		Iterator offsetI = poa.getList(queryIP, cptName, iSign, new Type()).iterator();
		if(offsetI.hasNext()) {
			poa = (PrinterOffsetAction) offsetI.next();
		}
		return saveReportPrinterOffset(poa.getId(), IP, saveType, offset, cptName, iSign);
	}
	
	
	/**
	 * Own offsets ("newOffset"/"localOffset") drop this IP's link records (mode '2') and then
	 * store the offset record; "newOffset" first resets the id to -1. Any other saveType deletes
	 * this IP's own records (mode '1') and stores an OffsetIPRelativeAction that links this IP to
	 * record id, reusing an existing link's id if one is found.
	 */
	private boolean saveReportPrinterOffset(long id, String IP, String saveType, float[] offset, String cptName, String iSign) {
		PrinterOffsetAction poa = new PrinterOffsetAction(id, IP, offset, cptName, iSign);
		if(saveType.equals("newOffset") || saveType.equals("localOffset")) {
			if(saveType.equals("newOffset")) {
				poa.setId(-1);
			}
			removeReportPrinterOffset(IP, cptName, iSign, '2');
			return poa.insertOrUpdate(poa);
		} else {
			removeReportPrinterOffset(IP, cptName, iSign, '1');
			OffsetIPRelativeAction opra = new OffsetIPRelativeAction();
			Iterator i =opra.getRelativeList(id, IP).iterator();
			if(i.hasNext()) {
				opra = (OffsetIPRelativeAction) i.next();
			}
			return poa.insertOrUpdate(new OffsetIPRelativeAction(opra.getId(),id,IP));	
		}
	}	


	/**
	 * 删除某IP地址的所有报表打印偏移
	 */
	
	private void removeWholeReportPrinterOffset(String IP) {
		 // A null report name puts only IP into the filter, so settings for every report of that
		 // IP match.
		 removeReportPrinterOffset(IP, null, null, '0');
	}
	
	/**
	 * 删除某IP地址的全局报表打印偏移
	 */
	
	private void removeGlobeReportPrinterOffset(String IP){
		removeReportPrinterOffset(IP, "", "ALL", '0');		
	}
	
	/**
	 * 删除某IP地址的指定单个报表打印偏移
	 */
	private void removeReportPrinterOffset(String IP, String cptName) {
		removeReportPrinterOffset(IP, cptName, "SINGLE", '0');
	}
	
	/**
	 * The type char selects the removal call: '0' removeSetting, '1' deleteByMap, '2'
	 * removeLinkSetting; any other char removes nothing.
	 */
	private void removeReportPrinterOffset(String IP, String cptName, String iSign, char type) {
		PrinterOffsetAction poa = new PrinterOffsetAction();
		Map parameter = new HashMap();
		parameter.put("IP", IP);
		if(cptName != null) {
			parameter.put("CPTNAME", cptName);
			parameter.put("I_SIGN", iSign);
		}
		switch (type) {
		case '0': poa.removeSetting(parameter);	
				break;
		case '1': poa.deleteByMap(parameter);
				break;
		case '2': poa.removeLinkSetting(parameter);
				break;
		default: 
		}
	}
	
	/**
	 * 列出报表的登陆过的IP地址列表及其偏移
	 */
	private String getIPList(String IP, String iSign, String cptName) {
		// Builds "|A,x,y|B,x,y" from the records whose report name equals cptName. The leading "|"
		// lets the result be appended straight after the first entry built in dealWithListSend.
		// Returns "" when nothing matches.
		List list = new PrinterOffsetAction().listDistinctIP(IP, iSign);
		StringBuffer IPList = new StringBuffer();
		Iterator sdi = list.iterator();
		int i = 0;
		while(sdi.hasNext()) {
			i++;
			PrinterOffsetAction poa = (PrinterOffsetAction) sdi.next();
			//当报表名为空的时候表示为全局设置或智能设置
			if(poa.getCptName().equals(cptName)) {
				//首个匹配项前补一个分隔符"|"
				if(IPList.length() == 0) {
					IPList.append("|");
				}
				IPList.append(poa.getIP() + "," + poa.getOffset_X() + "," + poa.getOffset_Y() + "|");
			}
		}     
		// Drops the trailing "|" left by the last appended entry.
		return IPList.toString().equals("") ? "" : IPList.toString().substring(0, IPList.length()-1);
	}
	
	/**
	 *	 通过IP取得Mac地址
     */
    private String getMACAddress(String ip) {
	    String str = "";
	    String macAddress = "";
	    try{
	        // Runs the nbtstat command for the given IP and scans its standard output.
	        Process p = Runtime.getRuntime().exec("nbtstat -A " + ip);
	        InputStreamReader ir = new InputStreamReader(p.getInputStream());
	        LineNumberReader input = new LineNumberReader(ir);
	        // Reads at most 99 lines; null lines (end of output) are skipped without ending the
	        // loop.
	        for (int i = 1; i < 100; i++) {
	            str = input.readLine();
	            if (str != null) {
	                if (str.indexOf("MAC Address") > 1) {
	                    // Keeps the text that follows the 14 characters starting at the label. The
	                    // result stays "" if no line contains the label or an IOException occurs.
	                    macAddress = str.substring( str.indexOf("MAC Address") + 14, str.length());
	                    break;
	                }
	            }
	        }
		} catch (IOException e) {
		    e.printStackTrace(System.out);
	    }
	    return macAddress;
    }
	
	/**
	 * Carries the two strings built by dealWithListSend; clear lets creatHtmlMap reuse one
	 * instance for the global and per-report parts.
	 */
	private class StringStruct {
		public String IPList;
		public String setList;
		public StringStruct() {
			IPList = "";
			setList = "";
		}
		
		public StringStruct(String IPList,String setList) {
			this.IPList = IPList;
			this.setList = setList;		
		}
		
		public void clear() {
			this.IPList = "";
			this.setList = "";
		}			
	}
	
	/**
	 * The static block runs once, when the class is first initialized. It creates the offset
	 * tables over a FineDB connection, logs any failure without retrying, and closes the
	 * connection in finally.
	 */
	private static class DBInitialHolder{
		static {
			PrintOffsetTables wct = new PrintOffsetTables();
			Connection connection = null;
			try {
				connection = FineDB.getDB().createConnection();
				wct.generatorModuleTables(connection);
			} catch (Exception e) {
			    FRContext.getLogger().error(e.getMessage(), e);
			} finally {
				if (connection != null) {
					try {
						  connection.close();
					  } catch (SQLException e) {
					  	  FRContext.getLogger().error(e.getMessage(), e);
					  }
				}
			}			
		}	
	}
	
	public static SetPrinterOffsetService getInstance() {
		return setPrinterOffsetService;
	}
	
	/**
	 * Claims every "printer_offset_" action, but process acts only on the "_open" and "_submit"
	 * ones and silently ignores the rest.
	 */
	public boolean accept(String name) {
		return name.startsWith("printer_offset_");	
 	}
	
	 /**
	  * Set after DBInitialHolder is loaded; Class.forName initializes the class, which runs its
	  * table-creating static block.
	  */
	 static Class dbInitialHolderClass;
		
	public void process(
			HttpServletRequest req, HttpServletResponse res, String name,
			String sessionID) throws Exception {
		// Ensures the tables exist before any offset is read or written.
		if(dbInitialHolderClass == null) {
			//首次使用时加载DBInitialHolder以初始化打印偏移数据表
			dbInitialHolderClass = classForName("com.fr.web.core.service.SetPrinterOffsetService$DBInitialHolder");
		}
		if("printer_offset_open".equals(name)) {
			//显示打印偏移设置页面
			generateSetPrinterOffsetPage(req, res, sessionID);
		}else if("printer_offset_submit".equals(name)) {
			//保存提交过来的打印偏移设置
			savePrinterOffsetPageSetting(req, res, sessionID);
		}
	}
	
	private void savePrinterOffsetPageSetting(
			HttpServletRequest req, HttpServletResponse res, String sessionID) {
		// A missing or non-numeric "type" parameter throws NumberFormatException before the
		// session is checked.
		int settingmode = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,"type"));
		ReportSessionIDInfor sessionIDInfo =  getReportSessionIDInfor(req, res, sessionID);
		if (sessionIDInfo == null) {
			return;
		}
		// Offsets are keyed by the client's remote address, so a session without one saves
		// nothing.
		String IP = sessionIDInfo.getRemoteAddress();
		if (IP == null || IP.equals("")){
			return;
		}
		float[] offset = {0,0};
		offset[0] = Float.parseFloat(WebUtils.getHTTPRequestParameter(req,"offset_x"));
		offset[1] =  Float.parseFloat(WebUtils.getHTTPRequestParameter(req,"offset_y"));	
		// "copy_IP" carries the saveType: "newOffset", "localOffset", or another IP whose setting
		// this client should use.
		String saveType = WebUtils.getHTTPRequestParameter(req,"copy_IP");
		saveToHsqldb(settingmode, IP, offset, sessionIDInfo.getWebTitle(), saveType);		
	}

	private ReportSessionIDInfor getReportSessionIDInfor(HttpServletRequest req, HttpServletResponse res,
			String sessionID) {
		ReportSessionIDInfor sessionIDInfo = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfo == null){
			ErrorHandlerHelper.getErrorHandler().error(req,res,"SessionID: \"" + sessionID + "\" time out.");	
			return null;
		}
		return sessionIDInfo;
	}


	/**
	 * Mode 0 stores a (0,0) own offset for the report. Mode 1 removes the report's own setting and
	 * then saves the global offset. Mode 2 saves a per-report offset. Any other mode saves nothing
	 * and returns false.
	 */
	private boolean saveToHsqldb(int type, String IP, float[] offset, String cptName, String saveType) {
		boolean saveSuccess = false;
		switch (type) {		
			case 0: saveSuccess = setReportPrinterOffset(IP, new float[2], cptName, "localOffset");
				break;
			case 1: removeReportPrinterOffset(IP, cptName);		
					saveSuccess = setGlobeReportPrinterOffset(IP, offset, saveType);
				break;
			case 2: saveSuccess = setReportPrinterOffset(IP, offset, cptName, saveType);
				break;	
			default :
		}
		return saveSuccess;
	}

	
	private void generateSetPrinterOffsetPage(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfo = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfo == null){
			ErrorHandlerHelper.getErrorHandler().error(req,res,"SessionID: \"" + sessionID + "\" time out.");	
			return;
		}
		String webTitle = sessionIDInfo.getWebTitle();
		
		// Fills the dialog template with the values built by creatHtmlMap for this client IP and
		// report title.
		WebUtils.dealWithTemplate("/com/fr/web/core/dialog/SetPrinterOffset.html", res, creatHtmlMap(sessionIDInfo.getRemoteAddress(),webTitle));
	}	
	
	/**
	 * Fills the template keys globeOffset and IPListAll from the global lookup, then IPListSingle
	 * and singleOffset from the per-report lookup, plus the type code. type.IP is reset in between
	 * so the second dealWithListSend reads only what the per-report lookup leaves.
	 */
	private Map creatHtmlMap(String IP, String cptName) {
		Map htmlMap = new HashMap();
		Type type = new Type();
		String offset =  convert(getGlobeReportPrinterOffset(IP, type));
		StringStruct s = new StringStruct();
		dealWithListSend(s, type, IP, offset, "ALL", "");
		htmlMap.put("globeOffset", s.setList);
		htmlMap.put("IPListAll", s.IPList);
		type.setIP("");
		s.clear();
		offset = convert(getReportPrinterOffset(IP, cptName, type));
		dealWithListSend(s, type, IP, offset, "SINGLE", cptName);		
		htmlMap.put("IPListSingle", s.IPList);
		htmlMap.put("singleOffset", s.setList);
		htmlMap.put("type", getType(IP, cptName));
		return htmlMap;
	}
	
	/**
	 * If type.IP equals the client IP, the offset is the client's own and is labelled
	 * "localOffset". Otherwise the list starts with "newOffset,0.0,0.0", and the current setting
	 * is either "newOffset,0.0,0.0" when type.IP is empty or "otherIP,x,y".
	 */
	private void dealWithListSend(StringStruct s, Type type, String IP, String offset, String saveType, String cptName) {
		if(type.IP.equals(IP)) {
			s.IPList =  "localOffset," + offset + getIPList(IP, saveType, cptName);
			s.setList = "localOffset," + offset;
		} else {
			s.IPList =  "newOffset,0.0,0.0" + getIPList(IP, saveType, cptName);
			if(type.IP.equals("")) {
				s.setList = "newOffset,0.0,0.0";
			} else {
				s.setList =type.IP + ',' +offset;
			}
		}
	}
	
	public float[] getOffsetBySessionID(String sessionID){
		ReportSessionIDInfor sessionIDInfo = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID); 
		return getOffsetBySessionIDInfor(sessionIDInfo);
	}
	
	/**
	 * Ensures the tables, then returns the per-report offset if one exists, else the global one,
	 * else {0,0}.
	 */
	public float[] getOffsetBySessionIDInfor(ReportSessionIDInfor sessionIDInfo){
		if(dbInitialHolderClass == null) {
			//首次使用时加载DBInitialHolder以初始化打印偏移数据表
			dbInitialHolderClass = classForName("com.fr.web.core.service.SetPrinterOffsetService$DBInitialHolder");
		}
		return getSmartReportPrinterOffset(sessionIDInfo.getRemoteAddress(), sessionIDInfo.getWebTitle(), new Type()); 
	}	
	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
	 * block.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
	
	/**
	 * Carries a code ("0" none, "1" global, "2" per-report, as set in getSmartReportPrinterOffset)
	 * and an IP read by dealWithListSend. The String constructor leaves IP null, unlike the no-arg
	 * one, which sets it to "".
	 */
	public class Type {

		public String type;

		public String IP;

		public Type() {
			type = "0";
			IP = "";
		}

		public Type(String type) {
			this.type = type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setIP(String IP) {
			this.IP = IP;
		}

	}
}
