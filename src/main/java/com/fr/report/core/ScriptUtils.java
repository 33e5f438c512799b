package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.report.Report;
import com.fr.report.ResultCellElement;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.ExTool;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.Expression;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.Collections;
import java.util.List;

/**
 * Helpers for the formulas of reports: working out result formulas again, evaluating a plain
 * formula, and moving the cell references of a formula when rows or columns are inserted or
 * removed.
 */
public class ScriptUtils {

    /**
     * Calculator attribute: the result cells worked out in the current calculation.
     */
    public static final String REC_CE_LIST = "$$rec_ce_list";

    /**
     * Calculator attribute: the result formulas worked out in the current calculation.
     */
    public static final String RES_FM_LIST = "$$res_fm_list";

    /**
     * Gives the values of the cells of the calculator's report.
     */
    public static final SimpleCellValueNameSpace SIMPLE_CELL_NAMESPACE = SimpleCellValueNameSpace.getInstance();

    private ScriptUtils() {
    }

    /**
     * Works out a result formula of a result cell: the report and the table data source are put
     * into the calculator, the current cell is the cell's place, and the formula's transfer
     * content (or its content when there is none) is evaluated. The result is set on the
     * formula; when setValue is true the cell shows it too (the cell keeps the formula).
     */
    public static void executeCellElementResultFormula(Calculator calculator, ResultFormula rf, Report sourceReport,
                                                       TableDataSource dataSource, ResultCellElement resultCellElement,
                                                       boolean setValue) {
        // With no calculator or formula, nothing is evaluated and no result is set.
        if (calculator == null || rf == null) {
            return;
        }
        // A null report or data source leaves what the calculator already holds in that slot.
        if (sourceReport != null) {
            calculator.setAttribute(Report.class, sourceReport);
        }
        if (dataSource != null) {
            calculator.setAttribute(TableDataSource.class, dataSource);
        }
        if (resultCellElement != null) {
            calculator.setCurrentColumnRow(ColumnRow.valueOf(resultCellElement.getColumn(), resultCellElement.getRow()));
        }
        // The transfer content takes precedence over the content.
        String statement = rf.getTransferContent() != null ? rf.getTransferContent() : rf.getContent();
        Object result;
        try {
            result = calculator.eval(statement);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            result = null;
        }
        rf.setResult(result);
        // The lists are present only while a calculation that created them is running. Without
        // them, nothing is recorded for resetResultFormulaState to reset.
        List fmList = (List) calculator.getAttribute(RES_FM_LIST);
        if (fmList != null) {
            fmList.add(rf);
        }
        List ceList = (List) calculator.getAttribute(REC_CE_LIST);
        if (ceList != null && resultCellElement != null) {
            ceList.add(resultCellElement);
        }
        // The identity test avoids setting the same formula on the cell again.
        if (setValue && resultCellElement != null && resultCellElement.getValue() != rf) {
            resultCellElement.setValue(rf);
        }
    }

    /**
     * Evaluates a formula with the calculator and answers its result, which is set on the
     * formula as well; a formula that does not evaluate gives null.
     */
    public static Object executeNormalFormula(Calculator calculator, Formula formula) {
        if (formula == null) {
            return null;
        }
        Object result;
        try {
            // Unlike the result formula method, this one has no null check on the calculator.
            result = calculator.eval(formula);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            result = null;
        }
        formula.setResult(result);
        return result;
    }

    /**
     * Ends a calculation begun by AnalyUtil.recalculate: the cell value name space is taken off,
     * the worked-out formulas are marked for the next calculation and the lists are dropped.
     */
    public static void resetResultFormulaState(Calculator calculator) {
        if (calculator == null) {
            return;
        }
        // The formulas must be reset before RES_FM_LIST is removed, because that list is the only
        // way they are found here.
        calculator.removeNameSpace(SIMPLE_CELL_NAMESPACE);
        List fmList = (List) calculator.getAttribute(RES_FM_LIST);
        // Every entry is cast to ResultFormula; any other object in the list throws.
        for (int i = 0; fmList != null && i < fmList.size(); i++) {
            ((ResultFormula) fmList.get(i)).resetExecuted();
        }
        calculator.removeAttribute(REC_CE_LIST);
        calculator.removeAttribute(RES_FM_LIST);
    }

    /**
     * The statement with its row references moved for a row inserted (step 1) or removed
     * (step -1) at rowIndex: rows after a removed row move up, rows from an inserted row on
     * move down.
     */
    public static String moveRow(String statement, int rowIndex, int step) {
        return move(statement, rowIndex, step, false);
    }

    /**
     * The statement with its column references moved, as moveRow does for rows.
     */
    public static String moveColumn(String statement, int columnIndex, int step) {
        return move(statement, columnIndex, step, true);
    }

    private static String move(String statement, final int index, final int step, final boolean column) {
        if (statement == null || statement.length() == 0) {
            return statement;
        }
        // A leading "=" is taken off before parsing and put back on the result.
        boolean formula = statement.startsWith("=");
        String body = formula ? statement.substring(1) : statement;
        // A fresh calculator is used, so parsing and rewriting leave any caller's calculator
        // untouched.
        Calculator calculator = Calculator.createCalculator();
        Expression expression;
        try {
            expression = calculator.parse(body);
        } catch (Exception e) {
            // a statement that does not parse is kept as it is
            return statement;
        }
        if (expression == null) {
            return statement;
        }
        // While the expression is turned back into text, each cell range is written with both of
        // its ends moved.
        calculator.setAttribute(ExTool.TAG, new ExTool() {
            public void setCreateRelation(boolean createRelation) {
            }

            public String ex(Calculator c, ColumnRowRange range) {
                ColumnRowLiteral from = moveLiteral(range.getFrom(), index, step, column);
                // A single-cell reference has no end and keeps none.
                ColumnRowLiteral to = range.getTo() == null ? null : moveLiteral(range.getTo(), index, step, column);
                return new ColumnRowRange(from, to).toString();
            }

            public List exBoxs(ColumnRowRange range) {
                return Collections.EMPTY_LIST;
            }

            public String exSIL(Calculator c, String sheetName, ColumnRowRange range) {
                // references to other sheets do not move with this sheet
                return null;
            }
        });
        String moved = expression.exString(calculator);
        return formula ? "=" + moved : moved;
    }

    private static ColumnRowLiteral moveLiteral(ColumnRowLiteral literal, int index, int step, boolean column) {
        ColumnRow cr = literal.getTargetColumnRow();
        if (cr == null) {
            return literal;
        }
        int c = cr.getColumn();
        int r = cr.getRow();
        if (column) {
            c = movedIndex(c, index, step);
        } else {
            r = movedIndex(r, index, step);
        }
        // A reference that does not move keeps the same literal object.
        if (c == cr.getColumn() && r == cr.getRow()) {
            return literal;
        }
        return new ColumnRowLiteral(ColumnRow.valueOf(c, r), literal.getLeftLocation(), literal.getUpLocation(),
                literal.getCondition(), literal.getStart(), literal.getEnd());
    }

    /**
     * Negative indices are kept as they are. Inserting at 3: 3 becomes 4 and 2 stays. Removing at
     * 3: 5 becomes 4, 4 becomes 3, and 3 stays, so it refers to the row that moves up into its
     * place.
     */
    private static int movedIndex(int i, int index, int step) {
        if (i < 0) {
            return i;
        }
        if (step > 0) {
            return i >= index ? i + step : i;
        }
        // Math.max keeps a step below -1 from moving a reference past index: removing two at 3
        // turns 4 into 3, not 2.
        return i > index ? Math.max(index, i + step) : i;
    }

}
