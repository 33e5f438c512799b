/*
 * Holds a highlight's name and condition and runs it. execute tests the condition on the cell's
 * value with the calculator, and only when it holds calls the subclass's doAction. The name is
 * read and written as an attribute and the condition as a Condition child, and clone gives the
 * copy its own condition.
 */
package com.fr.report.highlight;

import com.fr.base.FRContext;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.base.XMLable;
import com.fr.data.condition.Condition;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

/**
 * A named highlight with a condition on the cell's value. The subclass says what happens when
 * the condition holds.
 */
public abstract class AbstractHighlight implements Highlight {
    private String name;
    private Condition condition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Whether the condition holds for the cell's value; no condition always holds.
     */
    protected boolean accept(CellElement cellElement, Calculator calculator) {
        // No condition means every cell is accepted.
        if (condition == null) {
            return true;
        }
        try {
            return condition.eval(cellElement.getValue(), calculator);
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    public void execute(CellElement cellElement, Calculator calculator) {
        if (accept(cellElement, calculator)) {
            doAction(cellElement, calculator);
        }
    }

    protected abstract void doAction(CellElement cellElement, Calculator calculator);

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            // A child that is not a Condition is ignored, and the current condition is kept.
            XMLable c = BaseXMLUtils.readXMLable(reader);
            if (c instanceof Condition) {
                this.condition = (Condition) c;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null name writes no attribute, and reading then gives null back.
        if (name != null) {
            writer.attr("name", name);
        }
        BaseXMLUtils.writeXMLable(writer, condition, "Condition");
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy first; the condition is then cloned so the two highlights don't share it,
        // while the immutable name String is shared.
        AbstractHighlight cloned = (AbstractHighlight) super.clone();
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
