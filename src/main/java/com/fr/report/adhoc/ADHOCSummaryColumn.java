/*
 * Describes a summarised data column: a function key such as sum or count, plus optional weekly,
 * monthly and yearly column names, all stored after the SimpleADHOCColumn fields in JSON and XML.
 * getFunction and getFunctionName resolve the key through two lazily filled maps. The first map is
 * per instance and holds DataFunction objects; the second is shared and holds localised labels.
 * CrossedADHOCReport reads both to build grouper cells and header text, so the key must be set
 * before either is called.
 */
package com.fr.report.adhoc;

import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.SumFunction;

import java.util.HashMap;
import java.util.Map;

public class ADHOCSummaryColumn extends SimpleADHOCColumn{
	
	/**
	 * Per-instance cache from key to DataFunction. It is filled on the first getFunction call, and
	 * clone replaces it with an empty map so each copy builds its own function objects.
	 */
	private Map funMap = new HashMap();
	
	private String weeklySummaryColumn;
	
	private String monthlySummaryColumn;
	
	private String yearlySummaryColumn;
	
	@SuppressWarnings("unchecked")
	public void initMap(){
		if(funMap.size()<1){
			funMap.put("sum",new SumFunction());
			funMap.put("ave",new AverageFunction());
			funMap.put("max",new MaxFunction());
			funMap.put("min",new MinFunction());
			funMap.put("count",new CountFunction());
			funMap.put("weeksummary",new SumFunction());
			funMap.put("monthsummary",new SumFunction());
			funMap.put("yearsummary",new SumFunction());
		}
	}
	
	/**
	 * Shared by every instance. It holds labels only for sum, ave, max, min and count, so the
	 * period keys get no name.
	 */
	private static Map funNameMap = new HashMap();
	
	@SuppressWarnings("unchecked")
	public static void initNameMap(){
		if(funNameMap.size()<1){
			funNameMap.put("sum",Inter.getLocText("DataFunction-Sum"));
			funNameMap.put("ave",Inter.getLocText("DataFunction-Average"));
			funNameMap.put("max",Inter.getLocText("DataFunction-Max"));
			funNameMap.put("min",Inter.getLocText("DataFunction-Min"));
			funNameMap.put("count",Inter.getLocText("DataFunction-Count"));
		}
	}
	
	public Formula createWMYFormula(){
		String formula = null;
		if (getFunctionString().equals("weeksummary")) {

		} else if (getFunctionString().equals("monthsummary")) {
			
		} else if (getFunctionString().equals("yearsummary")) {
			
		}
		return new Formula(formula);
	}

	/**
	 * Returns null for any key not in the map, such as an unknown name; a null key also yields
	 * null, since no null entry is stored.
	 */
	public DataFunction getFunction(){
		if(funMap.size()<1){
			initMap();
		}
		return (DataFunction)funMap.get(getFunctionString());
	}
	
	/**
	 * Example: key "ave" gives the localised DataFunction-Average text, while "weeksummary" gives
	 * null.
	 */
	public String getFunctionName(){
		if(funNameMap.size()<1){
			initNameMap();
		}
		return (String)funNameMap.get(getFunctionString());
	}

	public String getWeeklySummaryColumn() {
		return weeklySummaryColumn;
	}

	public void setWeeklySummaryColumn(String weeklySummaryColumn) {
		this.weeklySummaryColumn = weeklySummaryColumn;
	}

	public String getMonthlySummaryColumn() {
		return monthlySummaryColumn;
	}

	public void setMonthlySummaryColumn(String monthlySummaryColumn) {
		this.monthlySummaryColumn = monthlySummaryColumn;
	}

	public String getYearlySummaryColumn() {
		return yearlySummaryColumn;
	}

	public void setYearlySummaryColumn(String yearlySummaryColumn) {
		this.yearlySummaryColumn = yearlySummaryColumn;
	}

	
	private String function;
	public String getFunctionString() {
		return function;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	
	/**
	 * Only the first non-null of week, month and year is written; "funname" is written whenever
	 * the function is non-null.
	 */
	public JSONObject createJSON() throws Exception{
		JSONObject jo=super.createJSON();
		if (weeklySummaryColumn != null) {
			jo.put("weeksummary", weeklySummaryColumn);
		} else if (monthlySummaryColumn != null) {
			jo.put("monthsummary", monthlySummaryColumn);
		} else if (yearlySummaryColumn != null) {
			jo.put("yearsummary", yearlySummaryColumn);
		}
		if (function != null) {
			jo.put("funname", function);
		}

		return jo;
	}
	
	/**
	 * funname is read unconditionally. The three period names are set only when present, so absent
	 * ones keep their current values.
	 */
	public void parseJSON(JSONObject jo) throws Exception{
		super.parseJSON(jo);
		setFunction(jo.getString("funname"));
		
		if (jo.has("weeksummary")) {
			setWeeklySummaryColumn(jo.getString("weeksummary"));
		}
		
		if (jo.has("monthsummary")) {
			setMonthlySummaryColumn(jo.getString("monthsummary"));
		}
		
		if (jo.has("yearsummary")) {
			setYearlySummaryColumn(jo.getString("yearsummary"));
		}
	}
	
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the funMap reference; giving the copy a fresh map keeps it from
		// sharing cached function objects with the original.
		ADHOCSummaryColumn java = (ADHOCSummaryColumn) super.clone();
		java.funMap = new HashMap();
		return java;
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Each call looks at the current child node. A WSC, MSC, YSC or FUNC tag sets the matching
		// field, and any other tag is ignored here.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
            if ("WSC".equals(tagName)) {
            	weeklySummaryColumn = reader.getElementValue();
            } else if ("MSC".equals(tagName)) {
            	monthlySummaryColumn = reader.getElementValue();
            } else if ("YSC".equals(tagName)) {
            	yearlySummaryColumn = reader.getElementValue();
            } else if ("FUNC".equals(tagName)) {
                function = reader.getElementValue();
            }
        }
	}
	
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Unlike createJSON, every non-null period name is written, so the XML can hold all three
		// at once.
		if (weeklySummaryColumn != null) {
			writer.startTAG("WSC").textNode(weeklySummaryColumn).end();
		}
		if (monthlySummaryColumn != null) {
			writer.startTAG("MSC").textNode(monthlySummaryColumn).end();
		}
		if (yearlySummaryColumn != null) {
			writer.startTAG("YSC").textNode(yearlySummaryColumn).end();
		}
		if (function != null) {
			writer.startTAG("FUNC").textNode(function).end();
		}
	}
	
}
