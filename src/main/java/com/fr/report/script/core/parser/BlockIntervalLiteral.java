package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * A reference into a named block of a report: block~A1, 'my block'~A1:B3. The block name is kept
 * without quotes; the atom is the reference inside that block.
 */
public class BlockIntervalLiteral extends Atom {

    private String blockName;
    private Atom blockAtom;

    public BlockIntervalLiteral(String blockName, Atom blockAtom) {
        this.blockName = blockName;
        this.blockAtom = blockAtom;
    }

    public String getBlockName() {
        return blockName;
    }

    public Atom getBlockAtom() {
        return blockAtom;
    }

    public void trav4HuntBIL(List list) {
        // This node is collected as a block reference.
        list.add(this);
    }

    /**
     * Nothing is collected and the walk does not go into the block atom, so cells of another block
     * are not counted among this formula's ranges.
     */
    public void trav4HuntCRR(List list) {
        // the range belongs to another block
    }

    protected Node[] subNodes() {
        return new Node[]{blockAtom};
    }

    public boolean equals(Object obj) {
        // Equal when the written text is equal.
        return obj instanceof BlockIntervalLiteral && toString().equals(obj.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        sb.append(SheetIntervalLiteral.quoteName(blockName)).append('~');
        // Written with no calculator, so an ExTool never rewrites a reference into another block.
        blockAtom.write(sb, null);
    }
}
