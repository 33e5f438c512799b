/*
 * A presenter with no stored settings: it reads and writes nothing in XML, inherits the
 * two-argument present, and its cell-position overload returns null.
 */
package com.fr.report.cellElement;

import com.fr.base.ColumnRow;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;

public class DefaultPresent extends AbstractPresent {

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object present(Object o, Calculator tor, ColumnRow columnRow) {
        return null;
    }


}
