package com.fr.report.cellElement.core;

/**
 * Keys of the optional attributes of cells of a page (view) result.
 */
public class PageCellElementAttribute extends CellElementAttribute {
    public static final String KIND = "Page";

    public static final PageCellElementAttribute CELLGUIATTR = new PageCellElementAttribute("CELLGUIATTR");
    public static final PageCellElementAttribute NAMEHYPERLINKGROUP = new PageCellElementAttribute("NAMEHYPERLINKGROUP");
    public static final PageCellElementAttribute PAGE = new PageCellElementAttribute("PAGE");

    /**
     * All keys of this kind.
     */
    public static final PageCellElementAttribute[] VALUES = {
        CELLGUIATTR, NAMEHYPERLINKGROUP, PAGE
    };

    /**
     * Keys exist only as these constants.
     */
    private PageCellElementAttribute(String name) {
        super(KIND, name);
    }

    /**
     * The key of this kind with the given name, or null when this kind has none.
     */
    public static CellElementAttribute valueOf(String name) {
        // Exact name match over VALUES. There is no WIDGET here, so lightPageClone drops a widget
        // attribute.
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].getName().equals(name)) {
                return VALUES[i];
            }
        }
        return null;
    }
}
