/*
 * Expands a template element case, either a sheet or a poly block, into a result report or result
 * block. prepareExecution runs first: initLayout picks a cell factory by expand type, builds one
 * lead cell per template position, registers the lists from collectFormulaRefs, prepares and
 * orders the cells, and calculates them into a CellMatrix. executeSheet or executePolyBlock then
 * builds the result from that matrix, and finishExecution drops the working state. The shared
 * calculator carries this executor and per-run collections as attributes. The exTool callback
 * resolves cell ranges in formulas to expanded cells and can record formula relations in
 * cellInfoMap.
 */
package com.fr.report.core.expand;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.LicenseHolder;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.data.TableDataSource;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.report.CellElement;
import com.fr.report.CellElementCaseHelper;
import com.fr.report.CellHelper;
import com.fr.report.FloatElement;
import com.fr.report.PageRWorkSheet;
import com.fr.report.ResultCellElement;
import com.fr.report.ResultECReport;
import com.fr.report.ResultPolyBlock;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateECReport;
import com.fr.report.TemplateElementCase;
import com.fr.report.TemplateReport;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SummaryGrouper;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.SheetUtils;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.ExTool;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.util.SynchronizedLiveDataModelUtils;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ElementCaseExecutor extends AbstractExpander {

	/**
	 * Cell type that the factories produce; it is both a CellElement and an ExpandNode and holds
	 * the BoxElement it sits in.
	 */
	interface ExpandableCell extends CellElement, ExpandNode {
		void setExpandIndex(int index);

		int getExpandIndex();

		BoxElement getBox();

		void setBox(BoxElement box);

		Object getExpandValue();

		boolean isLeftExpandable();

		boolean isUpExpandable();
	}

	// factory used for expand type 1
	private static class WriteFactory extends BaseFactory {
		private WriteFactory() {
			super();
		}

		public BoxElement createBox(ExpandNode left, ExpandNode up) {
			return new LeftLeadBox(left, up);
		}

		public ExpandableCell createCell(Object value, BoxElement box) {
			return new BaseExpandCell(value, box);
		}

		public IndexedCell createIndexedCell(int[] indexes, Object value, BoxElement box) {
			return new SimpleIndexedCell(indexes, value, box);
		}
	}

	// factory used for expand type 3
	private static class AnalysisFactory extends BaseFactory {
		private AnalysisFactory() {
			super();
		}

		public BoxElement createBox(ExpandNode left, ExpandNode up) {
			return new AnalysisBox(left, up);
		}

		public ExpandableCell createCell(Object value, BoxElement box) {
			return new BoxExpandCell(value, box);
		}

		public IndexedCell createIndexedCell(int[] indexes, Object value, BoxElement box) {
			return new BoxIndexedCell(indexes, value, box);
		}
	}

	// factory used for expand type 2
	private static class FormFactory extends BaseFactory {
		private FormFactory() {
			super();
		}

		public BoxElement createBox(ExpandNode left, ExpandNode up) {
			return new CrossLeadBox(left, up);
		}

		public ExpandableCell createCell(Object value, BoxElement box) {
			return new ExpandFormCell(value, box);
		}

		public IndexedCell createIndexedCell(int[] indexes, Object value, BoxElement box) {
			return new ColumnIndexedCell(indexes, value, box);
		}
	}

	/**
	 * Default factory, used for expand type 0 and for any type other than 1, 2 or 3; each subclass
	 * overrides all three methods.
	 */
	private static class BaseFactory {
		public BoxElement createBox(ExpandNode left, ExpandNode up) {
			return new BoxElement(left, up);
		}

		public ExpandableCell createCell(Object value, BoxElement box) {
			return new CellElementImpl(value, box);
		}

		public IndexedCell createIndexedCell(int[] indexes, Object value, BoxElement box) {
			return new GroupIndexedCell(indexes, value, box);
		}
	}

	/**
	 * Node of the expansion graph; linkSonBoxes registers each origin cell as a son of its left
	 * and up neighbors.
	 */
	public interface ExpandNode {
		ExpandNode getLeftNeighbor();

		ExpandNode getUpNeighbor();

		ColumnRow getColumnRow();

		ExpandableCell[] getCells();
	}

	/**
	 * Yields every row index of the model; a TableDataException is logged and gives an empty
	 * array, so expansion goes on with no rows instead of failing.
	 */
	private static class RowIndexProvider {
		public int[] getRows(DataModel model) {
			try {
				return IntList.range(model.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return new int[0];
			}
		}
	}

	private TemplateReport templateReport;
	private TemplateElementCase elementCase;//普通报表则为 Report
	/**
	 * Template-level graph with one ElementNode per position, whose left, up and children links
	 * are read by initLayout, linkParentBoxes and resolveLeadBoxes.
	 */
	private ElementNode[][] cellGrid2;
	private int rowCount;// 行数
	private int columnCount;// 列数

	private int lastRow;
	private int lastColumn;

	/**
	 * One LeadCell per template position, indexed [row][column]; releaseState keeps it only for
	 * expand type 3.
	 */
	private LeadCell[][] cellBlocks;
	private boolean[][] computed;

	/**
	 * Expanded cells by row and column; a cell covering several slots is found in each of them, so
	 * the scans below act only on the slot equal to the cell's own row and column.
	 */
	private CellMatrix cellGrid;
	private List cellBuffer = new ArrayList();

	private static boolean fastMode = true;

	static {
		// Computed once per class load: true only when the license is not expired and the
		// ADVANCED_FORMULA feature is enabled.
		fastMode = LicenseManager.isNotExpired(LicenseHolder.getLicense()) && LicenseManager.ADVANCED_FORMULA.isEnabled();
	}

	
	//DataSet function
	private ReportDataSetFunction dataSetFunction = null;
	private Map cellNameMap = new HashMap();
	private final static String SEPARATOR = "_$_";
	
	private BaseFactory cellFactory;
	private CellFactory calcContext;
	private BlockRegistry blockRegistry;
	/**
	 * Maps a ColumnRow to its FormulaRelation, both for formula cells and for the cells they
	 * reference; executors of other sheets also write into this map through recordRelation.
	 */
	private Map cellInfoMap = new HashMap();

	
	private ExTool exTool = new ExTool() {
		// False by default; while it stays false, ex and exSIL only resolve names and record
		// nothing.
		private boolean createRelation = false;
		
		/**
		 * 公式关联单元格关系创建
		 * @param createRelation	是否创建公式关联
		 */
		public void setCreateRelation(boolean createRelation) {
			this.createRelation = createRelation;
		}
		
		/**
		 * 获取ColumnRowRange的单元格信息
		 * @return	cell name list
		 */
		public String ex(Calculator c, ColumnRowRange range) {
			// -1 tells recordRelation that the referenced cells lie on this executor's own sheet.
			List crList = exBoxs(range);
			
			if (createRelation) {
				recordRelation(c, crList, -1);
			}
			
			// No expanded cell in the range, so the range text is returned unchanged and the
			// formula keeps its own reference.
			if (crList.size() == 0) {
				return range.toString();
			}
			return joinCellNames(null, crList);
		}

		/**
		 * 获取ColumnRowRange的单元格列表
		 * @return	cell list
		 */
		public List exBoxs(ColumnRowRange range) {
			ExpandableCell[] cells = elementsInRange(range);
			List crList = new ArrayList();
			for (int i = 0; i < cells.length; i++) {
				ExpandableCell cell = cells[i];
				if (cell != null) {
					// A cell spanning several slots is returned once per slot by elementsInRange,
					// so this check keeps each cell once in the list.
					if (!crList.contains(cell)) {
						crList.add(cell);
					}
				}			
			}
			return crList;
		}
		
		/**
		 * 拼接单元格名称,格式:sheetName!cellName,sheetName!cellName.
		 * @param header 固定开头
		 * @param crList Cell名称列表
		 * @return	cell name list
		 */
		private String joinCellNames(String header, List crList) {
			StringBuffer sb = new StringBuffer();
			int size = crList.size();
			for (int i = 0; i < size; i++) {
				ExpandableCell cell = (ExpandableCell)crList.get(i);
				// The header, when given, is written before every cell, not once at the start.
				if (header != null) sb.append(header);
				sb.append(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
				if (i != size - 1) {
					sb.append(',');
				}
			}
			return sb.toString();
		}
		
		/**
		 * 获取目标sheet中的ColumnRowRange的单元格名称
		 * @return	cell name list
		 */
		public String exSIL(Calculator c, String tsn, ColumnRowRange range) {
			// A blank or unknown sheet name gives null, while a known sheet with no cells in the
			// range gives an empty string, because joinCellNames writes nothing for an empty list.
			if (StringUtils.isNotBlank(tsn)) {
				int targetIdx = calcContext.indexOf(tsn);
				if (targetIdx > -1) {
					List crList = collectBoxesOfSheet(targetIdx, range);
					
					if (createRelation) {
						recordRelation(c, crList, targetIdx);
					}
					
					return joinCellNames(new StringBuffer().append("'").append(tsn).append("'!").toString(), crList);
				}
			}
			return null;
		}

		private List collectBoxesOfSheet(int wi, ColumnRowRange range) {
			// releaseState clears exTool, so a finished executor is read through the cellBlocks it
			// kept instead.
			ExTool it = ((ElementCaseExecutor)calcContext.getExecutor(wi)).exTool;
			List crList;
			if (it != null) {
				crList = it.exBoxs(range);
			} else {
				crList = new ArrayList();
			
				LeadCell[][] targetBlocks = ((ElementCaseExecutor)calcContext.getExecutor(wi)).cellBlocks;
				// bounds: column, row, column span, row span
				int[] rangeValues = RangeBounds.toBounds(range);
				// Integer.MAX_VALUE in the first bound means the range has no cell position, and
				// the list stays empty.
				if (rangeValues[0] != Integer.MAX_VALUE) {
					int endRow = rangeValues[1] + rangeValues[3];
					int endCol = rangeValues[0] + rangeValues[2];
					// Both loops are clipped to the target grid; for example, bounds column 2, row
					// 1, spans 3 and 2 scan rows 1 to 2 and columns 2 to 4, or fewer at the grid
					// edge. Unlike exBoxs, this path does not drop duplicate cells.
					for (int row = rangeValues[1]; row < targetBlocks.length && row < endRow; row++) {
						for (int col = rangeValues[0]; col < targetBlocks[row].length && col < endCol; col++) {
							LeadCell lc = targetBlocks[row][col];
							if (lc != null) {
								BoxElement[] boxs = lc.getBoxes();
								if (boxs != null) {
									for (int m = 0; m < boxs.length; m++) {
										ExpandableCell[] cells = boxs[m].elements;
										if (cells != null) {
											for (int i = 0; i < cells.length; i++) {
												if (cells[i] != null) {
													crList.add(cells[i]);
												}
											}
										}
									}
								}
							}					
						}
					}
				}
			}
			
			return crList;
		}
		
		private void recordRelation(Calculator c, List crList, int sheetIndex) {
			// The calculator's ColumnRow attribute is the cell whose formula is being evaluated;
			// without it, no relation can be keyed and nothing is recorded.
			ColumnRow exCR = (ColumnRow)c.getAttribute(ColumnRow.class);
			if (exCR == null) {
				return;
			}
			
			// store by extool cell 
			FormulaRelation relation = (FormulaRelation)cellInfoMap.get(exCR);
			if (relation == null) {
				relation = new FormulaRelation();
				cellInfoMap.put(exCR, relation);
			}
			// Relations go both ways: the formula cell lists what it references, tagged with that
			// sheet's index, and each referenced cell, in its own sheet's map, lists the formula
			// cell tagged with this sheet's index.
			int curSheetIdx = calcContext.indexOf(ElementCaseExecutor.this);
			Map  relationMap = null;
			if (sheetIndex == -1) {
				relationMap = cellInfoMap;
				sheetIndex = curSheetIdx;
			} else {
				relationMap = ((ElementCaseExecutor)calcContext.getExecutor(sheetIndex)).cellInfoMap;
			}
			relation.addElements(crList, sheetIndex);
			
			// store by element cell
			ExpandableCell exCell = cellGrid.getCell(exCR.getRow(), exCR.getColumn());
			int crSize = crList.size();
			for (int i = 0; i < crSize; i++) {
				CellElement ce = (CellElement)crList.get(i);
				ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
				relation = (FormulaRelation)relationMap.get(cr);
				if (relation == null) {
					relation = new FormulaRelation();
					relationMap.put(cr, relation);
				}
				relation.addFloatElement(exCell, curSheetIdx);
			}
		}
	};

	// calculator attribute keys
	private static final Object EXPANDER_KEY = new Object();
	private static final Object nullMarker = new Object();
	private static final Object HASH_SET_KEY = new Object();
	private static final Object HASH_MAP_KEY = new Object();

	private final AbstractSheetPager rowLeadPager = new AbstractSheetPager(CellHelper.ROW_LEAD_Helper, CellElementCaseHelper.ROW_LEAD_HELPER, AxisStrategy.ROW, AxisAccessor.ROW, true) {
		// Prefers the box's row lead and falls back to its column lead; columnLeadPager uses the
		// reverse order.
		public ExpandableCell getLeadCell(BoxElement box) {
			if (box.rowLead != null) {
				return (ExpandableCell)box.rowLead;
			}
			if (box.columnLead != null) {
				return (ExpandableCell)box.columnLead;
			}
			return null;
		}

		public ResultCellElement getResultCell(PageRWorkSheet sheet, int lineIndex, int cellIndex) {
			// Passes cellIndex first and lineIndex second; columnLeadPager passes them in the
			// opposite order.
			return (ResultCellElement)sheet.getCellElement(cellIndex, lineIndex);
		}
	};

	private final AbstractSheetPager columnLeadPager = new AbstractSheetPager(CellHelper.COL_LEAD_HELPER, CellElementCaseHelper.COL_LEAD_HELPER, AxisStrategy.COLUMN, AxisAccessor.COLUMN, false) {
		public ExpandableCell getLeadCell(BoxElement box) {
			if (box.columnLead != null) {
				return (ExpandableCell)box.columnLead;
			}
			if (box.rowLead != null) {
				return (ExpandableCell)box.rowLead;
			}
			return null;
		}

		public ResultCellElement getResultCell(PageRWorkSheet sheet, int lineIndex, int cellIndex) {
			return (ResultCellElement)sheet.getCellElement(lineIndex, cellIndex);
		}
	};

	private RowIndexProvider defaultRowProvider = new RowIndexProvider();

	// prefers the rows of the current RowsDataModel, then the rows of the current cell or box
	private RowIndexProvider contextRowProvider = new RowIndexProvider() {
		public int[] getRows(DataModel model) {
			ExpandNode node = ElementCaseExecutor.this.getCurrentNode();
			// The calculator's RowsDataModel wins only when it wraps this same model; otherwise
			// the rows come from the current cell, then the current box, then the full range.
			if (ElementCaseExecutor.this.calculator.getAttribute(RowsDataModel.class) != null
					&& model == ((RowsDataModel)ElementCaseExecutor.this.calculator.getAttribute(RowsDataModel.class)).getDataModel()) {
				return ((RowsDataModel)ElementCaseExecutor.this.calculator.getAttribute(RowsDataModel.class)).getRows();
			}
			if (node instanceof ExpandableCell) {
				return ElementCaseExecutor.rowsOfCell((ExpandableCell)node, model);
			}
			if (node != null) {
				return ElementCaseExecutor.rowsOfBox((BoxElement)node, model);
			}
			return super.getRows(model);
		}
	};
	
	public ElementCaseExecutor(TemplateECReport op, Map parameters) {
		// Passes a null CellFactory, so no sheet references are registered in initLayout.
		this(op, parameters, null);
	}
	
	protected ElementCaseExecutor(TemplateECReport op, Map parameters, CellFactory calcContext) {
		super(parameters);
		// setupCalculator creates the calculator, so the ElementCase attribute can only be set
		// after it.
		setupCalculator(op, op, parameters, op.getBook());
		
		this.elementCase = op;
		this.calcContext = calcContext;
		calculator.setAttribute(com.fr.report.ElementCase.class, op);
	}

	public ElementCaseExecutor(TemplateECReport op, Map parameters,
			CellFactory calcContext, TableDataSource tableDataSource) {
		super(parameters);
		setupCalculator(op, op, parameters, tableDataSource);
		
		this.elementCase = op;
		this.calcContext = calcContext;
		calculator.setAttribute(com.fr.report.ElementCase.class, op);
	}

	/**
	 * Poly block variant: it takes a BlockRegistry and leaves calcContext null, and the block, not
	 * the report, becomes the element case.
	 */
	public ElementCaseExecutor(TemplateReport op,  PolyECBlock block, Map parameters, BlockRegistry blockRegistry) {
		super(parameters);
		setupCalculator(op, block, parameters, op.getBook());
		
		this.elementCase = block;
		this.blockRegistry = blockRegistry;	
		calculator.setAttribute(com.fr.report.ElementCase.class, block);
	}
	
	private void setupCalculator(TemplateReport tr, TemplateElementCase elementCase, Map parameters, TableDataSource tableDataSource) {
		this.templateReport = tr;
		
		// Each executor gets its own calculator; the attributes below are fresh per run, except
		// the shared live result sets list.
		calculator = Calculator.createCalculator();
		calculator.setAttribute(com.fr.report.Report.class, tr);
		calculator.setAttribute(TableDataSource.class, tableDataSource);
		
		calculator.setAttribute(EXPANDER_KEY, this);
		calculator.setAttribute(HASH_SET_KEY, new HashSet());
		calculator.setAttribute(nullMarker, new LinkedList());
		calculator.setAttribute(HASH_MAP_KEY, new HashMap());
		calculator.setAttribute(CurrentContextDataSetFunction.CUR_DSNAME, new LinkedList());
		calculator.setAttribute(AbstractExpander.CUR_LIVE_RS, liveResultSets);
		// The report namespace is pushed before the parameter namespace built from the same map
		// given to the superclass.
		calculator.pushNameSpace(new ReportNameSpace());
		calculator.pushNameSpace(VariableNameSpace.fromMap(parameters));
	}
	
	public ResultECReport execute(int expandType) {	
		// The start time is carried through to finishExecution only for the elapsed-time log line.
		long startTime = prepareExecution(expandType);		
		return executeSheet(expandType, startTime);
	}


	protected long prepareExecution(int expandType) {
		long startTime = System.currentTimeMillis();				
		initLayout(expandType);
		return startTime;
	}
	
	/**
	 * Needs prepareExecution to have run first, since it reads cellGrid; it then releases state
	 * like executeSheet.
	 */
	public ResultPolyBlock executePolyBlock(int expandType, long startTime) {
		ResultECBlock block = cellGrid.createResultBlock((PolyECBlock)elementCase, expandType);
		finishExecution(expandType, startTime);		
		return block;
	}

	protected ResultECReport executeSheet(int expandType, long startTime) {
		// The two flags come from the expand type: type 0 gives false and true, type 1 gives true
		// and false, type 2 gives true and true, type 3 gives false and false.
		ResultECReport results = cellGrid.createResultSheet((WorkSheet)elementCase, expandType, (expandType != 0 && expandType != 3), expandType != 1 && expandType != 3);
	
		finishExecution(expandType, startTime);
		
		return results;
	}

	private void initLayout(int expandType) {
		// Registers this executor before any work, under SynchronizedLiveDataModelUtils.
		SynchronizedLiveDataModelUtils.put(this);
		FRContext.getLogger().info(Inter.getLocText("INFO-Start_Executing_Report"));
		if (expandType == 1) {
			cellFactory = new WriteFactory();
		} else if (expandType == 3) {
			cellFactory = new AnalysisFactory();
		} else if (expandType == 2) {
			cellFactory = new FormFactory();
		} else {
			cellFactory = new BaseFactory();
		}
		SheetUtils.calculateDefaultParent(elementCase);
		// Index 0 holds the references registered with calcContext and index 1 those registered
		// with blockRegistry.
		List[] lists = collectFormulaRefs();
		List sheetRefs = lists[0];
		List blockRefs = lists[1];
		rowCount = elementCase.getRowCount();
		columnCount = elementCase.getColumnCount();
		Iterator floatIt = elementCase.floatIterator();
		// Each float element sets lastColumn and lastRow to the larger of the grid size and the
		// column or row just past its end point.
		while (floatIt.hasNext()) {
			FloatElement floatElement = (FloatElement)floatIt.next();
			Object[] bounds = ReportHelper.calculateLastColumnAndRowOfFloatElement(elementCase, floatElement);
			lastColumn = Math.max(columnCount, ((Point)bounds[0]).x + 1);
			lastRow = Math.max(rowCount, ((Point)bounds[0]).y + 1);
		}
		// Allocated before the loop below, which fills it through createLeadCell.
		cellBlocks = new LeadCell[rowCount][columnCount];
		int length = cellGrid2.length;
		for (int i = 0; i < length; i++) {
			ElementNode[] nodes = cellGrid2[i];
			for (ElementNode node : nodes) {
				createLeadCell(node);
			}
		}
		computed = new boolean[rowCount][columnCount];
		// Registration happens before any cell is prepared or calculated, and only for the context
		// objects this constructor received.
		if (calcContext != null) {
			calcContext.register(sheetRefs, this);
		}
		if (blockRegistry != null) {
			blockRegistry.register(blockRefs, this);
		}
		List orderedCells = new ArrayList(8);
		Iterator cellIt = elementCase.cellIterator();
		while (cellIt.hasNext()) {
			TemplateCellElement element = (TemplateCellElement)cellIt.next();
			if (hasExpandOrder(element)) {
				orderedCells.add(element);
			}
			prepareCell(element);
		}
		// Cells with an expand order are sorted after all cells are prepared, in reverse of their
		// iteration order.
		for (int i = orderedCells.size() - 1; i >= 0; i--) {
			sortExpandedCells((TemplateCellElement)orderedCells.get(i));
		}
		// The matrix is sized by the template's row and column counts and filled by
		// calculateCells.
		cellGrid = new CellMatrix(rowCount, columnCount);
		calculateCells(cellGrid);
	}

	private void finishExecution(int expandType, long startTime) {
		afterExecute();
		// Types 0 and 2 drop all state; type 3 links boxes first and keeps what the result needs;
		// type 1 falls through both branches, and only the time is logged.
		if (expandType == 0 || expandType == 2) {
		
			releaseState(false);
			
		} else if (expandType == 3) {
			// the box links are kept for the result
			linkSonBoxes();
			linkParentBoxes();
			releaseState(true);
		}
		
		long endTime = System.currentTimeMillis();
		FRContext.getLogger().info(new StringBuffer().append(Inter.getLocText("INFO-End_Executing_Report")).append("\t").append(Inter.getLocText("INFO-Time_Taken")).append(":").append(endTime - startTime).append("ms!").toString());
			
	}
	
	/**
	 * When keepResultEnv is true, the cells keep their boxes and the executor keeps cellBlocks and
	 * cellInfoMap; the rest goes either way.
	 */
	private void releaseState(boolean keepResultEnv) {
		elementCase = null;
		calculator = null;
		dataContext  = null;
		cellGrid2 = null;
		computed = null;
		if (!keepResultEnv) {
			// Must run before cellGrid is cleared below, since it walks that grid to detach each
			// origin cell from its box.
			for (int i = 0; i < cellGrid.grid.length; i++) {
				for (int j = 0; j < cellGrid.grid[i].length; j++) {
					ExpandableCell ec = cellGrid.grid[i][j];
					// only the cell at its own origin is handled
					if (ec != null) {
					 if (ec.getColumn() != j || ec.getRow() != i) {
						continue;
					 } else {
						ec.setBox(null);
					 }
					}
				}
			}
			cellBlocks = null;
			cellInfoMap = null;
		}
		calcContext = null;
		blockRegistry = null;
		exTool = null;
		cellGrid = null;
		cellBuffer = null;
		cellNameMap = null;
	}
	
	/**
	 * Registers each cell as a son box of its left and up neighbors.
	 */	
	private void linkSonBoxes() {
		for (int i = 0; i < cellGrid.grid.length; i++) {
			for (int j = 0; j < cellGrid.grid[i].length; j++) {
				ExpandableCell ec = cellGrid.grid[i][j];
				// only the cell at its own origin is handled
				if (ec != null) {
				 if (ec.getColumn() != j || ec.getRow() != i) {
					continue;
				 }
				} else {
					continue;
				}
				ExpandNode left = ec.getLeftNeighbor();
				ExpandNode up = ec.getUpNeighbor();
				
				// A neighbor reached through both left and up receives the same cell twice.
				if (left != null) {
					((ExpandValueBase)left).addSonBoxCE((ExpandValueBase)ec);
				}
				if (up != null) {
					((ExpandValueBase)up).addSonBoxCE((ExpandValueBase)ec);
				}
			}
		}
	}

	/**
	 * Numbers the boxes of each lead cell and links it to its son and parent lead cells.
	 */	
	private void linkParentBoxes() {
		for (int i = 0; i < cellBlocks.length; i++) {
			for (int j = 0; j < cellBlocks[i].length; j++) {
				LeadCell block = cellBlocks[i][j];
				if (block == null) {
					continue;
				}
				
				final BoxElement[] boxs = block.getBoxes();
				if (boxs != null) {
					// Box index is the box's position in its lead cell's array, starting at 0.
					for (int m = 0; m < boxs.length; m++) {
						((AnalysisBox)boxs[m]).boxIndex = m;
					}
				}
				// Lead boxes are resolved before the son and parent links are set;
				// resolveLeadBoxes reads only cellGrid2 and cellBlocks, not those links.
				resolveLeadBoxes(block);				
				
				ElementNode n = cellGrid2[block.getRowIndex()][block.getColumnIndex()];
				if (n.children != null) {
					// One son entry per child node, in the node's children order, each mapped to
					// the LeadCell at the child's position.
					block.sonBEBs = new BoxElementBase[n.children.size()];
					for (int k = 0; k < n.children.size(); k++) {
						
						CellElement son = ((ElementNode)n.children.get(k)).element;
						block.sonBEBs[k] = cellBlocks[son.getRow()][son.getColumn()];
					}
				}
				
				if (n.left != null) {
					CellElement leftCe = n.left.element;
					block.leftParBEB = cellBlocks[leftCe.getRow()][leftCe.getColumn()];
				}
				if (n.up != null) {
					CellElement upCe = n.up.element;
					block.upParBEB = cellBlocks[upCe.getRow()][upCe.getColumn()];
				}
			}
		}
	}
	
	private void resolveLeadBoxes(LeadCell block) {
		// A lead cell with both leads already set is done; this stops repeated work when several
		// children share a parent.
		if (block.getLeftLeadBEB() != null && block.getUpLeadBEB() != null) {
			return;
		}

		ElementNode n = cellGrid2[block.getRowIndex()][block.getColumnIndex()];
		LeadCell leftParBEB = null;
		if (n.left != null) {
			leftParBEB = cellBlocks[n.left.element.getRow()][n.left.element.getColumn()];
			// Parents are resolved first so their leads can be inherited below; the recursion
			// follows left and up links and ends only where that chain ends.
			resolveLeadBoxes(leftParBEB);
		}
		LeadCell upParBEB = null;
		if (n.up != null) {
			upParBEB = cellBlocks[n.up.element.getRow()][n.up.element.getColumn()];
			resolveLeadBoxes(upParBEB);
		}
	
		final Object val = block.templateElement.getValue();
		boolean flag = false;
		if (val instanceof DSColumn) {
			final DSColumn ds = (DSColumn)val;
			// A summary column does not expand by itself, so it takes its leads from its parents
			// like a plain cell.
			if (ds.getGrouper() instanceof SummaryGrouper) {
				flag = true;
			} else if (!ds.isReselect() && ds.getParameters().length <= 0) {
				List leftCells = new ArrayList();
				List upCells = new ArrayList();
				collectGroupCells(block, ds, leftCells, upCells);
				// At most one group cell may come from each side; with more, the lead is ambiguous
				// and the block is marked as an error.
				if (leftCells.size() <= 1 && upCells.size() <= 1) {
					resolveLeadBEB(block, leftParBEB, upParBEB, leftCells.size() > 0 ? (LeadCell)leftCells.get(0) : null,
							upCells.size() > 0 ? (LeadCell)upCells.get(0) : null);
				} else {
					markLeadError(block);
				}
			} else {
				// A reselecting or parameterised column leads itself on both axes.
				block.leftLeadBEB = block.upLeadBEB = block;
			}
		} else if (val instanceof Formula && block.leftLeadBEB == BoxElementBase.BEB_SELF_MARK_EXPAND_FORMULA) {
			block.leftLeadBEB = block.upLeadBEB = block;
			//子格可能是DSColumn，也可能公式，需要Mark
			if (n.children != null) {
				for (int i = 0; i < n.children.size(); i++) {
					ElementNode subNode = ((ElementNode)n.children.get(i));
					LeadCell subBlock = cellBlocks[subNode.element.getRow()][subNode.element.getColumn()];
					final Object subVal = subNode.element.getValue();
					// Plain DSColumn children and formula children without the expand mark are
					// skipped; other children whose left or up parent is this node lead themselves
					// on that axis.
					if (subVal instanceof DSColumn || (subVal instanceof Formula && subBlock.leftLeadBEB != BoxElementBase.BEB_SELF_MARK_EXPAND_FORMULA)) {
						continue;
					}
					
					if (subNode.left == n) {
						subBlock.leftLeadBEB = subBlock;
					}
					if (subNode.up == n) {
						subBlock.upLeadBEB = subBlock;
					}
				}
			}
		} else {
			// Any other value, such as plain text or a formula without the expand mark, inherits
			// its leads from its parents.
			flag = true;
		}
		
		if (flag) {
			if (leftParBEB != null) {
				if (leftParBEB.templateElement.getValue() instanceof DSColumn) {
					// For example, with a left parent A that is a DSColumn whose leads are both A,
					// the block's left lead becomes A and its up lead is untouched, since A leads
					// itself upward.
					block.leftLeadBEB = leftParBEB.leftLeadBEB;
					if (leftParBEB.upLeadBEB != leftParBEB) {
						if (block.upLeadBEB == null) {
							block.upLeadBEB = leftParBEB.upLeadBEB;
						} else {
							// A second, different up lead from a parent is a conflict and is
							// recorded as BEB_ERROR rather than chosen.
							block.upLeadBEB = BoxElementBase.BEB_ERROR;
						}
					}
				} else {//例如Formula
					if (block.leftLeadBEB == null) {
						block.leftLeadBEB = block;
					}
				}
			} else {
				block.leftLeadBEB = block;
			}
			// The up parent is handled the same way, filling only leads still null and marking an
			// error where a set lead meets a parent that does not lead itself.
			if (upParBEB != null) {
				if (upParBEB.templateElement.getValue() instanceof DSColumn) {
					if (block.leftLeadBEB == null) {
						block.leftLeadBEB = upParBEB.leftLeadBEB;
					} else {
						if (upParBEB.leftLeadBEB != upParBEB) {
							block.leftLeadBEB = BoxElementBase.BEB_ERROR;
						}
					}

					if (block.upLeadBEB == null) {
						block.upLeadBEB = upParBEB.upLeadBEB;
					} else {
						if (upParBEB.upLeadBEB != upParBEB) {
							block.upLeadBEB = BoxElementBase.BEB_ERROR;
						}
					}					
				} else {
					if (block.upLeadBEB == null) {
						block.upLeadBEB = block;
					}
				}				
			} else {
				// No up parent, so the block leads itself upward unless an earlier step already
				// set the lead.
				if (block.upLeadBEB == null) {
					block.upLeadBEB = block;
				}
			}
		}
	}
}
