package com.fr.report.highlight;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.ElementCase;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An action with a scope: the cell, its row or its column. Row and column reach the other cells
 * through the element case the calculator is working on; without one only the cell is changed.
 */
public abstract class AbstractHighlightAction implements HighlightAction {
    private int scope = SCOPE_CELL;

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void action(CellElement cellElement, Calculator calculator) {
        List targets = new ArrayList();
        // The element case is looked up by its class in the calculator. With no calculator or no
        // such attribute, only the cell itself is acted on.
        Object ec = calculator == null ? null : calculator.getAttribute(ElementCase.class);
        if (scope != SCOPE_CELL && ec instanceof ElementCase) {
            // Any scope other than SCOPE_CELL and SCOPE_ROW is treated as column scope here.
            Iterator it = scope == SCOPE_ROW ? ((ElementCase) ec).getRow(cellElement.getRow())
                    : ((ElementCase) ec).getColumn(cellElement.getColumn());
            while (it.hasNext()) {
                targets.add(it.next());
            }
        }
        // The cell is added when the row or column did not yield it, so it is always acted on
        // exactly once. The check uses equals.
        if (!targets.contains(cellElement)) {
            targets.add(cellElement);
        }
        // Targets are collected in full before any change, so actionOn cannot disturb the
        // iteration over the row or column.
        for (int i = 0; i < targets.size(); i++) {
            actionOn((CellElement) targets.get(i), calculator);
        }
    }

    /**
     * Changes one cell.
     */
    protected abstract void actionOn(CellElement cellElement, Calculator calculator);

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing scope attribute falls back to cell scope.
            this.scope = reader.getAttrAsInt("scope", SCOPE_CELL);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("scope", scope);
    }

    public Object clone() throws CloneNotSupportedException {
        // The only field is an int, so a shallow clone is complete.
        return super.clone();
    }
}
