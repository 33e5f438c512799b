/*
 * Points at a directory by a location string stored in a DirectoryAttr element; equality and hash
 * depend on that location only.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 文件目录连接: 文件数据源从这个目录下取文件.
 */
public class DirectoryConnection implements Connection {
    private static final long serialVersionUID = 1L;

    private String location;

    public DirectoryConnection() {
    }

    public DirectoryConnection(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void readXML(XMLableReader reader) {
        // An element named TextAttr is accepted as well. If the location attribute is absent, the
        // current location is kept.
        if (reader.isChildNode() && ("DirectoryAttr".equals(reader.getTagName()) || "TextAttr".equals(reader.getTagName()))) {
            String tmp = reader.getAttrAsString("location", null);
            if (tmp != null) {
                setLocation(tmp);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Always writes the DirectoryAttr tag, whichever tag was read.
        writer.startTAG("DirectoryAttr").attr("location", location).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof DirectoryConnection && ComparatorUtils.equals(location, ((DirectoryConnection) obj).location);
    }

    public int hashCode() {
        return location == null ? 0 : location.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // The only field is an immutable String, so the shallow copy shares nothing that can be
        // changed.
        return super.clone();
    }

    public String toString() {
        return "[Directory:" + location + "]";
    }
}
