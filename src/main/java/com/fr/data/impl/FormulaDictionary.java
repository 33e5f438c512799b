/*
 * Builds a dictionary of key/display pairs by evaluating two formula strings with a Calculator.
 * The key formula is evaluated once per build to give the list of keys. For each key, the
 * calculator variable "$$$" is set to that key and the value formula is evaluated; when no value
 * formula is set, the key itself is used. Both entrys and get rebuild the pair list kvs on every
 * call, so an iterator reads whatever list the latest call on this instance left. The two formulas
 * are saved as separate XML child elements and are the only state compared by equals.
 */
package com.fr.data.impl;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.util.BaseScriptUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormulaDictionary extends AbstractDict {

	public static final String XML_TAG = "FormulaDict";
	public static final String E_XML_TAG = "EFormulaDict";

	// OBJECT : 字典返回的key
	private String produceFormula;

	private String excuteFormula;

	public FormulaDictionary() {
		super();
	}

	/**
	 * 取字典的key
	 */
	public String getProduceFormula() {
		return produceFormula;
	}

	/**
	 * 设置字典的key
	 */
	public void setProduceFormula(String produceFormula) {
		this.produceFormula = produceFormula;
	}

	public String getExcuteFormula() {
		return excuteFormula;
	}

	public void setExcuteFormula(String excuteFormula) {
		this.excuteFormula = excuteFormula;
	}

	/**
	 * 这里需要说明的是本方法必须实现为线程安全
	 * 
	 * @param calculator
	 *            环境，如果没传入，就用默认的
	 * @return 依赖的参数名字数组
	 */
	public String[] getDependence(Calculator calculator) {
		// Each formula has its first character dropped before its dependences are parsed, so
		// stored formulas are expected to carry a one-character prefix. The result lists the
		// superclass dependences, then the value formula's, then the key formula's.
		String[] excuteFormulaDepence = new String[0];
		if (StringUtils.isNotEmpty(excuteFormula)) {
			excuteFormulaDepence = BaseScriptUtils
					.getDependenceByFormula(excuteFormula.substring(1));
		}
		String[] produceFormulaDepence = new String[0];
		if (StringUtils.isNotEmpty(produceFormula)) {
			produceFormulaDepence = BaseScriptUtils
					.getDependenceByFormula(produceFormula.substring(1));
		}
		excuteFormulaDepence = (String[]) ArrayUtils.addAll(
				excuteFormulaDepence, produceFormulaDepence);
		return (String[]) ArrayUtils.addAll(super.getDependence(calculator),
				excuteFormulaDepence);
	}

	/**
	 * 返回字典的遍历器
	 * @param calculator
	 * @return 遍历器
	 */
	public Iterator entrys(Calculator calculator) {
		createKVS(calculator);
		return new EntryIterator();
	}

	/**
	 *  返回指定<code>key<code>的<code>value<code>值
	 * @param key key的值
	 * @param calculator calculator
	 * @return value值
	 */
	public Object get(Object key, Calculator calculator) {
		// The key is pushed as the current value so formulas evaluated during the rebuild can
		// refer to it. It is removed straight after, so it does not stay in the caller's
		// calculator.
		CurrentValueNameSpace ns = new CurrentValueNameSpace(key);
		calculator.pushNameSpace(ns);
		createKVS(calculator);
		calculator.removeNameSpace(ns);

		int i, len;
		
		Dictionary.MV mv;
		// Linear search in which the first pair whose model equals the key wins; null is returned
		// when no key matches.
		for (i = 0, len = kvs.size(); i < len; i++) {
			mv = (Dictionary.MV) kvs.get(i);
			if (ComparatorUtils.equals(mv.getModel(), key)) {
				return mv.getView();
			}
		}
		return null;
	}
	
	/**
	 * Drops the pair list; the next entrys or get call builds it again.
	 */
	public void reset(){
		kvs = null;
	}	

	/**
	 * Transient cache of Dictionary.MV pairs, rebuilt by createKVS and read by get and
	 * EntryIterator.
	 */
	private transient List kvs;
	
	private void createKVS(Calculator calculator) {
		// With no calculator supplied, a fresh default one is used.
		if (calculator == null) // 取默认环境
			calculator = Calculator.createCalculator();
		List keys = keyProduce(calculator);
		kvs = new ArrayList(keys.size());
		for (int i = 0, len = keys.size(); i < len; i++) {
			Object key = keys.get(i);
			// "$$$" is bound to the current key before the value formula runs, so that formula can
			// read the key it is computing a display for.
			if(len > 0) calculator.set("$$$", key); // 让计算器变量能够引用当前数据
			kvs.add(new Dictionary.MV(key, valueProduce(key, calculator)));
		}
		// Removing the variable afterwards keeps it from leaking into later evaluations on the
		// same calculator.
		calculator.remove("$$$");
	}

	/**
	 * 计算出字典的key
	 * @param calculator 环境，在该环境里计算出字典的key，如果为null，则用默认的环境
	 * @return keys的List
	 */
	private List keyProduce(Calculator calculator) {
		if (calculator == null) // 取默认环境
			calculator = Calculator.createCalculator();
		Object result = null;
		try {
			if (!StringUtils.isEmpty(produceFormula))
				result = calculator.evalValue(produceFormula);
		} catch (UtilEvalError e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		FArray array;
		// A non-array result is wrapped as a one-element array. For example, a key formula giving
		// 5 yields keys [5], and an empty or failing key formula yields [null], that is one pair
		// keyed by null.
		if (result instanceof FArray) {
			array = (FArray) result;
		}
		else {
			array = new FArray(new Object[] { result });
		}
		return array.toList();
	}

	/**
	 * The result starts as the key, so when there is no value formula, or when its evaluation
	 * fails, each key maps to itself.
	 */
	private Object valueProduce(Object key, Calculator calculator) {
		Object result = key;
		try {
			if (!StringUtils.isEmpty(excuteFormula))
				result = calculator.evalValue(excuteFormula);
		} catch (UtilEvalError e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 读取XML
	 * @param reader XML读取者
	 */
	public void readXML(XMLableReader reader) {
		// Called for each node: the FormulaDict tag sets the key formula and the EFormulaDict tag
		// sets the value formula.
		super.readXML(reader);
		if (reader.isChildNode()) {
			if (XML_TAG.equals(reader.getTagName())) {
				setProduceFormula(reader.getElementValue());
			} else if (E_XML_TAG.equals(reader.getTagName())) {
				setExcuteFormula(reader.getElementValue());
			}
		}
	}

	/**
	 * 写XML
	 * @param writer XML writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Empty formulas are not written, so after reading the XML back those fields stay null.
		if (!StringUtils.isEmpty(produceFormula))
			writer.startTAG(XML_TAG).textNode(produceFormula).end();
		if (!StringUtils.isEmpty(excuteFormula))
			writer.startTAG(E_XML_TAG).textNode(excuteFormula).end();
	}
	
	/**
	 * 判断对象是否相等
	 */
	public boolean equals(Object obj) {
		// Only the two formula strings are compared; superclass state does not take part.
		return (obj instanceof FormulaDictionary) &&
				ComparatorUtils.equals(((FormulaDictionary) obj).excuteFormula,
					excuteFormula)
				&& ComparatorUtils.equals(((FormulaDictionary) obj).produceFormula,
					produceFormula);
	}

	/**
	 * 遍历器类
	 */
	private class EntryIterator implements Iterator {

		/**
		 * Index of the next pair to return from kvs.
		 */
		private int next = 0;

		/**
		 * 判断是否有下一个对象
		 * @return 若还有下一对象，返回true
		 */
		public boolean hasNext() {
			return next < kvs.size();
		}

		/**
		 * 返回下一对象
		 * @return 下一对象
		 */
		public Object next() {
			Object rv = kvs.get(next);
			next++;
			return rv;
		}

		/**
		 * 移除对象
		 */
		public void remove() {
			// doNothing
		}
	}
}
