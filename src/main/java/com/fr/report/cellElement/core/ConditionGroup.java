/*
 * Pairs a group name with a condition and stores them as a ConditionGroup element with a name
 * attribute and a Condition child. readXML is called for the attribute stage and then for each
 * child, so name and condition are filled in separate calls.
 */
package com.fr.report.cellElement.core;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;

import java.io.Serializable;

/**
 * A named group of a custom grouper: the rows meeting its condition, shown as its name.
 */
public class ConditionGroup implements XMLable, Serializable {

    public static final String XML_TAG = "ConditionGroup";

    private String name;
    private Condition condition;

    public ConditionGroup() {
    }

    public ConditionGroup(String name, Condition condition) {
        this.name = name;
        this.condition = condition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void readXML(XMLableReader reader) {
        // A missing name attribute sets the name to null.
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataXMLUtils.readXMLCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        DataXMLUtils.writeXMLCondition(writer, condition);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The condition is cloned so editing the copy's condition leaves this group's untouched;
        // the name is an immutable String and is shared.
        ConditionGroup cloned = (ConditionGroup) super.clone();
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
