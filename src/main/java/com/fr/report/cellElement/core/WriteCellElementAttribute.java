package com.fr.report.cellElement.core;

/**
 * Keys of the optional attributes of cells of a write (fill-in) result.
 */
public class WriteCellElementAttribute extends CellElementAttribute {
    public static final String KIND = "Write";

    public static final WriteCellElementAttribute HIGHLIGHTGROUP = new WriteCellElementAttribute("HIGHLIGHTGROUP");
    public static final WriteCellElementAttribute PRESENT = new WriteCellElementAttribute("PRESENT");
    public static final WriteCellElementAttribute WIDGET = new WriteCellElementAttribute("WIDGET");
    public static final WriteCellElementAttribute CELLGUIATTR = new WriteCellElementAttribute("CELLGUIATTR");
    public static final WriteCellElementAttribute NAMEHYPERLINKGROUP = new WriteCellElementAttribute("NAMEHYPERLINKGROUP");
    public static final WriteCellElementAttribute PAGE = new WriteCellElementAttribute("PAGE");
    /**
     * This kind has seven keys; there is no CELLEXPANDATTR here, unlike the template kind.
     */
    public static final WriteCellElementAttribute CELLINSERTPOLICYATTR = new WriteCellElementAttribute("CELLINSERTPOLICYATTR");

    /**
     * All keys of this kind.
     */
    public static final WriteCellElementAttribute[] VALUES = {
        HIGHLIGHTGROUP, PRESENT, WIDGET, CELLGUIATTR, NAMEHYPERLINKGROUP, PAGE, CELLINSERTPOLICYATTR
    };

    private WriteCellElementAttribute(String name) {
        // Every key here shares the kind "Write"; a key named like a template key is still a
        // separate object.
        super(KIND, name);
    }

    /**
     * The key of this kind with the given name, or null when this kind has none.
     */
    public static CellElementAttribute valueOf(String name) {
        // This is a linear search over VALUES. An unknown name, including "CELLEXPANDATTR", gives
        // null.
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].getName().equals(name)) {
                return VALUES[i];
            }
        }
        return null;
    }
}
