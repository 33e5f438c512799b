/*
 * Holds a string key with a value of any type and reads and writes the pair as XML, with the value
 * stored in a nested object element. readKTVArray collects every child tagged KV or KTV into an
 * array, reading each one with readXML. equals compares both key and value, and clone copies the
 * value as well as the pair.
 */
package com.fr.report.core;

import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应一个键值和值对的类
 *
 */
public class KV implements XMLable {
	
	/**
	 * The tag written for each pair; readKTVArray also accepts it when reading.
	 */
	public static final String XML_TAG = "KV";
	public static final String ARRAY_XML_TAG = "KVS";

	
	private String key;
	private Object value;
	
	
	/**
	 * 构造函数
	 **/
	public KV() {
		
	}
	
	/**
	 * 构造函数
	 **/
	public KV(String key, Object value) {
		this.key = key;
		this.value = value;
	}
	
	/**
	 * 键值
	 **/
	public String getKey() {
		return this.key;
	}

	/**
	 * 键值
	 */
	public void setKey(String key) {
		this.key = key;
	}	
	
	/**
	 * 值对
	 */
	public Object getValue() {
		return this.value;
	}
	
	/**
	 * 值对
	 */
	public void setValue(Object value) {
		this.value = value;
	}
	
	
    /**
     * 读取键值和值
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
        String key = null;
        if (reader.isAttr()) {
        	// A missing key attribute leaves the current key unchanged instead of clearing it.
        	if ((key = reader.getAttrAsString("key", null)) != null) {
        		this.key = key;
        	}        	
        }

        // The value is read only from a child element named O.
        if (reader.isChildNode() && reader.getTagName().equals("O")) {
            value = BaseXMLUtils.readObject(reader);
        }
    }

    public static KV[] readKTVArray(XMLableReader reader) {
        final List KTVList = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    // Children tagged KV or KTV both become KV objects; all other children are
                    // ignored.
                    if (XML_TAG.equals(tagName) || "KTV".equals(tagName)) {
                        KV ktv = new KV();
                        reader.readXMLObject(ktv);
                        KTVList.add(ktv);
                    }
                }
            }
        });
        // Returns an empty array, not null, when no matching children exist.
        return (KV[]) KTVList.toArray(new KV[KTVList.size()]);
    }

    /**
     * 写入xml
     * @param writer xml写流
     */
    public void writeXML(XMLPrintWriter writer) {

    	writer.startTAG(XML_TAG).attr("key", this.getKey());
        BaseXMLUtils.writeObject(writer, value);

        writer.end();
    }

	/**
	 * 判断是否相等
	 * 
	 * @param ktv 判断对象
	 * @return 相等则为true
	 */
	public boolean equals(Object ktv) {
		if ( !(ktv instanceof KV) ) {
			return false;
		}

		KV thisKTV = (KV)ktv;

        // Two pairs are equal only when both their keys and their values match through
        // ComparatorUtils.
        return
        ComparatorUtils.equals(this.getKey(), thisKTV.getKey()) && 
		ComparatorUtils.equals(this.getValue(), thisKTV.getValue());
	}

	/**
	 * 重写toString方法
	 * @return 键值和值的描述字符串
	 */
	public String toString() {
		return "[key:" + this.getKey() + " value:" + this.getValue() + "]";
	}
	
	/**
	 * 克隆函数，值也会被克隆
	 * @return 克隆后的对象
	 * @throws CloneNotSupportedException 克隆异常
	 */
	public Object clone() throws CloneNotSupportedException {
		KV ktv = (KV)super.clone();
		if (this.value != null) {
			// The value is cloned through BaseCoreUtils so the copy does not share it; a null
			// value stays null.
			ktv.value = BaseCoreUtils.cloneObject(this.value);
		}
		return ktv;
	}

	
}
