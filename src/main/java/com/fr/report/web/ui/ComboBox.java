/*
 * A drop-down editor whose options come from a Dictionary. createJSONConfig sets remote mode and
 * lists the dictionary's dependencies. createJSONData serves option requests: it walks the
 * dictionary entries, keeps those whose value or text matches the filter directly or through
 * pinyin initials, can drop duplicates, and pages the result with startIndex and limitIndex. When
 * reload is requested or alwaysReload is set, the dictionary is reset and evaluated with the
 * session parameters and the request's dependence values pushed onto the calculator.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.util.PinYinUtils;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.WidgetService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 下拉列表框控件
 * 
 */
public class ComboBox extends WriteAbleRepeatEditor implements DictionaryContainer {
	
	/**
	 * 用于联动, 这个属性没有存储到xml内.
	 */
	private Map depandenceMap=null;
	
	/**
	 * depandenceMap is not written to XML, and equals compares it by reference.
	 */
	public Map getDepandenceMap() {
		return depandenceMap;
	}

	public void setDepandenceMap(Map depandenceMap) {
		this.depandenceMap = depandenceMap;
	}
	
	// 下拉列表中的前台列表
	protected Dictionary mvList;
    
    private boolean alwaysReload = false;
    
    private int filterIndex = 0;

	@Override
    public String getXType() {
		return "combo";
	}
	
	@Override
    public void setDictionary(Dictionary mvList) {
		this.mvList = mvList;
	}
	
    @Override
    public Dictionary getDictionary() {
    	return mvList;
    }
	
    /**
     * 返回数据字典的依赖项
     * @param cal 计算器
     * @return 依赖项, 没有数据字典时返回空数组
     */
	public String[] dependence(Calculator cal) {
    	
    	// With no dictionary the result is an empty array, so createJSONConfig adds no dependence
    	// key.
    	return mvList == null ? new String[]{} : mvList.getDependence(cal);
    	
    }

    /**
     * 创建获取'数据值'JSON对象的json
     * @param sessionID sessionID
     * @param cal 计算器
     * @param r httpServletRequest
     * @return 创建的json
     */
	@Override
    public JSONArray createJSONData(SessionIDInfor sessionID, Calculator cal, HttpServletRequest r) throws Exception {
	    // 获取前台请求参数
	    String startIndexStr = WebUtils.getHTTPRequestParameter(r, "startIndex");
	    String limitIndexStr = WebUtils.getHTTPRequestParameter(r, "limitIndex");
	    String f = WebUtils.getHTTPRequestParameter(r, "filter");
	    // 转换成数值
	    int startIndex = 0;
	    int limitIndex = 0;
	    // Parsing stops at the first failure. If startIndex is missing or not a number, neither
	    // value is set; if only limitIndex fails, startIndex keeps its value. Example: startIndex
	    // "10" with no limitIndex gives start 10 and no limit, since a limit of 0 means show
	    // everything.
	    try {
	        startIndex = Integer.valueOf(startIndexStr);
	        limitIndex = Integer.valueOf(limitIndexStr);
	    } catch (Exception e) {
	    }
        // Entries are added to whatever array the superclass returns.
        JSONArray data = super.createJSONData(sessionID, cal, r);

        if (mvList == null) {
            return data;
        }
        
        ParameterMapNameSpace nsp = null;
        WidgetService.DependenceNameSpace dnsp = null;

        // reset makes the dictionary rebuild its entries while the session parameter space and the
        // request's dependence space are on the calculator.
        if (this.alwaysReload || "true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(r, "reload"))) {
            mvList.reset();
            nsp = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
            dnsp = new WidgetService.DependenceNameSpace(WebUtils.getHTTPRequestParameter(r, "dependence"));
            cal.pushNameSpace(nsp);
            cal.pushNameSpace(dnsp);
        }

        Iterator vit = mvList.entrys(cal);
        // Example: startIndex 10 and limitIndex 5 return the 11th to 15th kept entries.
        int p = 0;//已遍历到的有效元素个数, 超过startIndex后才加入结果
        int l = 0;
        boolean remove = isRemoveRepeat();
        Set set = new HashSet();

        while (vit.hasNext()) {
        	Dictionary.MV mv = (Dictionary.MV) vit.next();
        	// The limit is checked before the next entry is looked at, so the loop ends once
        	// limitIndex entries have been added.
        	if(limitIndex != 0) { //为0代表展现所有数据
        		if(l >= limitIndex){
        			break;
        		}
        	}
        	String model = WidgetService.toJSONString(mv.getModel(), r);
        	String view = WidgetService.toJSONString(mv.getView(), r);
        	
            // An entry is kept if either its value or its text matches the filter; with no filter
            // parameter, every entry passes.
            if (f != null && !matchs(model, f) && !matchs(view, f)) {
                continue;
            }
            
            // Entries with empty display text are skipped and do not count toward startIndex.
            if (StringUtils.isNotEmpty(view)) {
                if (remove) {//去除重复的元素
                    // Duplicates are found by putting MV objects in a HashSet, so this depends on
                    // MV's equals and hashCode. A skipped duplicate does not advance the paging
                    // counters.
                    if (set.contains(mv)) {
                        continue;//如果有重复的跳过
                    }
                    set.add(mv);
                    p++;
                    if (p > startIndex) {
                        data.put(new JSONObject().put("value", model).put("text", view));
                        l++;
                    }
                } else {
                	p++;
                	if (p > startIndex) {
                		data.put(new JSONObject().put("value", model).put("text", view));
                		l++;
                	}
                }
            }
        }

        // The dependence space is removed before the parameter space, the reverse of the order
        // they were pushed.
        cal.removeNameSpace(dnsp);
        cal.removeNameSpace(nsp);
        
        return data;
	}
	
	/**
	 * 下拉框搜索匹配规则
	 * @param str 需要过滤的字符串
	 * @param filter 过滤条件
	 * @return 满足过滤条件的字符串
	 */
	public static boolean matchs(String str, String filter){
		// Matching is a case-insensitive substring search, first on the string itself and then on
		// its pinyin first letters, so filter "bj" matches a string whose initials are BJ.
		if(str.toUpperCase().indexOf(filter.toUpperCase()) != -1){
			return true;
		}
		if(PinYinUtils.pinyinFirstLetters(str).toUpperCase().indexOf(filter.toUpperCase()) != -1){
			return true;
		}
		
		return false;
	}

	@Override
    public JSONObject createJSONConfig(Object v, Repository c, Calculator cal)
			throws JSONException {
		JSONObject jo = super.createJSONConfig(v, c, cal);
		
		try {
		    // Options are not put in the config; mode is set to remote instead, and dependencies
		    // are added only if there are any.
		    jo.put("autoMode", true);
		} catch (JSONException e) {
		    FRContext.getLogger().error(e.getMessage(), e);
		}
		
		jo.put("mode", "remote");
		String[] de = dependence(cal);
		if (!ArrayUtils.isEmpty(de)) jo.put("dependence", de);
		
		return jo;
	}

	@Override
    public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Dictionary, MVList and Dict tags are all read the same way, while writeXML always
			// writes Dictionary.
			if (tagName.equals("Dictionary") || tagName.equals("MVList")) {
			    mvList = DataXMLUtils.readXMLDictionary(reader);
			} else if("Dict".equals(tagName)){
				mvList = DataXMLUtils.readXMLDictionary(reader);
			}
		}
	}

	@Override
    public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		
		if (mvList != null) {
			BaseXMLUtils.writeXMLable(writer, mvList, "Dictionary");
		}
	}

	@Override
    public boolean equals(Object obj) {
		return obj instanceof ComboBox
		       && super.equals(obj)
		       && ComparatorUtils.equals(this.mvList,((ComboBox)obj).mvList)
		       && this.depandenceMap==((ComboBox)obj).depandenceMap;
	}
	
	@Override
    public Object clone() throws CloneNotSupportedException {
		ComboBox cb = (ComboBox) super.clone();
		if (mvList != null) {
			// The dictionary is cloned so the copy's options can change on their own.
			cb.mvList = (Dictionary) mvList.clone();
		}
		return cb;
	}

}
