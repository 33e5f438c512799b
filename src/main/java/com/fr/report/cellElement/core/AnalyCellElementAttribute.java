package com.fr.report.cellElement.core;

/**
 * Keys of the optional attributes of cells of an analysis result.
 */
public class AnalyCellElementAttribute extends CellElementAttribute {
    /**
     * The kind shared by every key of this class. Keys of other kinds with the same name stand for
     * the same attribute.
     */
    public static final String KIND = "Analy";

    public static final AnalyCellElementAttribute WIDGET = new AnalyCellElementAttribute("WIDGET");
    public static final AnalyCellElementAttribute CELLGUIATTR = new AnalyCellElementAttribute("CELLGUIATTR");
    public static final AnalyCellElementAttribute NAMEHYPERLINKGROUP = new AnalyCellElementAttribute("NAMEHYPERLINKGROUP");
    public static final AnalyCellElementAttribute PAGE = new AnalyCellElementAttribute("PAGE");

    /**
     * All keys of this kind.
     */
    public static final AnalyCellElementAttribute[] VALUES = {
        WIDGET, CELLGUIATTR, NAMEHYPERLINKGROUP, PAGE
    };

    /**
     * Private, so the four constants are the only keys of this kind.
     */
    private AnalyCellElementAttribute(String name) {
        super(KIND, name);
    }

    /**
     * The key of this kind with the given name, or null when this kind has none.
     */
    public static CellElementAttribute valueOf(String name) {
        // A linear search by exact, case-sensitive name. A null or unknown name returns null.
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].getName().equals(name)) {
                return VALUES[i];
            }
        }
        return null;
    }
}
