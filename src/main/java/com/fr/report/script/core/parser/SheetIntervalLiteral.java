package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.core.ExTool;

import java.util.List;

/**
 * A reference into another sheet: Sheet2!A1, 'Sheet 2'!A1:B3. The sheet name is kept without
 * quotes; the atom is the reference inside that sheet.
 */
public class SheetIntervalLiteral extends Atom {

    private String sheetName;
    private Atom sheetAtom;

    public SheetIntervalLiteral(String sheetName, Atom sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    public Atom getSheetAtom() {
        return sheetAtom;
    }

    public void trav4HuntSIL(List list) {
        list.add(this);
    }

    /**
     * Kept empty on purpose, so that hunting cell ranges never collects this reference.
     */
    public void trav4HuntCRR(List list) {
        // the range belongs to another sheet
    }

    protected Node[] subNodes() {
        return new Node[]{sheetAtom};
    }

    /**
     * Equality and the hash both go by the written text, so the two always agree.
     */
    public boolean equals(Object obj) {
        return obj instanceof SheetIntervalLiteral && toString().equals(obj.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * A name that is not a plain identifier is written in single quotes.
     */
    static String quoteName(String name) {
        // An empty name, or one starting with a digit, is never plain, so "3Q" is written as '3Q'.
        boolean plain = name.length() > 0 && !Character.isDigit(name.charAt(0));
        for (int i = 0; plain && i < name.length(); i++) {
            char c = name.charAt(i);
            plain = Character.isLetterOrDigit(c) || c == '_';
        }
        // A quote inside the name is doubled: "O'Neil" becomes 'O''Neil'.
        return plain ? name : "'" + name.replaceAll("'", "''") + "'";
    }

    /**
     * With a calculator holding an ExTool, writes the cells the range expanded to in that sheet.
     */
    protected void write(StringBuffer sb, Calculator exCalculator) {
        write(sb, exCalculator, true);
    }

    protected void writeArgument(StringBuffer sb, Calculator exCalculator) {
        write(sb, exCalculator, false);
    }

    private void write(StringBuffer sb, Calculator exCalculator, boolean bracket) {
        // Only a cell range is expanded. Any other atom, a missing ExTool or an empty result falls
        // back to Sheet!ref text.
        if (exCalculator != null && sheetAtom instanceof ColumnRowRange) {
            Object tool = exCalculator.getAttribute(ExTool.TAG);
            if (tool instanceof ExTool) {
                String s = ((ExTool) tool).exSIL(exCalculator, sheetName, (ColumnRowRange) sheetAtom);
                if (s != null && s.length() > 0) {
                    // A list holding a comma gets brackets, except when written as a function
                    // argument, where the cells stay a bare comma list.
                    sb.append(bracket && s.indexOf(',') >= 0 ? "[" + s + "]" : s);
                    return;
                }
            }
        }
        sb.append(quoteName(sheetName)).append('!');
        // The inner atom gets no calculator, so it is written as plain reference text.
        sheetAtom.write(sb, null);
    }
}
