package com.fr.report.parameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base processor whose default process() passes report parameters through unchanged, as a fresh
 * map.
 */
public abstract class AbstractParameterProcessor implements ParameterProcessor{
    private static final long serialVersionUID = -3197674269186397861L;

    /**
     * 由报表的参数值设置表单参数的值
     * 
     * @param paramValueMap
     *            报表参数Map: paramName key as String , value as Object
     * @return map map: paramName key as String , value as Object
     */
    public Map process(Map paramValueMap) {
        // Copies every entry into a new HashMap, so callers may change the result without touching
        // the caller's map; a null key or value is kept as is.
        Map map = new HashMap();
        for (Iterator iter = paramValueMap.entrySet().iterator(); iter.hasNext();){
            Map.Entry el = (Map.Entry) iter.next();
            map.put(el.getKey(), el.getValue());
        }
        return map;
    }

    /**
     * 克隆对象
     * 
     * @return 复制得到的对象
     * @throws CloneNotSupportedException
     *             不支持复制异常，不会抛出
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
