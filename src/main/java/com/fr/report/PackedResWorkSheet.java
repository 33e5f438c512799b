package com.fr.report;

import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.report.core.PaginateReportPageGenerator;
import com.fr.report.core.SheetPageGenerator;

import java.util.Iterator;
import java.util.Map;

/**
 * Delegates cell, row, column, page-attribute and float-element operations to packee. packee must
 * be set before these calls, or each one throws NullPointerException.
 */
public abstract class PackedResWorkSheet extends com.fr.report.AbstractReport implements ResultECReport {
    /**
     * 被封装的对象
     */
    protected ResultElementCase packee;

    /**
     * Accepts a ResultElementCase but exposes it only as an ElementCase.
     */
    public ElementCase getPackee(){
        return packee;
    }

    public void setPackee(ResultElementCase ec){
        this.packee = ec;
    }

    /**
     * The cast requires the book to be a ResultWorkBook, as set through setResultWorkBook. Any
     * other book type throws ClassCastException.
     */
    public ResultWorkBook getResultWorkBook(){
        return (ResultWorkBook)super.getBook();
    }

    public void setResultWorkBook(ResultWorkBook book){
        super.setBook(book);
    }

    public PageSet generateReportPageSet(PaperSetting paperSetting) {
        // The paginate generator is used only when both mapping arrays are present. If either is
        // null, the sheet generator is used.
        if(packee.getRowMappingArray() != null && packee.getColumnMappingArray() != null) {
            return new ArrayPageSet(
                    new PaginateReportPageGenerator(this, paperSetting).getReportPages(), false);
        } else {
            return new ArrayPageSet(new SheetPageGenerator(this, paperSetting).getReportPages(), false);
        }
    }

    /**
     * 计算结果单元格.
     *
     * @param report           block object
     * @param sessionIDInfo Map
     */
    public void recalculate(Report report, Map sessionIDInfo) {
        this.packee.recalculate(report, sessionIDInfo);
    }

    /**
     * A null source is ignored. Only the attributes handled by copyReportAttr are copied; packee
     * is neither copied nor shared.
     */
    public void copyResultReportAttr(PackedResWorkSheet reportAttr) {
        if (reportAttr == null) {
            return;
        }
        super.copyReportAttr(reportAttr);
    }

    /**
     * Intentionally does nothing: row heights of a packed result sheet are not shrunk to fit
     * cells.
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement ce){

    }

    /**
     * Always throws. Use cellIterator to walk the cells.
     */
    public Iterator iterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Return result cell element of the row and the column.
     *
     * @param row    The specified row.
     * @param column The specified column.
     * @return Return result cell element of specified row and column.
     */
    public ResultCellElement getResultCellElement(int row, int column) {
        return this.packee.getResultCellElement(row,column);
    }

    /**
     * 得到指定列列宽
     *
     * @param column 指定列
     * @return 列宽
     */
    public FU getColumnWidth(int column) {
        return this.packee.getColumnWidth(column);
    }

    /**
     * 指定列设置列宽
     *
     * @param column 指定列
     * @param colw   宽度
     */
    public void setColumnWidth(int column, UNIT colw) {
        this.packee.setColumnWidth(column,colw);
    }

    /**
     * 得到指定行行高
     *
     * @param row 指定行
     * @return 行高
     */
    public FU getRowHeight(int row) {
        return this.packee.getRowHeight(row);
    }

    /**
     * 指定行设置行高
     *
     * @param row  指定行
     * @param rowh 行高
     */
    public void setRowHeight(int row, UNIT rowh) {
        this.packee.setRowHeight(row,rowh);
    }

    public int[] getRowMappingArray() {
        return this.packee.getRowMappingArray();
    }

    public int[] getColumnMappingArray() {
        return this.packee.getColumnMappingArray();
    }

    public void setReportPageAttr(ReportPageAttr pageAttr) {
        this.packee.setReportPageAttr(pageAttr);
    }

    public void insertColumn(int column){
        this.packee.insertColumn(column);
    }

    public void insertRow(int row){
        this.packee.insertRow(row);
    }

    public void removeColumn(int column){
        this.packee.removeColumn(column);
    }

    public void removeRow(int row){
        this.packee.removeRow(row);
    }

    /**
     * Return a cell's value.
     *
     * @param row    The specified row.
     * @param column The specified column.
     * @return Cell value.
     */
    public Object getCellValue(int row, int column) {
        return this.packee.getCellValue(row, column);
    }

    /**
     * Get the cell element of the row and column.
     *
     * @param row    The specified row.
     * @param column The specified column.
     * @return Specified cell element of certain row and column.
     */
    public com.fr.report.CellElement getCellElement(int row, int column) {
        return this.packee.getCellElement(row,column);
    }

    /**
     * 得到某列上的所有单元格
     *
     * @param column 指定列号
     * @return 指定列上所有的单元格构成的iterator
     */
    public Iterator getColumn(int column) {
        return this.packee.getColumn(column);
    }

    public com.fr.report.CellElement removeCellElement(int row, int column) {
        return this.packee.removeCellElement(row,column);
    }

    public void removeAllCellElements(){
        this.packee.removeAllCellElements();
    }

    /**
     * 合并row1<=row<=row2,column1<=column<=column2区域内的单元格
     *
     * @param row1 第一个指定行行号
     * @param column1 第一个指定列列号
     * @param row2 第二个指定行行号
     * @param column2 第二个指定列列号
     */
    public void merge(int row1, int column1, int row2, int column2) {
        this.packee.merge(row1,column1,row2,column2);
    }

    /**
     * 返回两个格子组成范围内的所有单元格（包括格子本身）组成的对象列表
     *
     * @param row1    格子号行坐标
     * @param column1 格子号列坐标
     * @param row2    另一个格子号行坐标
     * @param column2 另一个格子号列坐标
     * @return 两个格子组成范围内的所有单元格（包括格子本身）组成的对象列表
     */
    public Iterator intersect(int row1, int column1, int row2, int column2) {
        return this.packee.intersect(row1,column1,row2,column2);
    }

    public int getColumnCount() {
        return this.packee.getColumnCount();
    }

    public int getRowCount() {
        return this.packee.getRowCount();
    }

    public Iterator cellIterator() {
        return this.packee.cellIterator();
    }

    public Iterator getRow(int row) {
        return this.packee.getRow(row);
    }

    public ReportPageAttr getReportPageAttr() {
        return this.packee.getReportPageAttr();
    }

    public void addFloatElement(FloatElement element) {
        this.packee.addFloatElement(element);
    }

    public boolean removeFloatElement(FloatElement element) {
        return this.packee.removeFloatElement(element);
    }

    public FloatElement removeFloatElement(String elementName) {
        return this.packee.removeFloatElement(elementName);
    }

    public void removeAllFloatElements(){
        this.packee.removeAllFloatElements();
    }

    public void bringFloatElementToFront(FloatElement element) {
        this.packee.bringFloatElementToFront(element);
    }

    public void sendFloatElementToBack(FloatElement element) {
        this.packee.sendFloatElementToBack(element);
    }

    public void bringFloatElementForward(FloatElement element) {
        this.packee.bringFloatElementForward(element);
    }

    public void sendFloatElementBackward(FloatElement element) {
        this.packee.sendFloatElementBackward(element);
    }

    public FloatElement getFloatElement(String name) {
        return this.packee.getFloatElement(name);
    }

    public Iterator floatIterator() {
        return this.packee.floatIterator();
    }
}
