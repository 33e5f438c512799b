package com.fr.report.io.xml;

import com.fr.analysis.core.CommonBE;
import com.fr.analysis.core.CommonBEB;
import com.fr.analysis.core.DefaultViewCellElement;
import com.fr.base.ColumnRow;
import com.fr.report.AnalyCellElement;
import com.fr.report.AnalyElementCase;
import com.fr.report.core.A.CellBox;
import com.fr.report.core.A.BoxBase;
import com.fr.report.core.expand.BoxElementBase;
import com.fr.report.core.expand.ElementBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The links between the cells, boxes and box bases of an analysis result, as its file names them
 * by position while it is read: they can only be set once all of them are read. They are kept
 * for the thread reading the file, and set by link.
 */
public class SynchronizedBoxRelation {

    /**
     * One list exists per thread, so files read at the same time on different threads never mix
     * their links. A list lives until applyRelations takes it on that same thread.
     */
    private static final ThreadLocal THREAD_RELATIONS = new ThreadLocal();

    // kinds of links from a position
    private static final int BE_PAR = 0;
    private static final int LEFT_PAR = 1;
    private static final int UP_PAR = 2;
    /**
     * LSB through UPB all fall to the default branch of applyRelations, so a new kind of link
     * needs its own case there.
     */
    private static final int LSB = 3;
    private static final int USB = 4;
    private static final int LPB = 5;
    private static final int UPB = 6;

    private SynchronizedBoxRelation() {
    }

    // One link read from the file: what is linked, to which position (and box index).
    private static class Relation {
        int kind;
        int column;
        int row;
        /**
         * boxIndex is used only by BE_PAR links; every other kind stores 0.
         */
        int boxIndex;
        Object owner;

        Relation(int kind, int column, int row, int boxIndex, Object owner) {
            this.kind = kind;
            this.column = column;
            this.row = row;
            this.boxIndex = boxIndex;
            this.owner = owner;
        }
    }

    private static List relations() {
        List list = (List) THREAD_RELATIONS.get();
        if (list == null) {
            list = new ArrayList();
            THREAD_RELATIONS.set(list);
        }
        return list;
    }

    /**
     * The cell belongs to box beIndex of the box base of the template cell at row, column.
     */
    public static void putBEPar(int row, int column, int beIndex, DefaultViewCellElement cell) {
        // The arguments come as row then column, but they are stored as column then row, the same
        // order used by the other kinds.
        relations().add(new Relation(BE_PAR, column, row, beIndex, cell));
    }

    /**
     * The left parent of the box is the result cell at the position.
     */
    public static void putLeftPar(ColumnRow cr, CommonBE box) {
        relations().add(new Relation(LEFT_PAR, cr.getColumn(), cr.getRow(), 0, box));
    }

    /**
     * The up parent of the box is the result cell at the position.
     */
    public static void putUpPar(ColumnRow cr, CommonBE box) {
        relations().add(new Relation(UP_PAR, cr.getColumn(), cr.getRow(), 0, box));
    }

    /**
     * The left lead of the box base is the box base of the template cell at the position.
     */
    public static void putLSB(ColumnRow cr, CommonBEB beb) {
        relations().add(new Relation(LSB, cr.getColumn(), cr.getRow(), 0, beb));
    }

    /**
     * The up lead of the box base is the box base of the template cell at the position.
     */
    public static void putUSB(ColumnRow cr, CommonBEB beb) {
        relations().add(new Relation(USB, cr.getColumn(), cr.getRow(), 0, beb));
    }

    /**
     * The left parent of the box base is the box base of the template cell at the position.
     */
    public static void putLPB(ColumnRow cr, CommonBEB beb) {
        relations().add(new Relation(LPB, cr.getColumn(), cr.getRow(), 0, beb));
    }

    /**
     * The up parent of the box base is the box base of the template cell at the position.
     */
    public static void putUPB(ColumnRow cr, CommonBEB beb) {
        relations().add(new Relation(UPB, cr.getColumn(), cr.getRow(), 0, beb));
    }

    /**
     * Sets the links read by this thread: box bases are found in bebs by template row and column,
     * result cells in the sheet. A link to a position that holds nothing is left unset. The links
     * are dropped afterwards.
     */
    public static void applyRelations(BoxBase[][] bebs, AnalyElementCase sheet) {
        List list = (List) THREAD_RELATIONS.get();
        // The list is detached before any link is applied, so a second call does nothing and a
        // throw while applying does not leave the links behind.
        THREAD_RELATIONS.set(null);
        if (list == null) {
            return;
        }
        for (Iterator it = list.iterator(); it.hasNext();) {
            Relation relation = (Relation) it.next();
            switch (relation.kind) {
                case BE_PAR: {
                    BoxBase beb = boxBase(bebs, relation.column, relation.row);
                    CellBox[] boxes = beb == null ? null : beb.getSonBoxElement();
                    // An index out of range, or a box that is not an ElementBox, leaves the cell's
                    // BE unset.
                    if (boxes != null && relation.boxIndex >= 0 && relation.boxIndex < boxes.length
                            && boxes[relation.boxIndex] instanceof ElementBox) {
                        ((DefaultViewCellElement) relation.owner).setBE((ElementBox) boxes[relation.boxIndex]);
                    }
                    break;
                }
                case LEFT_PAR:
                case UP_PAR: {
                    // Unlike the box-base links, a parent is always set, even when it comes out
                    // null because the sheet is null or the position holds nothing. This
                    // overwrites any earlier value.
                    AnalyCellElement cell = sheet == null ? null : sheet.getAnalyCellElement(relation.column, relation.row);
                    if (relation.kind == LEFT_PAR) {
                        ((CommonBE) relation.owner).setLeft(cell);
                    } else {
                        ((CommonBE) relation.owner).setUp(cell);
                    }
                    break;
                }
                default: {
                    BoxBase target = boxBase(bebs, relation.column, relation.row);
                    // A box base that is not a BoxElementBase is set as null, the same as an empty
                    // position.
                    BoxElementBase base = target instanceof BoxElementBase ? (BoxElementBase) target : null;
                    CommonBEB owner = (CommonBEB) relation.owner;
                    if (relation.kind == LSB) {
                        owner.setLeftLeadBEB(base);
                    } else if (relation.kind == USB) {
                        owner.setUpLeadBEB(base);
                    } else if (relation.kind == LPB) {
                        owner.setLeftParBEB(base);
                    } else {
                        owner.setUpParBEB(base);
                    }
                }
            }
        }
    }

    private static BoxBase boxBase(BoxBase[][] bebs, int column, int row) {
        // bebs is indexed [row][column]. A position outside the array, or outside a shorter or
        // null row, gives null; for example, row 2 of a two-row array gives null.
        if (bebs == null || row < 0 || row >= bebs.length || bebs[row] == null
                || column < 0 || column >= bebs[row].length) {
            return null;
        }
        return bebs[row][column];
    }
}
