/*
 * Answers the "widget" operation by finding the session for the given ID, asking it to inspect the
 * request for a widget, and printing that widget's JSON data to the response. A widget that refers
 * to a predefined configuration by name is replaced by the widget built from the configuration
 * with that name, but only when the license check done once at class load left usePreWidget true;
 * otherwise a RegistEditionException is thrown. The nested name space serves formula variables
 * from a JSON object decoded from a string, and toJSONString formats single values for output.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.LicenseReader;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.report.core.RegistEditionException;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.Ambiguity;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.web.ui.NameWidget;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.WidgetManager;
import com.fr.util.Utils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出窗口的内容
 */
public class WidgetService extends NoOPService{

	/**
	 * The instance returned by getInstance; the constructor is private, so this class creates no
	 * other.
	 */
	public static WidgetService WIDGET_SERVICE = new WidgetService();
	
	private WidgetService(){
	};

	public static WidgetService getInstance(){
		return WIDGET_SERVICE;
	}

	public boolean accept(String op){
		return "widget".equals(op);
	}
	
	public void process(HttpServletRequest req, HttpServletResponse resp, String sessionID) throws Exception {
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		// An unknown or expired session ID writes nothing to the response.
		if (sessionIDInfor != null){
			Widget widget = sessionIDInfor.inspectWidget(req, resp);
			
			//empty就不弹出
			if(widget == null){
				return;
			}
			
			/*
			 * 预置窗口需要注册版本支持, 否则抛出RegistEditionException异常.
			 * 注册版本的校验结果保存在usePreWidget中, 若是非法的, 那么usePreWidget恒为false.
			 */
			if(widget instanceof NameWidget){
				if(!usePreWidget){
					throw new RegistEditionException(LicenseManager.PREDEFINED_WIDGET, true);
				}
				// Because the check above has already thrown when usePreWidget is false, this
				// always takes the lookup branch.
				widget = usePreWidget ? WidgetManager.getInstance().getWidgetConfig(((NameWidget)widget).getName()).toWidget() : null;
			}
			
			// The calculator is built from this request and response, so the widget's JSON is
			// computed against the current session's values.
			JSONArray jo = widget.createJSONData(sessionIDInfor, sessionIDInfor.createSessionCalculator(req, resp), req);
			PrintWriter writer = WebUtils.createPrintWriter(resp);
			writer.print(CodeUtils.jsonEncode(jo));
			writer.flush();
			writer.close();
		}
	}
	
	public static boolean usePreWidget = true;
	
	static{
		// Static initializers run in text order, so the default true is replaced here at class
		// load and never re-read afterwards.
		usePreWidget = LicenseManager.isNotExpired(LicenseReader.read()) && LicenseManager.PREDEFINED_WIDGET.isSupported();
	}

			
	/**
	 * Numbers and dates use the JSON library's own formatting; any other object is turned into a
	 * string and then passed through the template renderer.
	 */
	public static String toJSONString(Object obj, HttpServletRequest req) throws Exception {
		if(obj instanceof Number){
			return JSONObject.numberToString((Number)obj);
		}
		if(obj instanceof Date){
			return JSONObject.date2String((Date)obj);
		}
		return TemplateUtils.render(Utils.objectToString(obj));
	}
	
	/**
	 * 依赖
	 */
	public static class DependenceNameSpace extends AbstractNameSpace{
		/**
		 * Stays null when the table string is blank, fails to decode, or decodes to something
		 * other than a JSON object; getVariable then returns null for every variable.
		 */
		private JSONObject json;		//json对象
		
		public DependenceNameSpace(String table){
			super();
			if(StringUtils.isNotBlank(table)){
				try{
					Object tmp = CodeUtils.jsonDecode(table);
					//有些情况下jsonDecode出来会是String,但不认为是错误
					if(tmp instanceof JSONObject){
						json = (JSONObject)tmp;
					}
				}catch (JSONException jsonE){
					FRContext.getLogger().error(jsonE.getMessage(), jsonE);
				}
			}
		}
		
		/**
		 * Only ColumnRowRange, Ambiguity and String variables are looked up, using their toString
		 * text as key; for example "A1" matches a key "A1" or, failing that, "$A1".
		 */
		public Object getVariable(Object variable, Calculator calculator){
			if(json == null || json.length() == 0){
				return null;
			}
			if (variable instanceof ColumnRowRange || variable instanceof Ambiguity || variable instanceof String) {
			    String key = variable.toString();
				if(json.has(key) || json.has("$" + key)){
					try{
						// If only the "$"-prefixed key exists, this get throws and the catch below
						// retries with the prefix.
						return json.get(key);
					}catch (JSONException e){
						try{
							return json.get("$" + key);
						} catch (JSONException ignore){
							// Reached only when both lookups fail; the first exception is logged
							// and null is returned.
							FRContext.getLogger().error(e.getMessage(), e);
						}
					}
				}
			}
			return null;
		}
	}
}
