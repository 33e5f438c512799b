/*
 * Delegates parameter processing to another processor chosen by a class name, which is read from
 * and written to a ClassPPAttr XML element. process builds the delegate on first use and caches it
 * in a transient field. Because the field is transient, a deserialized or cloned object builds its
 * delegate again from the name. When building fails, the error is logged and a processor that just
 * copies the input map is cached instead; later calls do not retry.
 */
package com.fr.report.parameter;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.A;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.Map;

/**
 * 类列表参数处理器。<br>
 * 支持“实现ParameterProcessor接口”&“继承自AbstractParameterProcessor”两种情况。
 * 
 */
public class ClassParameterProcessor extends AbstractParameterProcessor implements XMLable{
    private static final long serialVersionUID = 6276731940097938812L;
    private String className;
    /**
     * 从现有参数处理器生成想要的参数。
     */
    private transient ParameterProcessor _pp = null;

    public ClassParameterProcessor() {
    }

    public ClassParameterProcessor(String className) {
        setClassName(className);
    }

    /**
     * 参数处理器的类名
     * @return className
     */
    public String getClassName() {
        return className;
    }

    /**
     * 参数处理器的类名
     * @param className 名字
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * 按类名创建并缓存参数处理器，失败时使用默认处理器.
     * @return _pp
     */
    private ParameterProcessor createParameterProcessor() {
        if(_pp == null){
            try{
                // The cache is filled only on the first call, so changing the class name
                // afterwards does not replace a delegate that was already built.
                _pp = (ParameterProcessor) A.B(getClassName()).newInstance();
            }catch(Exception e){
                FRContext.getLogger().error("ClassName: " + getClassName());
                FRContext.getLogger().error(e.getMessage(), e);
                
                _pp = new AbstractParameterProcessor() {
					
				};
            }
        }

        return _pp;
    }

    /**
     * 调用另一个参数处理器。<br>
     * 将从现有参数处理器生成想要的参数。
     * @param paramValueMap 参数
     * @return _pp.process(paramValueMap)
     */
    public Map process(Map paramValueMap) {
        return createParameterProcessor().process(paramValueMap);
    }

    /**
     * 读取XML文档。
     * <EXAMPLE>
     * &lt;ClassPPAttr className="Fr_Standard"/&gt;
     * </EXAMPLE>
     * @param reader 读取XML文档
     */
    public void readXML(XMLableReader reader) {
        if(reader.isChildNode()){
            if(reader.getTagName().equals("ClassPPAttr")){
                // A missing className attribute keeps the current name.
                String className = reader.getAttrAsString("className", null);
                if(className != null){
                    setClassName(className);
                }
            }
        }
    }

    /**
     * 写入XML文档。
     * <EXAMPLE>
     * &lt;ClassPPAttr className="Fr_Standard"/&gt;
     * </EXAMPLE>
     * @param writer 写入XML文档
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClassPPAttr").attr("className", getClassName()).end();
    }

    /**
     * 克隆对象
     * @return 复制得到的对象
     * @throws CloneNotSupportedException
     *             不支持复制异常，不会抛出
     */
    public Object clone() throws CloneNotSupportedException {
        // Only the class name is carried over; the clone starts with no delegate and builds its
        // own on first use.
        return new ClassParameterProcessor(className);
    }
}
