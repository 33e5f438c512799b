package com.fr.web.core;

import com.fr.base.unit.FU;
import com.fr.report.ElementGetter;
import com.fr.report.ReportPageAttr;

import java.util.Iterator;

/**
 * 对Web客户端进行封装的Report对象.
 *
 */
public abstract class AbstractWebReportCase implements WebReportCase {
    
    /**
     * Every accessor delegates to this report, so results always reflect its current state.
     */
    protected ElementGetter packee;
    
    /**
     * The report is stored as given. A null only fails when an accessor is first called.
     */
    public AbstractWebReportCase(ElementGetter report){
        this.packee = report;
    }

    public ElementGetter getElementGetter() {
        return this.packee;
    }

    /**
     * Returns the iterator of CellElement in report.
     *
     * @return the iterator of CellElement in report
     */
    public Iterator cellIterator() {
        return this.packee.cellIterator();
    }

   /**
    * Returns the column count of report.
    * @return the column count of report
    */
   public int getColumnCount(){
        return this.packee.getColumnCount();
   }

    /**
     * Returns the width of the column.
     * @param column the column index
     * @return the width of FU
     */
    public FU getColumnWidth(int column){
        // Width is returned in FU. Pixel conversion is left to the caller, for example
        // CellBackgroundDimension.
        return this.packee.getColumnWidth(column);
    }
    
    /**
     * Returns the attributes of reportPage, that contains some properties of report.
     * @return the ReportPageAttr object
     */
    public ReportPageAttr getReportPageAttr(){
        return this.packee.getReportPageAttr();
    }

    /**
     * Return the cells of report in order of column by row.
     *
     * @param row the row of the report
     * @return the iterator of CellElement
     */
    public Iterator getRow(int row){
        return this.packee.getRow(row);
    }

    /**
     * Row accessors pass straight through, like the column ones.
     */
    public int getRowCount(){
        return this.packee.getRowCount();
    }

    public FU getRowHeight(int row){
        return this.packee.getRowHeight(row);
    }
    
    /**
     * Returns the iterator of float elements in report.
     *
     * @return the iterator of float elements in report
     */
    public Iterator floatIterator() {
        return this.packee.floatIterator();
    }
}
