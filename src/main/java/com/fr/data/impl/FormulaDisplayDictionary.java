/*
 * Abstract dictionary whose key/value pairs come from the rows of a table data set that a subclass
 * supplies through asTableData. On first use, createKVS previews that table data with parameter
 * values taken from the calculator. It turns each row into a pair read from the key and value
 * column indexes, and when a formula is set, the value is replaced by that formula's result with
 * "$$$" bound to the key. The pairs stay cached in kvs until reset clears them, and get and entrys
 * share that cache. The column indexes, formula and condition are saved under one
 * "FormulaDictAttr" element.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 由数据集的key列和value列（或value公式）构成的字典
 */
public abstract class FormulaDisplayDictionary implements Dictionary {
	
	/**
	 * Within this class the condition feeds only getDependence, the XML and clone; it is not
	 * applied when rows are read.
	 */
	protected Condition condition = null;
	/**
	 * Both indexes default to 0, so an unconfigured dictionary maps the first column to itself.
	 */
	protected int keyColumnIndex = 0;
	protected int valueColumnIndex = 0;
	// value的计算公式，不为空时用它计算显示值
	protected Formula formula;
		
	/**
	 * 字典数据的缓存
	 */
	protected transient List kvs = null;

	public FormulaDisplayDictionary() {
		super();
	}
	
	public int getKeyColumnIndex() {
		return keyColumnIndex;
	}

	public void setKeyColumnIndex(int keyColumnIndex) {
		this.keyColumnIndex = keyColumnIndex;
	}

	public int getValueColumnIndex() {
		return valueColumnIndex;
	}

	public void setValueColumnIndex(int valueColumnIndex) {
		this.valueColumnIndex = valueColumnIndex;
	}

	public Formula getFormula() {
		return formula;
	}

	public void setFormula(Formula formula) {
		this.formula = formula;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	
	/**
	 * 这里需要说明的是本方法必须实现为线程安全
	 * 
	 * @param calculator 环境，如果没传入，就用默认的
	 * @return 依赖的参数名字数组
	 */
	public String[] getDependence(Calculator calculator) {
		// Only the condition's dependences are reported; parameters used by the formula or the
		// table data are not included.
		if (condition != null)
			return condition.getDependence();
		else
			return new String[0];
	}

	/**
	 * key 返回制定key的value值
	 */
	public Object get(Object key, Calculator calculator) {
		// The cache is built only if it is empty. The first pair whose model equals the key is
		// returned, and null when none does.
		createKVS(calculator);
		
		MV mv;
		for (int i = 0, len = kvs.size(); i < len; i++) {
			mv = (MV) kvs.get(i);
			if (ComparatorUtils.equals(mv.getModel(), key)) {
				return mv.getView();
			}
		}
		return null;
	}
	
	/**
	 * 返回字典的遍历器
	 * @return 遍历器
	 */	
	public Iterator entrys(Calculator calculator) {
		createKVS(calculator);
		return new EntryIterator();
	}

	private void createKVS(Calculator calculator){
		// The rows are read only once. A null table data gives the shared empty list, and a later
		// reset is needed to try again.
		if (kvs == null) {
			final TableData td = asTableData(calculator);
			if (td == null) {
				kvs = Collections.EMPTY_LIST;
				return;
			}
			kvs = new ArrayList();
			TableData dataPane = null;
						
			Map m = new HashMap();
			// Each table-data parameter is resolved by evaluating its name in the calculator.
			// Names that fail to evaluate are left out of the map, and with no calculator the map
			// stays empty.
			if (calculator != null) {
				Parameter[] parameters = td.getParameters(calculator);
				for (int i = 0; i < parameters.length; i++) {
					Parameter p = parameters[i];
					try {
						Object obj = calculator.evalValue(p.getName());
						m.put(p.getName(), obj);
					} catch (UtilEvalError e) {
						// Do nothing
					}
				}
			}
			try {
				// If the preview fails, the empty table data is used, so the dictionary ends up
				// empty rather than throwing.
				dataPane = FRContext.getCurrentEnv().previewTableData(td, m, -1);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				dataPane = TableData.EMPTY_TABLEDATA;
			}
			DataModel dm = dataPane.createDataModel(null);
			
			int rc;
			// A TableDataException stops reading but keeps the pairs already added, so a failure
			// at row 3 leaves rows 0 to 2 cached.
			try {
				rc = dm.getRowCount();
				for (int ii = 0; ii < rc; ii++) {
					kvs.add(createMV(dm, ii, calculator));
				}
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			// The data model is released whether or not reading succeeded.
			try {
				dm.release();
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	/**
	 * 返回字典取数用的数据集
	 * @param calculator 计算器
	 * @return 数据集，为null时字典为空
	 */
	protected abstract TableData asTableData(Calculator calculator);

	/**
	 * 由数据模型的第row行生成一个键值对
	 * @return 键值对
	 */
	protected MV createMV(DataModel dm, int row, Calculator calculator) throws TableDataException {
		// The value column is read even when a formula will replace the value.
		Object key = dm.getValueAt(row, keyColumnIndex);
		Object value = dm.getValueAt(row, valueColumnIndex);
		//对value再次做一下formula的计算就可以了
		if (this.getFormula() != null) {
			if (calculator == null) // 取默认环境
				calculator = Calculator.createCalculator();
			// "$$$" is left set on the calculator after the call. If evaluation fails, the value
			// keeps the column value. For example, with key "A", a value cell "Apple" and a
			// formula set, the value becomes the formula's result with $$$ = "A".
			calculator.set("$$$", key);
			try {
				value = calculator.evalValue(this.getFormula());
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		return new MV(key, value);
	}
	

	/**
	 * 释放
	 */
	public void reset() {
		kvs = null;
	}
	

	/**
	 * 读取XML
	 * @param reader XML Reader
	 */
	public void readXML(XMLableReader reader) {
		// Missing "ki" and "vi" attributes default to 0. The formula is set only when its
		// attribute is present, and a nested "Condition" child is read into condition.
		if (reader.isChildNode()) {
			if ("FormulaDictAttr".equals(reader.getTagName())) {
				setKeyColumnIndex(reader.getAttrAsInt("ki", 0));
				setValueColumnIndex(reader.getAttrAsInt("vi", 0));
				String f = reader.getAttrAsString("formula", null);
				if (f != null){ 
					setFormula(new Formula(f));
				}
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if ("Condition".equals(tagName)) {
								condition = DataXMLUtils.readCondition(reader);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 写XML
	 * @param writer XML Writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		// "vi" is written only when there is no formula, so after a round trip a formula
		// dictionary has valueColumnIndex 0.
		writer.startTAG("FormulaDictAttr").attr("ki", getKeyColumnIndex());
		// 有公式时写formula，否则写vi
		if(formula != null)	
			writer.attr("formula", getFormula().getContent());
		else
			writer.attr("vi", getValueColumnIndex());
		if (condition != null) {
			DataXMLUtils.writeXMLCondition(writer, condition);
		}
		writer.end();
	}
	

	
	/**
	 * 判断是否相等
	 * @param obj 对象
	 * @return 相等，返回true.
	 */
	public boolean equals(Object obj) {
		// Condition is not compared, so two dictionaries that differ only in condition are equal.
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof FormulaDisplayDictionary)) {
			return false;
		}
		return getKeyColumnIndex() == ((FormulaDisplayDictionary) obj)
				.getKeyColumnIndex()
				&& getValueColumnIndex() == ((FormulaDisplayDictionary) obj)
						.getValueColumnIndex()
				&& ComparatorUtils.equals(this.formula,
						((FormulaDisplayDictionary) obj).getFormula())
				;
	}
	
	public String toString() {
		return getClass().getName();
	}

	/**
	 * 克隆
	 * @return 克隆所得的对象.
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the clone shares the formula and any cached kvs
		// list; only condition gets its own copy.
		FormulaDisplayDictionary dict = (FormulaDisplayDictionary) super.clone();
		// condition做深克隆
		if (this.condition != null)
			dict.condition = (Condition) this.condition.clone();
		return dict;
	}

	/**
	 * 遍历器类
	 */
	private class EntryIterator implements Iterator {

		/**
		 * Index of the next pair in the shared kvs cache.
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
