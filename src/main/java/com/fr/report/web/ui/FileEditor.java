/*
 * A file upload widget with xtype "file". It adds an upload URL and an allowed-types string, which
 * are sent to the client JSON and stored as attributes of a "FileAttr" element. It also adds a
 * "callback" event to the FieldEditor events. Each override calls the FieldEditor version first
 * and then adds these two values.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

/**
 * @widget FILE.
 * 文件上传.
 *
 */
public class FileEditor extends FieldEditor {
	/**
	 * 上传之后回调 fn(res)
	 */
	public static final String EVENT_UPLOAD_CALLBACK = "callback";
	private String allowTypes; // 允许类型
    private String url; // 上传路径
    
    /**
     * 获取上传路径
     * @return 上传路径
     */
	public String getUrl() {
		return url;
	}

	/**
	 * 设置上传路径
	 * @param url 上传路径
	 */
	public void setUrl(String url) {
		this.url = url;
	}
    
    /**
     * 返回可选文件类型
     * @return 可选文件类型
     */
    public String getAllowTypes() {
		return allowTypes;
	}

	/**
	 * 指定能选的文件类型
	 * @param allowTypes 可选文件类型
	 */
	public void setAllowTypes(String allowTypes) {
		this.allowTypes = allowTypes;
	}

	/**
     * 获取xtype属性.
     *
     * @return xtype属性
     */
    public String getXType() {
        return "file";
    }
    
    /**
     * 支持的事件
     */
    public String[] supportedEvents() {
        String[] fileEvents = {EVENT_UPLOAD_CALLBACK};
        // Gives the four FieldEditor events followed by "callback".
        return (String[]) ArrayUtils.addAll(super.supportedEvents(), fileEvents);
    }
    
    /**
     * 给定的两个组件是否相同
     * @param obj 与此组件比较的另一个组件
     * @return 给定的组件与此组件相同则返回true，否则false
     */
    public boolean equals(Object obj) {
        // Returns false for null too, since instanceof is false for null.
        if (!(obj instanceof FileEditor)) {
            return false;
        }

        return super.equals(obj)
                && ComparatorUtils.equals(((FileEditor) obj).url, this.url)
                && ComparatorUtils.equals(((FileEditor) obj).allowTypes, this.allowTypes);
    }

    /**
     * 组件转化为JSON数据对象
     * @param obj        当前单元格
     * @param repository 运行环境
     * @param cal        计算
     * @return 转化后的JSONObject对象
     * @throws com.fr.base.core.json.JSONException 异常
     */
    public JSONObject createJSONConfig(Object obj, Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(obj, repository, cal);
        //处理url
        if (!StringUtils.isBlank(url)) {
            jo.put("url", url);
        }
        //处理allowTypes
        if (!StringUtils.isEmpty(allowTypes)) {
        	jo.put("allowTypes", allowTypes);
        }
        
        return jo;
    }

    /**
     * 读取
     * @param reader 读取接口
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode() && reader.getTagName().equals("FileAttr")) {
            String td = null;
            // 上传路径
            setUrl(reader.getAttrAsString("url", null));
            
            if ((td = reader.getAttrAsString("allowTypes", null)) != null) {
                setAllowTypes(td);
            }
        }
    }

    /**
     * 写入
     * @param writer 写入接口
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        writer.startTAG("FileAttr");

        // 上传路径
        if (url != null) {
            writer.attr("url",url);
        }
        if (!StringUtils.isEmpty(allowTypes)) {
            writer.attr("allowTypes", allowTypes);
        }
        
        // FileAttr is written even when neither attribute is present.
        writer.end();
    }
}
