/*
 * Pairs a condition with how it joins the conditions before it in a list, AND (0) or OR (1), and
 * moves that pair through XML as a JoinCondition tag with a join attribute wrapped around the
 * condition. clone also copies the inner condition, so editing a copy leaves the source untouched.
 */
package com.fr.data.condition;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;

import java.io.Serializable;

/**
 * 条件列表中的一项: 连接方式(0且, 1或)与条件.
 */
public class JoinCondition implements XMLable, Serializable {
    public static final String XML_TAG = "JoinCondition";

    public static final int AND = 0;
    public static final int OR = 1;

    /**
     * Defaults to AND, which is also the fallback when the XML attribute is missing.
     */
    private int join = AND;
    private Condition condition;

    public JoinCondition() {
    }

    public JoinCondition(int join, Condition condition) {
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
        // The reader reports attributes and child nodes in separate calls; only a child named
        // Condition is parsed, and other children are ignored.
        if (reader.isAttr()) {
            this.join = reader.getAttrAsInt("join", AND);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            this.condition = DataXMLUtils.readXMLCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("join", join);
        DataXMLUtils.writeXMLCondition(writer, condition);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof JoinCondition && ((JoinCondition) obj).join == join
                && ComparatorUtils.equals(((JoinCondition) obj).condition, condition);
    }

    public int hashCode() {
        // Uses the same two fields as equals, so equal pairs hash alike.
        return join * 31 + (condition == null ? 0 : condition.hashCode());
    }

    public Object clone() throws CloneNotSupportedException {
        JoinCondition cloned = (JoinCondition) super.clone();
        if (condition != null) {
            // Deep copy of the condition, so a copy can be changed without affecting the source.
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }

    public String toString() {
        // Any join other than OR prints as "and "; join 1 prints "or " followed by the condition
        // text.
        return (join == OR ? "or " : "and ") + condition;
    }
}
