/*
 * Sets the cell's value to a stored object. When that object is a Formula and a calculator is
 * given, the formula is evaluated first, with the cell's current value exposed through a name
 * space pushed for the evaluation only.
 */
package com.fr.report.highlight;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;

/**
 * Replaces the value of the cell; a formula is worked out with $$$ as the old value.
 */
public class ValueHighlightAction extends AbstractHighlightAction {
    private Object value;

    public ValueHighlightAction() {
    }

    public ValueHighlightAction(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    protected void actionOn(CellElement cellElement, Calculator calculator) {
        Object newValue = value;
        // Without a calculator, a formula is set on the cell as it is, unevaluated.
        if (value instanceof Formula && calculator != null) {
            CurrentValueNameSpace ns = new CurrentValueNameSpace(cellElement.getValue());
            // The name space is removed in finally, so the calculator is left as it was found even
            // when evaluation throws.
            calculator.pushNameSpace(ns);
            try {
                newValue = calculator.evalValue((Formula) value);
            } catch (Exception e) {
                // On failure newValue still holds the formula object, and that is what the cell
                // receives.
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                calculator.removeNameSpace(ns);
            }
        }
        cellElement.setValue(newValue);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && BaseXMLUtils.OBJECT_TAG.equals(reader.getTagName())) {
            this.value = BaseXMLUtils.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        BaseXMLUtils.writeObject(writer, value);
    }

    public Object clone() throws CloneNotSupportedException {
        ValueHighlightAction cloned = (ValueHighlightAction) super.clone();
        // Only a formula is copied; any other value is shared between the action and its clone.
        if (value instanceof Formula) {
            cloned.value = ((Formula) value).clone();
        }
        return cloned;
    }
}
