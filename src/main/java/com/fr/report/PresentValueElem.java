package com.fr.report;

/**
 * An element that keeps the value its present showed beside its own value.
 */
public interface PresentValueElem {

    Object getPresentValue();

    void setPresentValue(Object presentValue);
}
