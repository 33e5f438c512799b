/*
 * Template-side cell block for a poly sheet that keeps its bounds rectangle in step with its rows
 * and columns. Each row or column insert, removal or resize changes bounds by the size difference
 * and calls setBounds, which notifies the registered listeners. setAutoWidth and setAutoHeight
 * turn a size change into whole default-size columns or rows. The block reads and writes its name,
 * bounds and attributes as XML, and for execution it hands a clone to a PolyECBlockExecuter.
 */
package com.fr.report.poly;

import com.fr.base.Constants;
import com.fr.base.StringUtils;
import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.base.unit.UnitRectangle;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.AbstractElementCase;
import com.fr.report.CellElement;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateElementCase;
import com.fr.report.TemplateReport;
import com.fr.report.core.A.PolySheetExecuter;
import com.fr.report.core.A.PolyECBlockExecuter;
import com.fr.report.core.A.BlockExecuter;
import com.fr.report.web.PropertyChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 模板用ELementCase类
 */
public class PolyECBlock extends AbstractElementCase implements TemplateBlock, TemplateElementCase {

	private String blockName;
	private UnitRectangle bounds;
	/**
	 * Null until it is set or first requested through getBlockAttr, which then creates a default;
	 * writeXML emits it only when non-null.
	 */
	private PolyBlockAttr blockAttr;

	//默认的行数和列数
	public static final int ROW = 6;
	/**
	 * ROW and COLUMN also size the default rectangle in PolyCoreUtils.getDefaultBlockBounds.
	 */
	public static final int COLUMN = 3;

	//存放监听器的集合
	private List createListeners = new ArrayList();

	@Override
	public String getBlockName() {
		return blockName;
	}

	@Override
	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public boolean hasCell() {
		return true;
	}

	@Override
	public PolyBlockAttr getBlockAttr() {
		// Creates a default attribute on first use, so this getter never returns null.
		if (blockAttr == null){
			blockAttr = new PolyBlockAttr();
		}
		return blockAttr;
	}

	@Override
	public void setBlockAttr(PolyBlockAttr blockAttr) {
		this.blockAttr = blockAttr;
	}

	/**
	 * Calls super.insertColumn and super.insertRow, not this class's overrides. The overrides
	 * update bounds, which is still null at this point.
	 */
	public PolyECBlock() {
		for (int i = 0; i < COLUMN - 1; i++) {
			super.insertColumn(i);
		}

		for (int i = 0; i < ROW - 1; i++) {
			super.insertRow(i);
		}
	}

	public void setRowHeight(int row, UNIT rowHeight) {
		// The old height is read before super changes it, and bounds then changes by the
		// difference. A row going from 19 to 30 adds 11 to bounds.height; a smaller new value
		// shrinks it.
		FU oldHeight = getRowHeight(row);
		super.setRowHeight(row, rowHeight);
        FU deltaH = rowHeight.subtract(oldHeight);
		// The rectangle is changed in place; passing it back through setBounds is what fires the
		// listeners.
		UnitRectangle bounds = getBounds();
		bounds.height = bounds.height.add(deltaH);
		setBounds(bounds);
	}

	/**
	 * Width counterpart of setRowHeight: the new width minus the old is added to bounds.width.
	 */
	public void setColumnWidth(int columnIndex, UNIT width) {
		FU oldWidth = getColumnWidth(columnIndex);
		super.setColumnWidth(columnIndex, width);
        FU deltaW = width.subtract(oldWidth);
		UnitRectangle bounds = getBounds();
		bounds.width = bounds.width.add(deltaW);
		setBounds(bounds);
	}

	/**
	 * Bounds grows by DEFAULT_ROW_HEIGHT for the inserted row, so bounds must already be set.
	 */
	public void insertRow(int row) {
		super.insertRow(row);
		UnitRectangle bounds = getBounds();
		bounds.height = bounds.height.add(Constants.DEFAULT_ROW_HEIGHT);
		setBounds(bounds);
	}

	public void removeRow(int row) {
		// Read before removal, since afterwards the same index names the following row; bounds
		// shrinks by the removed row's actual height.
		FU oldHeight = getRowHeight(row);
		super.removeRow(row);
		UnitRectangle bounds = getBounds();
		bounds.height = bounds.height.subtract(oldHeight);
		setBounds(bounds);
	}

	public void insertColumn(int column) {
		super.insertColumn(column);
		UnitRectangle bounds = getBounds();
		bounds.width = bounds.width.add(Constants.DEFAULT_COL_WIDTH);
		setBounds(bounds);
	}

	/**
	 * Same order as removeRow: read the width, remove the column, then shrink bounds by that
	 * width.
	 */
	public void removeColumn(int column) {
		FU oldWidth = getColumnWidth(column);
		super.removeColumn(column);
		UnitRectangle bounds = getBounds();
		bounds.width = bounds.width.subtract(oldWidth);
		setBounds(bounds);
	}

	public UnitRectangle getBounds() {
		return bounds;
	}

	/**
	 * Every bounds change notifies the listeners, including those from row and column edits and
	 * from readXML.
	 */
	public void setBounds(UnitRectangle bounds) {
		this.bounds = bounds;

		firePropertyChange();
	}

	/**
	 * A positive f appends one row at the end for each whole DEFAULT_ROW_HEIGHT in f and drops the
	 * remainder; f of 2.5 default heights adds 2 rows. A zero or negative f removes the last row
	 * once for each whole default height in its magnitude, so zero removes nothing.
	 */
	public void setAutoHeight(UNIT f){
		FU height =UNIT.ZERO;
		if(f.more_than_zero()){
			while(!f.subtract(Constants.DEFAULT_ROW_HEIGHT).less_than_zero()){
				f = f.subtract(Constants.DEFAULT_ROW_HEIGHT);
				int rows = this.getRowCount();
				int cols = this.getColumnCount();
				this.insertRow(rows);
			}
		} else {
			// f is negated so the same countdown works for shrinking. Each removal takes the row's
			// real height off bounds through removeRow.
			f = UNIT.ZERO.subtract(f);
			while(!f.subtract(Constants.DEFAULT_ROW_HEIGHT).less_than_zero()){
				f = f.subtract(Constants.DEFAULT_ROW_HEIGHT);
				int rows = this.getRowCount();
				this.removeRow(rows - 1);
			}
		}

	}

	/**
	 * Column counterpart of setAutoHeight: it uses DEFAULT_COL_WIDTH and appends or removes the
	 * last column.
	 */
	public void setAutoWidth(UNIT f){
		FU width =UNIT.ZERO;
		if(f.more_than_zero()){
			while(!f.subtract(Constants.DEFAULT_COL_WIDTH).less_than_zero()){
				f = f.subtract(Constants.DEFAULT_COL_WIDTH);
				int rows = this.getRowCount();
				int cols = this.getColumnCount();
				this.insertColumn(cols);
			}
		} else {
			f = UNIT.ZERO.subtract(f);
			while(!f.subtract(Constants.DEFAULT_COL_WIDTH).less_than_zero()){
				f = f.subtract(Constants.DEFAULT_COL_WIDTH);
				int cols = this.getColumnCount();
				this.removeColumn(cols - 1);
			}
		}
	}

	/**
	 * The executer works on a clone, so execution leaves this template unchanged. A null parameter
	 * map becomes an empty one, and a clone failure is rethrown unchecked.
	 */
	@Override
	public BlockExecuter createExecuter(TemplateReport templateReport, Map parameters, PolySheetExecuter executeProvider) {
		PolyECBlock newBlock = null;
		try {
			newBlock = (PolyECBlock)this.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}

		if (parameters == null) {
			parameters = Collections.EMPTY_MAP;
		}

		return new PolyECBlockExecuter(templateReport,
                newBlock, parameters, executeProvider);
	}


	public void addCellElement(TemplateCellElement cellElement) {
		super.addCellElement(cellElement);
    }


	public void addCellElement(TemplateCellElement cellElement, boolean extend){
		super.addCellElement(cellElement, extend);
	}


	public boolean removeCellElement(TemplateCellElement cellElement){
		return super.removeCellElement(cellElement);
	}

    @Override
	public TemplateCellElement getTemplateCellElement(int col, int row) {
		return (TemplateCellElement) super.getCellElement(col, row);
	}


	public TemplateCellElement removeTemplateCellElement(int col, int row){
		return (TemplateCellElement)super.removeCellElement(col, row);
	}

	
	@Override
	protected CellElement createDefaultCellElementCase() {
		return new DefaultTemplateCellElement();
	}

	/**
	 * Listeners are called from the last registered to the first.
	 */
	public void firePropertyChange() {
		for (int i = createListeners.size() - 1; i >= 0; i--) {
			((PropertyChangeListener) createListeners.get(i))
					.propertyChange();
		}
	}


	public void addPropertyListener(PropertyChangeListener listener) {
		createListeners.add(listener);
	}
	
	/**
	 * Clears cells, float elements and the column-width and row-height lists; name, bounds and
	 * attributes are not touched.
	 */
	@Override
	public void reset() {
		this.removeAllCellElements();
		this.removeAllFloatElements();
		columnWidthList_DEC.reset();
		rowHeightList_DEC.reset();
	}

	/**
	 * Handles the current child node after the base class. A PECBAttr tag sets the name and
	 * bounds, reading missing attributes as an empty name and zero coordinates. A PolyBlockAttr
	 * tag replaces the attribute object.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("PECBAttr".equals(tagName)) {
				setBlockName(reader.getAttrAsString("blockName", ""));
				setBounds(new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)), FU.getInstance(reader.getAttrAsLong("y", 0)), FU.getInstance(reader.getAttrAsLong("width", 0)),
									FU.getInstance(reader.getAttrAsLong("height", 0))));
			} else if ("PolyBlockAttr".equals(tagName)){
				setBlockAttr((PolyBlockAttr)BaseXMLUtils.readXMLable(reader));
			}
		}
	}

	/**
	 * Writes the base content, then a PECBAttr tag with the name only when non-empty and the
	 * bounds only when set. The attribute block follows only when present, so readXML can restore
	 * all three.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("PECBAttr");
		if (StringUtils.isNotEmpty(blockName)){
			writer.attr("blockName", blockName);
		}
		if (bounds != null){
			writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU()).attr("width", bounds.width.toFU()).attr("height", bounds.height.toFU());
		}
		writer.end();
		if (blockAttr != null){
			BaseXMLUtils.writeXMLable(writer, blockAttr, "PolyBlockAttr");
		}

	}

	/**
	 * Clone但不Clone内部的单元格
	 */
	public void cloneWithoutCellCase(ResultECBlock block) throws CloneNotSupportedException {
		// A null target is ignored. Otherwise the name, a clone of bounds (which must be set) and
		// a clone of any attribute are copied on top of the base class's copy.
		if(block == null) {
			return;
		}
		super.cloneWithoutCellCase(block);
		block.blockName = blockName;
		block.bounds = (UnitRectangle)this.bounds.clone();
		if (blockAttr != null){
			block.blockAttr = (PolyBlockAttr)blockAttr.clone();
		}
	}

	/**
	 * 将属性和单元格引用直接复制到指定的块, 不做Clone
	 */
	public void copyTo(PolyECBlock block){
		// A null target is ignored. Otherwise the target shares this block's bounds, attribute,
		// cell case and row and column lists rather than copies of them, so later edits through
		// either block show in both.
		if(block == null) {
			return;
		}
		block.blockName = blockName;
		block.blockAttr = blockAttr;
		block.bounds = bounds;
		block.cellcase = cellcase;
		block.rowHeightList_DEC = rowHeightList_DEC;
		block.columnWidthList_DEC = columnWidthList_DEC;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Bounds and attribute are cloned so the copy can move and resize on its own; the cell
		// case is copied however the base class's clone copies it.
		PolyECBlock block = (PolyECBlock) super.clone();
		if(bounds != null){
			block.bounds = (UnitRectangle) bounds.clone();
		}
		if (StringUtils.isNotEmpty(blockName)) {
			block.blockName = blockName;
		}
		if (blockAttr != null){
			block.blockAttr = (PolyBlockAttr)blockAttr.clone();
		}
        return block;
	}
}
