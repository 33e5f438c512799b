package com.fr.report.cellElement.core;

/**
 * Keys of the optional attributes of cells of a form result.
 */
public class FormCellElementAttribute extends CellElementAttribute {
    public static final String KIND = "Form";

    public static final FormCellElementAttribute WIDGET = new FormCellElementAttribute("WIDGET");
    public static final FormCellElementAttribute CELLGUIATTR = new FormCellElementAttribute("CELLGUIATTR");
    public static final FormCellElementAttribute NAMEHYPERLINKGROUP = new FormCellElementAttribute("NAMEHYPERLINKGROUP");
    public static final FormCellElementAttribute PAGE = new FormCellElementAttribute("PAGE");

    /**
     * All keys of this kind.
     */
    public static final FormCellElementAttribute[] VALUES = {
        WIDGET, CELLGUIATTR, NAMEHYPERLINKGROUP, PAGE
    };

    /**
     * Keys exist only as these constants.
     */
    private FormCellElementAttribute(String name) {
        super(KIND, name);
    }

    /**
     * The key of this kind with the given name, or null when this kind has none.
     */
    public static CellElementAttribute valueOf(String name) {
        // Exact name match over VALUES. A constant left out of VALUES is never found, so toKind
        // drops it from light clones. WIDGET exists only here, not in the page kind.
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].getName().equals(name)) {
                return VALUES[i];
            }
        }
        return null;
    }
}
