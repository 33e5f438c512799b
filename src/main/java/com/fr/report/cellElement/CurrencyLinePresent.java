/*
 * Presents a cell value as a CurrencyLinePainter built from the value's text and a
 * CurrencyLineAttr. The CurrencyLineAttr is stored as its own XML element.
 */
package com.fr.report.cellElement;

import com.fr.base.ColumnRow;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.painter.CurrencyLinePainter;
import com.fr.report.script.Calculator;

public class CurrencyLinePresent extends AbstractPresent {

    private CurrencyLineAttr clAttr;

    public CurrencyLinePresent() {
        super();
    }

    public CurrencyLinePresent(CurrencyLineAttr clAttr) {
        super();
        this.clAttr = clAttr;
    }

    public CurrencyLineAttr getCurrencyLineAttr() {
        return this.clAttr;
    }

    public void setCurrencyLineAttr(CurrencyLineAttr clAttr) {
        this.clAttr = clAttr;
    }


    public Object present(Object o, Calculator tor) {
        // A Formula is not unwrapped here, unlike in BarcodePresent: whatever its toString returns
        // is painted. A null value becomes an empty string.
        String displayString;
        if (o == null) {
            displayString = "";
        } else {
            displayString = o.toString();
        }

        return new CurrencyLinePainter(displayString, this.clAttr);
    }


    public void readXML(XMLableReader reader) {
        // Each call replaces clAttr with a fresh attribute and hands the whole reader to it,
        // whatever node the reader is on.
        clAttr = new CurrencyLineAttr();
        reader.readXMLObject(clAttr);
    }

    public void writeXML(XMLPrintWriter writer) {
        if (clAttr != null) {
            clAttr.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        // Any two CurrencyLinePresent objects compare equal, because clAttr is not compared.
        if (obj instanceof CurrencyLinePresent)
            return true;
        else
            return false;
    }

    public Object clone() throws CloneNotSupportedException {
        return (CurrencyLinePresent) super.clone();
    }

    public Object present(Object o, Calculator tor, ColumnRow columnRow) {
        return present(o, tor);
    }

}
