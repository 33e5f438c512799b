/*
 * Pairs one row-locating condition of an update with how it joins the condition before it, reads
 * and writes both as one XML element, and compares and clones both fields.
 */
package com.fr.data.impl;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;

/**
 * 更新操作中定位行的一个条件及其与前一条件的连接方式(0且, 1或).
 */
public class Condition4DBUpdate implements XMLable {
    /**
     * DBUpdate writes OR for 1 and AND for any other value, so the default 0 means AND.
     */
    private int join = 0;
    private Condition condition;

    public Condition4DBUpdate() {
    }

    public Condition4DBUpdate(int join, Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // join comes from the element's attribute, defaulting to 0; the condition comes from a
            // nested Condition child.
            join = reader.getAttrAsInt("join", 0);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataXMLUtils.readXMLCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The element tag written here is the one DBUpdate.readXML looks for inside
        // UpdateConditions.
        writer.startTAG("Condition4DBUpdate").attr("join", join);
        DataXMLUtils.writeXMLCondition(writer, condition);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Condition4DBUpdate && ((Condition4DBUpdate) obj).join == join
                && ComparatorUtils.equals(((Condition4DBUpdate) obj).condition, condition);
    }

    public Object clone() throws CloneNotSupportedException {
        Condition4DBUpdate cloned = (Condition4DBUpdate) super.clone();
        if (condition != null) {
            // The condition is cloned too, so editing the copy's condition does not reach the
            // original.
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
