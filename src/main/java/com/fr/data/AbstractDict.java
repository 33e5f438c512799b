/*
 * Base for dictionaries that depend on no parameters, keep nothing to reset, filter with no
 * condition and add nothing to XML, leaving entrys and get to subclasses.
 */
package com.fr.data;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.report.script.Calculator;

/**
 * 字典的基础实现: 不依赖参数, 没有缓存, 没有过滤条件, 没有自己的XML内容.
 */
public abstract class AbstractDict implements Dictionary {

    public String[] getDependence(Calculator calculator) {
        return new String[0];
    }

    public void reset() {
    }

    public Condition getCondition() {
        return null;
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * Shallow copy: any fields a subclass adds are shared with the copy.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
