package com.fr.base;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * A formula kept in a result report. Its result is already worked out; the transfer content is
 * the formula text as it stands in the result (its references moved to the result cells), used
 * to work the result out again when a cell it depends on changes.
 */
public class ResultFormula extends Formula {
    private String transferContent;
    /**
     * The field is transient, so a deserialized formula starts as not executed.
     */
    private transient boolean executed = false;

    public ResultFormula() {
    }

    /**
     * A result formula with the content, result and flags of the template formula.
     */
    public ResultFormula(Formula formula) {
        // transferContent stays null until it is set.
        super(formula.getContent());
        this.setResult(formula.getResult());
        this.setReserveInResult(formula.isReserveInResult());
        this.setReserveOnWriteOrAnaly(formula.isReserveOnWriteOrAnaly());
    }

    public String getTransferContent() {
        return transferContent;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }

    /**
     * Whether the formula was worked out in the current calculation.
     */
    public boolean isExecuted() {
        return executed;
    }

    public void setExecuted() {
        this.executed = true;
    }

    /**
     * Marks the formula as not worked out, for the next calculation.
     */
    public void resetExecuted() {
        this.executed = false;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The parent reads its own parts first; only a TransferContent child is handled here.
        if (reader.isChildNode() && "TransferContent".equals(reader.getTagName())) {
            this.transferContent = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null transfer content writes no element, so reading the file back leaves the field
        // null.
        if (transferContent != null) {
            writer.startTAG("TransferContent").textNode(transferContent).end();
        }
    }

    public boolean equals(Object obj) {
        // Two result formulas are unequal if their transfer contents differ, even when everything
        // else matches.
        return obj instanceof ResultFormula && super.equals(obj)
                && ComparatorUtils.equals(transferContent, ((ResultFormula) obj).transferContent);
    }
}
