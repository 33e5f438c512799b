/*
 * Opens a remote resource from a URL template whose ${var} placeholders are filled from parameters
 * when the stream is requested. The template is read from, and written to, a "URL" XML child
 * element.
 */
package com.fr.data.core.define;

import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.util.ParameterHelper;

import java.io.InputStream;
import java.net.URL;

/**
 *  (url)数据源，作为远程文件的模版时使用此取值路径
 * url是可以采用参数的，但参数必须用${var}来表示
 *                                        
 */
public class URLDataSource implements DataSource {
	
	private String url;
	

	public URLDataSource() {
	}
	
	public URLDataSource(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
     * 根据参数解析url，并获取其输入流。
     */
	public InputStream getSourceStream(Parameter[] ps) throws Exception {
		// The stored template stays unchanged; substitution works on a local copy, so every call
		// with new parameters starts from the original ${var} form.
		String urlPath = url;
		//对url进行处理，替换自定义参数
        urlPath = ParameterHelper.analyze4Templatee(urlPath, ps);

        // The caller owns the returned stream and must close it; connection or HTTP failures reach
        // the caller as exceptions.
        return new URL(urlPath).openConnection().getInputStream();
	}

	/**
     * 读取Templatee数据集。
     *
     * @param reader 读取器。
     */
	public void readXML(XMLableReader reader) {
		String tag = null;
		
		//获取子节点
        if(reader.isChildNode()) {
        	tag = reader.getTagName();
        	
        	//当子节点名称为"URL"时，获取其所代表的值
        	if("URL".equals(tag)){
				String dsURL = null;
				if((dsURL = reader.getElementValue()) != null){
					// Only the first URL child sets the value, trimmed of surrounding whitespace;
					// other child tags are ignored.
					this.url = dsURL.trim();
				}
			}
        }
	}

	/**
     * 输出Templatee数据集。
     *
     * @param writer 输出流。
     */
	public void writeXML(XMLPrintWriter writer) {
		if(this.url != null) {
			// A null URL writes nothing, and reading that output leaves url null.
			writer.startTAG("URL").textNode(this.url).end();
		}
	}
	
	public boolean equals(Object obj){
		return (obj instanceof URLDataSource) && ComparatorUtils.equals(this.url, ((URLDataSource)obj).url);
	}
	
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough because the only field is an immutable String.
		URLDataSource object = (URLDataSource) super.clone();
		return object;
	}

}
