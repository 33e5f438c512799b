/*
 * Groups rows by a list of condition groups; DSColumn picks this grouper when the RecordGrouper
 * element's class ends in .CustomGrouper. The list is filled from XML one child at a time, walked
 * in order by group, and copied group by group on clone.
 */
package com.fr.report.cellElement.core;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups by conditions the designer names: each condition group takes the rows meeting its
 * condition (a row may fall into several), and shows its name. Groups with no rows are left out.
 */
public class CustomGrouper extends RecordGrouper {

    /**
     * Never null: the setter swaps null for an empty array (storing any other array without
     * copying it), and an empty array makes group return no groups.
     */
    private ConditionGroup[] conditionGroups = new ConditionGroup[0];

    public ConditionGroup[] getConditionGroups() {
        return conditionGroups;
    }

    public void setConditionGroups(ConditionGroup[] conditionGroups) {
        this.conditionGroups = conditionGroups == null ? new ConditionGroup[0] : conditionGroups;
    }

    public Group[] group(DataModel dm, int column, int[] rows, Calculator calculator) {
        List groups = new ArrayList();
        for (int i = 0; i < conditionGroups.length; i++) {
            ConditionGroup cg = conditionGroups[i];
            // A group with no condition takes every row given. Example: rows {0,1,2}, a group A
            // whose condition matches {0,2} and a group B matching none give one Group named A
            // holding {0,2}.
            int[] matched = cg.getCondition() == null ? rows
                    : cg.getCondition().evalTableData(dm, rows, column, calculator);
            if (matched != null && matched.length > 0) {
                groups.add(new Group(cg.getName(), matched));
            }
        }
        // Groups come out in the order of conditionGroups; DSColumn sorts them afterwards when it
        // has an order.
        return (Group[]) groups.toArray(new Group[groups.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ConditionGroup.XML_TAG.equals(reader.getTagName())) {
            ConditionGroup cg = new ConditionGroup();
            reader.readXMLObject(cg);
            // Each ConditionGroup child grows the array by one, so reading into a grouper that
            // already has groups appends to them.
            ConditionGroup[] grown = new ConditionGroup[conditionGroups.length + 1];
            System.arraycopy(conditionGroups, 0, grown, 0, conditionGroups.length);
            grown[conditionGroups.length] = cg;
            conditionGroups = grown;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes only the groups; the enclosing RecordGrouper element and its class attribute come
        // from DSColumn.
        for (int i = 0; i < conditionGroups.length; i++) {
            conditionGroups[i].writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CustomGrouper cloned = (CustomGrouper) super.clone();
        cloned.conditionGroups = new ConditionGroup[conditionGroups.length];
        for (int i = 0; i < conditionGroups.length; i++) {
            cloned.conditionGroups[i] = (ConditionGroup) conditionGroups[i].clone();
        }
        return cloned;
    }
}
