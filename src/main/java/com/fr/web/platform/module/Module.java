/*
 * Holds a menu entry's name, link target (src) and optional CSS float position, and renders it as
 * an HTML list item, a template map, or a Module XML element. toModules builds a menu from an
 * array, but every item there links to the servlet mapping with op=fr_platform_module instead of
 * to its own src. Only name and src pass through readXML and writeXML, so position is never
 * persisted and has to be set in code after loading.
 */
package com.fr.web.platform.module;

import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.file.ConfigManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class Module implements XMLable {
    public final static String XML_TAG = "Module";

    private String name;
    private String src;
    private String position;


    /**
     * Chains to the three-argument constructor, so a default module has the name "No Title" and an
     * empty src and position.
     */
    public Module() {
        this("No Title", "");
    }

    public Module(String name, String src) {
        this(name, src, "");
    }
    
    public Module(String name, String src, String position) {
        this.name = name;
        this.src = src;
        this.position = position;
    }

    public String getModuleName() {
        return this.name;
    }

    public void setModuleName(String name) {
        this.name = name;
    }

    public String getSrc() {
        return this.src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
    
    public String getPosition() {
        return this.position;
    }

    public void setPosition(String position) {
        this.position = position;
    }



    /**
     * Links straight to this module's own src, unlike toModules, which points every item at the
     * servlet.
     */
    public String toModule() {
        return "<li><a href=\'" + this.src + "\'>" + this.name + "</a></li>";
    }

    /**
     * 将模块中的必要信息递出，用在模板上
     * @param request http servlet servlet请求
     * @return  Map map
     */
    public Map map4Tpl(HttpServletRequest request) {
        Map map = new HashMap();
        map.put("src", this.src);
        map.put("moduleName", this.name);
        return map;
    }

    public static String toModules(Module[] modules) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < modules.length; i++) {
            // A non-empty position becomes an inline float: position "right" gives <li
            // style='float:right'>, while an empty one gives a bare <li>.
            if(StringUtils.isNotEmpty(modules[i].getPosition())){
              sb.append("<li style=\'float:");
              sb.append(modules[i].getPosition());
              sb.append("\'>");
            }else{
              sb.append("<li>");
            }
            sb.append("<a href=\'");
            sb.append(ConfigManager.getInstance().getServletMapping());
            sb.append("?op=");
            sb.append("fr_platform_module");
            sb.append("\'>");
            sb.append(modules[i].getModuleName());
            sb.append("</a></li>");
        }
        return sb.toString();
    }


    /**
     * 用于读取模块的XML
     *
     * @param reader XML的读者
     */
    public void readXML(XMLableReader reader) {
        // Acts only on the attribute event of a Module tag. An absent attribute sets the field to
        // null through the default argument.
        if (reader.isAttr() && reader.getTagName().equals(XML_TAG)) {
            this.setSrc(reader.getAttrAsString("src", null));
            this.setModuleName(reader.getAttrAsString("name", null));
        }
    }

    /**
     * 用于写出模块的XML
     *
     * @param writer 写出的XML输入器
     */
    public void writeXML(XMLPrintWriter writer) {
        // A module with an empty src writes nothing, so it disappears after a save and reload.
        if(!StringUtils.isEmpty(this.src)){
            writer.startTAG(XML_TAG).attr("name", this.name).attr("src", this.src).end();
        }
    }

    /**
     * 克隆
     * @return 本身克隆
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException{
        // Object.clone makes a shallow copy. All three fields are immutable strings, so the copy
        // shares nothing mutable.
        return (Module) super.clone();
    }
}
