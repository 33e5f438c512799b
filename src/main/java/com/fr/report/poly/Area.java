package com.fr.report.poly;

import com.fr.base.unit.UnitRectangle;

/**
 * Something that takes up a rectangle of a report (a block), in report units.
 */
public interface Area {

    UnitRectangle getBounds();

    /**
     * The rectangle is in report units, not pixels.
     */
    void setBounds(UnitRectangle bounds);
}
