/*
 * Formula namespace, used as one shared instance, that resolves a sheet-qualified range literal by
 * finding the sheet of that name in the book of the calculator's current Report. Only write-report
 * sheets holding a column-row range are resolved; every other case yields null.
 */
package com.fr.report.core.expand;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.FineBook;
import com.fr.report.Report;
import com.fr.report.WriteReport;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.SheetIntervalLiteral;

/**
 * 获得位于其他sheet中的区域的值的命名空间.
 *
 */
public class SheetIntervalNameSpace extends AbstractNameSpace {
	public static final SheetIntervalNameSpace INSTANCE = new SheetIntervalNameSpace();
    private SheetIntervalNameSpace(){
    }
    public static SheetIntervalNameSpace getInstance(){
        return INSTANCE;
    }

    /**
     * 重写方法.
     *
     * @param name param.
     * @param c calculator.
     * @return  返回键值.
     */
    public Object getVariable(Object name, Calculator c) {
        // Non-literal names, a missing Report attribute, a missing book or a blank sheet name all
        // give null.
        if(name instanceof SheetIntervalLiteral){

            Report currentReport = (Report)c.getAttribute(Report.class);
            if(currentReport == null) return null;

            FineBook book = currentReport.getBook();
            SheetIntervalLiteral literal = (SheetIntervalLiteral)name;

            if(book != null && StringUtils.isNotBlank(literal.getSheetName())){
                for(int i = 0; i < book.getReportCount(); i++){
                    // The first sheet whose name matches decides the result; later sheets with the
                    // same name are not checked.
                    if(ComparatorUtils.equals(book.getReportName(i), literal.getSheetName())){
                        Report r = book.getReport(i);

                        // A write report with any other kind of atom logs an error; other report
                        // types return null without logging.
                        if(r instanceof WriteReport){
                            if (literal.getSheetAtom() instanceof ColumnRowRange) {
                                return ((WriteReport)r).resolveColumnRowRange((ColumnRowRange)literal.getSheetAtom(), null);
                            }
                            FRContext.getLogger().error("UnResolvedVariable " + literal.toString());
                        }
                        return null;
                    }
                }
            }
        }

        return null;
    }
}
