/*
 * Holds the name of a dictionary in the deprecated dictionary manager and answers lookups by
 * resolving that name on each call. entrys and get both go through createDict, which returns a
 * clone of the named dictionary, or a new CustomDictionary when the name is null or unknown.
 * Reading accepts the name from either of two attribute tags or from a Name element; writing
 * always uses NameDictAttr.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.file.DatasourceManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.report.script.Calculator;

import java.util.Iterator;

/**
 * 旧版(6.2)按名字引用服务器字典的写法, 只在读旧模板时用; 读完由createDict换成所引用的字典.
 */
public class NameDictionary62 extends AbstractDict {
    private String name;

    public NameDictionary62() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 所引用的服务器字典的副本, 找不到时为空的自定义字典.
     */
    public Dictionary createDict() {
        Dictionary dict = name == null ? null
                : DatasourceManager.getInstance().getDeprecatedDictionaryManager().getDictionary(name);
        if (dict == null) {
            return new CustomDictionary();
        }
        try {
            // If cloning is refused, the error is logged and the managed instance itself is
            // returned.
            return (Dictionary) dict.clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return dict;
        }
    }

    public Iterator entrys(Calculator calculator) {
        // Each call builds a fresh dictionary, so every lookup repeats the manager lookup and the
        // clone.
        return createDict().entrys(calculator);
    }

    public Object get(Object key, Calculator calculator) {
        return createDict().get(key, calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("NameDictAttr".equals(tagName) || "NameMapAttr".equals(tagName)) {
                // A missing attribute keeps the name already held, so reading a tag without it
                // changes nothing.
                String n = reader.getAttrAsString("name", null);
                if (n != null) {
                    this.name = n;
                }
            } else if ("Name".equals(tagName)) {
                String n = reader.getElementValue();
                if (n != null) {
                    this.name = n;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("NameDictAttr").attr("name", name).end();
    }
}
