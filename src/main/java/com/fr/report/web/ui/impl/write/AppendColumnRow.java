/*
 * Defines a toolbar button that adds records by calling appendReportRC with a stored count, and
 * saves that count to XML only when it differs from the default of 1.
 */
package com.fr.report.web.ui.impl.write;

import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 批量插入行
 */
public class AppendColumnRow extends ToolBarButton{
	
	/**
	 * Number passed to appendReportRC on each click, so a count of 3 produces appendReportRC(3).
	 */
	private int count = 1;

	public AppendColumnRow(){
		super(new StringBuffer().append(TemplateUtils.i18nTpl("Add"))
								.append(TemplateUtils.i18nTpl("Record"))
								.toString(), 
			  IconManager.APPENDCOLUMN.getName());
	}
	
	public int getCount(){
		return count;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	
	//点击
	protected JavaScriptImpl clickAction(Repository data){
		return new JavaScriptImpl(WebContentUtils.getContentPanel(data) + ".appendReportRC(" + count + ")");
	}
	
	//写出xml
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// A count of 1 is the default, so no Count tag is written, and reading such XML back
		// leaves the field at 1.
		if(count == 1){
			return;
		}
		writer.startTAG("Count").textNode(String.valueOf(count)).end();
	}
	
	//读取xml
	public void readXML(XMLableReader reader) {
	     super.readXML(reader);
	     if(reader.isChildNode()){
			 String tagName = reader.getTagName();
			 if (tagName.equals("Count")) {
				 String c = reader.getElementValue();
				 if(c != null){
					 // Integer.valueOf throws NumberFormatException on non-numeric text;
					 // <Count>3</Count> sets count to 3.
					 setCount(Integer.valueOf(c));
				 }
			 }
		 }
    }
}
