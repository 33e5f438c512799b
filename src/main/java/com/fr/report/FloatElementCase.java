package com.fr.report;

import java.util.Iterator;

/**
 * The floating elements of a sheet, kept in painting order (last on top).
 */
public interface FloatElementCase {

    void addFloatElement(FloatElement floatElement);

    FloatElement getFloatElement(String name);

    Iterator floatIterator();

    /**
     * The name form returns what it took out; the element form says whether it was there.
     */
    FloatElement removeFloatElement(String name);

    boolean removeFloatElement(FloatElement floatElement);

    void removeAllFloatElements();

    /**
     * These four change only an element's place in painting order.
     */
    void bringFloatElementToFront(FloatElement floatElement);

    void sendFloatElementToBack(FloatElement floatElement);

    void bringFloatElementForward(FloatElement floatElement);

    void sendFloatElementBackward(FloatElement floatElement);
}
