/*
 * Holds the charset pair that database connections use to recode strings read from the database,
 * along with its XML form and equality. Both setters turn blank names into null, so null is the
 * only unset state, and writeXML, equals and hashCode rely on that.
 */
package com.fr.data.impl;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 数据库连接的公共部分: 字符串编码转换的设置.
 */
public abstract class AbstractDatabaseConnection implements DatabaseConnection {
    private String originalCharsetName = null;
    private String newCharsetName = null;

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        // For example, "" or "  " is stored as null, so a blank setting and a missing one cannot
        // be told apart.
        this.originalCharsetName = StringUtils.isBlank(originalCharsetName) ? null : originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = StringUtils.isBlank(newCharsetName) ? null : newCharsetName;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DBCharset".equals(reader.getTagName())) {
            // Goes through the setters, so blank attributes read from XML are also stored as null.
            setOriginalCharsetName(reader.getAttrAsString("originalCharsetName", null));
            setNewCharsetName(reader.getAttrAsString("newCharsetName", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The DBCharset tag is written only when at least one name is set, and each attribute only
        // when its own name is set.
        if (originalCharsetName != null || newCharsetName != null) {
            writer.startTAG("DBCharset");
            if (originalCharsetName != null) {
                writer.attr("originalCharsetName", originalCharsetName);
            }
            if (newCharsetName != null) {
                writer.attr("newCharsetName", newCharsetName);
            }
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        // Compares only the two charset names, and any AbstractDatabaseConnection subclass passes
        // the type check.
        return obj instanceof AbstractDatabaseConnection
                && ComparatorUtils.equals(originalCharsetName, ((AbstractDatabaseConnection) obj).originalCharsetName)
                && ComparatorUtils.equals(newCharsetName, ((AbstractDatabaseConnection) obj).newCharsetName);
    }

    public int hashCode() {
        // Combines the two names as 31 * hash(original) + hash(new), with 0 standing for an unset
        // name.
        return (originalCharsetName == null ? 0 : originalCharsetName.hashCode()) * 31
                + (newCharsetName == null ? 0 : newCharsetName.hashCode());
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
