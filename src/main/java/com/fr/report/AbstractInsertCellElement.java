/*
 * Adds three optional attributes to a widget cell: a highlight group, a present and an insert
 * policy for new rows. Each is stored in the optional-attribute map under a key the subclass
 * supplies through the abstract getters, so one class serves each kind of cell. Reading and
 * writing run the parent's handling first and then deal with these three children. They are
 * written in this order: highlights, present, insert policy.
 */
package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.CellInsertPolicyAttr;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.highlight.HighlightGroup;

/**
 * A cell element with a widget that also carries highlights, a present and the policy for its
 * value when a row is inserted in a fill-in report.
 */
public abstract class AbstractInsertCellElement extends AbstractWidgetCellElement implements DynamicAttrElem {

    protected abstract CellElementAttribute getHighLightGroupAttr();

    protected abstract CellElementAttribute getPresentAttr();

    protected abstract CellElementAttribute getCellInsertPolicyAttrAttr();

    public HighlightGroup getHighlightGroup() {
        // The cast relies on the map holding a HighlightGroup under this key, which the setter
        // below keeps.
        return (HighlightGroup) getOptionalAttribute(getHighLightGroupAttr());
    }

    public void setHighlightGroup(HighlightGroup highlightGroup) {
        // Passing null removes the entry rather than storing null.
        setOptionalAttribute(getHighLightGroupAttr(), highlightGroup);
    }

    public Present getPresent() {
        return (Present) getOptionalAttribute(getPresentAttr());
    }

    public void setPresent(Present present) {
        setOptionalAttribute(getPresentAttr(), present);
    }

    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return (CellInsertPolicyAttr) getOptionalAttribute(getCellInsertPolicyAttrAttr());
    }

    public void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr) {
        setOptionalAttribute(getCellInsertPolicyAttrAttr(), cellInsertPolicyAttr);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (HighlightGroup.XML_TAG.equals(tagName)) {
                HighlightGroup group = new HighlightGroup();
                reader.readXMLObject(group);
                setHighlightGroup(group);
            } else if (Present.XML_TAG.equals(tagName)) {
                // The present is read through readXMLable rather than into a fresh object. It is
                // kept only if it turns out to be a Present; anything else is dropped.
                XMLable present = BaseXMLUtils.readXMLable(reader);
                if (present instanceof Present) {
                    setPresent((Present) present);
                }
            } else if (CellInsertPolicyAttr.XML_TAG.equals(tagName)) {
                CellInsertPolicyAttr attr = new CellInsertPolicyAttr();
                reader.readXMLObject(attr);
                setCellInsertPolicyAttr(attr);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        HighlightGroup group = getHighlightGroup();
        if (group != null) {
            group.writeXML(writer);
        }
        // The present is written under Present.XML_TAG, the same tag readXML looks for.
        BaseXMLUtils.writeXMLable(writer, getPresent(), Present.XML_TAG);
        CellInsertPolicyAttr policy = getCellInsertPolicyAttr();
        // A missing policy writes no child, which reads back as no policy.
        if (policy != null) {
            policy.writeXML(writer);
        }
    }
}
