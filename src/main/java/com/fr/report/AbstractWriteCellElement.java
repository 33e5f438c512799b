/*
 * Keeps a cell's write-mode data. An int bit field marks the cell as deleted or newly inserted.
 * oriValue holds the original value and uses Constants.INIT_NULL to mean never set, so null can be
 * stored as a real value; presentValue holds a display value. The attribute-key getters supply
 * WriteCellElementAttribute keys to the inherited code. writeXML writes the WCSTATE, OV and PV
 * tags only when they differ from their defaults, and readXML parses the same tags back. clone
 * replaces FCloneable values with their own copies.
 */
package com.fr.report;

import com.fr.base.Constants;
import com.fr.base.FCloneable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.WriteCellElementAttribute;

/**
 * Class describing a cell element used internal in a report base.
 */
public abstract class AbstractWriteCellElement
        extends AbstractInsertCellElement
        implements WriteCellElement {

    /**
     * The flags are separate bits, so a cell can be deleted and newly inserted at once; state 6
     * means both.
     */
    private final static int DEL = 2;
    private final static int NEWINSERT = 4;

    /**
     * Holds the DEL and NEWINSERT bits. It is written as a decimal number, and 0 writes no tag.
     */
    private int state = 0;
    /**
     * Starts at the INIT_NULL sentinel, which is distinct from an explicit null. Because it is
     * transient, it reaches storage only through writeXML.
     */
    private transient Object oriValue = Constants.INIT_NULL;
    /**
     * A null value here means there is no display value, and no PV tag is written.
     */
    private transient Object presentValue = null;

    private final static String STATE_XML_TAG = "WCSTATE";
    private final static String OV_XML_TAG = "OV";
    private final static String PV_XML_TAG = "PV";

    /**
     * 获取原始值.
     * @return 如果设置过原始值则返回原始值，否则返回Constants.INIT_NULL
     */
    public Object getOriValue() {
        return oriValue;
    }

    /**
     * 设置原始值
     * @param oriValue 原始值
     */
    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }

    public void resetOriValue() {
        // Going back to the sentinel makes writeXML skip the OV tag again.
        this.oriValue = Constants.INIT_NULL;
    }

    /**
     * 判断该单元格是否存在，判断该单元格是否是删除的。
     * @return 如果单元格还存在则返回true
     */
    public boolean isExist() {
        return !isDel();
    }

    /**
     * 获取展示数据.
     * @return 数据.
     */
    public Object getShowValue() {
        if(getPresent()!=null){
            return getPresentValue();
        }
        return this.getValue();
    }

    //获取展示数据
    public Object getPresentValue() {
        return presentValue;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    /**
     * 判断该单元格是否是删除的。
     * @return 如果单元格是删除的则返回true
     */
    public boolean isDel() {
        // Example: with state 6, the expression is 6 & 2 = 2, so the method returns true.
        return (state & DEL) != 0;
    }

    /**
     * 设置单元格删除状态。
     * @param del 是否是删除的
     */
    public void setDel(boolean del) {
        if (del) {
            // Only the DEL bit changes. From state 4, setDel(true) gives 6 and setDel(false) gives
            // 4 again.
            state |= DEL;
        } else {
            state &= ~DEL;
        }
    }

    /**
     * 判断该单元格是否是新增的。
     * @return 如果单元格是新增的则返回true
     */
    public boolean isNewInsert() {
        return (state & NEWINSERT) != 0;
    }

    /**
     * 设置单元格是否是新增的。
     * @param newInsert 是否是新增的
     */
    public void setNewInsert(boolean newInsert) {
        if (newInsert) {
            state |= NEWINSERT;
        } else {
            state &= ~NEWINSERT;
        }
    }

    /**
     * These getters return the keys under which optional attributes are stored for write cells.
     * getWidgetAttr, for example, is the key AbstractWidgetCellElement uses for the widget.
     */
    protected CellElementAttribute getHighLightGroupAttr() {
        return WriteCellElementAttribute.HIGHLIGHTGROUP;
    }

    protected CellElementAttribute getPresentAttr() {
        return WriteCellElementAttribute.PRESENT;
    }

    protected CellElementAttribute getWidgetAttr() {
        return WriteCellElementAttribute.WIDGET;
    }

    protected CellElementAttribute getCellGUIAttrAttr() {
        return WriteCellElementAttribute.CELLGUIATTR;
    }

    protected CellElementAttribute getNameHyperLinkGroupAttr() {
        return WriteCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    protected CellElementAttribute getPageAttr() {
        return WriteCellElementAttribute.PAGE;
    }

    protected CellElementAttribute getCellInsertPolicyAttrAttr() {
        return WriteCellElementAttribute.CELLINSERTPOLICYATTR;
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // For example, both flags set gives a WCSTATE element with text 6.
        if (state != 0) {
            writer.startTAG(STATE_XML_TAG).textNode("" + state).end();
        }
        // 设置过原始值才输出
        Object ov;
        // The value is compared to the sentinel by reference. An explicit null is written as an OV
        // tag with attribute null=true and no object, so reading it restores null instead of the
        // sentinel.
        if ((ov = getOriValue()) != Constants.INIT_NULL) {
            writer.startTAG(OV_XML_TAG);
            if (ov == null) {
                writer.attr("null", true);
            } else {
                BaseXMLUtils.writeObject(writer, ov);
            }
            writer.end();
        }

        Object pv;
        // A null display value writes nothing, which matches the field's default on reading.
        if ((pv = getPresentValue()) != null){
            writer.startTAG(PV_XML_TAG);
            BaseXMLUtils.writeObject(writer, pv);
            writer.end();
        }

    }

    /**
     * 处理保存值以兼容版本, 默认原样返回
     * @param obj 值
     * @return 处理后的值
     */
    protected Object dealWithSaveValue4Compatible(Object obj){
        // The default keeps the value unchanged, and subclasses may override it.
        return obj;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String _tagName = reader.getTagName();
            if (STATE_XML_TAG.equals(_tagName)) {
                String value;
                if ((value = reader.getElementValue()) != null) {
                    // A state text that is not numeric makes parseInt throw NumberFormatException.
                    state = Integer.parseInt(value);
                }
            } else if (OV_XML_TAG.equals(_tagName)) {
                // The null attribute on OV sets an explicit null. The nested reader below then
                // handles an O child, which carries its own null flag.
                if (reader.getAttrAsBoolean("null", false)) {
                    setOriValue(null);
                }

                reader.readXMLObject(new XMLReadable() {
                    /**
                     * 读取O标签中的原始值
                     * @param reader reader
                     */
                    public void readXML(XMLableReader reader) {
                        // Only O children are read, and any other tag inside OV is ignored.
                        if (reader.isChildNode() && reader.getTagName().equals("O")) {
                            if (reader.getAttrAsBoolean("null", false)) {
                                setOriValue(null);
                            } else {
                                setOriValue(BaseXMLUtils.readObject(reader));
                            }
                        }
                    }
                });
            }else if (PV_XML_TAG.equals(_tagName)) {

                reader.readXMLObject(new XMLReadable() {
                    /**
                     * 读取O标签中的展示值
                     * @param reader reader
                     */
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && reader.getTagName().equals("O")) {
                            setPresentValue(BaseXMLUtils.readObject(reader));
                        }
                    }
                });
            }
        }
    }
    
    public Object clone() throws CloneNotSupportedException {
    	AbstractWriteCellElement ce = (AbstractWriteCellElement)super.clone();
    	
    	// FCloneable display values get their own copy in the clone. Other values keep whatever
    	// super.clone assigned.
    	if (getPresentValue() != null && getPresentValue() instanceof FCloneable) {
    		ce.setPresentValue(((FCloneable)getPresentValue()).clone());
    	}
    	
    	// The sentinel and null are excluded, so the copy keeps them as they are.
    	if (getOriValue() != Constants.INIT_NULL && getOriValue() != null && getOriValue() instanceof FCloneable) {
    		ce.setOriValue(((FCloneable)getOriValue()).clone());
    	}
    	
    	return ce;
    }
}
