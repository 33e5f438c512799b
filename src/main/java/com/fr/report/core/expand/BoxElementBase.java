package com.fr.report.core.expand;

import com.fr.report.core.A.BoxBase;

/**
 * The boxes of one template cell in an expanded result, with the box bases of the cells that
 * lead it (whose expansion decides its rows or columns), of its parents and of its children.
 */
public abstract class BoxElementBase extends BoxBase {

    /**
     * Marks a lead that cannot be told: the cell follows two different leads on the same side.
     */
    public static final BoxElementBase BEB_ERROR = new MarkBEB();

    /**
     * Marks a formula cell that expands by itself, and so leads itself and the children that follow
     * it.
     */
    public static final BoxElementBase BEB_SELF_MARK_EXPAND_FORMULA = new MarkBEB();

    /**
     * Each lead or parent may hold one of the two marks instead of a cell.
     */
    protected BoxElementBase leftLeadBEB;
    protected BoxElementBase upLeadBEB;
    protected BoxElementBase leftParBEB;
    protected BoxElementBase upParBEB;
    protected BoxElementBase[] sonBEBs;

    public BoxBase getLeftLeadBEB() {
        return leftLeadBEB;
    }

    public BoxBase getUpLeadBEB() {
        return upLeadBEB;
    }

    public BoxBase getLeftParBEB() {
        return leftParBEB;
    }

    public BoxBase getUpParBEB() {
        return upParBEB;
    }

    public BoxElementBase[] getSonBEBs() {
        return sonBEBs;
    }

    /**
     * The direction the cell expands in: 0 down, 1 across, 2 not at all.
     */
    protected abstract int getExpandDirection();

    /**
     * A cell that expands is sorted along its expansion; one that does not follows the lead it
     * has: rows under a left lead, columns under an up lead, either under both.
     */
    public int getSortType() {
        int direction = getExpandDirection();
        // A cell that expands down (0) or across (1) sorts in that same direction.
        if (direction == 0 || direction == 1) {
            return direction;
        }
        boolean left = isLead(leftLeadBEB);
        boolean up = isLead(upLeadBEB);
        if (left && !up) {
            return 0;
        }
        if (up && !left) {
            return 1;
        }
        // This is also returned when there are leads on both sides or on neither. Marks and null
        // do not count as leads.
        return 2;
    }

    /**
     * 1 when the cell leads itself in its sort direction, 2 when it follows the lead of a parent,
     * 3 when it follows leads on both sides, 0 when it has no lead to be sorted under.
     */
    public int getAnalysisType() {
        int sortType = getSortType();
        if (sortType == 2) {
            // A cell that does not expand gives 3 when it has leads on both sides and 0 when it
            // has leads on neither.
            return isLead(leftLeadBEB) && isLead(upLeadBEB) ? 3 : 0;
        }
        BoxElementBase lead = sortType == 0 ? leftLeadBEB : upLeadBEB;
        if (!isLead(lead)) {
            return 0;
        }
        // The lead is the cell itself only when it expands on its own in that direction.
        return lead == this ? 1 : 2;
    }

    // a lead that stands for a cell, not a mark
    private static boolean isLead(BoxElementBase lead) {
        // Null and the two marks all count as no lead.
        return lead != null && lead != BEB_ERROR && lead != BEB_SELF_MARK_EXPAND_FORMULA;
    }

    /**
     * A mark with no cell behind it.
     */
    private static final class MarkBEB extends BoxElementBase {

        /**
         * A mark never expands and its leads are null, so its sort type is always 2 and its
         * analysis type is 0.
         */
        protected int getExpandDirection() {
            return 2;
        }

        public com.fr.report.core.A.CellBox[] getSonBoxElement() {
            // A mark has no sons.
            return new ElementBox[0];
        }

        /**
         * A mark stands at no cell position, so it reports -1.
         */
        public int getColumnIndex() {
            return -1;
        }

        public int getRowIndex() {
            return -1;
        }

        public void readXML(com.fr.base.xml.XMLableReader reader) {
        }
    }
}
