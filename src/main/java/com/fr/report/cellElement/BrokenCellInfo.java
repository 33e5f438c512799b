/*
 * Holds a paint rectangle, a clip rectangle and an original value for a cell. writeXML emits the
 * PaintTAG rectangle, the ClipTAG rectangle and the value, each only when it is non-null. readXML
 * dispatches on the child tag name to refill the matching field, and clone copies all three.
 */
package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Rectangle;

public class BrokenCellInfo implements XMLable {
    private Rectangle paintInfo;
    private Rectangle clipInfo;
    private Object oriValue;


    public BrokenCellInfo(Rectangle paintInfo, Rectangle clipInfo, Object oriValue) {
        super();
        this.paintInfo = paintInfo;
        this.clipInfo = clipInfo;
        this.oriValue = oriValue;
    }

    public Rectangle getClipInfo() {
        return clipInfo;
    }

    public Object getOriValue() {
        return oriValue;
    }

    public Rectangle getPaintInfo() {
        return paintInfo;
    }

    /**
     * Unknown child tags are ignored, so a field whose tag is absent keeps the value it held
     * before reading.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();

            if ("PaintTAG".equals(name)) {
                this.paintInfo = ReportXMLUtils.readRectangle(reader);
            } else if ("ClipTAG".equals(name)) {
                this.clipInfo = ReportXMLUtils.readRectangle(reader);
            } else if ("O".equals(name)) {
                this.oriValue = BaseXMLUtils.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (this.paintInfo != null) {
            ReportXMLUtils.writeRectangle(writer, paintInfo, "PaintTAG");
        }

        if (this.clipInfo != null) {
            ReportXMLUtils.writeRectangle(writer, clipInfo, "ClipTAG");
        }

        if (this.oriValue != null) {
            BaseXMLUtils.writeObject(writer, this.oriValue);
        }
    }

    /**
     * The rectangles are cloned and the value goes through BaseCoreUtils.cloneObject, so the copy
     * does not share the mutable Rectangle objects with this instance.
     */
    public Object clone() throws CloneNotSupportedException {
        BrokenCellInfo ins = (BrokenCellInfo) super.clone();

        if (this.paintInfo != null) {
            ins.paintInfo = (Rectangle) this.paintInfo.clone();
        }

        if (this.clipInfo != null) {
            ins.clipInfo = (Rectangle) this.clipInfo.clone();
        }

        if (this.oriValue != null) {
            ins.oriValue = BaseCoreUtils.cloneObject(this.oriValue);
        }

        return ins;
    }

    /**
     * Leaves all three fields null until readXML fills them.
     */
    protected BrokenCellInfo() {
    }

}
