/*
 * Holds an ordered list of NameJavaScript entries and writes them as one NameJavaScriptGroup
 * element. A single script passed to a constructor is wrapped under the name "Default". On
 * reading, the attribute pass empties the list, and then each NameHyperlink or NameJavaScript
 * child is parsed into a new NameJavaScript and appended, so file order becomes list order. clone
 * copies every entry, and equals compares entries pair by pair in that order.
 */
package com.fr.web;

import com.fr.base.FCloneable;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 名字链接组。<br>
 */
public class NameJavaScriptGroup implements XMLReadable, Serializable, FCloneable {

	private static final long serialVersionUID = -3720916110080326383L;
	
	public static final String OLD_XML_TAG = "NameHyperlinkGroup";
	public static final String XML_TAG = "NameJavaScriptGroup";
	
	/**
	 * Raw list whose elements are NameJavaScript; getNameHyperlink casts on each read.
	 */
	private List links = new ArrayList();
	
	public NameJavaScriptGroup(){
		super();
	}
	
	public NameJavaScriptGroup(JavaScript javascript){
		this(new NameJavaScript("Default", javascript));
	}
	
	public NameJavaScriptGroup(NameJavaScript namehyper){
		this(new NameJavaScript[]{namehyper});
	}
	
	public NameJavaScriptGroup(NameJavaScript[] namehypers){
		super();
		
		// Entries keep the array's order; null elements are stored as given.
		links.addAll(Arrays.asList(namehypers));
	}
	
	public int size(){
		return this.links.size();
	}
	
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0..size()-1.
	 */
	public NameJavaScript getNameHyperlink(int i){
		return (NameJavaScript)this.links.get(i);
	}
	
	public void addNameHyperlink(NameJavaScript nameHyperlink){
		this.links.add(nameHyperlink);
	}

	/**
	 *
	 * 处理行列增减.

	 * @param mcr 行列变化
	 **/
	public void modFormulaString(MOD_COLUMN_ROW mcr){
		for(int i=0; i<size(); i++){
			NameJavaScript nj = this.getNameHyperlink(i);
			if(nj != null){
				nj.modFormulaString(mcr);
			}
		}
	}
	
	/**
	 * 读取属性
	 * 
	 * @param reader XML读取器
	 * @see com.fr.base.xml.XMLReadable#readXML(com.fr.base.xml.XMLableReader)
	 */
	public void readXML(XMLableReader reader){
		if(reader.isAttr()){
			// Clearing on the attribute pass means a reused group is rebuilt from the XML instead
			// of gaining entries.
			this.links.clear();
		}

		if(reader.isChildNode()){

			String tag = reader.getTagName();
			if("NameHyperlink".equals(tag) || "NameJavaScript".equals(tag)){

				NameJavaScript nj = new NameJavaScript();
				reader.readXMLObject(nj);
				this.links.add(nj);
			}
		}
	}

	/**
	 * 输出到流
	 *
	 *  writer XML输出器
	 */
	public void writeXML(XMLPrintWriter writer){
		// An empty group writes no element at all, so readers see no NameJavaScriptGroup tag for
		// it.
		if(this.size() == 0){
			return;
		}
		writer.startTAG(XML_TAG);
		for(int i=0; i<this.size(); i++){
			this.getNameHyperlink(i).writeXML(writer);
		}
		writer.end();
	}
	
	/**
	 * clone
	 * 
	 * @return Object
	 * @throws CloneNotSupportedException Clone不支持
	 * @see com.fr.base.FCloneable#clone()
	 */
	public Object clone() throws CloneNotSupportedException {

		NameJavaScriptGroup nhg = (NameJavaScriptGroup)super.clone();
		if(links != null){
			// A fresh list keeps additions to the clone out of the original.
			nhg.links = new ArrayList(this.size());
			for(int i=0, size=this.size(); i<size; i++){
				nhg.links.add((NameJavaScript)this.getNameHyperlink(i).clone());
			}
		}
		return nhg;
	}
	
	/**
	 * 比较。
	 * @param o 另一个。
	 * @return 是否相等。
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o){
		if (!(o instanceof NameJavaScriptGroup)) {
			return false;
		}

		NameJavaScriptGroup nhg = (NameJavaScriptGroup) o;
		if (nhg.size() != this.size()) {
			return false;
		}
		// Order matters: two groups with the same entries in a different order are not equal.
		for(int i=0; i<nhg.size(); i++){
			if(!nhg.getNameHyperlink(i).equals(this.getNameHyperlink(i))){
				return false;
			}
		}
		return true;
	}
	
}
