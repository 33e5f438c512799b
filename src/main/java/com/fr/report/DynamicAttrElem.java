package com.fr.report;

import com.fr.report.cellElement.Present;
import com.fr.report.highlight.HighlightGroup;

/**
 * An element whose look depends on its value: conditional highlights and a present.
 */
public interface DynamicAttrElem {

    /**
     * The highlights decide the look from the value; the present decides how the value shows.
     */
    HighlightGroup getHighlightGroup();

    void setHighlightGroup(HighlightGroup highlightGroup);

    Present getPresent();

    void setPresent(Present present);
}
