package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Currency line settings: how many digit columns the amount's integer part and its decimal part
 * are given. Every field is a primitive, so the shallow clone is an independent copy.
 */
public class CurrencyLineAttr implements XMLable {

    public static final String XML_TAG = "CurrencyLineAttr";

    /**
     * By default there are 9 integer and 2 decimal columns, 11 digit columns in all.
     */
    public static final int DEFAULT_INT_PART = 9;
    public static final int DEFAULT_DECI_PART = 2;

    private int intPart = DEFAULT_INT_PART;
    private int deciPart = DEFAULT_DECI_PART;

    public CurrencyLineAttr() {
    }

    /**
     * The counts are taken as given. Zero or negative counts are not rejected.
     */
    public CurrencyLineAttr(int intPart, int deciPart) {
        this.intPart = intPart;
        this.deciPart = deciPart;
    }

    /**
     * The number of digit columns left of the decimal point.
     */
    public int getIntPart() {
        return intPart;
    }

    public void setIntPart(int intPart) {
        this.intPart = intPart;
    }

    /**
     * The number of digit columns right of the decimal point.
     */
    public int getDeciPart() {
        return deciPart;
    }

    public void setDeciPart(int deciPart) {
        this.deciPart = deciPart;
    }

    /**
     * Reads the attributes of a CurrencyLineAttr element, whether the reader stands on it or on
     * the element holding it.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr() || (reader.isChildNode() && XML_TAG.equals(reader.getTagName()))) {
            // A missing attribute keeps the current value. For example, reading an element with
            // only intPart="12" over the defaults gives 12 and 2.
            this.intPart = reader.getAttrAsInt("intPart", this.intPart);
            this.deciPart = reader.getAttrAsInt("deciPart", this.deciPart);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Both attributes are always written, defaults included.
        writer.startTAG(XML_TAG).attr("intPart", intPart).attr("deciPart", deciPart).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof CurrencyLineAttr && ((CurrencyLineAttr) obj).intPart == intPart
                && ((CurrencyLineAttr) obj).deciPart == deciPart;
    }

    public int hashCode() {
        // For example, the defaults 9 and 2 give 9*31+2 = 281.
        return intPart * 31 + deciPart;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
