/*
 * Builds and keeps the result grid that a template element case expands into, and the tools to
 * grow, edit and walk that grid. CellMatrix maps each result row and column back to the template
 * row and column it came from through rowPositions and columnPositions. It stores result cells in
 * cellTable indexed [row][column], with a spanning cell placed in every slot it covers. expandRows
 * and expandColumns grow the grid. expandSpan then uses LeadHelper to work out a cell's spans,
 * marks its slots, and copies style, charts, optional attributes and formula results into it. The
 * expander's calculator carries the parameters and an ExTool that rewrites template ranges into
 * result cell names by scanning the same cellMatrix. Result cells keep their place in
 * CellAttributes, and CellContext and CellBoxGroup tie each result cell to its template cell and
 * its left and up parents.
 */
package com.fr.report.core.expand;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.StringUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.TemplateUtils;
import com.fr.chart.ChartCollection;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.AbstractCellElement;
import com.fr.report.AbstractWriteCellElement;
import com.fr.report.AnalyCellElement;
import com.fr.report.CellCase;
import com.fr.report.Cell;
import com.fr.report.CellElement;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateElementCase;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellInsertPolicyAttr;
import com.fr.report.cellElement.core.AnalyCellElementAttribute;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.EM;
import com.fr.report.cellElement.core.FormCellElementAttribute;
import com.fr.report.cellElement.core.PageCellElementAttribute;
import com.fr.report.cellElement.core.WriteCellElementAttribute;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.ReportHelper;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.script.PageCalObj;
import com.fr.report.web.ui.Widget;
import com.fr.web.NameJavaScriptGroup;
import com.fr.chart.ChartHyperlink;
import com.fr.report.AbstractFormCellElement;
import com.fr.report.AbstractPageCellElement;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.ExTool;
import com.fr.report.script.core.parser.ColumnRowRange;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * One expander owns one calculator, one ExTool and one CellMatrix. The ExTool reads cellMatrix
 * directly, so formula rewriting sees whatever the grid holds at the moment of the call.
 */
public final class ElementCaseExpander extends AbstractExpander {

	/**
	 * Template case whose row heights and column widths size charts in expandSpan.
	 */
	private TemplateElementCase elementCase;
	private int lastRow;

	private CellBoxGroup[][] entryMatrix;

	/**
	 * Result grid read by exTool; while it or its cellTable is null, exBoxs finds no cells and ex
	 * leaves ranges as written.
	 */
	private CellMatrix cellMatrix;

	private List cellBuffer = new ArrayList();

	private DatasetResolver dataSetFunction = null;

	private static final String SEPARATOR = "_$_";

	private CellFactory calcContext;

	private Map valueMap = new HashMap();

	/**
	 * Each marker is a fresh Object, so it equals nothing but itself.
	 */
	private static final Object emptyMarker;
	private static final Object nullMarker;

	static {
		emptyMarker = new Object();
		nullMarker = new Object();
	}

	/**
	 * The tool formulas kept in results are rewritten with; it records the relations between
	 * cells while creating them is switched on.
	 */
	private ExTool exTool = new ExTool() {
		// Switched on by expandSpan only around the exStatement call that builds a ResultFormula,
		// and switched off right after it.
		private boolean createRelation = false;

		public void setCreateRelation(boolean createRelation) {
			this.createRelation = createRelation;
		}

		/**
		 * The names of the result cells the template range expanded to, as A1,B2; a range that
		 * covers no result cell stays as it is.
		 */
		public String ex(Calculator c, ColumnRowRange range) {
			// Example: a template range whose cells went to result columns 0 and 0, rows 0 and 3
			// becomes the text of ColumnRow.valueOf(0,0) and ColumnRow.valueOf(0,3) joined by a
			// comma.
			List cells = exBoxs(range);
			if (cells.isEmpty()) {
				// Returning the range's own text keeps the formula pointing at the template
				// reference when nothing matched.
				return range.toString();
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < cells.size(); i++) {
				ExpandableCell cell = (ExpandableCell) cells.get(i);
				if (i > 0) {
					sb.append(',');
				}
				sb.append(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
			}
			return sb.toString();
		}

		/**
		 * The result cells, each once, whose template cell lies in the range.
		 */
		public List exBoxs(ColumnRowRange range) {
			List list = new ArrayList();
			// Before a grid exists there is nothing to match against.
			if (cellMatrix == null || cellMatrix.cellTable == null) {
				return list;
			}
			// bounds: column, row, column span, row span
			int[] b = RangeBounds.toBounds(range);
			// The scan runs row by row and left to right, so the list follows result order.
			for (int i = 0; i < cellMatrix.cellTable.length; i++) {
				ExpandableCell[] line = cellMatrix.cellTable[i];
				for (int j = 0; line != null && j < line.length; j++) {
					ExpandableCell cell = line[j];
					// Only the top-left slot of a cell counts, so a cell covering several slots is
					// seen once; cells without a box have no template position.
					if (cell == null || cell.getRow() != i || cell.getColumn() != j || cell.getBox() == null) {
						continue;
					}
					// This is the template position, taken from the box's template element, not
					// the result position.
					ColumnRow cr = cell.getColumnRow();
					// The test is half-open. Example: b = {1,2,2,3} accepts template columns 1 to
					// 2 and rows 2 to 4.
					if (cr.getColumn() >= b[0] && cr.getColumn() < b[0] + b[2]
									&& cr.getRow() >= b[1] && cr.getRow() < b[1] + b[3] && !list.contains(cell)) {
						list.add(cell);
					}
				}
			}
			return list;
		}

		/**
		 * An element case has no other sheets to reach into.
		 */
		public String exSIL(Calculator c, String sheetName, ColumnRowRange range) {
			return null;
		}
	};

	/**
	 * One helper per axis; expandSpan uses them to recount the spans of cells that expand in that
	 * direction.
	 */
	private final LeadHelper rowLeadHelper = new LeadHelper(AxisAccessor.rowAccessor);

	private final LeadHelper colLeadHelper = new LeadHelper(AxisAccessor.columnAccessor);

	public ElementCaseExpander(TemplateElementCase elementCase, Map parameters) {
		// The calculator is inherited. The parameter namespace is pushed first, so formulas can
		// read the parameters. Storing exTool under ExTool.TAG is how exStatement reaches the
		// range rewriting above.
		super(parameters);
		this.elementCase = elementCase;
		this.calculator = Calculator.createCalculator();
		calculator.pushNameSpace(ParameterMapNameSpace.create(this.parameters));
		calculator.setAttribute(ExTool.TAG, exTool);
	}

	/**
	 * Position state shared by the result cell classes: the result slot, the spans, the owning box
	 * and an index.
	 */
	private static class CellAttributes implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Column and row stay -1 until the cell is placed in the grid.
		 */
		protected int column = -1;
		protected int row = -1;

		/**
		 * Spans start at 1, a single slot, until expandSpan sets them.
		 */
		protected int columnSpan = 1;
		protected int rowSpan = 1;

		/**
		 * Transient, so serialization does not write the box. After reading back it is null, and
		 * every method below that reaches through it fails with a NullPointerException.
		 */
		transient CellContext box;
		int boxIndex; // 索引

		CellAttributes(CellContext box) {
			this.box = box;
		}

		public CellContext getBox() {
			return box;
		}

		public void setBox(CellContext box) {
			this.box = box;
		}

		public ExpandNode getLeftNeighbor() {
			return box.getLeftNeighbor();
		}

		public ExpandNode getUpNeighbor() {
			return box.getUpNeighbor();
		}

		public ColumnRow getColumnRow() {
			return box.getColumnRow();
		}

		public int getColumn2() {
			return column;
		}

		public void setColumn2(int column) {
			this.column = column;
		}

		public int getColumnSpan2() {
			return columnSpan;
		}

		public void setColumnSpan2(int columnSpan) {
			this.columnSpan = columnSpan;
		}

		public int getRow2() {
			return row;
		}

		public void setRow2(int row) {
			this.row = row;
		}

		public int getRowSpan2() {
			return rowSpan;
		}

		public void setRowSpan2(int rowSpan) {
			this.rowSpan = rowSpan;
		}

		public void setBEIndex(int index) {
			this.boxIndex = index;
		}

		public int getBEIndex2() {
			return boxIndex;
		}

		/**
		 * This is the template cell's value, not the value held by the result cell.
		 */
		public Object getTemplateValue() {
			return box.getTemplateElement().getValue();
		}

	}

	/**
	 * A result cell in the grid that is also a node of the expansion tree. isExpandable and
	 * isLeadCell let callers tell the cell kinds apart.
	 */
	interface ExpandableCell extends CellElement, ExpandNode {
		void setIndex(int index);

		int getIndex2();

		CellContext getBox();

		void setBox(CellContext box);

		Object getValue2();

		boolean isExpandable();

		boolean isLeadCell();
	}

	/**
	 * A node in the expansion tree: its left and up parents, its template position, and the result
	 * cells under it.
	 */
	public interface ExpandNode {
		ExpandNode getLeftNeighbor();

		ExpandNode getUpNeighbor();

		ColumnRow getColumnRow();

		ExpandableCell[] getCells();
	}

	private static class RowIndexProvider {
		/**
		 * Returns the index for each row of the model as IntList.range builds it for the row
		 * count. If the row count fails, the error is logged and an empty array is returned, so
		 * callers see no rows.
		 */
		public int[] getRowIndexes(DataModel dm) {
			int[] lines;
			try {
				lines = IntList.range(dm.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				lines = new int[0];
			}
			return lines;
		}
	}

	/**
	 * The result grid. rowPositions, columnPositions and cellTable must change together:
	 * getColumnCount reads columnPositions, while the iterators read the row lengths.
	 */
	private final class CellMatrix implements CellCase {
		/**
		 * For each result row, the template row it was copied from. Example: after template row 1
		 * is copied once more, {0,1,2} becomes {0,1,1,2}.
		 */
		int[] rowPositions; 
		int[] columnPositions; // the position of each column in the report
		ExpandableCell[][] cellTable; // cells indexed as [row][column]

		// 计算此元素所占的行(rowSpan)和列(colSpan).
		private void expandSpan(ExpandableCell cell, int elementcaseType) {
			// The steps run in order. Spans are set first, then slots are marked, then style,
			// chart, optional attributes and finally the formula value. The chart step reads
			// getColumnSpan and getRowSpan, so it depends on the spans already being set.
			TemplateCellElement templateElement = cell.getBox().getTemplateElement();
			//rowSpan,columnSpan in template 
			int rowSpan = templateElement.getRowSpan();
			int columnSpan = templateElement.getColumnSpan();
			
			// 根据行表,列表来计算行和列
			int rowS = rowPositions[cell.getRow()];
			// rowE is the last template row the template span covers. Example: a cell at a result
			// row mapped to template row 2, with template row span 2, gives rowS 2 and rowE 3.
			int rowE = rowS + rowSpan - 1;
			
			// 根据行表,列表来计算行和列
			int colS = columnPositions[cell.getColumn()];
			int colE = colS + columnSpan - 1;
			
			byte extendable = templateElement.getCellExpandAttr().getExtendable();

			// Spans are recounted only in an expanding direction. A cell that does not expand that
			// way keeps its template span, even where its template rows were copied.
			if (CellExpandAttr.verticalExtendable(extendable)) {
				rowSpan = rowLeadHelper.countSpanCells(cell, this, rowS, rowE);
			}

			if (CellExpandAttr.horizontalExtendable(extendable)) {
				columnSpan = colLeadHelper.countSpanCells(cell, this, colS, colE);
			}

			cell.setColumnSpan(columnSpan);
			cell.setRowSpan(rowSpan);

			// markCells.
			for (int i = 0; i < rowSpan; i++) {
				// Slots other than the top-left one also point at this cell. The iterators tell
				// these covered slots apart because the stored cell's row or column differs from
				// the slot.
				for (int j = 0; j < columnSpan; j++) {
					cellTable[i + cell.getRow()][j + cell.getColumn()] = cell;
				}
			}
			// 将模板样式设置到展开后的单元格中
			cell.setStyle(templateElement.getStyle());

			// This is the value the result cell holds now. getValue2 below gives the template's
			// value, and the formula step compares the two.
			Object or = cell.getValue();
			if (or instanceof ChartCollection) {
				ChartCollection chartCollection = (ChartCollection) or;
				try {
					chartCollection=(ChartCollection) chartCollection.clone();
				} catch (CloneNotSupportedException e) {
				}
				// Both lists start from the template case and are then overwritten index by index
				// with the size of the template line each result line came from. Example: with
				// rowPositions {0,1,1,2}, result row 2 gets the height of template row 1.
				DynamicUnitList parentColumnWidthList = ReportHelper.createColumnWidthList(elementCase);
				DynamicUnitList parentRowHeightList = ReportHelper.createRowHeightList(elementCase);
				for (int i = 0, len = rowPositions.length; i < len; i++) {
					parentRowHeightList.set(i, elementCase.getRowHeight(rowPositions[i]));
				}
				for (int i = 0, len = columnPositions.length; i < len; i++) {
					parentColumnWidthList.set(i, elementCase.getColumnWidth(columnPositions[i]));
				}
				// The chart is sized to the sum of widths over [column, column + columnSpan) and
				// heights over [row, row + rowSpan), each converted by toPixI(96). The same cell
				// is both source and target.
				registerChartCell(cell, cell,parentColumnWidthList.getRangeValue(cell.getColumn(), cell.getColumn() + cell.getColumnSpan()).toPixI(96),
								parentRowHeightList.getRangeValue(cell.getRow(), cell.getRow() + cell.getRowSpan()).toPixI(96));
			}
			if (templateElement instanceof AbstractCellElement) {
				AbstractCellElement ace = (AbstractCellElement) templateElement;
				EM optionalAttr = ace.getOptionalAttributes();
				// The attribute keys depend on the case type: 0 is page, 2 is form, 3 is analysis,
				// and any other value, 1 included, uses the write keys.
				if (optionalAttr != EM.EMPTY_ATTR) {
					try {
						EM newAttr;
						CellElementAttribute hyperAttr, cellGUIAttr, widgetAttr;
						if (elementcaseType == 0) {
							newAttr = optionalAttr.lightPageClone();
							hyperAttr = PageCellElementAttribute.NAMEHYPERLINKGROUP;
							cellGUIAttr = PageCellElementAttribute.CELLGUIATTR;
							// Page attributes have no widget key, so the widget step is skipped
							// for type 0.
							widgetAttr = null;
						} else if (elementcaseType == 2) {
							newAttr = optionalAttr.lightFormClone();
							hyperAttr = FormCellElementAttribute.NAMEHYPERLINKGROUP;
							cellGUIAttr = FormCellElementAttribute.CELLGUIATTR;
							widgetAttr = FormCellElementAttribute.WIDGET;
						} else if (elementcaseType == 3) {
							newAttr = optionalAttr.lightAnalyClone();
							hyperAttr = AnalyCellElementAttribute.NAMEHYPERLINKGROUP;
							cellGUIAttr = AnalyCellElementAttribute.CELLGUIATTR;
							widgetAttr = AnalyCellElementAttribute.WIDGET;
						} else {
							newAttr = optionalAttr.lightWriteClone();
							hyperAttr = WriteCellElementAttribute.NAMEHYPERLINKGROUP;
							cellGUIAttr = WriteCellElementAttribute.CELLGUIATTR;
							widgetAttr = WriteCellElementAttribute.WIDGET;
						}

						// The widget and the hyperlink group are cloned on top of the light clone,
						// so each result cell gets its own copy of these two.
						if (widgetAttr != null) {
							Widget weight = (Widget) newAttr.get(widgetAttr);
							if (weight != null) {
								newAttr.put(widgetAttr, weight.clone());
							}
						}
						NameJavaScriptGroup njg = (NameJavaScriptGroup) newAttr.get(hyperAttr);
						if (njg != null) {
							newAttr.put(hyperAttr, njg.clone());
						}
						CellGUIAttr cellGUIAttribute = (CellGUIAttr) newAttr.get(cellGUIAttr);
						// A tooltip is rendered only when it is non-empty. It is rendered against
						// the calculator's current state on a cloned CellGUIAttr, so the
						// template's attribute keeps its unrendered text.
						if (cellGUIAttribute != null && StringUtils.isNotEmpty(cellGUIAttribute.getTooltipText())){
							cellGUIAttribute = (CellGUIAttr) cellGUIAttribute.clone();
							String tooltipText = cellGUIAttribute.getTooltipText();
							tooltipText = TemplateUtils.renderTpl(calculator, tooltipText);
							cellGUIAttribute.setTooltipText(tooltipText);
							newAttr.put(cellGUIAttr,cellGUIAttribute);
						}
						((AbstractCellElement) cell).setOptionalAttributes(newAttr);
					} catch (CloneNotSupportedException e) {
						// If a clone fails, the error is logged and the cell's optional attributes
						// stay as they were before this step.
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
			// Three outcomes. A result equal to PageCalObj.MARK becomes a PageCalObj for later
			// evaluation. A formula kept in results, or one kept on write or analysis for types 1
			// and 3, becomes a ResultFormula whose content is rewritten for this cell's position.
			// Any other formula is replaced by its computed result.
			if (or instanceof Formula) {
				Object cellValue = cell.getValue2();
				if (cellValue instanceof Formula) {
					Formula fa = (Formula) cellValue;
					Formula fb = (Formula) or;
					Object exValue = null;
					if (fb.getResult() == PageCalObj.MARK) {
						exValue = createPageCalObj(cell.getColumn(), cell.getRow(), fa.getContent());
					} else {
						if ((fa.isReserveInResult()) || ((elementcaseType == 3 || elementcaseType == 1) && fa.isReserveOnWriteOrAnaly())) {
							ResultFormula rf = new ResultFormula(fb);
							// Relations are recorded only for types 1 and 3. The flag is turned
							// off again after the call, so later rewrites, such as
							// createPageCalObj, record none.
							exTool.setCreateRelation(elementcaseType == 1 || elementcaseType == 3);
							// 只传入函数体部分
							rf.setTransferContent(calculator.exStatement(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), fa.getContent().substring(1)));
							exTool.setCreateRelation(false);
							exValue = rf;
						} else {
							exValue = fb.getResult();
						}
					}
					cell.setValue(exValue);
				}
			}
		}

		/**
		 * Rewrites the statement at the given result position, without the content's first
		 * character, and wraps it for evaluation later.
		 */
		private PageCalObj createPageCalObj(int col, int row, String content) {
			return new PageCalObj(calculator.exStatement(ColumnRow.valueOf(col, row), content.substring(1)));
		}

		private void executeHighlight(ExpandableCell cell) {
			TemplateCellElement ce = cell.getBox().getTemplateElement();
			HighlightGroup highlight = ce.getHighlightGroup();
			if (highlight != null) {
				// The cell's position is left in the calculator as its ColumnRow attribute and is
				// not restored afterwards, unlike in registerChartCell.
				calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
				highlight.execute(cell, calculator);
			}
		}

		/**
		 * Writes the two position arrays and the table in that order; readObject reads them back
		 * in the same order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeObject(this.rowPositions);
			out.writeObject(this.columnPositions);
			out.writeObject(this.cellTable);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			this.rowPositions = (int[]) in.readObject();
			this.columnPositions = (int[]) in.readObject();
			this.cellTable = (ExpandableCell[][]) in.readObject();
		}

		/**
		 * current is what next() returns; nextRow and nextColumn are its slot; row and column are
		 * the slot of the last returned cell, which remove uses.
		 */
		private abstract class AbstractCellIterator implements Iterator {
			int row = -1;
			int column = -1;
			int nextRow = 0;
			int nextColumn = -1;
			CellElement current = null;

			protected abstract void advance();

			public boolean hasNext() {
				return current != null;
			}

			public Object next() {
				if (hasNext() == false) {
					throw new NoSuchElementException("At last element");
				}
				Object retObj = current;
				// The returned cell's slot is saved before advance, because advance overwrites
				// nextRow and nextColumn with the following cell.
				column = nextColumn;
				row = nextRow;
				advance();
				return retObj;
			}

			public void remove() {
				// Before the first next(), row and column are -1, getCell returns null, and
				// nothing is removed.
				removeCell(column, row);
			}

		}

		/**
		 * Yields each cell once, at its top-left slot, in row-major order.
		 */
		private class AllCellIterator extends AbstractCellIterator {

			public AllCellIterator() {
				super();
				advance();
			}

			protected void advance() {
				// The search resumes one column after the last hit, and every later row restarts
				// at column 0. Starting from nextColumn -1 makes the first search begin at column
				// 0.
				int j = nextColumn + 1;
				for (int i = nextRow; i < cellTable.length; i++) {
					for (; j < cellTable[i].length; j++) {
						ExpandableCell e = cellTable[i][j];
						if (e != null && e.getColumn() == j) {
							if (e.getRow() == i) {
								nextRow = i;
								nextColumn = j;
								current = e;
								return;
							}
						}
					}
					j = 0;
				}
				current = null;
			}
		}

		/**
		 * Yields the cells whose top-left slot lies in one column, top to bottom.
		 */
		private class ColumnCellIterator implements Iterator {

			private int column;

			private int row = -1;

			private int returnedRow = -1;

			private int cursor = 0;

			private CellElement current;

			ColumnCellIterator(int column) {
				this.column = column;
				advance();
			}

			public boolean hasNext() {
				return current != null;
			}

			public Object next() {
				if (hasNext() == false) {
					throw new NoSuchElementException("At last element");
				}
				Object retObj = current;
				returnedRow = row;
				advance();
				return retObj;
			}

			public void remove() {
				removeCell(column, returnedRow);
			}

			/**
			 * cursor is the next row to look at; row records where current was found, and next()
			 * copies it to returnedRow for remove.
			 */
			private void advance() {
				while (cursor < cellTable.length) {
					ExpandableCell cell = cellTable[cursor][column];
					row = cursor;
					cursor += 1;
					if (cell != null && cell.getColumn() == column) {
						if (cell.getRow() == row) {
							current = cell;
							return;
						}
					}
				}
				current = null;
			}
		}

		/**
		 * Yields the cells whose top-left slot lies in one row, left to right; a row outside the
		 * grid gives an empty iterator.
		 */
		private class RowCellIterator implements Iterator {

			private int rowIndex;
			int columnIndex = -1;
			int returnedColumn = -1;
			int nextIndex = 0;
			CellElement current;

			public RowCellIterator(int row) {
				this.rowIndex = row;
				advance();
			}

			public boolean hasNext() {
				return current != null;
			}

			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException("At last element");
				}
				Object retObj = current;
				returnedColumn = columnIndex;
				advance();
				return retObj;
			}

			public void remove() {
				removeCell(returnedColumn, rowIndex);
			}

			private void advance() {
				if (rowIndex < 0 || rowIndex >= cellTable.length) {
					current = null;
					return;
				}
				while (nextIndex < cellTable[rowIndex].length) {
					ExpandableCell cell = cellTable[rowIndex][nextIndex];
					columnIndex = nextIndex;
					nextIndex += 1;
					if (cell != null && cell.getColumn() == columnIndex) {
						if (cell.getRow() == rowIndex) {
							current = cell;
							return;
						}
					}
				}
				current = null;
			}

		}

		/**
		 * Yields each cell that overlaps the region once, at the top-left of its overlap. Example:
		 * for region columns 2 to 4, a cell at column 1 with span 3 is reported at column 2.
		 */
		private class RegionCellIterator extends AbstractCellIterator {
			private int minColumn;
			private int maxColumn;
			private int minRow;
			private int maxRow;

			private RegionCellIterator(int startCol, int startRow, int colCount, int rowCount) {
				super();
				// The bounds are clipped to the grid. A zero or negative count leaves the maximum
				// below the minimum, and the iterator is empty.
				minColumn = Math.max(startCol, 0);
				maxColumn = Math.min(startCol + colCount - 1, columnPositions.length - 1);
				minRow = Math.max(startRow, 0);
				maxRow = Math.min(startRow + rowCount - 1, rowPositions.length - 1);
				row = -1;
				column = -1;
				nextRow = minRow;
				nextColumn = minColumn - 1;
				advance();
			}

			protected void advance() {
				int j = nextColumn + 1;
				for (int i = nextRow; i <= maxRow && cellTable.length > i; i++) {
					for (; j <= maxColumn; j++) {
						ExpandableCell cell = cellTable[i][j];
						if (cell != null) {
							// This is the overlap of the cell's span with the region, with the
							// ends exclusive.
							int minCol = Math.max(cell.getColumn(), minColumn);
							int minRw = Math.max(cell.getRow(), minRow);
							int maxCol = Math.min(cell.getColumn() + cell.getColumnSpan(), maxColumn + 1);
							int maxRw = Math.min(cell.getRow() + cell.getRowSpan(), maxRow + 1);
							if (maxCol > minCol && maxRw > minRw) {
								if (minCol == j && minRw == i) {
									nextRow = i;
									nextColumn = j;
									current = cell;
									return;
								}
							}

						}
					}
					// continue the next row from the left edge of the region
					j = minColumn;
				}
				current = null;
			}
		}

		/**
		 * Both cache methods do nothing here.
		 */
		public void releaseCache() {

		}

		public void toCache(int start, int end, boolean toLeft) {

		}

		/**
		 * Each entry of list is an int[4]: insert position in the current rows, first and last
		 * current row to copy, and repeat count, in ascending insert position. The copied rows
		 * take the template rows of their sources and start empty.
		 */
		private void expandRows(List list) {
			int[][] data = (int[][]) list.toArray(new int[list.size()][]);
			// Total rows added. Example: the entry {2,1,1,2} adds (1 - 1 + 1) * 2 = 2 rows.
			int newLength = 0;
			for(int i = 0; i < data.length; i++)
				newLength += (data[i][2] - data[i][1] + 1) * data[i][3];
			int[] oldMapping = rowPositions;
			rowPositions = new int[oldMapping.length + newLength];
			ExpandableCell[][] oldGrid = cellTable;
			cellTable = new ExpandableCell[oldGrid.length + newLength][];
			int oldRow = 0, newRow = 0;
			for(int i = 0; i < data.length; i++) {
				// Entries must be in ascending insert order; an insert position below oldRow gives
				// a negative arraycopy length, which throws.
				System.arraycopy(oldMapping, oldRow, rowPositions, newRow, data[i][0] - oldRow);
				while(oldRow < data[i][0]) {
					// Untouched rows keep their arrays, and each cell in them is told its new row.
					cellTable[newRow] = oldGrid[oldRow];
					for(int k = 0; k < cellTable[newRow].length; k++)
						if(cellTable[newRow][k] != null) cellTable[newRow][k].setRow(newRow);
					oldRow++;
					newRow++;
				}
				// The copies go right at the insert position as empty rows as wide as the current
				// column count. Example: {0,1,2} with {2,1,1,2} gives {0,1,1,1,2}, and old row 2
				// becomes row 4.
				for(int j = 0; j < data[i][3]; j++)
					for(int m = data[i][1]; m <= data[i][2]; m++) {
						rowPositions[newRow] = oldMapping[m];
						cellTable[newRow] = new ExpandableCell[columnPositions.length];
						newRow++;
					}
			}
			// Rows after the last insert position move down by the total added.
			System.arraycopy(oldMapping, oldRow, rowPositions, newRow, oldMapping.length - oldRow);
			while(oldRow < oldMapping.length) {
				cellTable[newRow] = oldGrid[oldRow];
				for(int k = 0; k < cellTable[newRow].length; k++)
					if(cellTable[newRow][k] != null) cellTable[newRow][k].setRow(newRow);
				oldRow++;
				newRow++;
			}
		}

		/**
		 * The same entry layout as expandRows, applied to columns.
		 */
		private void expandColumns(List list) {
			// The mapping is rebuilt first. Each table row is then rebuilt against the same
			// entries, with the copied columns left empty.
			int[][] data = (int[][]) list.toArray(new int[list.size()][]);
			int newLength = 0;
			for(int i = 0; i < data.length; i++)
				newLength += (data[i][2] - data[i][1] + 1) * data[i][3];
			int[] oldMapping = columnPositions;
			columnPositions = new int[oldMapping.length + newLength];
			int oldColumn = 0, newColumn = 0;
			for(int i = 0; i < data.length; i++) {
				System.arraycopy(oldMapping, oldColumn, columnPositions, newColumn, data[i][0] - oldColumn);
				// newColumn moves past the columns kept before the insert position.
				newColumn += data[i][0] - oldColumn;
				oldColumn = data[i][0];
				for(int j = 0; j < data[i][3]; j++)
					for(int m = data[i][1]; m <= data[i][2]; m++) {
						columnPositions[newColumn] = oldMapping[m];
						newColumn++;
					}
			}
			System.arraycopy(oldMapping, oldColumn, columnPositions, newColumn, oldMapping.length - oldColumn);
			// every cellTable row is expected to be as long as the old column mapping
			for(int j = 0; j < cellTable.length; j++) {
				ExpandableCell[] oldCells = cellTable[j];
				cellTable[j] = new ExpandableCell[oldMapping.length + newLength];
				newColumn = oldColumn = 0;
				for(int i = 0; i < data.length; i++) {
					while(oldColumn < data[i][0]) {
						cellTable[j][newColumn] = oldCells[oldColumn];
						if(cellTable[j][newColumn] != null) cellTable[j][newColumn].setColumn(newColumn);                                  
						oldColumn++;
						newColumn++;
					}
					// Copied columns are skipped here, so their slots stay null.
					newColumn += data[i][3] * (data[i][2] - data[i][1] + 1);
				}
				while(oldColumn < oldCells.length) {
					cellTable[j][newColumn] = oldCells[oldColumn];
					if(cellTable[j][newColumn] != null) cellTable[j][newColumn].setColumn(newColumn);
					oldColumn++;
					newColumn++;
				}
			}
		}

		/**
		 * The result row template row i went to: its first result row when start is set, its
		 * last otherwise. Template rows past the expanded ones follow on after the last result
		 * row.
		 */
		private int mapRow(int i, boolean start) {
			return mapIndex(i, start, rowPositions);
		}

		private int mapColumn(int i, boolean start) {
			return mapIndex(i, start, columnPositions);
		}

		/**
		 * Example: for positions {0,1,1,2}, index 1 gives 1 with start set and 2 without it. Index
		 * 5 lies past the maximum 2 and gives 4 + 5 - 2 - 1 = 6. An index that is not found but
		 * not past the maximum is returned as is. Negative indexes and null positions come back
		 * unchanged.
		 */
		private int mapIndex(int index, boolean start, int[] positions) {
			if (index < 0 || positions == null) {
				return index;
			}
			int result = -1;
			int max = -1;
			for (int i = 0; i < positions.length; i++) {
				if (positions[i] == index) {
					result = i;
					if (start) {
						// When start is set, the loop stops at the first hit. max is then
						// incomplete, but it is not used, because result is already set.
						break;
					}
				}
				max = Math.max(max, positions[i]);
			}
			if (result < 0) {
				result = index > max ? positions.length + index - max - 1 : index;
			}
			return result;
		}

		/**
		 * Takes the row first, unlike get(column, row). Any slot outside the grid, or in a null
		 * row, gives null.
		 */
		ExpandableCell getCell(int row, int column) {
			if (row < 0 || row >= cellTable.length || cellTable[row] == null || column < 0
							|| column >= cellTable[row].length) {
				return null;
			}
			return cellTable[row][column];
		}

		public Iterator cellIterator() {
			return new AllCellIterator();
		}

		public Iterator intersect(int fromColumn, int fromRow, int width, int height) {
			return new RegionCellIterator(fromColumn, fromRow, width, height);
		}

		public Iterator getColumn(int column) {
			return new ColumnCellIterator(column);
		}

		public Iterator getRow(int row) {
			return new RowCellIterator(row);
		}

		public int getRowCount() {
			return cellTable == null ? 0 : cellTable.length;
		}

		public int getColumnCount() {
			// Counts from columnPositions, which expandColumns keeps as long as the rebuilt rows.
			return columnPositions == null ? 0 : columnPositions.length;
		}

		/**
		 * Puts the cell in every slot its span covers; with remover set, the cells it covers are
		 * taken out first.
		 */
		public void add(Cell cell, boolean remover) {
			ExpandableCell ec = (ExpandableCell) cell;
			// Math.max(1, ...) makes a span of 0 still take its own slot.
			for (int i = 0; i < Math.max(1, ec.getRowSpan()); i++) {
				for (int j = 0; j < Math.max(1, ec.getColumnSpan()); j++) {
					int r = ec.getRow() + i;
					int c = ec.getColumn() + j;
					// Slots past the grid are skipped, so a cell hanging over the edge is clipped,
					// not grown into.
					if (r >= cellTable.length || cellTable[r] == null || c >= cellTable[r].length) {
						continue;
					}
					if (remover && cellTable[r][c] != null && cellTable[r][c] != ec) {
						// removeCell clears the covered cell from all of its slots, including any
						// that lie outside the new cell's span.
						removeCell(cellTable[r][c].getColumn(), cellTable[r][c].getRow());
					}
					cellTable[r][c] = ec;
				}
			}
		}

		public Cell get(int column, int row) {
			return getCell(row, column);
		}

		/**
		 * Takes the cell at the slot out of every slot it covers.
		 */
		public Cell removeCell(int column, int row) {
			// Any slot a cell covers finds it, and the loops start from the cell's own origin, so
			// passing a covered slot removes the whole cell.
			ExpandableCell cell = getCell(row, column);
			if (cell == null) {
				return null;
			}
			for (int i = cell.getRow(); i < cell.getRow() + Math.max(1, cell.getRowSpan()) && i < cellTable.length; i++) {
				for (int j = cell.getColumn(); cellTable[i] != null && j < cell.getColumn() + Math.max(1, cell.getColumnSpan())
								&& j < cellTable[i].length; j++) {
					// Only slots still holding this exact cell are cleared; another cell
					// overlapping its span stays.
					if (cellTable[i][j] == cell) {
						cellTable[i][j] = null;
					}
				}
			}
			return cell;
		}

		public void clear() {
			// The grid keeps its size and positions; only the cells go.
			for (int i = 0; i < cellTable.length; i++) {
				if (cellTable[i] != null) {
					java.util.Arrays.fill(cellTable[i], null);
				}
			}
		}

		/**
		 * An empty column copying the template column of the one it is put before.
		 */
		public void insertColumn(int column) {
			List list = new ArrayList();
			// source is clamped to the last column, so inserting at the end copies the last
			// column's template column. Example: with 3 columns, insertColumn(3) passes {3,2,2,1}.
			// An empty grid gives -1, and nothing happens.
			int source = Math.min(column, columnPositions.length - 1);
			if (source < 0) {
				return;
			}
			list.add(new int[] { column, source, source, 1 });
			expandColumns(list);
		}

		/**
		 * An empty row copying the template row of the one it is put before.
		 */
		public void insertRow(int row) {
			List list = new ArrayList();
			// Same clamping as insertColumn, on rows.
			int source = Math.min(row, rowPositions.length - 1);
			if (source < 0) {
				return;
			}
			list.add(new int[] { row, source, source, 1 });
			expandRows(list);
		}

		/**
		 * Returns the removed column, or -1 when it lies outside the grid.
		 */
		public int removeColumn(int column) {
			if (column < 0 || column >= columnPositions.length) {
				return -1;
			}
			for (int i = 0; i < cellTable.length; i++) {
				ExpandableCell[] line = cellTable[i];
				if (line == null || column >= line.length) {
					continue;
				}
				ExpandableCell[] nl = new ExpandableCell[line.length - 1];
				System.arraycopy(line, 0, nl, 0, column);
				System.arraycopy(line, column + 1, nl, column, line.length - column - 1);
				for (int j = column; j < nl.length; j++) {
					// Only a cell whose top-left slot moved is given its new column; spans are not
					// changed.
					if (nl[j] != null && nl[j].getColumn() == j + 1 && nl[j].getRow() == i) {
						nl[j].setColumn(j);
					}
				}
				cellTable[i] = nl;
			}
			int[] np = new int[columnPositions.length - 1];
			System.arraycopy(columnPositions, 0, np, 0, column);
			System.arraycopy(columnPositions, column + 1, np, column, np.length - column);
			columnPositions = np;
			return column;
		}

		/**
		 * Returns the removed row, or -1 when it lies outside the grid.
		 */
		public int removeRow(int row) {
			if (row < 0 || row >= cellTable.length) {
				return -1;
			}
			ExpandableCell[][] nt = new ExpandableCell[cellTable.length - 1][];
			System.arraycopy(cellTable, 0, nt, 0, row);
			System.arraycopy(cellTable, row + 1, nt, row, nt.length - row);
			for (int i = row; i < nt.length; i++) {
				for (int j = 0; nt[i] != null && j < nt[i].length; j++) {
					// As in removeColumn, only cells whose top-left slot moved up are renumbered.
					if (nt[i][j] != null && nt[i][j].getRow() == i + 1 && nt[i][j].getColumn() == j) {
						nt[i][j].setRow(i);
					}
				}
			}
			cellTable = nt;
			int[] np = new int[rowPositions.length - 1];
			System.arraycopy(rowPositions, 0, np, 0, row);
			System.arraycopy(rowPositions, row + 1, np, row, np.length - row);
			rowPositions = np;
			return row;
		}

		/**
		 * The matrix holds worked out values; nothing is left to calculate.
		 */
		public void recalculate() {
		}

		/**
		 * The arrays and each row are copied, but the cell objects are shared between the original
		 * and the clone.
		 */
		public Object clone() throws CloneNotSupportedException {
			CellMatrix cloned = new CellMatrix();
			cloned.rowPositions = rowPositions == null ? null : (int[]) rowPositions.clone();
			cloned.columnPositions = columnPositions == null ? null : (int[]) columnPositions.clone();
			if (cellTable != null) {
				cloned.cellTable = new ExpandableCell[cellTable.length][];
				for (int i = 0; i < cellTable.length; i++) {
					cloned.cellTable[i] = cellTable[i] == null ? null : (ExpandableCell[]) cellTable[i].clone();
				}
			}
			return cloned;
		}
	}

	/**
	 * Lets LeadHelper and similar code work on either axis. The row accessor reads table[x][y]
	 * with x as the row; the column accessor swaps the two. computeIndex passes isIns on as the
	 * start flag of mapRow or mapColumn.
	 */
	private static abstract class AxisAccessor {
		private static final AxisAccessor rowAccessor = new AxisAccessor() {
			public int[] getIndexes(CellMatrix m) {
				return m.rowPositions;
			}

			public void applyIndexes(CellMatrix m, List del) {
				m.expandRows(del);
			}

			protected int computeIndex(CellMatrix m, int i, boolean isIns) {
				return m.mapRow(i, isIns);
			}

			public ExpandableCell getCell(ExpandableCell[][] table, int x, int y) {
				return table[x][y];
			}

			public void setCell(ExpandableCell[][] table, int x, int y, ExpandableCell cell) {
				table[x][y] = cell;
			}
		};

		private static final AxisAccessor columnAccessor = new AxisAccessor() {
			public int[] getIndexes(CellMatrix m) {
				return m.columnPositions;
			}

			public void applyIndexes(CellMatrix m, List del) {
				m.expandColumns(del);
			}

			protected int computeIndex(CellMatrix m, int i, boolean isIns) {
				return m.mapColumn(i, isIns);
			}

			public ExpandableCell getCell(ExpandableCell[][] table, int x, int y) {
				return table[y][x];
			}

			public void setCell(ExpandableCell[][] table, int x, int y, ExpandableCell cell) {
				table[y][x] = cell;
			}
		};

		public abstract int[] getIndexes(CellMatrix m);

		protected abstract void applyIndexes(CellMatrix m, List del);

		protected abstract int computeIndex(CellMatrix m, int i, boolean isIns);

		protected abstract ExpandableCell getCell(ExpandableCell[][] table, int x, int y);

		protected abstract void setCell(ExpandableCell[][] table, int x, int y, ExpandableCell cell);

	}

	/**
	 * Reads CellGroup fields for one axis. rowAxis takes rowSpan as its start and columnOffset as
	 * its end, and columnAxis takes lastColumn and columnSpan2. Each comparator orders groups by
	 * that axis's start field.
	 */
	private static abstract class AxisStrategy {
		static final AxisStrategy rowAxis = new AxisStrategy() {
			public Comparator getComparator() {
				return rowOrder;
			}

			public int getStart(CellGroup g) {
				return g.rowSpan;
			}

			public int getEnd(CellGroup g) {
				return g.columnOffset;
			}

			// The row axis ignores the offset and count here and returns column.
			public int getEndWithOffset(CellGroup g, int off, int cnt) {
				return g.column;
			}

			public int getStartWithOffset(CellGroup g, int off, int cnt) {
				// Example: firstRow 2, offset 1, count 3 gives 6.
				int min = g.firstRow + off + cnt;
				return min;
			}
		};

		static final AxisStrategy columnAxis = new AxisStrategy() {
			public Comparator getComparator() {
				return columnOrder;
			}

			public int getStart(CellGroup g) {
				return g.lastColumn;
			}

			public int getEnd(CellGroup g) {
				return g.columnSpan2;
			}

			public int getEndWithOffset(CellGroup g, int off, int cnt) {
				int max = g.column + off + cnt;
				return max;
			}

			public int getStartWithOffset(CellGroup g, int off, int cnt) {
				return g.firstRow;
			}
		};

		public abstract Comparator getComparator();

		public abstract int getStart(CellGroup p);

		public abstract int getEnd(CellGroup p);

		public abstract int getEndWithOffset(CellGroup p, int o, int count);

		public abstract int getStartWithOffset(CellGroup p, int o, int count);

		private static final Comparator rowOrder = new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((CellGroup) o1).rowSpan - ((CellGroup) o2).rowSpan;
			}
		};
		private static final Comparator columnOrder = new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((CellGroup) o1).lastColumn - ((CellGroup) o2).lastColumn;
			}
		};
	}

	/**
	 * A set of result cells with six positional fields that AxisStrategy reads.
	 */
	private static final class CellGroup {
		ExpandableCell[] cells;

		int column;
		int firstRow;
		int lastColumn;
		int rowSpan;
		int columnSpan2;
		int columnOffset;

		CellGroup(int column, int firstRow, int lastColumn, int rowSpan, int columnSpan2, int columnOffset) {
			this.column = column;
			this.firstRow = firstRow;
			this.lastColumn = lastColumn;
			this.columnSpan2 = columnSpan2;
			this.rowSpan = rowSpan;
			this.columnOffset = columnOffset;
		}

		private void addCells(ExpandableCell[] cs) {
			// The first array is kept as given, not copied. Later calls build a new array with the
			// old cells followed by the new ones.
			if (cells == null) {
				cells = cs;
				return;
			}
			ExpandableCell[] ncs = new ExpandableCell[cells.length + cs.length];
			System.arraycopy(cells, 0, ncs, 0, cells.length);
			for (int i = 0; i < cs.length; i++) {
				ncs[i + cells.length] = cs[i];
			}
			cells = ncs;
		}

		public String toString() {
			// Gives the cell count and the two field groups in brackets; it needs cells to be set.
			return new StringBuffer().append(cells.length).append("*[").append(column).append(",").append(firstRow)
							.append("]").append("\u2605").append("[").append(lastColumn).append(",").append(rowSpan)
							.append(",").append(columnSpan2).append(",").append(columnOffset).append("]").toString();
		}
	}

	/**
	 * A result cell marked as newly inserted.
	 */
	private static final class InsertPolicyCell extends BaseExpandCell {
		private static final long serialVersionUID = 1L;

		InsertPolicyCell(Object value, CellContext box) {
			super(value, box);
			this.setNewInsert(true);
		}

		public Object getValue2() {
			TemplateCellElement tce = state.box.getTemplateElement();
			// With the default insert policy, the cell's own value is returned. With any other
			// policy, or with no policy attribute, the template's value is returned.
			if (tce.getCellInsertPolicyAttr() != null
							&& CellInsertPolicyAttr.INSERT_POLICY_DEFAULT.equals(tce.getCellInsertPolicyAttr().getInsertPolicy())) {
				return this.getValue();
			} else {
				return tce.getValue();
			}
		}
	}

	/**
	 * The four indexed cell classes differ only in their base class. indexes is transient, so it
	 * is null after deserialization.
	 */
	private static final class ColumnRangeBox extends BaseExpandCell implements IndexedCell {
		private static final long serialVersionUID = 1L;
		transient int[] indexes;

		ColumnRangeBox(int[] indexes, Object value, CellContext box) {
			super(value, box);
			this.indexes = indexes;
		}

		public int[] getIndexes() {
			return indexes;
		}

		public void setIndexes(int[] indexes) {
			this.indexes = indexes;
		}
	}

	private static final class BoxIndexedCell extends BoxExpandCell implements IndexedCell {
		private static final long serialVersionUID = 1L;
		transient int[] indexes;

		BoxIndexedCell(int[] indexes, Object value, CellContext box) {
			super(value, box);
			this.indexes = indexes;
		}

		public int[] getIndexes() {
			return indexes;
		}

		public void setIndexes(int[] indexes) {
			this.indexes = indexes;
		}
	}

	private static final class ColumnIndexedCell extends ExpandFormCell implements IndexedCell {
		private static final long serialVersionUID = 1L;
		transient int[] indexes;

		ColumnIndexedCell(int[] indexes, Object value, CellContext box) {
			super(value, box);
			this.indexes = indexes;
		}

		public int[] getIndexes() {
			return indexes;
		}

		public void setIndexes(int[] indexes) {
			this.indexes = indexes;
		}
	}

	private static final class GroupIndexedCell extends CellElementImpl implements IndexedCell {
		private static final long serialVersionUID = 1L;
		transient int[] indexes;

		GroupIndexedCell(int[] indexes, Object value, CellContext box) {
			super(value, box);
			this.indexes = indexes;
		}

		public int[] getIndexes() {
			return indexes;
		}

		public void setIndexes(int[] indexes) {
			this.indexes = indexes;
		}

	}

	private interface IndexedCell extends ExpandableCell {
		int[] getIndexes();

		void setIndexes(int[] is);
	}

	/**
	 * Write-cell based result cell; it counts as a lead cell and as expandable.
	 */
	private static class BaseExpandCell extends AbstractWriteCellElement implements ExpandableCell {

		private static final long serialVersionUID = 1L;

		protected CellAttributes state;

		/**
		 * The value is set before state exists, so a setValue that reaches state would fail.
		 */
		private BaseExpandCell(Object value, CellContext box) {
			setValue(value);
			state = new CellAttributes(box);
		}

		public CellContext getBox() {
			return state.getBox();
		}

		public void setBox(CellContext box) {
			this.state.setBox(box);

		}

		public ExpandNode getLeftNeighbor() {
			return state.getLeftNeighbor();
		}

		public ExpandNode getUpNeighbor() {
			return state.getUpNeighbor();
		}

		public ColumnRow getColumnRow() {
			return state.getColumnRow();
		}

		public ExpandableCell[] getCells() {
			return new ExpandableCell[] { this };
		}

		public int getColumn() {
			return state.getColumn2();
		}

		public void setColumn(int column) {
			state.setColumn2(column);
		}

		public int getColumnSpan() {
			return state.getColumnSpan2();
		}

		public void setColumnSpan(int columnSpan) {
			state.setColumnSpan2(columnSpan);
		}

		public int getRow() {
			return state.getRow2();
		}

		public void setRow(int row) {
			state.setRow2(row);
		}

		public int getRowSpan() {
			return state.getRowSpan2();
		}

		public void setRowSpan(int rowSpan) {
			state.setRowSpan2(rowSpan);
		}

		public void setIndex(int index) {
			state.setBEIndex(index);
		}

		public int getIndex2() {
			return state.getBEIndex2();
		}

		public Object getValue2() {
			// 如果一个单元格本身不是模板数据循环组的扩展单元格（即是重复数据填充扩展单元格），
			// 则其包含的属性值与模板中元素保持一致
			return state.getTemplateValue();
		}

		public boolean isExpandable() {
			return true;
		}

		public boolean isLeadCell() {
			return true;
		}

		/**
		 * clone() alone would leave both cells holding one CellAttributes. A fresh copy lets the
		 * clone move without moving the original.
		 */
		public Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
			BaseExpandCell cloned = (BaseExpandCell) clone();
			cloned.state = copyAttributes(state, column, row, columnSpan, rowSpan);
			return cloned;
		}

		public String toString() {
			return new StringBuffer().append("CE:").append(getColumnRow()).append("<").append(hashCode()).append(">")
							.toString();
		}
	}

	/**
	 * Result cell that also serves as a ReportElementLink and collects child cells; it is not a
	 * lead cell.
	 */
	private static class BoxExpandCell extends ExpandValueBase implements ExpandableCell, ReportElementLink {

		private static final long serialVersionUID = 1L;

		private List sonBoxCells = null;
		private CellAttributes cellState;

		private BoxExpandCell(Object value, CellContext box) {
			this.value = value;
			cellState = new CellAttributes(box);
		}

		public CellContext getBox() {
			return cellState.getBox();
		}

		public void setBox(CellContext box) {
			cellState.setBox(box);
		}
		
		/**
		 * Returns the same box as getBox, typed as ElementBox.
		 */
		public ElementBox getBoxElement(){
			return cellState.getBox();
		}

		public ExpandNode getLeftNeighbor() {
			return cellState.getLeftNeighbor();
		}

		public ExpandNode getUpNeighbor() {
			return cellState.getUpNeighbor();
		}

		public ColumnRow getColumnRow() {
			return cellState.getColumnRow();
		}

		public ExpandableCell[] getCells() {
			return new ExpandableCell[] { this };
		}

		public int getColumn() {
			return cellState.getColumn2();
		}

		public void setColumn(int column) {
			cellState.setColumn2(column);
		}

		public int getColumnSpan() {
			return cellState.getColumnSpan2();
		}

		public void setColumnSpan(int columnSpan) {
			cellState.setColumnSpan2(columnSpan);
		}

		public int getRow() {
			return cellState.getRow2();
		}

		public void setRow(int row) {
			cellState.setRow2(row);
		}

		public int getRowSpan() {
			return cellState.getRowSpan2();
		}

		public void setRowSpan(int rowSpan) {
			cellState.setRowSpan2(rowSpan);
		}

		public void setIndex(int index) {
			cellState.setBEIndex(index);
		}

		public int getIndex2() {
			return cellState.getBEIndex2();
		}

		public Object getValue2() {
			// 如果一个单元格本身不是模板数据循环组的扩展单元格（即是重复数据填充扩展单元格），
			// 则其包含的属性值与模板中元素保持一致
			return cellState.getTemplateValue();
		}

		/**
		 * Zero until the first child is added; the list is created on the first add with room for
		 * 4.
		 */
		public int getSonBoxCESize() {
			return sonBoxCells == null ? 0 : sonBoxCells.size();
		}

		/**
		 * Each stored child is cast to AnalyCellElement when read.
		 */
		public AnalyCellElement getSonBoxCE(int i) {
			return (AnalyCellElement) sonBoxCells.get(i);
		}

		public void addSonBoxCE(ExpandValueBase son) {
			if (sonBoxCells == null) {
				sonBoxCells = new ArrayList(4);
			}
			sonBoxCells.add(son);
		}

		/**
		 * Casts directly, so a neighbour that is not a ReportElementLink throws, whereas
		 * CellContext.getLeftNE returns null in that case.
		 */
		public ReportElementLink getLeftNE() {
			return (ReportElementLink) this.getLeftNeighbor();
		}

		public ReportElementLink getUpNE() {
			return (ReportElementLink) this.getUpNeighbor();
		}

		public boolean isExpandable() {
			return true;
		}

		public boolean isLeadCell() {
			return false;
		}

		public String toString() {
			return new StringBuffer().append("CE:").append(getColumnRow()).append("<").append(hashCode()).append(">")
							.toString();
		}

	}


	/**
	 * Paints the chart the source cell holds, sized to the target's span, and puts the painter in
	 * the target as its value. The chart formulas are evaluated at the source's position.
	 */
	private void registerChartCell(ExpandableCell source, ExpandableCell target, int width, int height) {
		Object value = source.getValue();
		if (!(value instanceof ChartCollection)) {
			return;
		}
		ChartCollection cc;
		try {
			// dealFormula runs on a clone rather than on the source's own collection.
			cc = (ChartCollection) ((ChartCollection) value).clone();
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return;
		}
		// The previous ColumnRow is restored in the finally block, so the caller's position
		// survives even if the chart fails.
		Object oldColumnRow = calculator.getAttribute(ColumnRow.class);
		calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(source.getColumn(), source.getRow()));
		try {
			cc.dealFormula(calculator);
			target.setValue(ChartHyperlink.dealWithChartData(calculator, cc, width, height));
		} finally {
			calculator.setAttribute(ColumnRow.class, oldColumnRow);
		}
	}

	/**
	 * The position attributes of a cloned result cell: the same box and index at the new place.
	 */
	private static CellAttributes copyAttributes(CellAttributes from, int column, int row, int columnSpan, int rowSpan) {
		// The box itself is shared with the original; only the position fields are new.
		CellAttributes to = new CellAttributes(from.getBox());
		to.setBEIndex(from.getBEIndex2());
		to.setColumn2(column);
		to.setRow2(row);
		to.setColumnSpan2(columnSpan);
		to.setRowSpan2(rowSpan);
		return to;
	}

	/**
	 * Counts along one axis how many result lines an expanded cell spans: the lines from the
	 * cell's own that come from its template lines, up to where the next copy of its first
	 * template line starts.
	 */
	private static final class LeadHelper {
		private final AxisAccessor accessor;

		LeadHelper(AxisAccessor accessor) {
			this.accessor = accessor;
		}

		/**
		 * Example: positions {0,1,2,1,2,3}, a cell at result row 1, start 1 and end 2. Index 1
		 * counts 1 and index 2 counts 2; index 3 holds 1, which equals start past the first line,
		 * so the count stops at 2. A count of 0 is raised to 1.
		 */
		int countSpanCells(ExpandableCell cell, CellMatrix m, int start, int end) {
			int[] positions = accessor.getIndexes(m);
			// The accessor is compared by identity to decide whether the cell's row or its column
			// is the first line.
			int first = accessor == AxisAccessor.rowAccessor ? cell.getRow() : cell.getColumn();
			int count = 0;
			for (int i = first; i < positions.length; i++) {
				if (positions[i] < start || positions[i] > end || (i > first && positions[i] == start)) {
					break;
				}
				count++;
			}
			return Math.max(count, 1);
		}
	}

	/**
	 * The result cells one template cell expanded into under one pair of left and up parents.
	 */
	private static class CellContext extends ElementBox implements ExpandNode {
		/**
		 * The parents may be of any ExpandNode kind; getLeftNE and getUpNE return null for those
		 * that are not links.
		 */
		ExpandNode left;
		ExpandNode up;
		CellBoxGroup group;
		/**
		 * Starts empty, so getResultBoxSize is 0 and the iterator is empty until cells are set.
		 */
		ExpandableCell[] cells = new ExpandableCell[0];

		CellContext(ExpandNode left, ExpandNode up, CellBoxGroup group) {
			this.left = left;
			this.up = up;
			this.group = group;
		}

		public ExpandNode getLeftNeighbor() {
			return left;
		}

		public ExpandNode getUpNeighbor() {
			return up;
		}

		/**
		 * The template cell's position, not a result position.
		 */
		public ColumnRow getColumnRow() {
			return ColumnRow.valueOf(group.templateElement.getColumn(), group.templateElement.getRow());
		}

		public ExpandableCell[] getCells() {
			return cells;
		}

		TemplateCellElement getTemplateElement() {
			return group.templateElement;
		}

		public BoxElementBase getBEB() {
			return group;
		}

		public ReportElementLink getLeftNE() {
			return left instanceof ReportElementLink ? (ReportElementLink) left : null;
		}

		public ReportElementLink getUpNE() {
			return up instanceof ReportElementLink ? (ReportElementLink) up : null;
		}

		public Iterator getResultBoxIterator() {
			return java.util.Arrays.asList(cells).iterator();
		}

		public int getResultBoxSize() {
			return cells.length;
		}

		public void readXML(com.fr.base.xml.XMLableReader reader) {
		}

		public String toString() {
			return "BE:" + getColumnRow() + "<" + hashCode() + ">";
		}
	}

	/**
	 * The boxes of one template cell, as entryMatrix holds them by template row and column.
	 */
	private static class CellBoxGroup extends BoxElementBase {
		CellContext[] boxes;
		TemplateCellElement templateElement;

		CellBoxGroup(CellContext[] boxes, TemplateCellElement templateElement) {
			this.boxes = boxes;
			this.templateElement = templateElement;
		}

		public com.fr.report.core.A.CellBox[] getSonBoxElement() {
			return boxes;
		}

		public int getColumnIndex() {
			return templateElement.getColumn();
		}

		public int getRowIndex() {
			return templateElement.getRow();
		}

		/**
		 * With no expand attribute, the direction is 2.
		 */
		protected int getExpandDirection() {
			CellExpandAttr attr = templateElement.getCellExpandAttr();
			return attr == null ? 2 : attr.getDirection();
		}

		public void readXML(com.fr.base.xml.XMLableReader reader) {
		}
	}

	/**
	 * A result cell that keeps its place and box in its CellAttributes. The form and page cells
	 * extend different cell classes; what they share stands here.
	 */
	private interface AttributedCell extends ExpandableCell {
		CellAttributes getCellAttributes();

		/**
		 * Every default here goes through getCellAttributes, so an implementation must return a
		 * non-null object from construction on.
		 */
		default CellContext getBox() {
			return getCellAttributes().getBox();
		}

		default void setBox(CellContext box) {
			getCellAttributes().setBox(box);
		}

		default ExpandNode getLeftNeighbor() {
			return getCellAttributes().getLeftNeighbor();
		}

		default ExpandNode getUpNeighbor() {
			return getCellAttributes().getUpNeighbor();
		}

		default ColumnRow getColumnRow() {
			return getCellAttributes().getColumnRow();
		}

		default ExpandableCell[] getCells() {
			return new ExpandableCell[] { this };
		}

		default int getColumn() {
			return getCellAttributes().getColumn2();
		}

		default void setColumn(int column) {
			getCellAttributes().setColumn2(column);
		}

		default int getColumnSpan() {
			return getCellAttributes().getColumnSpan2();
		}

		default void setColumnSpan(int span) {
			getCellAttributes().setColumnSpan2(span);
		}

		default int getRow() {
			return getCellAttributes().getRow2();
		}

		default void setRow(int row) {
			getCellAttributes().setRow2(row);
		}

		default int getRowSpan() {
			return getCellAttributes().getRowSpan2();
		}

		default void setRowSpan(int span) {
			getCellAttributes().setRowSpan2(span);
		}

		default void setIndex(int index) {
			getCellAttributes().setBEIndex(index);
		}

		default int getIndex2() {
			return getCellAttributes().getBEIndex2();
		}

		default Object getValue2() {
			return getCellAttributes().getTemplateValue();
		}

		default boolean isLeadCell() {
			return false;
		}
	}

	/**
	 * A result cell of a form (type 2): not a lead cell.
	 */
	private static class ExpandFormCell extends AbstractFormCellElement implements AttributedCell {
		private static final long serialVersionUID = 1L;
		private CellAttributes attributes;

		ExpandFormCell(Object value, CellContext box) {
			setValue(value);
			this.attributes = new CellAttributes(box);
		}

		public CellAttributes getCellAttributes() {
			return attributes;
		}

		public boolean isExpandable() {
			return true;
		}

		/**
		 * As in BaseExpandCell, the copy gets its own CellAttributes at the new position.
		 */
		public Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
			ExpandFormCell cloned = (ExpandFormCell) clone();
			cloned.attributes = copyAttributes(attributes, column, row, columnSpan, rowSpan);
			return cloned;
		}

		public String toString() {
			return "CE:" + getColumnRow() + "<" + hashCode() + ">";
		}
	}

	/**
	 * A result cell of a page sheet (type 0). It does not expand further.
	 */
	private static class CellElementImpl extends AbstractPageCellElement implements AttributedCell {
		private static final long serialVersionUID = 1L;
		private CellAttributes attributes;

		CellElementImpl(Object value, CellContext box) {
			setValue(value);
			this.attributes = new CellAttributes(box);
		}

		public CellAttributes getCellAttributes() {
			return attributes;
		}

		/**
		 * Page result cells report themselves as not expandable.
		 */
		public boolean isExpandable() {
			return false;
		}

		public Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
			CellElementImpl cloned = (CellElementImpl) clone();
			cloned.attributes = copyAttributes(attributes, column, row, columnSpan, rowSpan);
			return cloned;
		}

		public String toString() {
			return "CE:" + getColumnRow() + "<" + hashCode() + ">";
		}
	}
}
