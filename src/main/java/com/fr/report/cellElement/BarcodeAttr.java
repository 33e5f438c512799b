/*
 * Holds the settings for drawing one barcode: the symbology type, bar width and height, whether to
 * draw the text, and the RCodeVersion, RCodeErrorCorrect and RcodeDrawPix values. These are stored
 * as attributes of a BarcodeAttr XML element. readXML and writeXML share the same defaults, so
 * writeXML can leave out values equal to them and readXML restores them. BarcodePresent keeps one
 * instance and passes it to the painter. toString gets the display name from BarCodeUtils.
 */
package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.barcode.BarCodeUtils;

public class BarcodeAttr implements XMLable {

    public static final int CODE39 = 0;
    public static final int CODE39CHECK = 1;
    public static final int CODABAR = 2;
    public static final int CODE128 = 3;
    public static final int CODE128A = 4;
    public static final int CODE128B = 5;
    public static final int CODE128C = 6;
    public static final int EAN128 = 7;
    public static final int USPS = 8;
    public static final int SHIPMENT_ID = 9;
    public static final int SSCC_18 = 10;
    public static final int SCC_14 = 11;
    public static final int GTIN = 12;
    public static final int PDF417 = 13;
    public static final int USD_4 = 14;
    public static final int NW_7 = 15;
    public static final int QRcode = 16;
    public static final int ITF25 = 17;

    /**
     * One of the integer constants above. The no-argument constructor starts at CODE39 (0), which
     * is also the XML default.
     */
    private int type;
    private double barWidth = 1;
    private int barHeight = 12;

    private int RCodeVersion = 7;
    private int RCodeErrorCorrect = 1;
    private int RcodeDrawPix = 1;
    private boolean drawingText = true;

    public BarcodeAttr() {
        this(CODE39);
    }

    public BarcodeAttr(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getBarWidth() {
        return this.barWidth;
    }

    public void setBarWidth(double width) {
        this.barWidth = width;
    }

    public int getBarHeight() {
        return this.barHeight;
    }

    public void setBarHeight(int height) {
        this.barHeight = height;
    }

    public boolean isDrawingText() {
        return this.drawingText;
    }

    public void setDrawingText(boolean ignore) {
        this.drawingText = ignore;
    }


    public void setRCodeVersion(int RCodeVersion) {
        this.RCodeVersion = RCodeVersion;
    }


    public void setRCodeErrorCorrect(int RCodeErrorCorrect) {
        this.RCodeErrorCorrect = RCodeErrorCorrect;
    }


    public void setRcodeDrawPix(int RcodeDrawPix) {
        this.RcodeDrawPix = RcodeDrawPix;
    }


    public int getRCodeVersion() {
        return RCodeVersion;
    }


    public int getRCodeErrorCorrect() {
        return RCodeErrorCorrect;
    }


    public int getRcodeDrawPix() {
        return RcodeDrawPix;
    }

    /**
     * Only the attribute pass is handled. Each missing attribute takes the same default as the
     * field initializer, so a bare BarcodeAttr element yields CODE39, width 1, height 12, text
     * drawn, and 7, 1 and 1 for the last three fields.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.type = reader.getAttrAsInt("type", CODE39);
            this.barWidth = reader.getAttrAsDouble("width", 1);
            this.barHeight = reader.getAttrAsInt("height", 12);
            this.drawingText = reader.getAttrAsBoolean("draw", true);
            this.RCodeVersion = reader.getAttrAsInt("RCodeVersion", 7);
            this.RCodeErrorCorrect = reader.getAttrAsInt("RCodeErrorCorrect", 1);
            this.RcodeDrawPix = reader.getAttrAsInt("RcodeDrawPix", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("BarcodeAttr");
        if (this.type != CODE39) {
            writer.attr("type", this.type);
        }
        if (this.barWidth != 1) {
            writer.attr("width", this.barWidth);
        }
        if (this.barHeight != 12) {
            writer.attr("height", this.barHeight);
        }
        if (!this.drawingText) {
            writer.attr("draw", this.drawingText);
        }
        // These three are not skipped at their defaults, as the attributes above are; they are
        // written only within a range instead. A negative RCodeVersion or RCodeErrorCorrect is
        // dropped, so it reads back as 7 or 1.
        if (RCodeVersion >= 0) {
            writer.attr("RCodeVersion", this.RCodeVersion);
        }
        if (RCodeErrorCorrect >= 0) {
            writer.attr("RCodeErrorCorrect", this.RCodeErrorCorrect);
        }
        // RcodeDrawPix is kept only for 1, 2 or 3. A value of 0 or 4 is not written, so after a
        // write and a read it becomes 1.
        if (RcodeDrawPix > 0 && RcodeDrawPix < 4) {
            writer.attr("RcodeDrawPix", this.RcodeDrawPix);
        }
        writer.end();
    }

    public String toString() {
        return BarCodeUtils.getBarCodeTypeName(this.type);
    }

    /**
     * All seven stored fields must match, with barWidth compared using == on doubles.
     */
    public boolean equals(Object obj) {
        return obj instanceof BarcodeAttr && this.type == ((BarcodeAttr) obj).type &&
                this.barHeight == ((BarcodeAttr) obj).barHeight &&
                this.barWidth == ((BarcodeAttr) obj).barWidth &&
                this.drawingText == ((BarcodeAttr) obj).drawingText &&
                this.RCodeVersion == ((BarcodeAttr) obj).RCodeVersion &&
                this.RCodeErrorCorrect == ((BarcodeAttr) obj).RCodeErrorCorrect &&
                this.RcodeDrawPix == ((BarcodeAttr) obj).RcodeDrawPix;
    }

    /**
     * Every field is a primitive, so the shallow copy shares no state with this instance.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
