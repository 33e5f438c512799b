/*
 * Resolves cell references in formulas to cell values, either on the current sheet or on another
 * sheet of the same book found by name. getVariable takes the target report from the calculator
 * attribute keyed by the Report class. getColumnRowRangeValue then gathers the existing cells in
 * the range and passes each one through the subclass hook dealWithValue. Any name it cannot
 * resolve yields null.
 */
package com.fr.report.core;

import com.fr.report.CellElement;
import com.fr.report.ECReport;
import com.fr.report.FineBook;
import com.fr.report.Report;
import com.fr.report.core.expand.RangeBounds;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.SheetIntervalLiteral;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  取单元格的数据, 也可取其它sheet单元格的数据
 */


public abstract class CellValueNameSpace extends AbstractNameSpace {


    /**
     * The Report class used as the calculator attribute key; it is loaded on first use and then
     * reused.
     */
    static Class reportClass;

    public CellValueNameSpace() {
    	
    }

    
    /**
     *@param   name  符号的名称,如果是ColumnRowRange和SheetIntervalLiteral则处理，其它返回null
     */
    public Object getVariable(Object name, Calculator calculator) {

        Report report;

        if (name instanceof ColumnRowRange) { //同一sheet
            report = (Report) calculator.getAttribute(reportClass 
                    != null ? reportClass : (reportClass = loadClass("com.fr.report.Report")));
            return getColumnRowRangeValue(report, (ColumnRowRange) name, calculator);
        } else if (name instanceof SheetIntervalLiteral) {
            //交叉sheet
            SheetIntervalLiteral literal = (SheetIntervalLiteral) name;
            // After a sheet name, only a plain cell range is handled; other atoms fall through to
            // null.
            if (literal.getSheetAtom() instanceof ColumnRowRange) {
                report = (Report) calculator.getAttribute(reportClass 
                        != null ? reportClass : (reportClass = loadClass("com.fr.report.Report")));
                if (report != null) {
                    FineBook book = report.getBook();
                    int count = book.getReportCount();
                    // Sheets are matched by exact name and the first match wins; an unknown sheet
                    // name returns null.
                    for (int i = 0; i < count; i++) {
                        if (book.getReportName(i).equals(literal.getSheetName())) {
                            return getColumnRowRangeValue(book.getReport(i),
                                    (ColumnRowRange) literal.getSheetAtom(), calculator);
                        }
                    }
                }
            }

        }

        return null;
    }

    /**
     *获得name所代表的区域范围内的所有值
     */
    private Object getColumnRowRangeValue(Report report, ColumnRowRange name,
                                          Calculator calculator) {
        if(report == null || name == null) return null;

        int[] bounds = RangeBounds.toBounds(name);

        // A bounds[0] of Integer.MAX_VALUE marks a whole column or row range, which is not
        // expanded and yields null.
        if (bounds[0] == Integer.MAX_VALUE) {
            return null; //整列或者整行
        }

        Object obj = null;
        // The cast assumes every report that reaches this point is an ECReport.
        ECReport ecreport = (ECReport) report;
        Iterator iter = ecreport.intersect(bounds[0], bounds[1], bounds[2], bounds[3]);
        List result = new ArrayList();

        while (iter.hasNext()) {
            CellElement ce = (CellElement) iter.next();
            if (!ce.isExist()) {
                continue;
            }

            result.add(dealWithValue(calculator, report, ce, ce.getValue()));
        }

        // Zero cells give Primitive.NULL, one cell gives its value unwrapped, and more give an
        // FArray in iteration order; for example, A1:A3 with three existing cells yields a
        // three-element FArray.
        if (result.size() == 0) {
        	obj = Primitive.NULL;
        } else if (result.size() == 1) {
        	obj = result.get(0);
        } else {
            obj = new FArray(result);	
        }
        

        // A single processed value of null also becomes Primitive.NULL, so an empty cell returns
        // Primitive.NULL while an unresolvable name returns null.
        return obj == null ? Primitive.NULL : obj;
    }

    /**
     * Converts a raw cell value; its result is what goes into the returned value or FArray.
     */
    protected abstract Object dealWithValue(Calculator calculator, Report report, CellElement cellElement, Object value);
    

	static Class loadClass(String classname){

		try{

			return Class.forName(classname);

		}catch(ClassNotFoundException e){

			// A missing class is rethrown as an Error, so getVariable does not handle it.
			throw new NoClassDefFoundError(e.getMessage());

		}

	}

    
    
}
