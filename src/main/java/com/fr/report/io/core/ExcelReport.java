package com.fr.report.io.core;

import com.fr.base.FRContext;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.AbstractResECWorkSheet;
import com.fr.report.AbstractResultElementCase;
import com.fr.report.Block;
import com.fr.report.CellElement;
import com.fr.report.ClippedECPage;
import com.fr.report.DefaultPageCellElement;
import com.fr.report.FineBook;
import com.fr.report.FloatElement;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ResultCellElement;
import com.fr.report.ResultECReport;
import com.fr.report.ResultElementCase;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.io.ExporterUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A result report assembled from report pages for Excel export.
 */

public abstract class ExcelReport extends AbstractResultElementCase implements ResultECReport {

    /**
     * Set while iterating pages. A page's column widths are written only when it reaches the max_Y
     * page row, so widths are recorded once.
     */
    public DynamicUnitList columnWidthList = null; //记录所有的列宽

    public DynamicUnitList rowHeightList = null; //记录所有的行距
    
    /**
     * Filled by the cell iterator, with coordinates already shifted by each page's offset. It
     * stays null until init runs.
     */
    private List floatList = null;//记录所有的浮动Element，坐标增量完全被消除

    /**
     * Book
     * @return book
     */
    public FineBook getBook() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Get bounds
     * @return bounds
     */
    public UnitRectangle getBounds() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Set bounds
     * @param rectangle bounds
     */
    public void setBounds(UnitRectangle rectangle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Block count
     * @return 块的数目
     */
    public int getBlockCount() {
        return 0;
    }

    /**
     * Get resultCellElement
     * @param column column
     * @param row    row
     * @return ResultCellElement
     */
    public ResultCellElement getResultCellElement(int column, int row) {
        return (ResultCellElement) super.getCellElement(column, row);
    }

    /**
     * Add resultCellElement
     * @param rce rce
     */
    public void addCellElement(ResultCellElement rce) {
        super.addCellElement(rce);
    }

    /**
     * Add resultCellElement
     * @param rce rce
     * @param config config
     */
    public void addCellElement(ResultCellElement rce, boolean config) {
        super.addCellElement(rce, config);
    }

    /**
     * Remove ResultCellelement.
     * @param rce rce
     * @return succeed or not
     */
    public boolean removeCellElement(ResultCellElement rce) {
        return super.removeCellElement(rce);
    }

    /**
     * Remove resultCellelement
     * @param column column
     * @param row    row
     * @return ResultCellElement
     */
    public ResultCellElement removeResultCellElement(int column, int row) {
        return (ResultCellElement) super.removeCellElement(column, row);
    }


    /**
     * Instantiate resultCellElement
     * @return CellElement
     */
    protected CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }

    /**
     * Get block at the specified index.
     * @param index index
     * @return block
     */
    public Block getBlock(int index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Block iterator
     * @return 块遍历器
     */
    public Iterator iterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Copy every nondefault data.
     * @param origin origin
     */
    public void copyResultReportAttr(AbstractResECWorkSheet origin) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * ColumnMap array
     * @return result
     */
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * RowMap array
     * @return rowResult
     */
    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * set ReportSettings
     * @param reportSettings reportSettings
     */
    public void setReportSettings(ReportSettings reportSettings) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Set header as the specified <code>ReportHF</code> identified by <code>index</code>.
     * @param index 索引
     * @param page Header
     * @see ReportHF
     * */
    public void setHeader(int index, ReportHF page) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Set footer as the specified <code>ReportHF</code> identified by <code>index</code>.
     * @see ReportHF
     * @param index index
     * @param page footer
     * */
    public void setFooter(int index, ReportHF page) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Read the report from the xml.
     * @param reader reader
     */
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Write the report to xml.
     * @param writer Writer
     */
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Report
     * @return report
     */
    public Report getReport() {
        return this;
    }


    /**
     * Set the report page attribute.
     * @param reportPageAttr reportPageAttr
     */
    public void setReportPageAttr(ReportPageAttr reportPageAttr) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * set columnWidth.
     * @param col   列
     * @param width 宽
     */
    public void setColumnWidth(int col, UNIT width) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Set rowHeight of the specified row.
     * @param row    the specified row
     * @param height rowHeight
     */
    public void setRowHeight(int row, UNIT height) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Insert a column in the specified column
     * @param column column
     */
    public void insertColumn(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Insert a new row in specified row.
     * @param row row
     */
    public void insertRow(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Remove the column of specified column.
     * @param column column
     */
    public void removeColumn(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Delete the row of specified row.
     * @param row row
     */
    public void removeRow(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Set cell values(not high level Reference)
     * @param column column
     * @param row    row
     * @param value  value
     */
    public void setCellValue(int column, int row, Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Get calculated cell values， this value is final value after calculated by report.
     * @param column column
     * @param row row
     * @return value
     */
    public Object getCellValue(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Get cellelement.
     * @param column column
     * @param row    row
     * @return CellElement
     */
    public CellElement getCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Get all the cellelemets of specified column.
     * @param column column
     * @return iterator of cellelements of specified column
     */
    public Iterator getColumn(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Delete cellelement of specified position
     * @param column column
     * @param row row
     * @return the removed CellElement
     */
    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Remove all the cellelements in report.
     */
    public void removeAllCellElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Combine cell.
     * @param colspan colspan
     * @param column column
     * @param rowspan rowspan
     * @param row row
     * */
    public void merge(int column, int row, int colspan, int rowspan) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The iterator of all the cellelement within this rectangle area
     * @param width width
     * @param column column
     * @param height height
     * @param row row
     * @return The iterator of cellelemets which can be intersected with this area.
     */
    public Iterator intersect(int column, int row, int width, int height) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Num of columns.
     * @return num of columns.
     */
    public int getColumnCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
      * Num of rows
     * @return Num of rows
     */
    public int getRowCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Return the iterator of the cellelement in specified row.
     * @param rowIndex the index of specified row
     * @return the iterator of the cellElement in specified row.
     */
    public Iterator getRow(int rowIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Add a float element.
     * @param floatElement floatelement
     */
    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Remove FloatElement, if could find,
     * @param floatElement floatElement
     * */
    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Remove floatElement according to the name of floatElement..
     * @param name Name
     */
    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Remove all FloatElements.
     */
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Move forward as topmost.
     * @param fe fe
     */
    public void bringFloatElementToFront(FloatElement fe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Send FloatElement to the bottom
     * @param fe fe
     */
    public void sendFloatElementToBack(FloatElement fe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Move FloatElement towards front by one layer.
     * @param fe fe
     */
    public void bringFloatElementForward(FloatElement fe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Move FloatElement backward by one layer.
     * @param fe fe
     */
    public void sendFloatElementBackward(FloatElement fe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * GetFloatElement.
     * @param name name
     * @return FloatElement
     */
    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * FloatElement Iterator
     * @return FloatElement Iterator
     */
    public Iterator floatIterator() {
        // Returns null, not an empty iterator, until a cell iterator has been created.
        return floatList == null ? null : floatList.iterator();
    }


    /**
     * Return resultWorkBook
     * @return  resultWorkBook
     */
    public ResultWorkBook getResultWorkBook() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * ResultWorkBook settings.
     * @param wb wb
     */
    public void setResultWorkBook(ResultWorkBook wb) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Return the first block of Report, which is a default page block.
     * @return  the first block of Report, which is a default page block.
     */
    public ResultElementCase getDefaultResultBlock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Recalculate the report.
     *
     * @param c c
     * @param dsMap table data map
     */
    public void recalculate(Report c, Map dsMap) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * To pages
     * @param ps ps
     * @return PageSet
     */
    public PageSet generateReportPageSet(PaperSetting ps) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Clone。
     * @return clone
     * @throws CloneNotSupportedException clone false
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Not supported yet.");
    }
    
    /**
     * Excel子例的生成类
     */
    protected  abstract class ExcelCellIterator implements Iterator{
        protected CellElement next;
        protected int current_page_y;
        protected int current_page_x;
        protected boolean [] x_checklast;

        private int current_row;
        private Iterator current_it;
        
        private Point current_offset; //页扩展增量偏差

        protected int maxX;
        protected int maxY;

        /**
         * The float list is rebuilt here, so only floats from the most recent iteration are kept.
         */
        protected void init(){
            //初始化，准备好基本的数据存储结构
            ExcelReport.this.floatList = new ArrayList();
            this.current_offset = new Point(0,0);

            // The subclass picks the array size, which must be at least the number of pages in one
            // page row passed to iteratePageArray.
            this.x_checklast = new boolean[this.initial_x_checklast_size()];
            this.initial_varibles_by_constructor();

            findNext();

            // If the report has no cells at all, a single empty cell at 0,0 is returned, so the
            // output always holds at least one cell.
            if(this.next == null){
                this.next = new DefaultPageCellElement(0,0, "");
            }
        }

        protected abstract int initial_x_checklast_size();
        protected abstract void initial_varibles_by_constructor();


        public boolean hasNext() {

            return this.next != null;
        }

        public Object next() {

            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }

            CellElement returns = this.next;
            findNext();
            return returns;
        }

        /**
         * 查找下一个单元格，存入next
         */
        protected abstract void findNext();

        /**
         * Merges one horizontal row of pages into one grid, streaming row 0 of every page, then
         * row 1, and so on. It returns true once a cell is stored in next; state is kept in fields
         * so the next call continues where it stopped. It returns false when this page row is
         * finished and the vertical offset has moved past it. The row count of the first page is
         * used for every page, so all pages in the row are expected to have equal height.
         */
        protected boolean iteratePageArray(ReportPage[] report_pages, int max_Y, boolean needCreatePageAttr, int last_page_x, int last_page_y){
            ClippedECPage pa = ExporterUtils.support(report_pages[0]);
            // If the first page can't be clipped, the whole page row yields nothing.
            if(pa == null){
                return false;
            }

            int page_count = pa.getRowCount();

            while(this.current_row < page_count){
                for(; this.current_page_x < report_pages.length; this.current_page_x++){
                    ClippedECPage t_pa = ExporterUtils.support(report_pages[this.current_page_x]);

                    // A null current_it marks the first visit to this page for the current row;
                    // widths, heights and floats are recorded here.
                    if(this.current_it == null){
                        this.current_it = t_pa.getRow(this.current_row);

                        //宽带不需要在增加多余的区域，这里告知记录记住
                        if(this.current_page_y == max_Y && this.current_row == 0){
                            for(int k=0; k < t_pa.getColumnCount(); k++){
                                ExcelReport.this.columnWidthList.set(this.current_offset.x+k, t_pa.getColumnWidth(k));
                            }
                        }

                        //高度不需要在增加多余的区域，这里告知记录记住
                        if(this.current_page_x == 0 && this.current_row == 0){
                            for(int k=0; k < t_pa.getRowCount(); k++){
                                ExcelReport.this.rowHeightList.set(this.current_offset.y+k, t_pa.getRowHeight(k));
                            }
                        }

                        // Floats are shifted and collected only on row 0, so each page adds them
                        // once. The shift changes the page's own FloatElement objects.
                        if(this.current_row == 0){
                            //浮动元素，加上当前页的偏移量
                            Iterator float_it = t_pa.floatIterator();
                            while(float_it.hasNext()){
                                FloatElement fe = (FloatElement)float_it.next();
                                fe.setRow(fe.getRow() + this.current_offset.y);
                                fe.setColumn(fe.getColumn() + this.current_offset.x);
                                ExcelReport.this.floatList.add(fe);
                            }
                        }

                    }

                    if(this.current_it.hasNext()){
                        CellElement ce = (CellElement)this.current_it.next();

                        //如果是分页则标记属性
                        if(ce.getRow() + ce.getRowSpan() == t_pa.getRowCount() && ce.getColumn() + ce.getColumnSpan() == t_pa.getColumnCount()){
                            //拷贝一份
                            if(ce.getCellPageAttr() != null){
                                CellPageAttr pageAttr;
                                try {
                                    pageAttr = (CellPageAttr)ce.getCellPageAttr().clone();
                                    ce.setCellPageAttr(pageAttr);
                                } catch (CloneNotSupportedException e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                }
                            } else {
                                ce.setCellPageAttr(new CellPageAttr());
                            }

                            // The last page gets no break. A break after the row is used when only
                            // the page row changes, a break after the column when only the column
                            // changes, and both when both change.
                            if(needCreatePageAttr && (this.current_page_x != last_page_x || this.current_page_y != last_page_y )){
                                if (current_page_x == last_page_x) {
                                    ce.getCellPageAttr().setPageAfterRow(true);
                                } else if(current_page_y == last_page_y){
                                    ce.getCellPageAttr().setPageAfterColumn(true);
                                } else {
                                    ce.getCellPageAttr().setPageAfterRow(true);
                                    ce.getCellPageAttr().setPageAfterColumn(true);
                                }
                            }

                            // Records that this page's corner is covered, so no filler cell is
                            // added for it.
                            x_checklast[this.current_page_x] = true;
                        }

                        //增加其偏移量后返回
                        ce.setRow(ce.getRow() + this.current_offset.y);
                        ce.setColumn(ce.getColumn() + this.current_offset.x);
                        this.next = ce;
                        // The iteration state stays in place, so the next call continues in the
                        // same page and row.
                        return true;
                    } else if(this.current_row == page_count -1 && !x_checklast[this.current_page_x]){
                        //添加一个默认的单元格,以保证布局完整
                        CellElement ce = new DefaultPageCellElement();

                        ce.setRow(this.current_offset.y + t_pa.getRowCount() - 1);
                        ce.setColumn(this.current_offset.x + t_pa.getColumnCount() -1);
                        //如果是分页则标记属性
                        ce.setCellPageAttr(new CellPageAttr());
                        if(needCreatePageAttr && (this.current_page_x != last_page_x || this.current_page_y != last_page_y)){
                            if (current_page_x == last_page_x) {
                                ce.getCellPageAttr().setPageAfterRow(true);
                            } else if(current_page_y == last_page_y){
                                ce.getCellPageAttr().setPageAfterColumn(true);
                            } else {
                                ce.getCellPageAttr().setPageAfterRow(true);
                                ce.getCellPageAttr().setPageAfterColumn(true);
                            }
                        }

                        x_checklast[this.current_page_x] = true;
                        this.next = ce;
                        return true;
                    }

                    // This page is finished for the current row, so the horizontal offset moves on
                    // by its width before the next page is read.
                    this.current_it = null;
                    this.current_offset.x += t_pa.getColumnCount();
                }
                // After every page in the row, the horizontal state is reset and the next row of
                // cells begins.
                this.current_page_x = 0;
                this.current_offset.x = 0;

                this.current_row ++;
            }

            for (int i = 0; i < x_checklast.length; i++) {
                x_checklast[i] = false;
            }

            // current_row now equals page_count, so the vertical offset moves down by the height
            // of this page row.
            this.current_offset.y += this.current_row;
            this.current_row = 0;

            //本页结束
            return false;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
