/*
 * Recalculates one cell after its value changes and spreads the change to dependent formula cells
 * across the sheets of the book. Each sheet keeps a relation map from ColumnRow to
 * FormulaRelation. A FormulaRelation lists precedents (cells a formula reads) and dependents
 * (formula cells that read this one). recalculateCertainCell unlinks the old precedents, evaluates
 * a new formula with RecalRelationNameSpace recording fresh links, and stores the value.
 * clearFormulaResult then nulls the results of every transitively dependent formula so they can be
 * evaluated again. ReCalculateNameSpace resolves ranges and lazily evaluates formulas whose result
 * is null. A list of cells under evaluation detects cycles and throws DeathCycleException.
 */
package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.core.Attachment;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.object.FRFile;
import com.fr.report.core.engine.DatasetEngine;
import com.fr.report.core.engine.FormulaRelation;
import com.fr.report.core.engine.RangeBounds;
import com.fr.report.core.engine.SheetCellRef;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.DatasetFunctionCall;
import com.fr.report.script.core.parser.SheetIntervalLiteral;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 所有有可能需要计算单元格公式的表
 * 计算单元格公式的方法统一放到这里。
 *
 */
public abstract class CalculatableResWorkSheet extends AbstractResECWorkSheet implements CalculatableReport, ResultECReport{


    /**
     * 获取指定列和行的单元格计算关系
     * @param cc 列号和行号
     * @return 公式关系, cc为null时返回null
     */
    public FormulaRelation getFormulaRelation(ColumnRow cc) {
        if (cc == null) {
            return null;
        } else {
            // Returns null for cells that no formula has referenced and that reference nothing.
            return (FormulaRelation) getRelationMap().get(cc);
        }
    }




    /**
     * Each sheet's map is shared state. RecalRelationNameSpace adds entries, and the recalculation
     * and clearing code reads them, possibly from another sheet.
     */
    protected abstract Map getRelationMap();

    /**
     * 返回当前sheet索引
     * 
     * @return 其索引
     */
    protected abstract int getCurrentSheetIndex();

    /**
     * 得到SheetName对应的索引
     * @param sheetName sheet名
     * @return 其索引
     */
    protected abstract int getReportIndexBySheetName(String sheetName);

    /**
     * 重算前重新处理单元格的值
     * @param ce 单元格
     */
    protected abstract void dealWithValue4Recal(CellElement ce);

    public abstract DatasetEngine getSE();

    /**
     * 重新计算单个单元格的数据
     * 返回被影响到的单元格列表
     * @param cc 列号和行号
     * @param newValue 新值，原始表达式或其它的常见数据
     * @param context 计算上下文, 即参数Map
     * @return 计算结果表达式
     * @throws Exception 计算时候的异常
     */
    public List recalculateCertainCell(ColumnRow cc, Object newValue, Map context) throws Exception {
        // cc must be non-null because its column and row are read before anything else.
        CellElement ce = this.getCellElement(cc.getColumn(), cc.getRow());
        FormulaRelation curfr = this.getFormulaRelation(cc);

        int cur_sheet_index = this.getCurrentSheetIndex();

        // A missing cell returns null instead of an empty list, so callers must handle null.
        if (ce == null) {
            return null;
        }

        boolean isSameChange = false;
        /* 如果表达式一样不重新计算 */
        if (ce.getValue() instanceof ResultFormula) {
            ResultFormula rf = (ResultFormula) ce.getValue();
            if (newValue instanceof Formula) {
                isSameChange = ComparatorUtils.equals(rf.getTransferContent(), ((Formula) newValue).getContent());
            }
            if (isSameChange) {
                return null;
            }
            // 从被引用单元格的关系中登记当前单元格, 然后清空当前单元格的引用
            if (curfr != null) {
                // The old precedents are unlinked before the new formula records its own
                // references. Each precedent cell has this cell removed from its dependents, and
                // this cell's precedent list is then cleared.
                List precedents0 = curfr.getPrecedents();
                if (precedents0 != null) {
                    // curscr identifies this cell in the dependents list of each precedent.
                    SheetCellRef curscr = new SheetCellRef(cur_sheet_index, ce);
                    int length = precedents0.size();
                    for (int i = 0; i < length; i++) {
                        SheetCellRef pscr = (SheetCellRef) precedents0.get(i);
                        // Precedent sheets are cast to WriteReport. Each precedent was recorded
                        // together with a relation entry for that cell, so ffr is expected to
                        // exist.
                        WriteReport cpt = (WriteReport) this.getBook().getReport(pscr.getSheetIndex());
                        FormulaRelation ffr = cpt.getFormulaRelation(
                                ColumnRow.valueOf(pscr.getCellElement().getColumn(), pscr.getCellElement().getRow())
                        );
                        ffr.removeDependent(curscr);
                    }
                    curfr.clearPrecedents();
                }
            }
        }

        Object calculatedValue = null;
        Calculator cal = Calculator.createCalculator();
        // The book class is loaded once and cached in the static field. The book is set as a
        // calculator attribute under that class.
        cal.setAttribute(fineBookClass == null ? (fineBookClass = classForName("com.fr.report.FineBook")) : fineBookClass, this.getBook());
        ParameterMapNameSpace p_ns = ParameterMapNameSpace.create(context);//这里把参数放入
        cal.pushNameSpace(p_ns);

        // This list is shared by rc_ns and the dependent loop below. A cell is added before its
        // formula is evaluated and removed after, so meeting it again while it is listed means a
        // cycle.
        List executing_cc_list = new ArrayList();
        ReCalculateNameSpace rc_ns = new ReCalculateNameSpace(cur_sheet_index, executing_cc_list);

        cal.pushNameSpace(rc_ns);

        boolean isFormula = false;
        if (newValue instanceof Formula) {
            isFormula = true;

            Formula f = (Formula) newValue;

            RecalRelationNameSpace rfr_ns = new RecalRelationNameSpace(cur_sheet_index, cc, ce);
            // rfr_ns records the references that the new formula makes. It is removed in finally,
            // so later evaluations of dependents record no relations for this cell.
            cal.pushNameSpace(rfr_ns);

            // Listing ce first means a formula that reaches itself, directly or through other
            // cells, trips the cycle check in ReCalculateNameSpace.
            executing_cc_list.add(ce);
            try {
                calculatedValue = cal.evalValue(f.getContent());
                // The result is stored in the Formula object itself, which becomes the cell value
                // below.
                f.setResult(calculatedValue);
            } finally {
                cal.removeNameSpace(rfr_ns);
            }
            executing_cc_list.remove(ce);
        }

        // The subclass hook runs before the old value is replaced.
        dealWithValue4Recal(ce);

        if (newValue instanceof Attachment) {
            /* 将Attachment转换成FRFile */
            Attachment att = (Attachment) newValue;
            // An uploaded Attachment is kept as an FRFile with the same type, file name and bytes.
            newValue = new FRFile(att.getType(), att.getFilename(), att.getBytes());
        }
        ce.setValue(newValue);


        // 收集被影响的单元格
        List sims = new ArrayList();

        // With no relation entry (curfr null), sims stays empty and nothing else is recalculated.
        this.clearFormulaResult(curfr, sims);

        int sims_length = sims.size();

        // The cells in sims come in depth-first discovery order, and a cell already evaluated
        // lazily through a range has a result and is skipped. Example: B1 reads A1 and C1 reads
        // B1, and A1 changes. sims is [B1, C1], both nulled. B1 is evaluated first, and C1 then
        // reads B1's new result.
        for (int j = 0; j < sims_length; j++) {
            SheetCellRef scr = (SheetCellRef) sims.get(j);
            CellElement sim_ce = scr.getCellElement();
            ResultFormula rf = (ResultFormula) sim_ce.getValue();

            if (rf.getResult() == null) {/* 选择性更新 */
                if (executing_cc_list.contains(sim_ce)) {
                    executing_cc_list.add(sim_ce);
                    throw new DeathCycleException("Death cycle exists when calculate cells: " + executing_cc_list);
                }
                executing_cc_list.add(sim_ce);
                // References without a sheet name resolve on the dependent's own sheet.
                rc_ns.cur_sheet_index = scr.getSheetIndex();
                rf.setResult(cal.evalValue(rf.getTransferContent()));
                executing_cc_list.remove(sim_ce);
            }
        }

        // 公式表达式单元格也算被影响的单元格
        if (isFormula) {
            // The edited formula cell is returned along with the cells it affected.
            sims.add(new SheetCellRef(cur_sheet_index, ce));
        }
        return sims;
    }

    /**
     * 把所有被影响的单元格清空公式的计算结果
     * @param curfr 关系
     * @param sims 影响集合
     */
    private void clearFormulaResult(FormulaRelation curfr, List sims) {
        // A cell without a relation has no dependents to clear.
        if (curfr == null) {
            return;
        }

        // A cell already in sims is skipped, so a cyclic dependent graph ends here and cells
        // reachable by several paths are added to sims once.
        List dep_cc_list = curfr.getDependents();
        if (dep_cc_list != null) {
            int length = dep_cc_list.size();
            for (int i = 0; i < length; i++) {
                SheetCellRef scr = (SheetCellRef) dep_cc_list.get(i);
                CellElement cpt_ce = scr.getCellElement();
                if (sims.contains(scr)) {
                    continue;
                }
                sims.add(scr);
                ResultFormula rf = (ResultFormula) cpt_ce.getValue();
                rf.setResult(null);
                // The recursion follows dependents of dependents, looking each one up in its own
                // sheet's relation map.
                CalculatableReport cpt = (CalculatableReport) this.getBook().getReport(scr.getSheetIndex());
                FormulaRelation fr = cpt.getFormulaRelation(
                        ColumnRow.valueOf(cpt_ce.getColumn(), cpt_ce.getRow()));
                if (fr != null) {
                    clearFormulaResult(fr, sims);
                }
            }
        }
    }

    /**
     * Caches the class that classForName loads the first time it is needed.
     */
    static Class fineBookClass;

    /**
     * 按类名加载类
     * @param clazz 类名
     * @return 类
     */
    static Class classForName(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException cnfEx) {
            // A missing class is rethrown as an Error, so callers need not catch a checked
            // exception.
            throw new NoClassDefFoundError(cnfEx.getMessage());
        }
    }


    /**
     * Resolves formula atoms. A plain range resolves against cur_sheet_index, and a
     * sheet-qualified range against the named sheet. A dataset function call uses the current
     * sheet's DatasetEngine if that sheet is a CalculatableResWorkSheet. Anything else yields
     * null.
     */
    private abstract class RelationNameSpace extends AbstractNameSpace {
        protected int cur_sheet_index;//当前计算的sheet索引

        protected RelationNameSpace(int cur_sheet_index) {
            this.cur_sheet_index = cur_sheet_index;
        }

        public Object getVariable(Object atom, Calculator calculator) {

            if (atom instanceof ColumnRowRange) {
                return resolveCRR(cur_sheet_index, (ColumnRowRange) atom, calculator);
            } else if (atom instanceof SheetIntervalLiteral) {
                SheetIntervalLiteral sil = (SheetIntervalLiteral) atom;
                if (sil.getSheetAtom() instanceof ColumnRowRange) {
                    // An unknown sheet name gives a negative index, so the atom falls through to
                    // null.
                    int r_index = getReportIndexBySheetName(sil.getSheetName());
                    if (r_index > -1) {
                        return resolveCRR(r_index, (ColumnRowRange) sil.getSheetAtom(), calculator);
                    }
                }
            } else if (atom instanceof DatasetFunctionCall) {
                ECReport report = (ECReport) getBook().getReport(cur_sheet_index);
                if (report instanceof CalculatableResWorkSheet) {
                    DatasetEngine engine = ((CalculatableResWorkSheet) report).getSE();
                    if (engine != null) {
                        return engine.new DatasetResolver().resolveDatasetFunction((DatasetFunctionCall) atom);
                    }
                }
            }
            return null;
        }

        protected abstract Object resolveCRR(int sheet_index, ColumnRowRange crr, Calculator cal);
    }

    private class ReCalculateNameSpace extends RelationNameSpace {
        private List executing_cc_list;

        private ReCalculateNameSpace(int cur_sheet_index, List executing_cc_list) {
            super(cur_sheet_index);
            this.executing_cc_list = executing_cc_list;
        }

        /**
         * The parameter shadows the field. The field is switched to it only while a nested formula
         * is evaluated.
         */
        protected Object resolveCRR(int cur_sheet_index, ColumnRowRange crr, Calculator cal) {
            if (crr == null) {
                return null;
            }

            int[] bounds = RangeBounds.getBounds(crr);
            // A first bound of Integer.MAX_VALUE is treated as no range, and null is returned.
            if (bounds[0] == Integer.MAX_VALUE) {
                return null;
            }
            ECReport cpt = (ECReport) getBook().getReport(cur_sheet_index);
            Iterator ite = cpt.intersect(bounds[0], bounds[1], bounds[2], bounds[3]);
            List scest = new ArrayList();

            while (ite.hasNext()) {
                CellElement ce = (CellElement) ite.next();
                // Cells flagged as deleted are skipped, so they contribute no value.
                if (!ce.isExist()) {
                    continue;
                }
                Object obj = ce.getValue();
                if (obj instanceof ResultFormula) {
                    ResultFormula rf = (ResultFormula) obj;
                    // A null result means the formula was cleared by clearFormulaResult or never
                    // computed, so it is evaluated now on its own sheet.
                    if (rf.getResult() == null) {/* 选择性更新 */
                        if (executing_cc_list.contains(ce)) {
                            executing_cc_list.add(ce);
                            throw new DeathCycleException("Death cycle exists when calculate cells: " + executing_cc_list);
                        }
                        executing_cc_list.add(ce);
                        // The outer sheet index is saved and restored, so references after this
                        // one resolve on the original sheet.
                        int temp_cur_sheet_index = this.cur_sheet_index;
                        this.cur_sheet_index = cur_sheet_index;
                        try {
                            rf.setResult(cal.evalValue(rf.getTransferContent()));
                        } catch (UtilEvalError utilEvalError) {
                            FRContext.getLogger().error(utilEvalError.getMessage(), utilEvalError);
                            // The failure is logged and rethrown unchecked, which ends the whole
                            // recalculation.
                            throw new RuntimeException(utilEvalError.getMessage());
                        }
                        executing_cc_list.remove(ce);
                        this.cur_sheet_index = temp_cur_sheet_index;
                    }
                    scest.add(rf.getResult());
                } else {
                    scest.add(obj);
                }
            }
            Object result = null;

            // No cells give Primitive.NULL, one cell gives its value, and several give an FArray.
            // For example, A1:A3 holding 1, 2 and 3 yields an FArray of three. A single null value
            // also becomes Primitive.NULL.
            if (scest.size() == 0) {
                result = Primitive.NULL;
            } else if (scest.size() == 1) {
                result = scest.get(0);
            } else {
                result = new FArray(scest);
            }

            return result == null ? Primitive.NULL : result;
        }
    }

    /**
     * 计算公式时记录单元格引用关系的命名空间
     *
     */
    public class RecalRelationNameSpace extends RelationNameSpace {
        /**
         * The formula cell whose relation entry receives the precedents.
         */
        private ColumnRow cur_cr;
        /**
         * Created on the first range resolved, then reused for every later range in the same
         * formula.
         */
        private FormulaRelation fr = null;
        private CellElement cur_ce;

        /**
         * This constructor leaves cur_cr and cur_ce null, so setCurCR and setCurCE must be called
         * before a range is resolved.
         */
        public RecalRelationNameSpace(int cur_sheet_index) {
            super(cur_sheet_index);
        }

        private RecalRelationNameSpace(int cur_sheet_index, ColumnRow cur_cr, CellElement cur_ce) {
            super(cur_sheet_index);
            this.cur_cr = cur_cr;
            this.cur_ce = cur_ce;
        }

        public void setCurCR(ColumnRow cur_cr) {
            this.cur_cr = cur_cr;
        }

        public void setCurCE(CellElement cur_ce) {
            this.cur_ce = cur_ce;
        }

        protected Object resolveCRR(int cur_sheet_index, ColumnRowRange crr, Calculator cal) {
            if (crr == null) {
                return null;
            }

            // If the formula cell has no entry in the relation map yet, a new one is created and
            // stored under cur_cr.
            if (fr == null) {
                fr = getFormulaRelation(cur_cr);
                if (fr == null) {
                    fr = new FormulaRelation();
                    getRelationMap().put(cur_cr, fr);
                }

            }

            int[] bounds = RangeBounds.getBounds(crr);
            if (bounds[0] == Integer.MAX_VALUE) {
                return null;
            }
            ECReport cpt = (ECReport) getBook().getReport(cur_sheet_index);
            Iterator ite = cpt.intersect(bounds[0], bounds[1], bounds[2], bounds[3]);

            //先取出cpt的公式关系Map, 避免在循环中重复查找
            Map cpt_fr_manager = ((CalculatableResWorkSheet) cpt).getRelationMap();

            while (ite.hasNext()) {
                CellElement ce = (CellElement) ite.next();
                if (!ce.isExist()) {
                    continue;
                }

                // The link is recorded on both sides. The formula's relation gains ce as a
                // precedent on ce's sheet, and ce's relation in its own sheet's map gains the
                // formula cell as a dependent on the formula's sheet (this.cur_sheet_index).
                fr.addPrecedent(ce, cur_sheet_index);

                ColumnRow dep_cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
                FormulaRelation dep_fr = (FormulaRelation) cpt_fr_manager.get(dep_cr);
                if (dep_fr == null) {
                    dep_fr = new FormulaRelation();
                    cpt_fr_manager.put(dep_cr, dep_fr);
                }

                dep_fr.addDependent(cur_ce, this.cur_sheet_index);
            }

            // Returns null for every range: this namespace records relations and supplies no
            // values.
            return null;
        }
    }
}
