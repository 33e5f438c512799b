/*
 * Keeps the text of a regular expression and gives it back unchanged from toRegText and toString;
 * it is read from and written to the reg attribute, and equality and hash code follow that text.
 */
package com.fr.report.web.ui.reg;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * A validation rule given as the text of a regular expression.
 */
public class CustomReg extends RegExp {

    private String regex;

    public CustomReg() {
    }

    public CustomReg(String regex) {
        this.regex = regex;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String toRegText() {
        return regex;
    }

    public void readXML(XMLableReader reader) {
        // Only the element's own attributes are read and child nodes are ignored; a missing reg
        // attribute sets the regex to null.
        if (!reader.isChildNode()) {
            this.regex = reader.getAttrAsString("reg", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null regex writes no attribute, which reads back as null.
        if (regex != null) {
            writer.attr("reg", regex);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomReg && ComparatorUtils.equals(regex, ((CustomReg) obj).regex);
    }

    public int hashCode() {
        return regex == null ? 0 : regex.hashCode();
    }

    public String toString() {
        return regex;
    }
}
