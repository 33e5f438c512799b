/*
 * Presents a rectangular window of a result report as a report of its own, so that an export can
 * handle one slice of a large sheet at a time. The window is fixed at construction by a start
 * column and row plus a width and height. Column widths and row heights are read from packee with
 * indices shifted by that start. Cells come from packee.intersect over the window, rebased to
 * window coordinates and clipped to its edges, while float elements are filtered by anchor
 * position and returned unmoved. Editing, XML, cloning and paging calls throw
 * UnsupportedOperationException, so the object only supports reading.
 */
package com.fr.report.io.core;

import com.fr.base.ColumnRow;
import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.AbstractResECWorkSheet;
import com.fr.report.Block;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportPageAttr;
import com.fr.report.ResultCellElement;
import com.fr.report.ResultECReport;
import com.fr.report.ResultReport;
import com.fr.report.cellElement.PageExportCellElement;
import com.fr.report.core.PackedReport;
import com.fr.report.io.ExcelExporter;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * This Is A Sub WorkSheet Contain Only One Excel Page For So Many Rows And Columns
 */
public class ExcelExporterReport extends PackedReport{
    /**
     * column and row shift every window index into packee, while width and height bound the counts
     * reported and the span clipping in the cell iterator.
     */
    private int row;                               //The Row Record Which This SubWorkSheet Starts In The Original WorkSheet
    private int column;                                //The Column Record Which This SubWorkSheet Starts In The Original WorkSheet
    private int width;                             //The Width Of This SubWorkSheet
    private int height;                            //The Height Of This SubWorkSheet

    /**
     * The Constructor For The Subworksheet
     * @param resultWorkSheet :The Original WorkSheet
     * @param row :The Row Record Which This SubWorkSheet Starts In The Original WorkSheet
     * @param column :The Column Record Which This SubWorkSheet Starts In The Original WorkSheet
     * @param width :The Width Of This SubWorkSheet
     * @param height :The Height Of This SubWorkSheet
     */
    public ExcelExporterReport(ResultECReport resultWorkSheet,int column, int row,int width,int height) {

        // Arguments are taken in the order column, row, width, height, so callers must pass the
        // column offset before the row offset.
        super(resultWorkSheet);

        this.row = row;
        this.column = column;
        this.width = width;
        this.height = height;
    }


    public ResultReport getResultReport(){
        return this;
    }

    /**
     * Each call builds a fresh iterator that queries packee again, so iterations never share
     * position.
     */
    public Iterator cellIterator(){
        return new ExcelCellIterator();
    }

    /**
     * The window width, not the width of packee, so consumers never address columns beyond the
     * slice.
     */
    public int getColumnCount() {
        return width;
    }

    /**
     * Return The Column Width Of This Sub WorkSheet
     * @param col The Index That The Column Width Correspond With
     * @return The Column Width Correspond As The Given Column Index
     */
    public FU getColumnWidth(int col) {

        // Window column 0 maps to packee column `column`; with column 10, col 3 reads packee
        // column 13.
        return packee.getColumnWidth(col + column);
    }

    /**
     * Return The Row Height Of This Sub WorkSheet
     * @param row The Index That The Row Height Correspond With
     * @return The Row Height Correspond As The Given Row Index
     */
    public FU getRowHeight(int row) {

        // The parameter shadows the field, so this.row is needed for the offset; with this.row
        // 200, row 5 reads packee row 205.
        return packee.getRowHeight(row + this.row);
    }

    public Iterator getRow(int row) {
        throw new UnsupportedOperationException();
    }

    public int getRowCount() {

        return height;
    }

    /**
     * Return All The Float Elements In This Sub WorkSheet
     * @return The Float Element Iterator In This Sub WorkSheet
     */
    public Iterator floatIterator() {

        // Membership is tested against ExcelExporter.EXCELCOLS and EXCELROWS from the start
        // position, not against width and height.
        return new ExcelFloatIteraotr();
    }
    
    ///////////////////////////
//////////UnSupported
    //////////////////////////

    public void addCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(CellElement cellElement, boolean overwrite) {
        throw new UnsupportedOperationException();
    }

    public CellElement getCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public Object getCellValue(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public Iterator getColumn(int column) {
        throw new UnsupportedOperationException();
    }

    public void insertColumn(int column) {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int row) {
        throw new UnsupportedOperationException();
    }

    public Iterator intersect(int column, int row, int width, int height) {
        throw new UnsupportedOperationException();
    }

    public void merge(int column, int row, int colspan, int rowspan) {
        throw new UnsupportedOperationException();
    }

    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public void removeColumn(int column) {
        throw new UnsupportedOperationException();
    }

    public void removeRow(int row) {
        throw new UnsupportedOperationException();
    }

    public void setCellValue(int column, int row, Object value) {
        throw new UnsupportedOperationException();
    }

    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    public boolean swapCellElement(ColumnRow column_row1, ColumnRow column_row2) {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException();
    }

    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException();
    }

    public void recalculate(Report c, Map dsMap) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns this window itself through getResultReport, not packee.
     */
    public Report getReport() {
        return getResultReport();
    }

    public void setReport(Report report) {
        throw new UnsupportedOperationException();
    }

    public void setColumnWidth(int col, UNIT width) {
        throw new UnsupportedOperationException();
    }

    public void setReportPageAttr(ReportPageAttr reportPageAttr) {
        throw new UnsupportedOperationException();
    }

    public void setRowHeight(int row, UNIT height) {
        throw new UnsupportedOperationException();
    }

    /**
     * Page attributes are shared with packee rather than kept per window.
     */
    public ReportPageAttr getReportPageAttr() {
        return packee.getReportPageAttr();
    }

    public Object clone() throws CloneNotSupportedException {
        throw new UnsupportedOperationException();
    }

    public PageSet generateReportPageSet(PaperSetting paperSetting) {
        throw new UnsupportedOperationException();
    }

    public void copyResultReportAttr(AbstractResECWorkSheet origin) {
        throw new UnsupportedOperationException();
    }

    public Block getBlock(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * The window has no table data source of its own.
     */
    public TableDataSource getTableDataSource() {
        return null;
    }

    /**
     * A Cell Iterator For Sub WorkSheet
     */
    private class ExcelCellIterator implements Iterator{
        /**
         * One-element lookahead; null means the iteration is exhausted.
         */
        private CellElement next = null;
        private Iterator cell_it;

        /**
         * An Iterator For This Given SubWorkSheet
         */
        private ExcelCellIterator(){
            // Only cells overlapping the window are visited, including merged cells that start
            // outside it.
            this.cell_it = packee.intersect(column, row, width, height);

            // Primes the lookahead so hasNext is correct before the first call to next.
            findNext();
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            if (!hasNext()) {
                throw new java.util.NoSuchElementException("At last element");
            }
            CellElement returns = next;
            // Advances before returning, so the buffered element is always one step ahead of the
            // caller.
            findNext();
            return returns;
        }

        private void findNext(){
            if(cell_it.hasNext()){
                CellElement ce = (CellElement) cell_it.next();
                int rs = ce.getRowSpan();
                int cs = ce.getColumnSpan();
                // Window-relative position; it goes negative when a merged cell starts left of or
                // above the window.
                int rec = ce.getColumn() - column;
                int ror = ce.getRow() - row;
                // A cell at column 8 with span 4 in a window starting at column 10 gives rec -2,
                // so cs becomes 2 and rec 0, covering window columns 0 and 1.
                if(rec <  0){
                    cs += rec;
                    rec = 0;
                }

                if(ror < 0){
                    rs += ror;
                    ror = 0;
                }

                // Trims spans that run past the right edge: with width 5, a cell at rec 3 with
                // span 4 keeps span 2.
                if(rec + cs > width){
                    cs = width - rec;
                }

                // Same trim for the bottom edge against height.
                if(ror + rs > height){
                    rs = height - ror;
                }

                // The wrapper carries the window position and clipped spans alongside the source
                // cell.
                next = new PageExportCellElement(ce, rec, ror, cs, rs);
            } else {
                // Once intersect is drained the iterator reports no more elements.
                next = null;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A Float Element Iterator For Sub WorkSheet
     */
    private class ExcelFloatIteraotr implements Iterator{
        private FloatElement next = null;
        private Iterator float_it;

        /**
         * An Iterator For This Given SubWorkSheet
         */
        private ExcelFloatIteraotr(){
            // Scans every float element of packee, since none are pre-filtered by position.
            this.float_it = packee.floatIterator();

            findNext();
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            if (!hasNext()) {
                throw new java.util.NoSuchElementException("At last element");
            }
            FloatElement returns = next;
            findNext();
            return returns;
        }

        private void findNext(){
            while (float_it.hasNext()){
                FloatElement fe = (FloatElement) float_it.next();
                // Ranges are half-open: with column 0, anchor columns 0 through EXCELCOLS minus 1
                // pass, and the same holds for rows.
                if(!(fe.getColumn() >= column && fe.getColumn() < column + ExcelExporter.EXCELCOLS &&
                        fe.getRow() >= row && fe.getRow() < row + ExcelExporter.EXCELROWS)){
                    continue;
                }

                // The element is returned with its packee coordinates, not rebased to the window.
                next = fe;
                return;
            }
            // Reached only when packee has no further float element inside the range.
            next = null;
        }

        public void remove() {

            throw new UnsupportedOperationException();
        }
    }
}
