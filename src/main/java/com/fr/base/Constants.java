package com.fr.base;

import com.fr.base.unit.OLDPIX;
import com.fr.base.unit.UNIT;

/**
 * Shared constants of the report model.
 */
public interface Constants {

    /**
     * Height of a row that has none set: 19 old pixels.
     */
    UNIT DEFAULT_ROW_HEIGHT = new OLDPIX(19);

    /**
     * Width of a column that has none set: 72 old pixels.
     */
    UNIT DEFAULT_COL_WIDTH = new OLDPIX(72);

    /**
     * How far blocks may overlap and still count as side by side.
     */
    UNIT DELTA = new OLDPIX(1);

    /**
     * Stands for "never set", apart from null, which is a value that was set.
     */
    Object INIT_NULL = new Object() {
        // Only this instance equals the marker, so test for it with ==. The name makes it readable
        // when printed.
        public String toString() {
            return "INIT_NULL";
        }
    };
}
