/*
 * Holds one input check for a written cell: a Formula, the message to show, and a result type that
 * is 0 for success, 1 for error or 2 for warning. Only the formula and the message go through XML.
 * writeXML emits a VV element that holds the formula object and, when a formula is set and the
 * message is non-empty, a Message child; readXML reads those two children back. The type, the
 * related cell names and the sheet map stay in memory only, and toString builds a localized
 * one-line summary from type, formula and message.
 */
package com.fr.report.write;

import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.Map;

/**
 * 单元格数据录入合法判断接口
 * 
 */
public class ValueVerifier 
               implements XMLable {
    
	public final static String XML_TAG = "VV";	
	
    /**
     * These are the values stored in type. toString picks its label from these three, and any
     * other number gets an empty label.
     */
    public final static int SUCCESS = 0;
    public final static int ERROR = 1;
    public final static int WARNING = 2;
    
    private Formula formula = null;
    private String message = "";
    private int type = SUCCESS;
    /**
     * Neither readXML nor writeXML touches columnRows or sheetColumnRowMap, so both exist only in
     * memory, and clone shares them with the copy.
     */
    private String[] columnRows;
    
	private Map sheetColumnRowMap = null; 
	/*关联的Sheet单元格*/
	
	
    public ValueVerifier(){
    }
    
    /**
     * Wraps the raw text in a new Formula, so the formula is set even when the text is null or
     * empty.
     */
    public ValueVerifier(String formula, String message) {
    	this();
    	this.setFormula( new Formula(formula) ); 
    	this.setMessage(message);
    }
    
    /**
     * 取得录入判断表达式
     * @return 录入判断表达式
     */
    public Formula getFormula() {
        return formula;
    }

   /**
     * 设置录入判断表达式
     * @param _formula 录入判断表达式
     */
    public void setFormula(Formula _formula) {
        formula = _formula;
    }
    
    /**
     * 得到关联单元格名字,不等于ColumnRow.
     * @return 关联单元格的名字
     */
	public String[] getColumnRows(){
		return columnRows;
	}
	
	/**
	 * 设置关联单元格
	 * @param columnRows 关联单元格
	 */
	public void setColumnRows(String[] columnRows){
		this.columnRows = columnRows;
	}

	/**
	 * 验证结果类型
	 * @return 验证结果类型
	 */
    public int getType() {
        return type;
    }
    /**
     * 设置验证结果的类型
     * @param _type 验证结果类型 0:SUCCESS 1:ERROR 2:WARNING
     */
    public void setType(int _type) {
        type = _type;
    }
    
    public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map getSheetColumnRowMap(){
		return sheetColumnRowMap;
	}
	
	public void setSheetColumnRowMap(Map _sheetColumnRowMap){
		this.sheetColumnRowMap = _sheetColumnRowMap;
	}

    /**
     * 读取XML
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // Only child elements carry data. Attribute events for the VV element are ignored, so type
        // keeps its default of SUCCESS after reading.
        if (reader.isChildNode()) {
        	
            String tagName = reader.getTagName();
            if ("O".equals(tagName)) {
            	Object obj = BaseXMLUtils.readObject(reader); 
            	// A stored object that is not a Formula is read but dropped, and the previous
            	// formula stays in place.
            	if (obj instanceof Formula){
                	this.setFormula( (Formula)obj );
                }
            } else if ("Message".equals(tagName)) {
            	
            	this.setMessage(reader.getElementValue());
            }
        }
    }

    /**
     * 输出XML
     * @param writer XML输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Without a formula only an empty VV element is written, so the message is not written
        // either.
        if (formula != null) {
        	BaseXMLUtils.writeObject(writer, formula);
        	
            if (!StringUtils.isEmpty(message)) {
            	writer.startTAG("Message")
	                  .textNode(this.message)
	                  .end();
            }
        }
        
        writer.end();
    }
    
    
	/**
	 * 返回表达式的表面值
	 */
	public String toString() {
		StringBuffer textBuffer = new StringBuffer();
        textBuffer.append('[');
		// Example: type ERROR, formula text A1>0 and message bad give [Error] Expression: A1>0
		// Message: bad, with each label taken from the current locale and the formula in its
		// string form.
		if (getType() == SUCCESS) {
		    textBuffer.append(Inter.getLocText("Success"));
            textBuffer.append(']');
            textBuffer.append(' ');
            textBuffer.append(Inter.getLocText("Expression"));
            textBuffer.append(": ");
            textBuffer.append(formula);	        
		}else {
		    // An unknown type leaves the prefix empty, so the text starts with [] followed by the
		    // expression and message parts.
		    String messagePrefix = "";
		    if (getType() == ERROR) {
		    	messagePrefix = Inter.getLocText("Error");
		    }else if (getType() == WARNING) {
			    messagePrefix = Inter.getLocText("Warning");
		    }
	        textBuffer.append(messagePrefix);
            textBuffer.append(']');
            textBuffer.append(' ');
            textBuffer.append(Inter.getLocText("Expression"));
            textBuffer.append(": ");
		    textBuffer.append(formula);
            textBuffer.append("  ");
            textBuffer.append(Inter.getLocText("Message"));
            textBuffer.append(": ");
		    textBuffer.append(message);
		}
        return textBuffer.toString();
	}
	
    public Object clone() throws CloneNotSupportedException {
        // The formula is cloned so that edits to the copy's formula do not reach this one. The
        // message String and the other references are shared.
        ValueVerifier vv = (ValueVerifier)super.clone();
        if (formula != null) {
            vv.setFormula( (Formula)formula.clone() );
        }
        return vv;
    }
 
}
