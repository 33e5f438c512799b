/*
 * Wraps a ResultECReport and forwards calls to it: block headers and footers, settings, book,
 * workbook, recalculation, and row and column mapping. Subclasses only override what they change.
 * Bounds, iteration, and XML reading and writing are not supported and throw
 * UnsupportedOperationException. Cloning copies the wrapped report too.
 */
package com.fr.report.core;

import com.fr.base.unit.UnitRectangle;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.FineBook;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportSettings;
import com.fr.report.ResultECReport;
import com.fr.report.ResultReport;
import com.fr.report.ResultWorkBook;

import java.util.Iterator;
import java.util.Map;

public abstract class PackedReport implements ResultECReport {

    private static final long serialVersionUID = -1852168617535607450L;

    /**
     * The wrapped report that receives every forwarded call; the constructor stores it without
     * checking, and every forwarding method dereferences it.
     */
    protected ResultECReport packee;

    public PackedReport(ResultECReport r) {

        this.packee = r;

    }

    /**
     * Returned under the narrower ResultReport type.
     */
    public ResultReport getPackee() {

        return this.packee;

    }

    public int getBlockCount() {

        return packee.getBlockCount();

    }

    public ReportHF getFooter(int blockIndex) {

        return packee.getFooter(blockIndex);

    }

    public ReportHF getHeader(int blockIndex) {

        return packee.getHeader(blockIndex);

    }

    public ReportSettings getReportSettings() {

        return packee.getReportSettings();

    }

    public FineBook getBook() {

        return packee.getBook();

    }

    public ResultWorkBook getResultWorkBook() {

        return packee.getResultWorkBook();

    }

    public void setFooter(int blockIndex, ReportHF footer) {

        packee.setFooter(blockIndex, footer);

    }

    public void setHeader(int blockIndex, ReportHF header) {

        packee.setHeader(blockIndex, header);

    }

    public void setReportSettings(ReportSettings rs) {

        packee.setReportSettings(rs);
    }

    public void setResultWorkBook(ResultWorkBook workbook) {

        packee.setResultWorkBook(workbook);
    }

    /**
     * Recalculation happens entirely in the wrapped report; nothing in this class is updated.
     */
    public void recalculate(Report report, Map map) {

        packee.recalculate(report, map);
    }

    public int[] getRowMappingArray() {

        return packee.getRowMappingArray();
    }

    public int[] getColumnMappingArray() {

        return packee.getColumnMappingArray();
    }

    /**
     * 不支持
     */
    public UnitRectangle getBounds() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 不支持
     * @param bounds
     */
    public void setBounds(UnitRectangle bounds) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator iterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Always reports a cell-based report, whatever the wrapped report is.
     */
    public boolean isCells() {
        return true;
    }

    /**
     * 不支持写入xml
     * @param writer xml写流
     */
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * 不支持读取xml
     * @param reader xml读流
     */
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // super.clone gives a shallow copy; packee is then replaced by its own clone so the copy
        // and the original do not share a wrapped report.
        PackedReport result = (PackedReport) super.clone();
        if (packee != null) {
            result.packee = (ResultECReport) packee.clone();
        }
        return result;
    }
}
