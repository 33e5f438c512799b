/*
 * Computes form parameter values from report parameter values, letting chosen names be computed by
 * unit processors. process starts from a copy of the input map. For each name in unitProcessorMap
 * with a non-null processor, it puts that processor's result under the name. The map is filled
 * from UnitProcessorMap XML and written back in the same shape. getParameters gathers the
 * parameters declared by the processors it holds.
 */
package com.fr.report.parameter;

import com.fr.base.Parameter;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.processor.AbstractUnitProcessor;
import com.fr.report.parameter.processor.UnitProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 自定义参数处理器. 在默认参数处理的基础上, 每个参数名对应一个单元格处理器, 由它计算该参数的值.
 * 
 */
public class CustomParameterProcessor extends AbstractParameterProcessor implements XMLable{

    /**
     * Keys are parameter names and values are UnitProcessor instances. readXML adds to this map
     * without clearing it, and it stores a null value when an entry has no UP child.
     */
    private Map unitProcessorMap = new HashMap();

    /**
     * 迭代每个参数名
     */
    public Map process(Map paramValueMap) {
        // Example: input {a=1, b=2} with processors pb for b and pc for c gives {a=1, b=pb(input),
        // c=pc(input)}. Each processor receives the original input map, not the copy being built,
        // so one processor's result is not visible to another.
        Map map = super.process(paramValueMap);

        for(Iterator itr = unitProcessorMap.entrySet().iterator(); itr.hasNext();){
            Map.Entry et = (Map.Entry) itr.next(); 
            String paramName = (String)et.getKey();
            
            UnitProcessor up = (UnitProcessor) unitProcessorMap.get(paramName);
            if(up != null){
                Object val = up.process(paramValueMap);
                map.put(paramName, val);
            }
        }
        return map;
    }

    /**
     * 单元格参数处理器Map
     * @return unitProcessorMap
     */
    public Map getUnitProcessorMap() {
        return unitProcessorMap;
    }

    /**
     * 单元格参数处理器Map
     * @param unitProcessorMap 单元格参数处理器Map
     */
    public void setUnitProcessorMap(Map unitProcessorMap) {
        this.unitProcessorMap = unitProcessorMap;
    }

    /**
     * Only values that are AbstractUnitProcessor contribute. Their arrays are concatenated in the
     * map's iteration order, and a parameter declared by two processors appears twice.
     */
    public Parameter[] getParameters(){
    	List resultList = new ArrayList();
    	for(Iterator itr = unitProcessorMap.entrySet().iterator(); itr.hasNext();){
    		Map.Entry et = (Map.Entry) itr.next(); 
    		Object up = et.getValue();
    		if(up instanceof AbstractUnitProcessor){
    			Parameter[] paramArray = ((AbstractUnitProcessor)up).getParameters();
    			for(int i = 0; i < paramArray.length; i++){
    				resultList.add(paramArray[i]);
    			}
    		}
    	}
    	
    	return (Parameter[])resultList.toArray(new Parameter[resultList.size()]);
    }
  
    /**
     * 读取XML<br>
     * <EXAMPLE>
     * 		&lt;UnitProcessorMap&gt;
     *          &lt;ParameterUnitProcessor parameter="单元"&gt;
     *              &lt;UP&gt;
     *              .....
     *              &lt;/UP&gt;
     *          &lt;/ParameterUnitProcessor&gt;
     *          ......
     *      &lt;/UnitProcessorMap&gt;
     * </EXAMPLE>
     * @param reader 读取XML内容
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("UnitProcessorMap")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if (reader.getTagName().equals("ParameterUnitProcessor")) {
                                String param = null;
                                // An entry without a parameter attribute is still read, but its
                                // processor is discarded.
                                String paramAtr = reader.getAttrAsString("parameter", null);
                                if (paramAtr != null) {
                                    param = paramAtr;
                                }
                                XMLObject xmlObject;
                                // The XMLObject starts as null and gets a processor only from a UP
                                // child, so an entry without one is stored as null. process and
                                // writeXML skip such entries.
                                reader.readXMLObject(xmlObject = new XMLObject(null){
                                    public void readXML(XMLableReader reader) {
                                        if (reader.isChildNode()) {
                                            if ("UP".equals(reader.getTagName())) {
                                                this.obj = ReportXMLUtils.readUnitProcessor(reader);
                                            }
                                        }
                                    }                                    
                                });
                                if (param != null) {
                                    unitProcessorMap.put(param, (UnitProcessor) xmlObject.getObject());
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 写入XML.
     * <EXAMPLE>
     * 		&lt;UnitProcessorMap&gt;
     *          &lt;ParameterUnitProcessor parameter="单元"&gt;
     *              &lt;UP&gt;
     *              .....
     *              &lt;/UP&gt;
     *          &lt;/ParameterUnitProcessor&gt;
     *          ......
     *      &lt;/UnitProcessorMap&gt;
     * </EXAMPLE>
     * @param writer 写入xml文档
     */
    public void writeXML(XMLPrintWriter writer) {       
        // A null or empty map writes no UnitProcessorMap element at all.
        if(unitProcessorMap != null && unitProcessorMap.size() > 0){
            writer.startTAG("UnitProcessorMap");

            for(Iterator itr = unitProcessorMap.entrySet().iterator(); itr.hasNext();){
                Map.Entry et = (Map.Entry) itr.next();
                String param = (String)et.getKey();
                UnitProcessor up = (UnitProcessor) unitProcessorMap.get(param);
                // Null processors are skipped, so they do not survive a write followed by a read.
                if(up != null){
                    writer.startTAG("ParameterUnitProcessor").attr("parameter", param);
                    ReportXMLUtils.writeUnitProcessor(writer, up);
                    writer.end();
                }
            }
            writer.end();
        }
    }
}
