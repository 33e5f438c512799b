/*
 * Sets a fixed present on cells that are DynamicAttrElem; on any other cell the action changes
 * nothing. The present is written as a child element under Present's tag and read back only when
 * that child parses to a Present. When there is one, it is cloned along with the action.
 */
package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.DynamicAttrElem;
import com.fr.report.cellElement.Present;
import com.fr.report.script.Calculator;

/**
 * Gives the cell another present.
 */
public class PresentHighlightAction extends AbstractHighlightAction {
    /**
     * May be null, in which case actionOn passes null to the cell and writeXML passes null to the
     * writer.
     */
    private Present present;

    public PresentHighlightAction() {
    }

    public PresentHighlightAction(Present present) {
        this.present = present;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    protected void actionOn(CellElement cellElement, Calculator calculator) {
        if (cellElement instanceof DynamicAttrElem) {
            ((DynamicAttrElem) cellElement).setPresent(present);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && Present.XML_TAG.equals(reader.getTagName())) {
            XMLable p = BaseXMLUtils.readXMLable(reader);
            if (p instanceof Present) {
                this.present = (Present) p;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        BaseXMLUtils.writeXMLable(writer, present, Present.XML_TAG);
    }

    public Object clone() throws CloneNotSupportedException {
        PresentHighlightAction cloned = (PresentHighlightAction) super.clone();
        // A null present stays null in the copy; otherwise the copy gets its own present.
        if (present != null) {
            cloned.present = (Present) present.clone();
        }
        return cloned;
    }
}
