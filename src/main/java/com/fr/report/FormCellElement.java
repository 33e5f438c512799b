package com.fr.report;

/**
 * A cell of a form result: a result cell that may carry a widget for filling in.
 */
public interface FormCellElement extends ResultCellElement, WidgetAttrElem {
}
