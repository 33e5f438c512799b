/*
 * Adds expansion settings to a cell that already has highlights, a present and an insert policy.
 * The CellExpandAttr is kept in the optional-attribute map under a key the subclass gives. It is
 * read from an Expand child and written after everything the parent class writes.
 */
package com.fr.report;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.CellElementAttribute;

/**
 * A template cell element that also says how it expands with its data.
 */
public abstract class AbstractExpandCellElement extends AbstractInsertCellElement implements ExpandAttrElem {

    protected abstract CellElementAttribute getCellExpandAttrAttr();

    public CellExpandAttr getCellExpandAttr() {
        return (CellExpandAttr) getOptionalAttribute(getCellExpandAttrAttr());
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        setOptionalAttribute(getCellExpandAttrAttr(), cellExpandAttr);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The parent's readXML runs first; only an Expand child is handled here.
        if (reader.isChildNode() && "Expand".equals(reader.getTagName())) {
            CellExpandAttr attr = new CellExpandAttr();
            reader.readXMLObject(attr);
            setCellExpandAttr(attr);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        CellExpandAttr attr = getCellExpandAttr();
        // A cell without an expand setting writes no Expand child.
        if (attr != null) {
            attr.writeXML(writer);
        }
    }
}
