/*
 * Element case that holds computed result cells and row and column mapping arrays. recalculate
 * clears earlier formula results and sends every cell through AnalyUtil, and the adapter calls
 * back into the overridable executeCellElementResultFormula. Unlike the worksheet variant, the
 * caller's sourceReport becomes the target. The mapping arrays are stored as comma-separated
 * integer lists in the OIRowIntList and OIColumnIntList XML children, and copyElementCaseAttr
 * passes them to the copy by reference.
 */
package com.fr.report;

import com.fr.analysis.core.AnalyUtil;
import com.fr.base.ResultFormula;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.util.Iterator;
import java.util.Map;

/**
 *可持有结果数据ElementCase基类
 */
abstract public class AbstractResultElementCase extends AbstractElementCase implements ResultElementCase {

    //纵向拉动因子, 从那一行开始拉动
    private int[] rowMappingArray = null;
    //横向拉动因子, 从那一列开始拉动
    private int[] columnMappingArray = null;



    /**
     * 返回行映射数组
     * @return 行映射数组
     */
    public int[] getRowMappingArray(){
        // Returns the live array, not a copy, so changes a caller makes to its elements change
        // this element case.
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray;
    }

    public int[] getColumnMappingArray(){
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray;
    }
    /**
     * 取得结果集的CellElement.
     *
     * @param c:所在的列号
     * @param r:所在的行号 返回单元格.
     */
    public ResultCellElement getResultCellElement(int c, int r) {
        // Cast of the stored cell; throws ClassCastException if it is not a ResultCellElement.
        return (ResultCellElement) super.getCellElement(c, r);
    }

    /**
     * 复制可持有结果数据ElementCase属性。
     * @param resultElementCase 可持有结果数据ElementCase
     */
    protected void copyElementCaseAttr(AbstractResultElementCase resultElementCase) {
        // Copies into the argument, not from it; a null argument is a no-op.
        if (resultElementCase == null) {
            return;
        }
        super.copyElementCaseAttr(resultElementCase);

        // Plain reference assignment, so both objects share one int[] and an element change
        // through either one shows in the other.
        resultElementCase.rowMappingArray = this.rowMappingArray;
        resultElementCase.columnMappingArray = this.columnMappingArray;
    }

    /**
     * Results are cleared first, then the given sourceReport, not this element case, is the
     * target, with a new Calculator for each call.
     */
    public void recalculate(Report sourceReport, Map calculateMap) {

        ReportHelper.clearFormulaResult(this);

        Iterator it = this.cellIterator();
        recalculate(sourceReport, Calculator.createCalculator(), calculateMap, it);
    }

    /**
     * Protected hook that lets a subclass change the calculator, target or iterator before
     * delegating to AnalyUtil.
     */
    protected void recalculate(Report targetSheet, Calculator calculator, Map calculateMap, Iterator it) {

        AnalyUtil.recalculate(adapter, targetSheet, calculator, calculateMap, it);
    }

    /**
     * Inner adapter that forwards to the outer method so subclass overrides apply; the FineBook
     * argument is passed on as the TableDataSource.
     */
    private AnalyUtil.AnalyCellElementExecuteAdapter adapter = new AnalyUtil.AnalyCellElementExecuteAdapter() {
        public void executeCellElementResultFormula(Calculator calculator, ResultFormula rf, Report report,
                                                    FineBook book, ResultCellElement rce) {
            AbstractResultElementCase.this.executeCellElementResultFormula(calculator, rf, report, book, rce);
        }
    };

    protected void executeCellElementResultFormula(Calculator calculator, ResultFormula rf, Report sourceReport,
                                                   TableDataSource dataSource, ResultCellElement resultCellElement) {

        ScriptUtils.executeCellElementResultFormula(calculator, rf, sourceReport, dataSource, resultCellElement, true);
    }

    /**
     * After the superclass reads its part, child nodes are checked for the two mapping tags; any
     * other tag is ignored here.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(tagName, "OIRowIntList")) {
                readRowMapping(reader);
            } else if (ComparatorUtils.equals(tagName, "OIColumnIntList")) {
                readColumnMapping(reader);
            }
        }
    }

    /**
     * Example: "1,,4" becomes {1,0,4}, because an empty token leaves its slot at 0. A non-numeric
     * token throws NumberFormatException, and a null value keeps the current array.
     */
    private void readRowMapping(XMLableReader reader) {
        String xmlString = reader.getElementValue();
        if (xmlString != null) {
            String[] stringList = Utils.splitString(xmlString, ',');
            this.rowMappingArray = new int[stringList.length];
            for (int i = 0; i < stringList.length; i++) {
                if (stringList[i] == null || stringList[i].length() <= 0) {
                    continue;
                }
                this.rowMappingArray[i] = Integer.parseInt(stringList[i]);
            }
        }
    }

    /**
     * Same parsing as the row mapping, stored in columnMappingArray.
     */
    private void readColumnMapping(XMLableReader reader) {
        String xmlString = reader.getElementValue();
        if (xmlString != null) {
            String[] stringList = Utils.splitString(xmlString, ',');
            this.columnMappingArray = new int[stringList.length];
            for (int i = 0; i < stringList.length; i++) {
                if (stringList[i] == null || stringList[i].length() <= 0) {
                    continue;
                }
                this.columnMappingArray[i] = Integer.parseInt(stringList[i]);
            }
        }
    }

    /**
     * Joins the values with commas and no spaces, e.g. {1,0,4} gives "1,0,4", so readRowMapping
     * parses the output back to the same array.
     */
    private void writeRowMapping(XMLPrintWriter writer) {
        writer.startTAG("OIRowIntList");
        StringBuffer temp = new StringBuffer();
        for (int i = 0, len = rowMappingArray.length; i < len; i++) {
            if (i != 0) {
                temp.append(',');
            }
            temp.append(rowMappingArray[i]);
        }
        writer.textNode(temp.toString());
        writer.end();
    }

    /**
     * Mapping tags are written only for non-null arrays, after the superclass output.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.rowMappingArray != null) {
            writeRowMapping(writer);
        }
        if (this.columnMappingArray != null) {
            writeColumnMapping(writer);
        }
    }

    /**
     * Column counterpart of writeRowMapping.
     */
    private void writeColumnMapping(XMLPrintWriter writer) {
        writer.startTAG("OIColumnIntList");
        StringBuffer temp = new StringBuffer();
        for (int i = 0, len = columnMappingArray.length; i < len; i++) {
            if (i != 0) {
                temp.append(',');
            }
            temp.append(columnMappingArray[i]);
        }
        writer.textNode(temp.toString());
        writer.end();
    }
}
