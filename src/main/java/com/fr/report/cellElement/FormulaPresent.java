/*
 * Shows a cell by evaluating a formula text with the cell's value bound to $$$, and stores that
 * text as a Content child element. The three-argument present does the work: it lets the
 * superclass present the value first, exposes that result to the calculator through a pushed name
 * space, optionally moves the calculator to the given cell, evaluates, and undoes both changes
 * afterwards.
 */
package com.fr.report.cellElement;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;

/**
 * Shows a cell through a formula, in which $$$ is the value of the cell.
 */
public class FormulaPresent extends AbstractPresent {
    private String formulaContent;

    /**
     * The default formula's result is the value itself.
     */
    public FormulaPresent() {
        this("=$$$");
    }

    public FormulaPresent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * Evaluates without moving the calculator to any cell.
     */
    public Object present(Object o, Calculator calculator) {
        return present(o, calculator, null);
    }

    /**
     * Evaluates the formula with $$$ as the value, at the given cell. A failing formula shows the
     * value itself.
     */
    public Object present(Object o, Calculator calculator, ColumnRow columnRow) {
        Object value = super.present(o, calculator);
        // With no formula or no calculator, the superclass's result is returned as it is.
        if (formulaContent == null || calculator == null) {
            return value;
        }
        String statement = formulaContent;
        // Strips every leading '=', so "==$$$+1" is evaluated as "$$$+1".
        while (statement.startsWith("=")) {
            statement = statement.substring(1);
        }
        CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
        calculator.pushNameSpace(ns);
        // The current cell is saved before the try so the finally block can restore it; the name
        // space is removed there too, so a failing formula leaves the calculator as it found it.
        ColumnRow oldColumnRow = calculator.getCurrentColumnRow();
        try {
            if (columnRow != null) {
                calculator.setCurrentColumnRow(columnRow);
            }
            return calculator.evalValue(statement);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return value;
        } finally {
            calculator.removeNameSpace(ns);
            if (columnRow != null) {
                calculator.setCurrentColumnRow(oldColumnRow);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
            String content = reader.getElementValue();
            // A Content element with no text keeps the formula already held.
            if (content != null) {
                this.formulaContent = content;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null formula writes no element, so reading it back keeps whatever formula the object
        // already had.
        if (formulaContent != null) {
            writer.startTAG("Content").textNode(formulaContent).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FormulaPresent && (formulaContent == null
                ? ((FormulaPresent) obj).formulaContent == null : formulaContent.equals(((FormulaPresent) obj).formulaContent));
    }

    public int hashCode() {
        return formulaContent == null ? 0 : formulaContent.hashCode();
    }
}
