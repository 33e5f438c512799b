package com.fr.report.core.headerfooter;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * A formula in a header or footer. The expander evaluates the formula when it runs the report and
 * puts the result in as the text this element shows.
 */
public class FormulaHFElement extends TextHFElement {
    private String formulaContent = "";

    public FormulaHFElement() {
    }

    public FormulaHFElement(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * The formula text, starting with "=" as written in the designer.
     */
    public String getFormulaContent() {
        // A null formula reads as the empty string.
        return formulaContent == null ? "" : formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public void readXML(XMLableReader reader) {
        // super reads the text attribute and the font. The formula attribute is read in the same
        // attribute call.
        super.readXML(reader);
        if (reader.isAttr()) {
            // A missing formula attribute gives the empty string.
            this.formulaContent = reader.getAttrAsString("formula", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The formula attribute is written before super writes the text attribute and then the
        // font child.
        writer.attr("formula", getFormulaContent());
        super.writeXML(writer);
    }
}
