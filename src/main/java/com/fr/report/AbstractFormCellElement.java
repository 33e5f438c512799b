package com.fr.report;

import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.FormCellElementAttribute;

/**
 * Base of the cells of a form result; its optional attributes are kept under the form keys.
 * Position and spans are kept by the subclasses.
 */
public abstract class AbstractFormCellElement extends AbstractWidgetCellElement implements FormCellElement {

    protected CellElementAttribute getWidgetAttr() {
        return FormCellElementAttribute.WIDGET;
    }

    protected CellElementAttribute getCellGUIAttrAttr() {
        return FormCellElementAttribute.CELLGUIATTR;
    }

    protected CellElementAttribute getNameHyperLinkGroupAttr() {
        return FormCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    protected CellElementAttribute getPageAttr() {
        return FormCellElementAttribute.PAGE;
    }

    /**
     * A formula saved by an old version that is not a result formula is turned into one, with
     * its text kept as the transfer content.
     */
    protected Object dealWithSaveValue4Compatible(Object value) {
        // A result formula, or any value that is not a formula, comes back unchanged.
        if (value instanceof Formula && !((Formula) value).isResult()) {
            ResultFormula formula = new ResultFormula((Formula) value);
            // The transfer content must be set before the content is emptied; in the other order
            // the transfer content would be the empty string.
            formula.setTransferContent(formula.getContent());
            formula.setContent("");
            value = formula;
        }
        return value;
    }
}
