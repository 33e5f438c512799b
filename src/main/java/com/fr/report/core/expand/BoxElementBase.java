package com.fr.report.core.expand;

import com.fr.report.core.A.W;

/**
 * The boxes of one template cell in an expanded result, with the box bases of the cells that
 * lead it (whose expansion decides its rows or columns), of its parents and of its children.
 */
public abstract class BoxElementBase extends W {

    /**
     * Marks a lead that cannot be told: the cell follows two different leads on the same side.
     */
    public static final BoxElementBase BEB_ERROR = new MarkBEB();

    /**
     * Marks a formula cell that expands by itself, and so leads itself and the children that follow
     * it.
     */
    public static final BoxElementBase BEB_SELF_MARK_EXPAND_FORMULA = new MarkBEB();

    protected BoxElementBase leftLeadBEB;
    protected BoxElementBase upLeadBEB;
    protected BoxElementBase leftParBEB;
    protected BoxElementBase upParBEB;
    protected BoxElementBase[] sonBEBs;

    public W getLeftLeadBEB() {
        return leftLeadBEB;
    }

    public W getUpLeadBEB() {
        return upLeadBEB;
    }

    public W getLeftParBEB() {
        return leftParBEB;
    }

    public W getUpParBEB() {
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
     * A mark with no cell behind it.
     */
    private static final class MarkBEB extends BoxElementBase {

        protected int getExpandDirection() {
            return 2;
        }

        public com.fr.report.core.A.A[] getSonBoxElement() {
            return new ElementBox[0];
        }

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
