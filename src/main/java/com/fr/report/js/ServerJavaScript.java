/*
 * Generates a script that POSTs asynchronously either to the report servlet, naming a server-side
 * class by path, or straight to the URL held in path, and runs an optional callback script when
 * the request completes. The type and path fields choose the target and the data, and createJS
 * fills a template from them. readXML, writeXML and clone carry the callback along with those two
 * fields.
 */
package com.fr.report.js;

import com.fr.base.FRContext;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.AbstractJavaScript;
import com.fr.web.JavaScript;
import com.fr.web.Repository;

import java.util.HashMap;
import java.util.Map;

/**
 * 调用出定义的Processor返回的js字符串
 * 的js组件, 1 包括默认的远程获得js, 2 从服务器其它地址获得
 *
 */
public abstract class ServerJavaScript extends AbstractJavaScript implements CallBackable {
    public static final String XML_TAG = "ServerJS";
    // 缺省为本地
    public static final int TYPE_PROCESSOR = 0;
    // path为路径, 本地/服务器都可以
    public static final int TYPE_URL = 1;
    /**
     * Any value other than TYPE_PROCESSOR is handled by createJS as a URL target.
     */
    private int type = TYPE_PROCESSOR;
    private String path = null;
    /**
     * Script whose text becomes the body of the complete handler; when null the handler body is
     * empty.
     */
    private JavaScript callBack;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public JavaScript getCallBack() {
        return this.callBack;
    }

    public void setCallBack(JavaScript callBack) {
        this.callBack = callBack;
    }

    public String createJS(Repository repository) {
        Map params = new HashMap();
        // Processor type: the request goes to the servlet with data {op : 'serverjs_', class :
        // path}. Otherwise path itself is the URL and the data is an empty object.
        if (this.type == TYPE_PROCESSOR) {
            params.put("url", repository.getServletURL());
            params.put("data", new StringBuffer().append(
                    "{op : 'serverjs_',class : '").append(this.path).append("'}").toString());
        } else {
            params.put("url", this.path);
            params.put("data", "{}");
        }
        params.put("async", "true");
        params.put("params", "{}");
        try {
            String js = new StringBuffer().append(
                    "$.ajax({url : '${url}',type : 'POST',data : $.extend(${data}, ${params}),async : ${async},").
                    append("complete : function(res, status) {").append(
                    this.callBack == null ? "" : this.callBack.createJS(repository)).append("}});").
                    toString();
            // Each ${...} placeholder in the template matches a key put into params above; if
            // rendering fails the error is logged and null is returned.
            return TemplateUtils.render(js, params);
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage());
        }
        return null;
    }

    public void readXML(XMLableReader reader) {
        JavaScript j = null;

        if (reader.isAttr()) {
            String tmp = null;

            if ((tmp = reader.getAttrAsString("type", null)) != null) {
                // A type attribute that is not an integer makes parseInt throw
                // NumberFormatException.
                this.setType(Integer.parseInt(tmp));
            }

            if ((tmp = reader.getAttrAsString("path", null)) != null) {
                this.setPath(tmp);
            }
        }

        if (reader.isChildNode()) {
            if ("JavaScript".equals(reader.getTagName())) {
                this.setCallBack(BaseXMLUtils.readJavaScript(reader));
            }
        }

        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("type", this.type).attr("path", this.path);
        if (this.callBack != null) {
            BaseXMLUtils.writeXMLable(writer, this.callBack, "JavaScript");
        }
        super.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ServerJavaScript js = (ServerJavaScript) super.clone();
        if (this.callBack != null) {
            // The callback is cloned so the copy and the original do not share one script object.
            js.callBack = (JavaScript) this.callBack.clone();
        }
        return js;
    }
}
