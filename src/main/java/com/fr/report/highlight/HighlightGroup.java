/*
 * Keeps a cell's highlights in insertion order and executes each one on the same cell and
 * calculator, so later highlights act on the result of earlier ones. It is written as a
 * HighlightList element with one Highlight child per entry and read back from such children. Clone
 * copies every highlight, so the two groups are independent.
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
 * The highlights of a cell, executed in order.
 */
public class HighlightGroup implements XMLable {
    public static final String XML_TAG = "HighlightList";

    private List highlightList = new ArrayList();

    public HighlightGroup() {
    }

    public HighlightGroup(Highlight[] highlights) {
        // A null array gives an empty group, and null entries are skipped by addHighlight.
        for (int i = 0; highlights != null && i < highlights.length; i++) {
            addHighlight(highlights[i]);
        }
    }

    public int size() {
        return highlightList.size();
    }

    public Highlight getHighlight(int index) {
        return (Highlight) highlightList.get(index);
    }

    public void addHighlight(Highlight highlight) {
        if (highlight != null) {
            highlightList.add(highlight);
        }
    }

    public void execute(CellElement cellElement, Calculator calculator) {
        for (int i = 0; i < highlightList.size(); i++) {
            ((Highlight) highlightList.get(i)).execute(cellElement, calculator);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass opens the element, so clearing here makes a read replace any
            // highlights already held instead of adding to them.
            highlightList.clear();
        } else if (reader.isChildNode() && Highlight.XML_TAG.equals(reader.getTagName())) {
            XMLable h = BaseXMLUtils.readXMLable(reader);
            // Children that do not read as a Highlight are dropped.
            if (h instanceof Highlight) {
                highlightList.add(h);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < highlightList.size(); i++) {
            BaseXMLUtils.writeXMLable(writer, (Highlight) highlightList.get(i), Highlight.XML_TAG);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        HighlightGroup cloned = (HighlightGroup) super.clone();
        cloned.highlightList = new ArrayList();
        for (int i = 0; i < highlightList.size(); i++) {
            cloned.highlightList.add(((Highlight) highlightList.get(i)).clone());
        }
        return cloned;
    }
}
