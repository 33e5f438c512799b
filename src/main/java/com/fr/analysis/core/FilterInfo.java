/*
 * Optional filter condition held as a Compare, written to XML, read back from a Compare child
 * element, and copied deeply on clone.
 */
package com.fr.analysis.core;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.Compare;

public class FilterInfo implements XMLable {

    private Compare compare = null;

    public FilterInfo() {
    }

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare cp) {
        compare = cp;
    }

    /**
     * Reading
     *
     * @param reader XML reader X`M`L读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Compare".equals(tag)) {
                // A fresh Compare is built and then filled from the child element, replacing any
                // earlier one.
                compare = new Compare(0, "");
                reader.readXMLObject(compare);
            }
        }

    }

    /**
     * Writing out
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {

        // With no condition, nothing is written, so reading the output back leaves compare null.
        if (getCompare() != null) {
            getCompare().writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        FilterInfo ff = (FilterInfo) super.clone();
        // The Compare is cloned, so editing the copy's condition leaves the original unchanged.
        if (compare != null) {
            ff.compare = (Compare) compare.clone();
        }
        return ff;
    }
}
