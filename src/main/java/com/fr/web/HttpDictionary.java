/*
 * A data dictionary that holds only a URL: entrys and get return null. The private createKVS
 * fetches the URL by GET as UTF-8 and parses the reply as a JSON array, ignoring parse errors.
 */
package com.fr.web;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.data.AbstractDict;
import com.fr.report.script.Calculator;
import com.fr.web.core.WebUtils;

import java.util.Iterator;
import java.util.List;

/**
 * HttpDictionary 使用HTTP协议获取数据字典，尚未实现
 */
public class HttpDictionary extends AbstractDict {
    private static final long serialVersionUID = 5619247948703703638L;

	private String url;
	/**
	 * Marked transient, so it is left out of serialization.
	 */
	private transient List kvs;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Iterator entrys(Calculator calculator) {
		return null;
	}

	public Object get(Object key, Calculator calculator) {
		return null;
	}
	
	private void createKVS() {
		String resp = WebUtils.doGet(this.url, null, "utf-8", false);
		
		try {
			new JSONArray(resp);
		} catch (JSONException e) {
		}
	}

}
