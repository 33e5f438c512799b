package com.fr.base.core;

import java.util.List;

/**
 * Turns each element of a list into another object (see BaseCoreUtils.map).
 */
public interface Mapper {

    /**
     * @param index   the place of the element in the list
     * @param obj     the element
     * @param objects the whole list
     */
    Object map(int index, Object obj, List objects);
}
