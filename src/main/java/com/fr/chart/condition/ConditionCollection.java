/*
 * Holds an ordered list of conditional attributes plus a default, and picks which one applies to a
 * chart data point, a series or an integer. getAttr runs every list entry against one shared
 * Calculator and keeps the last match, or falls back to the default. getConditionAttr then looks
 * for a condition class first in that result, then in the default, and otherwise builds one.
 * dealFormula and modFormulaString pass the same argument to the default and to every entry.
 * readXML accepts the current DefaultAttr/ConditionAttrList layout and two older layouts, and
 * writeXML writes only the current one.
 */
package com.fr.chart.condition;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.plot.CustomAttr;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ConditionResult;
import com.fr.data.condition.ListCondition;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

public class ConditionCollection implements XMLable {
	private static final long serialVersionUID = 1829765835005242032L;
	public static final String XML_TAG = "ConditionCollection"; 
	/**
	 * Entries are cast to ConditionAttr wherever they are read, so only ConditionAttr instances
	 * belong here; CustomAttr qualifies because it is assigned to ConditionAttr variables in
	 * readXML. Order matters, because later matches win in getAttr.
	 */
	private List attrList = new ArrayList();	  //ConditionAttr
    /**
     * Returned by getAttr when no entry matches or the argument has an unsupported type; it is
     * null only after setDefaultAttr or readXML store null.
     */
    private ConditionAttr defaultAttr = new ConditionAttr();		//缺省属性
    
    /**
     * Stores the caller's list itself, not a copy, so the caller's later changes show through; a
     * null list makes add, clear and getAttr throw.
     */
    public void setAttrList(List attrList){
    	this.attrList = attrList;
    }
    
    public List getAttrList(){
    	return this.attrList;
    }
    
    /**
     *添加一条的条件属性
     */
    public void add(ConditionAttr ca) {        
        attrList.add(ca);        
    }
    
    /**
     *清空条件属性
     */
    public void clear() {
        attrList.clear();
    }
    
    /**
	 * 传进的参数有三种形式：DataPoint、DataSeries或Integer，对于不是这些形式的，直接返回默认的属性
	 */
    public ConditionAttr getAttr(Object categoryOrValue) {
        //缺省的filter，为不做任何筛选
        ConditionAttr retAttr = defaultAttr;
        // One calculator is created per call and shared by every eval in the loop below.
        Calculator calculator = Calculator.createCalculator();
        // Any other argument type skips evaluation entirely and returns defaultAttr, even when
        // entries exist.
        if (categoryOrValue instanceof DataPoint || categoryOrValue instanceof DataSeries || categoryOrValue instanceof Integer) {
	        // The loop never stops at the first match; each matching entry overwrites retAttr, so
	        // if entries A and B both match, B is returned.
	        for (int i = 0; i < attrList.size(); i++) {        	         
	            if (((ConditionAttr)(attrList.get(i))).eval(categoryOrValue, calculator)){
	                retAttr = ((ConditionAttr)(attrList.get(i)));
	            }
	        }
        }
        return retAttr;
    }

	public ConditionAttr getDefaultAttr() {
		return defaultAttr;
	}

	public void setDefaultAttr(ConditionAttr defaultAttr) {
		this.defaultAttr = defaultAttr;
	}
    
	//获得当前条件属性中有没有相应的condition，如果有，那么就返回，没有就找defaultAttr里有没有，
	//还是没有，那么自己创建一个。
	public DataSeriesCondition getConditionAttr(Class conditionClass, Object categoryOrValue){
		// Lookup runs through the matching attribute, then the default, then ConditionAttrFactory.
		// When getAttr already returned the default, the second lookup repeats the first. This
		// method does not store a newly created condition anywhere.
		DataSeriesCondition condition = this.getAttr(categoryOrValue).isContains(conditionClass);
		if(condition == null){
			condition = this.getDefaultAttr().isContains(conditionClass);
			if(condition == null){
				condition = ConditionAttrFactory.createConditionAttr(conditionClass, categoryOrValue);
			}
		}
		return condition;
	}
	
	/**
	 * 处理缓存的条件属性中的公式
	 * @param c 计算器
	 */
	public void dealFormula(Calculator c) {
		// The default goes first, then each entry in list order; the null checks let a collection
		// whose default or list was set to null still be processed.
		if (defaultAttr != null) {
			defaultAttr.dealFormula(c);
		}
		if (attrList != null) {
			if (attrList.size() > 0) {
				for (int i = 0; i < attrList.size(); i++) {
					((ConditionAttr) attrList.get(i)).dealFormula(c);
				}
			}
		}
	}
	
	/**
	 * Same traversal as dealFormula, handing the column/row change to the default and to every
	 * entry.
	 */
	public void modFormulaString(MOD_COLUMN_ROW mcr) {
		if (defaultAttr != null) {
			defaultAttr.modFormulaString(mcr);
		}
		if (attrList != null) {
			if (attrList.size() > 0) {
				for (int i = 0; i < attrList.size(); i++) {
					((ConditionAttr) attrList.get(i)).modFormulaString(mcr);
				}
			}
		}
	}
	
	public void readXML(XMLableReader reader) {
		
        if (reader.isChildNode()) {
            
        	String tagName = reader.getTagName();
        	
            // The default is read through BaseXMLUtils and then cast, so the stored element must
            // describe a ConditionAttr or a subtype.
            if (tagName.equals("DefaultAttr")) {
                defaultAttr = (ConditionAttr) BaseXMLUtils.readXMLable(reader);
            } else if (tagName.equals("ConditionAttrList")) {
                // Current layout: each List child holds one ConditionAttr or CustomAttr, added in
                // document order; the index attribute only decides whether the element is read and
                // does not set the entry's position.
                reader.readXMLObject(new XMLReadable(){
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {                            
                            String tagName = reader.getTagName();   
                            if("List".equals(tagName)){
                            	// A missing index attribute yields -1, and that List element is
                            	// skipped.
                            	final int i = reader.getAttrAsInt("index", -1);
                            	if(i != -1){
			                    	reader.readXMLObject(new XMLObject(new Integer(i)){
			
			                            public void readXML(XMLableReader reader) {
			                                
			                                if (reader.isChildNode()) {
			                                    
			                                	String tagName = reader.getTagName();
			                                	
			                                    if (tagName.equals("ConditionAttr")) {
			                                    	ConditionAttr conditionAttr = new ConditionAttr();
			                                    	conditionAttr.readXML(reader);
			                                        // Entries are appended, so reading into a collection
			                                        // that already has entries keeps the old ones ahead
			                                        // of the new ones.
			                                        attrList.add(conditionAttr);
			                                    } else if (tagName.equals("CustomAttr")) {
			                                    	CustomAttr customAttr = (CustomAttr)reader.readXMLObject(new CustomAttr());
			                                        attrList.add(customAttr);
			                                    }
			                                }
			                            }

			                        });
                                }
                            }
                        }
                    }
                });
            } else if(tagName.equals("SeriesAttr")){
            	/**
            	 * 这里是兼容以前没有条件属性时保存的数据
            	 */
            	
            	String className =  reader.getAttrAsString("class", null);
            	// Older data stored a single series attribute with no conditions; it becomes the
            	// default, read as CustomAttr when the class name ends in CustomAttr. A missing
            	// class attribute leaves the default unchanged.
            	if(className != null){
                    ConditionAttr condition = null;
                    if(className.endsWith("CustomAttr")){
                        condition = (CustomAttr)reader.readXMLObject(new CustomAttr());
                    } else {
                        condition = (ConditionAttr)reader.readXMLObject(new ConditionAttr());
                    }
            		defaultAttr = condition;
            	}
            } else if(tagName.equals("SeriesAttrMap")){
            	/**
            	 * 兼容match的数据
            	 */
            	reader.readXMLObject(new XMLReadable(){
                    public void readXML(XMLableReader reader) {
                        
                    	String tagName = reader.getTagName();
                    	
                        // Each Entry holds one series attribute keyed by a zero-based index; it
                        // becomes a list entry guarded by a SERIES_INDEX condition.
                        if ("Entry".equals(tagName)) {
                        	final int index = reader.getAttrAsInt("index", -1);
                        	if(index != -1){
	                        	// The Integer handed to XMLObject is index + 1, so an Entry with
	                        	// index 0 carries 1; the condition built below uses obj.
	                        	reader.readXMLObject(new XMLObject(new Integer(index + 1)){
	
	                                public void readXML(XMLableReader reader) {
	                                    
	                                    if (reader.isChildNode()) {
	                                        
	                                    	String tagName = reader.getTagName();
	                                    	
	                                        if (tagName.equals("SeriesAttr")) {
	                                        	String className =  reader.getAttrAsString("class", null);
	                                        	if(className != null){
		                                            ConditionAttr condition = null;
		                                            if(className.endsWith("CustomAttr")){
		                                                condition = (CustomAttr)reader.readXMLObject(new CustomAttr());
		                                            } else {
		                                                condition = (ConditionAttr)reader.readXMLObject(new ConditionAttr());
		                                            }

			                                        // A one-term ListCondition replaces whatever
			                                        // condition the read attribute carried, so only the
			                                        // series index decides when it applies.
			                                        ListCondition orList = new ListCondition();
			                                        orList.addJoinCondition(0, new CommonCondition(
			        		                                  ConditionResult.SERIES_INDEX, 0, obj));
		                                   			condition.setCondition(orList); 
		                                            
		                                            attrList.add(condition);
	                                        	}
	                                        }
	                                    }
	                                }

	                            });
                        	}
                        }
                    }

                });
            }
        }
	}

	/**
	 * Writes DefaultAttr, then ConditionAttrList with one List element per entry, indexed by its
	 * position. An empty or null list writes no ConditionAttrList element, and readXML reads the
	 * written entries back in the same order.
	 */
	public void writeXML(XMLPrintWriter writer) {
		
		writer.startTAG(XML_TAG);
        if(defaultAttr != null){
            BaseXMLUtils.writeXMLable(writer, defaultAttr, "DefaultAttr");
        }

        if(attrList != null && attrList.size() > 0){
        	writer.startTAG("ConditionAttrList");
    		for (int i = 0; i < attrList.size(); i++) {
    			writer.startTAG("List").attr("index", i);
    			((ConditionAttr)attrList.get(i)).writeXML(writer);
    			writer.end();
    		}
    		writer.end();
    	}
        
    	writer.end();
	}
	
	/**
	 * super.clone copies only field references, so the default and each entry are replaced with
	 * clones of their own in a fresh list.
	 */
	public Object clone() throws CloneNotSupportedException {
		ConditionCollection cc = (ConditionCollection)super.clone();
		
		if(defaultAttr != null){
			cc.defaultAttr = (ConditionAttr)defaultAttr.clone();
		}
		
		if(attrList != null && attrList != null){
			cc.attrList = new ArrayList();
			for(int i = 0; i < attrList.size(); i++){
				cc.attrList.add(((ConditionAttr)attrList.get(i)).clone());
			}
		}
		
		return cc;
	}
	
	/**
	 * Two collections are equal when both their defaults and their lists compare equal through
	 * ComparatorUtils.
	 */
	public boolean equals(Object o){
		return o instanceof ConditionCollection &&
			ComparatorUtils.equals(((ConditionCollection)o).defaultAttr, defaultAttr) &&
			ComparatorUtils.equals(((ConditionCollection)o).attrList, attrList);
	}

	/**
	 * List entries are converted with formulaList, while the default is converted with null. The
	 * ConditionAttrList key is left out when there are no entries, and defaultAttr is left out
	 * when the default is null.
	 */
	public JSONObject toJSONObject(List formulaList) throws JSONException {
		JSONObject jo = new JSONObject();
		
		if(attrList != null && attrList.size() > 0){
			List values = new ArrayList();
	        
			for (int i = 0; i < attrList.size(); i++) {
				values.add(((ConditionAttr)attrList.get(i)).toJSONObject(formulaList));				
	        }
	        
			jo.put("ConditionAttrList", values.toArray());
		}
		
		if(defaultAttr != null){
			jo.put("defaultAttr",defaultAttr.toJSONObject(null));			
		}
		
		return jo;
	}
}
