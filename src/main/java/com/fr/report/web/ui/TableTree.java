/*
 * Configures a table-tree widget with two optional sources: a data URL sent to the client, and a
 * Dictionary whose entries are appended to the widget's JSON data. createJSONData resets the
 * dictionary and walks its model/view pairs with the calculator, adding each pair as an object
 * with state and name keys. createJSONConfig renders the URL as a template against the report
 * parameters. In XML the URL is a url attribute on a TT element, and the dictionary has its own
 * Dictionary element.
 */
package com.fr.report.web.ui;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;

import java.util.Map;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class TableTree extends FieldEditor{
	
	public static final String XML_TAG = "TT";

	private String dataUrl;
	private Dictionary dict;

	public String getXType() {
		return "tabletree";
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}
	

	
	public Dictionary getDictionary() {
		return dict;
	}

	public void setDictionary(Dictionary dict) {
		this.dict = dict;
	}
	
	public JSONArray createJSONData(SessionIDInfor sessionID,Calculator ca, HttpServletRequest req)
	throws Exception {
		JSONArray ja = super.createJSONData(sessionID, ca, req);
		
		// Without a dictionary the inherited data is returned unchanged.
		if (this.dict == null) {
			return ja;
		}
		
		// Each call resets the dictionary and then enumerates it with the calculator of this call.
		dict.reset();
		for (Iterator itr = dict.entrys(ca); itr.hasNext();) {
			Dictionary.MV mv = (Dictionary.MV) itr.next();
			// Example: an entry with model 1 and view "North" becomes
			// {"state":"1","name":"North"}, appended after the inherited items.
			ja.put(new JSONObject().put("state",
					Utils.objectToString(mv.getModel())).put("name",
					Utils.objectToString(mv.getView())));
		}
		return ja;
	}
	
	public JSONObject createJSONConfig(Object model, Repository repository,Calculator ca) throws JSONException {
        JSONObject jo = super.createJSONConfig(model, repository, ca);

		// the parameters in dataUrl take the values the report was worked out with
		Map parameterMap = repository.getReportParameterMap();
		// A rendering failure is logged and the url key is omitted; the config is still returned.
		try {
			jo.put("url", TemplateUtils.render(this.dataUrl, parameterMap));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

        return jo;
    }

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals(XML_TAG)) {
				// A TT element without url sets the URL to null.
				this.dataUrl = reader.getAttrAsString("url", null);
			}else if(tagName.equals("Dictionary")){
				this.dict = DataXMLUtils.readXMLDictionary(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (!StringUtils.isEmpty(this.dataUrl)) {
			writer.startTAG(XML_TAG).attr("url", this.dataUrl).end();
		}
		if (this.dict != null) {
			BaseXMLUtils.writeXMLable(writer, this.dict, "Dictionary");
		}
	}

	public boolean equals(Object obj) {
		// The dictionary is left out of equality; only dataUrl and the inherited state are
		// compared.
		return obj instanceof TableTree && super.equals(obj)
				&& ComparatorUtils.equals(this.dataUrl, ((TableTree) obj).dataUrl);
	}
}
