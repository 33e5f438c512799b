/*
 * A toolbar button whose click action is a JavaScriptImpl, stored in XML alongside the base
 * ToolBarButton data. readXML accepts either a "JavaScript" child, parsed by BaseXMLUtils, or an
 * older "CustomButton" child whose text becomes a new JavaScriptImpl. writeXML emits the
 * JavaScript element when jsImpl is set and the "CustomButton" element when the js string is not
 * blank. clickAction hands the stored script to callers.
 */
package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.js.JavaScriptImpl;
import com.fr.web.Repository;

/**
 * Custom tool bar button.
 * 自定义工具条图片按钮.
 *
 */
public class CustomToolBarButton extends ToolBarButton {

	//老版本的tagName
    private static final String OLD_XMLTAG = "CustomButton";
    /**
     * Plain script text written under the older tag; readXML turns that tag into jsImpl and never
     * fills this field, so only setJs sets it.
     */
    private String js;
    private JavaScriptImpl jsImpl;

    public CustomToolBarButton() {
        super("", "");
    }

    public CustomToolBarButton(String text, String iconCls) {
        super(text, iconCls);
    }

    /**
     * @return JS名字
     */
    public String getJs() {
        return js;
    }

    /**
     * @param js JS名字
     */
    public void setJs(String js) {
        this.js = js;
    }

    public JavaScriptImpl getJSImpl() {
    	return this.jsImpl;
    }
    
    public void setJSImpl(JavaScriptImpl impl) {
    	this.jsImpl = impl;
    }
    
    protected JavaScriptImpl clickAction(Repository repository) {
    	// An empty JavaScriptImpl stands in when none is set, so callers never receive null.
    	return getJSImpl() == null ? new JavaScriptImpl("") : getJSImpl();
    }

    /**
     * 读取
     * @param reader 读取接口
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("JavaScript".equals(tagName)){
            	this.setJSImpl((JavaScriptImpl)BaseXMLUtils.readJavaScript(reader));
            } else if(OLD_XMLTAG.equals(tagName)) {
            	this.setJSImpl(new JavaScriptImpl(reader.getElementValue()));
            }
        }
    }

    /**
     * 写入
     * @param writer 写入接口
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.jsImpl != null) {
            BaseXMLUtils.writeXMLable(writer, this.getJSImpl(), "JavaScript");
        }

        if (StringUtils.isNotBlank(js)) {
        	//老版本的兼容xml
            writer.startTAG(OLD_XMLTAG).textNode(js).end();
        }
    }

    /**
     * 比较两个组件是否相同
     * @param other　另一个组件
     * @return 相同返回true，否则返回false
     */
    public boolean equals(Object other) {
        // Any ToolBarButton passes this check, so the result rests on super.equals, and js and
        // jsImpl take no part in it.
        if (other == null || !(other instanceof ToolBarButton)) {
            return false;
        }
        return super.equals(other);
    }

}
