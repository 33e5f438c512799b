package com.fr.report;

import com.fr.base.unit.UNIT;

import java.util.Map;

/**
 * A block of a result poly sheet. Its effective size is what its content takes, which may be
 * more than its bounds.
 */
public interface ResultPolyBlock extends PolyBlock {

    void recalculate(Report report, Map parameterMap);

    /**
     * The width the content takes; it can exceed the bounds width.
     */
    UNIT getEffectiveWidth();

    UNIT getEffectiveHeight();
}
