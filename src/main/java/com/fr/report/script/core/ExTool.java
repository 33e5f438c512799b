package com.fr.report.script.core;

import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.ColumnRowRange;

import java.util.List;

/**
 * Tells which cells a range of a template expanded to, so Calculator.exStatement can rewrite a
 * formula over the expanded cells. The calculator holds it as the attribute TAG.
 */
public interface ExTool {

    /**
     * The attribute name the calculator holds the tool under; ColumnRowRange.write looks it up
     * here, and a null from ex makes it write the reference unexpanded.
     */
    public static final String TAG = "$$ExTool";

    /**
     * Whether the next extensions also record which cells a formula depends on.
     */
    public void setCreateRelation(boolean createRelation);

    /**
     * The expanded cells of the range in the current sheet as formula text, e.g. "A1,A2".
     */
    public String ex(Calculator c, ColumnRowRange range);

    /**
     * The expanded cells of the range in the current sheet.
     */
    public List exBoxs(ColumnRowRange range);

    /**
     * The expanded cells of the range in the named sheet as formula text, e.g. "'S1'!A1,'S1'!A2",
     * or null when there is no such sheet.
     */
    public String exSIL(Calculator c, String sheetName, ColumnRowRange range);
}
