package com.fr.report;

import com.fr.base.FCloneable;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.EM;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.web.NameJavaScriptGroup;

/**
 * Base of the cell elements: the value, the style and the optional attributes. Optional
 * attributes live in one map keyed by the kind-specific keys the subclass gives, so a cell
 * without any holds the shared empty map. Position and spans are kept by the subclasses.
 * <p>
 * In XML the cell element carries c, r, cs and rs attributes; the value is an O child, the
 * style a Style child or an s attribute indexing the style list of the file, and each optional
 * attribute writes its own child.
 */
public abstract class AbstractCellElement implements CellElement {
    private Object value = null;
    private Style style = null;
    /**
     * Shared by every cell without attributes, so it must never be written to;
     * setOptionalAttribute swaps in a map of its own first.
     */
    protected EM optionalAttributes = EM.EMPTY_ATTR;

    protected abstract CellElementAttribute getCellGUIAttrAttr();

    protected abstract CellElementAttribute getNameHyperLinkGroupAttr();

    protected abstract CellElementAttribute getPageAttr();

    /**
     * Turns a value read from an older file into the value this kind of cell keeps.
     */
    protected abstract Object dealWithSaveValue4Compatible(Object value);

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        // A null style reads as the default style; writeXML writes neither.
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public EM getOptionalAttributes() {
        return optionalAttributes;
    }

    public void setOptionalAttributes(EM optionalAttributes) {
        // Null becomes the shared empty map, so the field is never null.
        this.optionalAttributes = optionalAttributes == null ? EM.EMPTY_ATTR : optionalAttributes;
    }

    /**
     * The optional attribute under key, or null.
     */
    protected Object getOptionalAttribute(CellElementAttribute key) {
        // A subclass may give a null key for an attribute its kind lacks; reads then give null and
        // writes are ignored.
        return key == null ? null : optionalAttributes.get(key);
    }

    /**
     * Sets or (with null) removes an optional attribute. The shared empty map is never written;
     * a cell gets a map of its own on its first attribute and gives it up with its last.
     */
    protected void setOptionalAttribute(CellElementAttribute key, Object attr) {
        if (key == null) {
            return;
        }
        if (attr == null) {
            // Compared by identity so the shared map is never touched.
            if (optionalAttributes != EM.EMPTY_ATTR) {
                optionalAttributes.remove(key);
                if (optionalAttributes.isEmpty()) {
                    // Going back to the shared map lets clone skip copying an empty map.
                    optionalAttributes = EM.EMPTY_ATTR;
                }
            }
            return;
        }
        if (optionalAttributes == EM.EMPTY_ATTR) {
            optionalAttributes = new EM();
        }
        optionalAttributes.put(key, attr);
    }

    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) getOptionalAttribute(getCellGUIAttrAttr());
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        setOptionalAttribute(getCellGUIAttrAttr(), cellGUIAttr);
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) getOptionalAttribute(getNameHyperLinkGroupAttr());
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        setOptionalAttribute(getNameHyperLinkGroupAttr(), nameHyperlinkGroup);
    }

    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) getOptionalAttribute(getPageAttr());
    }

    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        setOptionalAttribute(getPageAttr(), cellPageAttr);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing c and r read as 0, missing cs and rs as 1, matching writeXML leaving out
            // spans of 1.
            setColumn(reader.getAttrAsInt("c", 0));
            setRow(reader.getAttrAsInt("r", 0));
            setColumnSpan(reader.getAttrAsInt("cs", 1));
            setRowSpan(reader.getAttrAsInt("rs", 1));
            // -1 means no s attribute; the style is then left as it is.
            int styleIndex = reader.getAttrAsInt("s", -1);
            if (styleIndex >= 0) {
                setStyle(SynchronizedStyleList.getSynchronizedStyleList().getStyle(styleIndex));
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (BaseXMLUtils.OBJECT_TAG.equals(tagName)) {
                // Values from files go through the subclass's conversion first.
                setValue(dealWithSaveValue4Compatible(BaseXMLUtils.readObject(reader)));
            } else if ("Style".equals(tagName)) {
                setStyle(BaseXMLUtils.readFullStyle(reader));
            } else if (CellGUIAttr.XML_TAG.equals(tagName)) {
                CellGUIAttr attr = new CellGUIAttr();
                reader.readXMLObject(attr);
                setCellGUIAttr(attr);
            } else if (NameJavaScriptGroup.XML_TAG.equals(tagName) || NameJavaScriptGroup.OLD_XML_TAG.equals(tagName)) {
                NameJavaScriptGroup group = new NameJavaScriptGroup();
                reader.readXMLObject(group);
                setNameHyperlinkGroup(group);
            } else if ("CellPageAttr".equals(tagName)) {
                CellPageAttr attr = new CellPageAttr();
                reader.readXMLObject(attr);
                setCellPageAttr(attr);
            }
        }
    }

    /**
     * Writes the attributes and children into the cell element the caller has opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Column and row are always written; spans only when they are not 1.
        writer.attr("c", getColumn()).attr("r", getRow());
        if (getColumnSpan() != 1) {
            writer.attr("cs", getColumnSpan());
        }
        if (getRowSpan() != 1) {
            writer.attr("rs", getRowSpan());
        }
        if (value != null) {
            BaseXMLUtils.writeObject(writer, value);
        }
        // Written as a full Style child, never as an s index.
        if (style != null && style != Style.DEFAULT_STYLE) {
            BaseXMLUtils.writeStyle(writer, style);
        }
        CellGUIAttr guiAttr = getCellGUIAttr();
        if (guiAttr != null) {
            guiAttr.writeXML(writer);
        }
        NameJavaScriptGroup group = getNameHyperlinkGroup();
        if (group != null) {
            group.writeXML(writer);
        }
        CellPageAttr pageAttr = getCellPageAttr();
        if (pageAttr != null) {
            pageAttr.writeXML(writer);
        }
    }

    /**
     * The clone has its own attribute map and its own copies of cloneable values; the
     * attributes themselves are cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractCellElement cloned = (AbstractCellElement) super.clone();
        // FCloneable is tried before XMLable; any other value is shared with the original.
        if (value instanceof FCloneable) {
            cloned.value = ((FCloneable) value).clone();
        } else if (value instanceof XMLable) {
            cloned.value = ((XMLable) value).clone();
        }
        // A cell holding the shared empty map keeps sharing it, as super.clone copied the
        // reference.
        if (optionalAttributes != EM.EMPTY_ATTR) {
            EM em = new EM();
            for (java.util.Iterator it = optionalAttributes.entrySet().iterator(); it.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
                Object attr = entry.getValue();
                // Attributes that are not XMLable are shared with the original.
                if (attr instanceof XMLable) {
                    attr = ((XMLable) attr).clone();
                }
                em.put(entry.getKey(), attr);
            }
            cloned.optionalAttributes = em;
        }
        return cloned;
    }

    /**
     * A cell is there unless a filled-in report deletes it.
     */
    public boolean isExist() {
        return true;
    }
}
