/*
 * Fixed set of attribute keys for template cells, each made once through the private constructor.
 * valueOf finds a key by its name. EM.toKind calls it to map keys of other kinds onto this kind.
 */
package com.fr.report.cellElement.core;

/**
 * Keys of the optional attributes of template cells.
 */
public class TemplateCellElementAttribute extends CellElementAttribute {
    public static final String KIND = "Template";

    public static final TemplateCellElementAttribute HIGHLIGHTGROUP = new TemplateCellElementAttribute("HIGHLIGHTGROUP");
    public static final TemplateCellElementAttribute PRESENT = new TemplateCellElementAttribute("PRESENT");
    public static final TemplateCellElementAttribute WIDGET = new TemplateCellElementAttribute("WIDGET");
    public static final TemplateCellElementAttribute CELLGUIATTR = new TemplateCellElementAttribute("CELLGUIATTR");
    public static final TemplateCellElementAttribute NAMEHYPERLINKGROUP = new TemplateCellElementAttribute("NAMEHYPERLINKGROUP");
    public static final TemplateCellElementAttribute PAGE = new TemplateCellElementAttribute("PAGE");
    public static final TemplateCellElementAttribute CELLINSERTPOLICYATTR = new TemplateCellElementAttribute("CELLINSERTPOLICYATTR");
    /**
     * Only this kind has CELLEXPANDATTR, so EM's light clones to page, write, form or analysis
     * cells drop it.
     */
    public static final TemplateCellElementAttribute CELLEXPANDATTR = new TemplateCellElementAttribute("CELLEXPANDATTR");

    /**
     * All keys of this kind.
     */
    public static final TemplateCellElementAttribute[] VALUES = {
        HIGHLIGHTGROUP, PRESENT, WIDGET, CELLGUIATTR, NAMEHYPERLINKGROUP, PAGE, CELLINSERTPOLICYATTR, CELLEXPANDATTR
    };

    private TemplateCellElementAttribute(String name) {
        super(KIND, name);
    }

    /**
     * The key of this kind with the given name, or null when this kind has none.
     */
    public static CellElementAttribute valueOf(String name) {
        // Linear, case-sensitive search over VALUES. An unknown name gives null, which
        // EM.lightClone takes as an attribute this kind lacks.
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].getName().equals(name)) {
                return VALUES[i];
            }
        }
        return null;
    }
}
