/*
 * Presents a cell value as a barcode. When a BarcodeAttr is set, the value, or a Formula's
 * computed result, is turned into text and wrapped in a BarcodePainter; otherwise the inherited
 * pass-through applies. The settings are stored as a nested BarcodeAttr XML element, and a clone
 * gets its own copy of them.
 */
package com.fr.report.cellElement;

import com.fr.base.ColumnRow;
import com.fr.base.Formula;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.painter.BarcodePainter;
import com.fr.report.script.Calculator;

public class BarcodePresent extends AbstractPresent {
    private BarcodeAttr barcode;

    public BarcodePresent() {
        super();
    }

    public BarcodePresent(BarcodeAttr barcode) {
        super();
        this.barcode = barcode;
    }

    public BarcodeAttr getBarcode() {
        return this.barcode;
    }

    public void setBarcode(BarcodeAttr barcode) {
        this.barcode = barcode;
    }


    public Object present(Object o, Calculator tor) {
        // With no settings or no value there is nothing to draw, so the inherited behaviour
        // returns the raw value or the formula result, and null stays null.
        if (barcode == null || o == null) {
            return super.present(o, tor);
        }
        if (o instanceof Formula) {
            o = ((Formula) o).getResult();
            // A formula without a result also falls back and gives null, so toString is never
            // called on null.
            if (o == null) {
                return super.present(o, tor);
            }
        }

        return new BarcodePainter(barcode, o.toString());
    }


    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("BarcodeAttr")) {
                barcode = new BarcodeAttr();
                reader.readXMLObject(barcode);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (barcode != null) {
            barcode.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof BarcodePresent &&
                ComparatorUtils.equals(barcode, ((BarcodePresent) obj).barcode);
    }

    public Object clone() throws CloneNotSupportedException {
        BarcodePresent barcodePresent = (BarcodePresent) super.clone();

        if (barcode != null) {
            // Deep-copies the settings so that editing the clone's barcode leaves this instance
            // unchanged.
            barcodePresent.barcode = (BarcodeAttr) barcode.clone();
        }
        return barcodePresent;
    }

    /**
     * The cell position is ignored; the result is the same as from the two-argument form.
     */
    public Object present(Object o, Calculator tor, ColumnRow cr) {
        return present(o, tor);
    }

}
