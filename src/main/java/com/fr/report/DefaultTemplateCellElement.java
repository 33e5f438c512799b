/*
 * Template cell that carries its own column, row and spans for placing in a grid, with value and
 * attribute handling inherited from AbstractExpandCellElement. Each attribute accessor hands back
 * the matching TemplateCellElementAttribute key, and dealWithSaveValue4Compatible swaps a
 * Parameter value for what SynchronizedNameWidget returns for its name.
 */
package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.Parameter;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.TemplateCellElementAttribute;
import com.fr.report.io.xml.SynchronizedNameWidget;

/**
 * 定义模板单元元素
 */

public class DefaultTemplateCellElement extends AbstractExpandCellElement implements TemplateCellElement {

	// cell的列编号
	protected int column = 0;

	// cell的行编号
	protected int row = 0;

	// cell的列跨度
	protected int columnSpan = 1;

	// cell的行跨度
	protected int rowSpan = 1;

	/**
	 * Construct
	 */
	public DefaultTemplateCellElement() {
		this(0, 0);
	}

	public DefaultTemplateCellElement(int column, int row) {
		this(column, row, null);
	}

	public DefaultTemplateCellElement(int column, int row, Object value) {
		this(column, row, 1, 1, value);
	}

	/**
	 * Position and spans are stored as given with no checks; DefaultCellCase.add ignores a cell
	 * with a negative position or a span below 1.
	 */
	public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
		this.column = column;
		this.row = row;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.setValue(value);
	}

	/**
	 * cell的列编号
	 * 
	 * @return 得到列编号
	 */
	public int getColumn() {
		return this.column;
	}

	/**
	 * Setters change only the field; a cell already in a grid keeps its slots, so grid code edits
	 * slots and these values together.
	 */
	public void setColumn(int column) {
		this.column = column;
	}

	/**
	 * cell的列跨度
	 * 
	 * @return 得到列跨度
	 */
	public int getColumnSpan() {
		return this.columnSpan;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	/**
	 * cell的行编号
	 * 
	 * @return 得到行编号
	 */
	public int getRow() {
		return this.row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	/**
	 * cell的行跨度
	 * 
	 * @return 得到行跨度
	 */
	public int getRowSpan() {
		return this.rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	/**
	 * 重载toString方法
	 * 
	 * @return 字符串
	 */
	public String toString() {
		// Built from column and row only; spans are left out.
		return ColumnRow.valueOf(column, row).toString();
	}

    @Override
    protected CellElementAttribute getHighLightGroupAttr() {
        return TemplateCellElementAttribute.HIGHLIGHTGROUP;
    }

    @Override
    protected CellElementAttribute getPresentAttr() {
        return TemplateCellElementAttribute.PRESENT;
    }
	
    @Override
    protected CellElementAttribute getWidgetAttr() {
        return TemplateCellElementAttribute.WIDGET;
    }
    
    @Override
    protected CellElementAttribute getCellGUIAttrAttr() {
        return TemplateCellElementAttribute.CELLGUIATTR;
    }
    
    @Override
    protected CellElementAttribute getNameHyperLinkGroupAttr(){
        return TemplateCellElementAttribute.NAMEHYPERLINKGROUP;
    }
    
    @Override
    protected CellElementAttribute getPageAttr(){
        return TemplateCellElementAttribute.PAGE;
    }
    
    @Override
    protected CellElementAttribute getCellInsertPolicyAttrAttr(){
        return TemplateCellElementAttribute.CELLINSERTPOLICYATTR;
    }
    
    @Override
    protected CellElementAttribute getCellExpandAttrAttr(){
        return TemplateCellElementAttribute.CELLEXPANDATTR;
    }
    
    /**
     * Any other value, null included, is returned unchanged.
     */
    protected Object dealWithSaveValue4Compatible(Object v) {
        if (v instanceof Parameter) {
            v = SynchronizedNameWidget.get(((Parameter) v).getName());
        }

        return v;
    }
}
