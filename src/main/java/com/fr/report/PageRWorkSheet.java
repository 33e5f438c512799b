package com.fr.report;

/**
 * Page-mode result sheet. Its cell methods take and return ResultCellElement rather than plain
 * cells.
 */
public class PageRWorkSheet extends AbstractResECWorkSheet implements PageECReport {


    /**
     * 将ResultCellElement添加到单元格集合中
     *
     * @param ce ResultCellElement
     */
    public void addCellElement(ResultCellElement ce) {
        super.addCellElement(ce);
    }

    /**
     * 将ResultCellElement添加到单元格集合中
     *
     * @param ce ResultCellElement
     * @param optimizeFlag boolean
     */
    public void addCellElement(ResultCellElement ce, boolean optimizeFlag) {
        super.addCellElement(ce, optimizeFlag);
    }

    /**
     * 从单元格集合中删除ce(ResultCellElement)
     * @param ce ResultCellElement
     * @return boolean
     */
    public boolean removeCellElement(ResultCellElement ce) {
        return super.removeCellElement(ce);
    }

    /**
     * 删除并返回row行column列的ResultCellElement
     * @param row int
     * @param column int
     * @return ResultCellElement
     */
    public ResultCellElement removeResultCellElement(int row, int column) {
        // The cast assumes every stored cell is a ResultCellElement.
        return (ResultCellElement) super.removeCellElement(row, column);
    }

    /**
     * Default cells created by this sheet are DefaultPageCellElement.
     */
    protected CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }

    /**
     * Copies the sheet attributes without any cells and returns the copy typed as PageRWorkSheet.
     */
    public PageRWorkSheet cloneWithoutCell() throws CloneNotSupportedException{
        return (PageRWorkSheet) super.cloneWithoutCellCase();
    }
}
