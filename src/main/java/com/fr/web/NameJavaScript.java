/*
 * Pairs a name with a JavaScript action and moves that pair to and from XML, copying and comparing
 * it by value. The constructors chain down to the two-argument one, so the no-argument form leaves
 * an empty name and a null script. readXML serves both the attribute pass and the child-node
 * passes of the reader: the name attribute sets the name, and a child tagged JavaScript or
 * Hyperlink becomes the script. writeXML emits a NameJavaScript element with the script nested
 * under a JavaScript tag, which readXML accepts back. modFormulaString rewrites the script's
 * parameter values in place through the given MOD_COLUMN_ROW.
 */
package com.fr.web;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.NameObject;
import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

public class NameJavaScript extends NameObject implements XMLable{

	private static final long serialVersionUID = -7431575692380012880L;

	private String name;
	
	private JavaScript javaScript;

	/**
	 * 
	 * 初始构造函数
	 */
	public NameJavaScript() {
		this(null);
	}

	/**
	 * 
	 * 初始构造函数
	 */
	public NameJavaScript(JavaScript javaScript) {
		this("", javaScript);
	}

	/**
	 * 
	 * 初始构造函数
	 */
	public NameJavaScript(String name, JavaScript javaScript) {
		this.name = name;
		this.javaScript = javaScript;
	}
	
	/**
	 * 获取名称
	 * 
	 * @return 名称
	 */
	public String getName(){
		return this.name;
	}

	/**
	 * 设置名称
	 * 
	 * @param name 名称
	 */
	public void setName(String name){
		this.name = name;
	}
	
	/**
	 * 获取参数项
	 * 
	 * @return 参数
	 */
	public Object getObject(){
		return this.javaScript;
	}

	/**
	 * 设置参数项
	 * 
	 * @param javascript 参数
	 */
	public void setObject(Object javascript){
		// Any non-null argument that is not a JavaScript throws ClassCastException here; null
		// passes and clears the script.
		this.javaScript = (JavaScript)javascript;
	}

	/**
	 * 获取参数项
	 * 
	 * @return 参数
	 */
	public JavaScript getJavaScript(){
		return this.javaScript;
	}

	/**
	 * 设置参数项
	 * 
	 * @param javascript 参数
	 */
	public void setJavaScript(JavaScript javascript){
		this.javaScript = javascript;
	}

    public void modFormulaString(MOD_COLUMN_ROW mcr){
    	// A missing script, a null parameter array or a null entry is skipped, so the call is a
    	// no-op in those cases.
    	if(this.javaScript != null){
    		Parameter[] ps = this.javaScript.getParameters();
    		for(int i=0; ps!=null&&i<ps.length; i++){
    			Parameter parameter = ps[i];
    			if(parameter != null){
    				// The parameter object itself is updated, so every holder of this script sees
    				// the new value.
    				parameter.setValue(mcr.mod_object(parameter.getValue()));
    			}
    		}
    	}
    }
       
	/**
	 * 读取属性
	 * 
	 * @param reader XML读取器
	 * 
	 */
	public void readXML(XMLableReader reader){
		if(reader.isAttr()){
			
			String name = reader.getAttrAsString("name", null);
			// Without a name attribute the current name is kept, which is "" for an instance built
			// by the no-argument constructor.
			if(name != null){
				this.setName(name);
			}
		}

		if(reader.isChildNode()){
			
			String tag = reader.getTagName();
			// Both tags are parsed the same way; any other child tag is ignored and leaves the
			// script unchanged.
			if("JavaScript".equals(tag) || "Hyperlink".equals(tag)){
			
				this.setJavaScript(BaseXMLUtils.readJavaScript(reader));
			}
		}
	}

	/**
	 * 输出到流
	 * 
	 *  writer XML输出器
	 * 
	 */
	public void writeXML(com.fr.base.xml.XMLPrintWriter writer){
		writer.startTAG("NameJavaScript").attr("name", this.name);
		BaseXMLUtils.writeXMLable(writer, this.javaScript, "JavaScript");
		writer.end();
	}
	
	/**
	 * clone
	 * 
	 * @return Object
	 * @throws CloneNotSupportedException Clone不支持
	 */
	public Object clone() throws CloneNotSupportedException {

		// The name String is shared with the copy, while the script is cloned below so edits to
		// one copy's script don't reach the other.
		NameJavaScript nameHyper = (NameJavaScript)super.clone();
		if(this.javaScript != null){
			nameHyper.setJavaScript((JavaScript)this.javaScript.clone());
		}
		return nameHyper;
	}
	
	/**
	 * 比较。
	 * @param o 另一个。
	 * @return 是否相等。
	 */
	public boolean equals(Object o){
		if (!(o instanceof NameJavaScript)) {
			return false;
		}

		NameJavaScript p = (NameJavaScript) o;
		// Names must be equal exactly, and the check runs on the other object's name.
		if (!p.getName().equals(this.getName())) {

			return false;
		}
		// A null script equals only a null script; otherwise JavaScript.equals decides.
		if (p.getJavaScript() == null ? this.getJavaScript() != null : !p.getJavaScript().equals(this.getJavaScript())) {

			return false;
		}
		return true;
	}
}
