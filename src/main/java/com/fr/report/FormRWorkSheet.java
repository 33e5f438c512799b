package com.fr.report;

/**
 * Form result sheet; its typed accessors cast the stored cells, so only form cells should be
 * added.
 */
public class FormRWorkSheet extends AbstractResECWorkSheet implements FormReport{
	public FormRWorkSheet(){
		super();
	}
	
	/**
     * Returns the result format cell element with the given column and row.
     *
     * @param col column of cell whose cell element is returned
     * @param row row of cell whose cell element is returned
     * @return the result cell element with the given column and row
     */
	public ResultCellElement getResultCellElement(int col, int row){
		// Throws ClassCastException if the cell there is not a ResultCellElement.
		return (ResultCellElement)super.getCellElement(col, row);
	}

    /**
     * Adds the given result cell element to this report.
     *
     * @param cell result cell element to be added
     */
    public void addCellElement(FormCellElement cell){
        super.addCellElement(cell);
    }

    /**
     * Add the cell element to this worksheet. This method will check
     * is there any conflict between cells and is there any cell needed
     * to split when add cell.
     *
     * @param cell the cell element to be added.
     * @param won wether or not to transfer ownership.
     */
    public void addCellElement(FormCellElement cell, boolean won) {
        super.addCellElement(cell, won);
    }
    /**
     * The form format cell with the given column and row.
     *
     * @param col the column of the cell element to be returned.
     * @param row the row of the cell element to be returned.
     * @return the form format cell with the given column and row
     */
    public FormCellElement getFormCellElement(int col, int row) {
        // Throws ClassCastException if the cell there is not a FormCellElement.
        return (FormCellElement)super.getCellElement(col, row);
    }

    /**
     * Remove the given cell. If the cell is not in this worksheet, do nothing.
     *
     * @param cell cell to be removed
     * @return If successfully removed, return true.
     */
    public boolean removeCellElement(FormCellElement cell) {
        return super.removeCellElement(cell);
    }

    /**
     * Remove the cell element with the given column index and row index
     * from this report.
     *
     * @param col the column index of the cell element to be removed
     * @param row the row index of the cell element to be removed
     * @return the form format cell element with the given column and row
     */
    public FormCellElement removeFormCellElement(int col, int row) {
        // The cast fails if the removed cell is not a FormCellElement.
        return (FormCellElement)super.removeCellElement(col, row);
    }

	protected CellElement createDefaultCellElementCase() {
		// Blank cells in this sheet are DefaultFormCellElement, which keeps the casts above valid.
		return new DefaultFormCellElement();
	}
}
