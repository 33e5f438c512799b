/*
 * Result worksheet that keeps computed cells plus optional row and column mapping arrays,
 * recalculates its cell formulas and splits itself into pages. recalculate clears earlier formula
 * results, then hands every cell to AnalyUtil together with an adapter, and the adapter routes
 * each result formula back into the overridable executeCellElementResultFormula. The two mapping
 * arrays are saved to XML as comma-separated integer lists under the OIRowIntList and
 * OIColumnIntList child tags and read back from them. When both arrays are set, pagination uses
 * PaginateReportPageGenerator; otherwise it uses SheetPageGenerator.
 */
package com.fr.report;

import com.fr.analysis.core.AnalyUtil;
import com.fr.base.ResultFormula;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.core.PaginateReportPageGenerator;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.SheetPageGenerator;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.util.Iterator;
import java.util.Map;

/**
 * 带公式填充结果集的ReportECWorkSheet。
 */
public abstract class AbstractResECWorkSheet
    extends AbstractECReport
    implements ResultECReport {

    /**
     * Row mapping; stays null until it is set or read from XML, and writeXML writes only non-null
     * arrays, so null round-trips as an absent tag.
     */
    private int[] rowMappingArray = null;
    private int[] columnMappingArray = null;

    /**
     * The book is stored in the generic superclass slot, so this cast throws ClassCastException if
     * the book set there is not a ResultWorkBook.
     */
    public ResultWorkBook getResultWorkBook() {
        return (ResultWorkBook) super.getBook();
    }

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray;
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        super.setBook(resultWorkBook);
    }

    /**
     * The sourceReport argument is not used: this sheet itself is passed as the target, and each
     * call builds a new Calculator after the formula results are cleared.
     */
    public void recalculate(Report sourceReport, Map calculateMap) {

        ReportHelper.clearFormulaResult(this);

        Iterator it = this.cellIterator();
        recalculate(this, Calculator.createCalculator(), calculateMap, it);
    }

    /**
     * Protected hook, so a subclass can supply its own calculator, target or cell iterator before
     * the work goes to AnalyUtil.
     */
    protected void recalculate(Report targetSheet, Calculator calculator, Map calculateMap, Iterator it) {

        AnalyUtil.recalculate(adapter, targetSheet, calculator, calculateMap, it);
    }

    /**
     * Anonymous adapter that forwards to the outer instance method, so an override in a subclass
     * is the one AnalyUtil reaches; the FineBook it receives is passed on as the TableDataSource
     * parameter.
     */
    private AnalyUtil.AnalyCellElementExecuteAdapter adapter = new AnalyUtil.AnalyCellElementExecuteAdapter() {
        public void executeCellElementResultFormula(Calculator calculator, ResultFormula rf, Report report,
                                                    FineBook book, ResultCellElement rce) {
            AbstractResECWorkSheet.this.executeCellElementResultFormula(calculator, rf, report, book, rce);
        }
    };

    protected void executeCellElementResultFormula(Calculator calculator, ResultFormula rf, Report sourceReport,
                                                   TableDataSource dataSource, ResultCellElement resultCellElement) {

        ScriptUtils.executeCellElementResultFormula(calculator, rf, sourceReport, dataSource, resultCellElement, true);
    }


    public PageSet generateReportPageSet(PaperSetting paperSetting) {

        // Both arrays must be non-null for the paginating generator; a sheet with only one of them
        // set falls back to the sheet generator.
        if (getRowMappingArray() != null && getColumnMappingArray() != null) {
            PaginateReportPageGenerator pageGenerator = new PaginateReportPageGenerator(this, paperSetting);
            return new ArrayPageSet(pageGenerator.getReportPages(), false);
        } else {
            SheetPageGenerator pageGenerator = new SheetPageGenerator(this, paperSetting);
            return new ArrayPageSet(pageGenerator.getReportPages(), false);
        }
    }

    /**
     * 复制ResultReport属性。
     *
     * @param resultReport 结果集Report
     */
    public void copyResultReportAttr(AbstractResECWorkSheet resultReport) {
        // A null argument is a no-op.
        if (resultReport == null) {
            return;
        }

        // Only the read-only and element-case attributes are copied by these superclass calls;
        // this method does not assign the mapping arrays itself.
        super.copyWithReadOnlyAttr(resultReport);
        super.copyElementCaseAttr(resultReport);
    }

    /**
     * 取得结果集的CellElement.
     *
     * @param c:所在的列号
     * @param r:所在的行号 返回单元格.
     */
    public ResultCellElement getResultCellElement(int c, int r) {
        // Cast of the stored cell; returns null where the superclass finds no cell, and throws
        // ClassCastException if the stored cell is not a ResultCellElement.
        return (ResultCellElement) super.getCellElement(c, r);
    }

    public ResultReport getResultReport() {
        return this;
    }

    /**
     * The superclass reads its part of the node first; among child nodes only the two mapping tags
     * are handled here, and any other tag is left to the superclass.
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
     * Parses a list such as "0,2,5" into {0,2,5}; an empty token leaves its slot at 0, and a
     * non-numeric token throws NumberFormatException. A null element value keeps the current
     * array.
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
     * Same parsing as the row list: one int per token, 0 for an empty token.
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
     * Writes {0,2,5} as "0,2,5", the format readRowMapping parses; an empty array gives an empty
     * text node.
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
     * Each array is written only when non-null, after the superclass content.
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
     * Column counterpart of writeRowMapping, in the same comma format.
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
