/*
 * Holds an ordered list of highlight actions, and doAction hands the same cell and calculator to
 * each of them in list order, so a later action sees what earlier ones changed. The list is
 * rebuilt from HighlightAction child tags on read and written back as one such child per action.
 * On clone it is deep-copied, so the copies never share action objects.
 */
package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * A highlight that runs its actions in order when the condition holds.
 */
public class DefaultHighlight extends AbstractHighlight {
    private List actionList = new ArrayList();

    public DefaultHighlight() {
    }

    public int actionCount() {
        return actionList.size();
    }

    public HighlightAction getHighlightAction(int index) {
        return (HighlightAction) actionList.get(index);
    }

    public void addHighlightAction(HighlightAction action) {
        // Null actions are dropped, so every list entry can be cast and called without a check.
        if (action != null) {
            actionList.add(action);
        }
    }

    public void removeHighlightActions() {
        actionList.clear();
    }

    protected void doAction(CellElement cellElement, Calculator calculator) {
        for (int i = 0; i < actionList.size(); i++) {
            ((HighlightAction) actionList.get(i)).action(cellElement, calculator);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isAttr()) {
            // The attribute pass comes before the children, so clearing here makes a read replace
            // the current actions instead of appending to them.
            actionList.clear();
        } else if (reader.isChildNode() && HighlightAction.XML_TAG.equals(reader.getTagName())) {
            XMLable action = BaseXMLUtils.readXMLable(reader);
            // A child that reads as something other than a HighlightAction is skipped.
            if (action instanceof HighlightAction) {
                actionList.add(action);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < actionList.size(); i++) {
            BaseXMLUtils.writeXMLable(writer, (HighlightAction) actionList.get(i), HighlightAction.XML_TAG);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultHighlight cloned = (DefaultHighlight) super.clone();
        cloned.actionList = new ArrayList();
        for (int i = 0; i < actionList.size(); i++) {
            cloned.actionList.add(((HighlightAction) actionList.get(i)).clone());
        }
        return cloned;
    }
}
