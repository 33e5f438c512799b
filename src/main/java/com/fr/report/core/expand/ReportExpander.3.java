package com.fr.report.core.expand;

import com.fr.analysis.core.AnalysisRWorkSheet;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartHyperlink;
import com.fr.data.TableDataSource;
import com.fr.report.AbstractResECWorkSheet;
import com.fr.report.CellCase;
import com.fr.report.CellElement;
import com.fr.report.Elem;
import com.fr.report.ElementCase;
import com.fr.report.FloatElement;
import com.fr.report.FormRWorkSheet;
import com.fr.report.PageRWorkSheet;
import com.fr.report.Report;
import com.fr.report.ResultECReport;
import com.fr.report.ResultElementCase;
import com.fr.report.TemplateElementCase;
import com.fr.report.TemplateReport;
import com.fr.report.WidgetAttrElem;
import com.fr.report.WorkSheet;
import com.fr.report.poly.AnalyECBlock;
import com.fr.report.poly.PageECBlock;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.script.NameSpace;
import com.fr.report.script.core.ExTool;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.report.web.ui.Widget;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ReportExpander extends AbstractExpander {
    private LeadCell[][] cellBlocks;
    private TemplateElementCase elementCase;
    private TemplateReport templateReport;
    private Map cellMap = new HashMap();
    private int rowCount;
    private ReportDataSetFunction dataSetFunction = null;
    private ExpandContext expandContext;
    private static final Object SHARED;

    interface ExpandableCell extends CellElement, ExpandNode {
        void setIndex(int i);

        int getIndex();

        BoxElement getBox();

        void setBox(BoxElement boxElement);

        Object getOriginalValue();

        boolean isExpandable();

        boolean isLeadCell();
    }

    /**
     * grid[r][c] holds the cell covering result slot (r, c); a spanning cell is stored in each
     * slot it covers and counts as placed only where its own row and column equal the slot.
     * rowMapping[r] and columnMapping[c] give the template row and column that slot comes from
     */
    private final class CellMatrix implements CellCase {
        int[] rowMapping;
        int[] columnMapping;
        ExpandableCell[][] grid;
        private List pending = new ArrayList();

        /**
         * iterates over the cells anchored in one row, so a spanning cell is returned once; a row
         * outside the grid yields nothing
         */
        private class RowCellIterator implements Iterator {
            private int rowIndex;
            int columnIndex = -1;
            int nextIndex = 0;
            CellElement current;

            public RowCellIterator(int row) {
                rowIndex = row;
                advance();
            }

            public boolean hasNext() {
                return current != null;
            }

            public Object next() {
                if(!hasNext()) throw new NoSuchElementException("At last element");
                CellElement next = current;
                advance();
                return next;
            }

            public void remove() {
                CellMatrix.this.removeCell(columnIndex, rowIndex);
            }

            private void advance() {
                ExpandableCell next = null;
                if(rowIndex < 0 || rowIndex >= grid.length) {
                    current = null;
                    return;                        
                }
                while(nextIndex < grid[rowIndex].length) {
                    next = grid[rowIndex][nextIndex];
                    columnIndex = nextIndex;
                    nextIndex++;
                    if(next != null && next.getColumn() == columnIndex && next.getRow() == rowIndex) {
                        current = next;
                        return;
                    }
                }
                current = null;
            }
        }
        
        /**
         * each entry of list is an int[4]: insert position in the current rows, first and last
         * current row to copy, and repeat count; entries must come in ascending insert position,
         * or the negative copy length throws. For 5 rows and the single entry {2, 1, 2, 3}, 6 rows
         * are added: rows 0 and 1 stay, rows 2 to 7 map to current rows 1, 2, 1, 2, 1, 2, and
         * current rows 2 to 4 become rows 8 to 10
         */
        private void expandRows(List list) {
            int[][] data = (int[][]) list.toArray(new int[list.size()][]);
            int newLength = 0;
            for(int i = 0; i < data.length; i++)
                newLength += (data[i][2] - data[i][1] + 1) * data[i][3];
            int[] oldMapping = rowMapping;
            rowMapping = new int[oldMapping.length + newLength];
            ExpandableCell[][] oldGrid = grid;
            grid = new ExpandableCell[oldGrid.length + newLength][];
            int oldRow = 0, newRow = 0;
            for(int i = 0; i < data.length; i++) {
                System.arraycopy(oldMapping, oldRow, rowMapping, newRow, data[i][0] - oldRow);
                while(oldRow < data[i][0]) {
                    grid[newRow] = oldGrid[oldRow];
                    for(int k = 0; k < grid[newRow].length; k++)
                        if(grid[newRow][k] != null) grid[newRow][k].setRow(newRow);
                    oldRow++;
                    newRow++;
                }
                for(int j = 0; j < data[i][3]; j++)
                    for(int m = data[i][1]; m <= data[i][2]; m++) {
                        rowMapping[newRow] = oldMapping[m];
                        // inserted rows start empty; only their mapping is taken from the source
                        // rows
                        grid[newRow] = new ExpandableCell[columnMapping.length];
                        newRow++;
                    }
            }
            System.arraycopy(oldMapping, oldRow, rowMapping, newRow, oldMapping.length - oldRow);
            while(oldRow < oldMapping.length) {
                grid[newRow] = oldGrid[oldRow];
                for(int k = 0; k < grid[newRow].length; k++)
                    if(grid[newRow][k] != null) grid[newRow][k].setRow(newRow);
                oldRow++;
                newRow++;
            }
        }
        
        /**
         * inserts data.length * count rows before row, filling their mapping with data repeated
         * count times; e.g. row 3, data {1, 2}, count 2 maps rows 3 to 6 to 1, 2, 1, 2. Returns
         * data.length, not the number of rows added
         */
        private int repeatRows(int row, int[] data, int count) {
            int newRow, newLength = data.length * count;
            int[] oldMapping = rowMapping;
            rowMapping = new int[oldMapping.length + newLength];
            System.arraycopy(oldMapping, 0, rowMapping, 0, row);
            for(int i = 0; i < count; i++)
                System.arraycopy(data, 0, rowMapping, row + i * data.length, data.length);
            System.arraycopy(oldMapping, row, rowMapping, row + newLength, oldMapping.length - row);
            ExpandableCell[][] oldGrid = grid;
            grid = new ExpandableCell[oldGrid.length + newLength][];
            System.arraycopy(oldGrid, 0, grid, 0, row);
            for(int i = row, c = row + newLength; i < c; i++)
                grid[i] = new ExpandableCell[columnMapping.length];
            System.arraycopy(oldGrid, row, grid, row + newLength, oldGrid.length - row);
            List inspects = new ArrayList();
            // only the rows pushed down are re-indexed; the inserted rows are still empty
            for(int i = row + newLength, c = rowMapping.length; i < c; i++)
                for(int j = 0; j < grid[i].length; j++)
                    if(grid[i][j] != null) {
                        // a spanning cell sits in every slot it covers, so it is moved once, from
                        // its anchor slot, and remembered in inspects; spans anchored above row
                        // keep their row
                        if(grid[i][j].getRowSpan() > 1) {
                            if(grid[i][j].getRow() < row || inspects.contains(grid[i][j]))
                                continue;
                            if(grid[i][j].getRow() == i - newLength && grid[i][j].getColumn() == j) {
                                newRow = grid[i][j].getRow() + newLength;
                                grid[i][j].setRow(newRow);
                                inspects.add(grid[i][j]);
                            }
                        } else {
                            grid[i][j].setRow(i);
                        }
                    }
            return data.length;
        }
        
        /**
         * same entry layout and ordering rule as expandRows, applied to columns
         */
        private void expandColumns(List list) {
            int[][] data = (int[][]) list.toArray(new int[list.size()][]);
            int newLength = 0;
            for(int i = 0; i < data.length; i++)
                newLength += (data[i][2] - data[i][1] + 1) * data[i][3];
            int[] oldMapping = columnMapping;
            columnMapping = new int[oldMapping.length + newLength];
            int oldColumn = 0, newColumn = 0;
            for(int i = 0; i < data.length; i++) {
                System.arraycopy(oldMapping, oldColumn, columnMapping, newColumn, data[i][0] - oldColumn);
                newColumn += data[i][0] - oldColumn;
                oldColumn = data[i][0];
                for(int j = 0; j < data[i][3]; j++)
                    for(int m = data[i][1]; m <= data[i][2]; m++) {
                        columnMapping[newColumn] = oldMapping[m];
                        newColumn++;
                    }
            }
            System.arraycopy(oldMapping, oldColumn, columnMapping, newColumn, oldMapping.length - oldColumn);
            // every grid row is expected to be as long as the old column mapping
            for(int j = 0; j < grid.length; j++) {
                ExpandableCell[] oldCells = grid[j];
                grid[j] = new ExpandableCell[oldMapping.length + newLength];
                newColumn = oldColumn = 0;
                for(int i = 0; i < data.length; i++) {
                    while(oldColumn < data[i][0]) {
                        grid[j][newColumn] = oldCells[oldColumn];
                        if(grid[j][newColumn] != null) grid[j][newColumn].setColumn(newColumn);                                  
                        oldColumn++;
                        newColumn++;
                    }
                    // skip the inserted slots, leaving them null in this row
                    newColumn += data[i][3] * (data[i][2] - data[i][1] + 1);
                }
                while(oldColumn < oldCells.length) {
                    grid[j][newColumn] = oldCells[oldColumn];
                    if(grid[j][newColumn] != null) grid[j][newColumn].setColumn(newColumn);
                    oldColumn++;
                    newColumn++;
                }
            }
        }
        
        /**
         * inserts data.length columns before column, using data itself as their mapping; the new
         * slots stay empty and the count of added columns is returned
         */
        private int insertColumns(int column, int[] data) {
            int newLength = data.length;
            int[] oldMapping = columnMapping;
            columnMapping = new int[oldMapping.length + newLength];
            System.arraycopy(oldMapping, 0, columnMapping, 0, column);
            System.arraycopy(data, 0, columnMapping, column, newLength);
            System.arraycopy(oldMapping, column, columnMapping, column + newLength, oldMapping.length - column);
            // for each row, shift the old cells right and correct their column indexes
            for(int j = 0; j < grid.length; j++) {
                ExpandableCell[] oldCells = grid[j];
                grid[j] = new ExpandableCell[oldMapping.length + newLength];
                System.arraycopy(oldCells, 0, grid[j], 0, column);
                System.arraycopy(oldCells, column, grid[j], column + newLength, oldCells.length - column);
                int count = 0;
                for(int i = column + newLength, c = grid[j].length; i < c; i++)
                    if(grid[j][i] != null) {
                        // count walks the consecutive slots of one spanning cell and gives each
                        // the first slot, e.g. a span of 3 at slots 7, 8, 9 gets column 7 three
                        // times before count resets; this relies on the span's slots being
                        // contiguous
                        if(grid[j][i].getColumnSpan() > 1) {
                            count++;
                            int span = grid[j][i].getColumnSpan();
                            if(count <= span)
                                grid[j][i].setColumn(i + 1 - count);
                            if(count == span)
                                count = 0;
                        } else {
                            grid[j][i].setColumn(i);
                        }
                    }
            }
            return data.length;
        }
        
        private ResultECReport createResultSheet(WorkSheet sheet, int persistent, boolean outputAsForm, 
                boolean adjustMode) 
        {
            AbstractResECWorkSheet result;
            // persistent selects the result type: 3 analysis, 1 ECResultSheet, 2 form, anything
            // else a page sheet
            if(persistent == 3) result = new AnalysisRWorkSheet(cellBlocks);
            else if(persistent == 1) result = new ECResultSheet(ReportExpander.this);
            else if(persistent == 2) result = new FormRWorkSheet();
            else result = new PageRWorkSheet();
            try {
                sheet.cloneWithoutCellCase(result);
            } catch(CloneNotSupportedException ce) {
                // the checked clone exception is rethrown unchecked
                throw new RuntimeException(ce);
            }
            // prepareSheet may hand back a different sheet from layoutSheet, so its return value
            // replaces result
            result = prepareSheet(result, sheet, persistent, outputAsForm, adjustMode);
            // the element cache is not built for persistent 1
            if (persistent != 1) {
                result.cacheCellElement(800, 1, false);
            }
            return result;
        }
        
        private ResultECBlock createResultBlock(PolyECBlock eBlock, int persistent) {
            ResultECBlock eResBlock = null;
            // a block becomes an analysis block only for persistent 3
            if (persistent == 3) {
                eResBlock = new AnalyECBlock();
            } else {
                eResBlock = new PageECBlock();
            }

            try {
                eBlock.cloneWithoutCellCase(eResBlock);
            } catch (CloneNotSupportedException ex) {
                throw new RuntimeException(ex);
            }
            ResultECBlock result = prepareBlock(eResBlock, eBlock);
            result.cacheCellElement(800, 1, false);
            return result;
        }

        /**
         * pending is a flat list of four entries per element and readers step through it by four,
         * so the order must not change; bindCell is null for floats
         */
        private void addPendingElement(ExpandableCell bindCell, Object value, int w, int h) {
            pending.add(bindCell);          // 0, 4, 8
            pending.add(value);             // 1, 5, 9
            pending.add(new Integer(w));    // 2, 6, 10
            pending.add(new Integer(h));    // 3, 7, 11
        }
        
        /**
         * a link naming a cell matches only an ExpandableCell, one naming a float only a
         * FloatElement; anything else gives false
         */
        private boolean matchesHyperlink(ChartHyperlink link, Object holder) {
            boolean isRelation = false;
            if(link.getColRow() != null && holder instanceof ExpandableCell)
                isRelation = ColumnRow.valueOf(link.getColRow()).equals(((ExpandableCell)holder).getColumnRow());
            else if(link.getFloatName() != null && holder instanceof FloatElement)
                isRelation = link.getFloatName().equals(((FloatElement)holder).getName());
            return isRelation;
        }

        /**
         * pop links are left alone; a link matching several pending holders keeps the chart and
         * size of the last match
         */
        private void applyHyperlinks(ChartCollection collection) {
            ChartHyperlink[] links = collection.getChartHyperlink();
            for(int k = 0; k < links.length; k++) {
                if(links[k].isPop()) continue;
                int i = 0;
                while(pending.size() - i >= 4) {
                    ExpandableCell cell = (ExpandableCell)pending.get(i++);
                    Object holder = pending.get(i++);
                    int w = ((Integer)pending.get(i++)).intValue();
                    int h = ((Integer)pending.get(i++)).intValue();
                    if(!(holder instanceof Elem)) continue;
                    Elem container = (Elem)holder;
                    if(!matchesHyperlink(links[k], container)) continue;
                    links[k].setChartCollection((ChartCollection)container.getValue());
                    links[k].setWidth(w);
                    links[k].setHeight(h);
                }
            }
        }
        
        private void resolveChartRelations() {
            // link the chart hyperlinks to their target charts
            int i = 0;
            // this pass must run before the next one, since applyHyperlinks casts matched values
            // to ChartCollection and the next pass replaces them with painters
            while(pending.size() - i >= 4) {
                ExpandableCell cell = (ExpandableCell)pending.get(i++);
                Object holder = pending.get(i++);
                int w = ((Integer)pending.get(i++)).intValue();
                int h = ((Integer)pending.get(i++)).intValue();
                if(holder instanceof Elem) {
                    Elem container = (Elem)holder;
                    if(container.getValue() instanceof ChartCollection)
                        applyHyperlinks((ChartCollection)container.getValue());
                }
            }
            // replace the charts by their result values and collect their dependences
            i = 0;
            List depends = new ArrayList();
            while(pending.size() - i >= 4) {
                ExpandableCell bindCell = (ExpandableCell)pending.get(i++);
                Object holder = pending.get(i++);
                int w = ((Integer)pending.get(i++)).intValue();
                int h = ((Integer)pending.get(i++)).intValue();
                if(holder instanceof ExpandableCell) {
                    ExpandableCell expcell = (ExpandableCell)holder;
                    if(expcell.getValue() instanceof ChartCollection) {
                        ChartCollection collection = (ChartCollection)expcell.getValue();
                        // the ID joins the template cell's column-row with its result position, so
                        // copies of one template chart get distinct IDs
                        collection.setID("Cells__" + expcell.getColumnRow().toString() + "__" +
                                ColumnRow.valueOf(expcell.getColumn(), expcell.getRow()));
                        Object pointer = buildChartPainter(bindCell, collection, w, h);
                        expcell.setValue(pointer);
                        if(collection.getDependence(calculator) != null)
                            depends.addAll(Arrays.asList(collection.getDependence(calculator)));
                    }
                } else if(holder instanceof FloatElement) {
                    FloatElement container = (FloatElement)holder;
                    if(container.getValue() instanceof ChartCollection) {
                        ChartCollection collection = (ChartCollection)container.getValue();
                        collection.setID("Float__" + container.getName());
                        // only float charts have their formulas dealt with here
                        collection.dealFormula(calculator);
                        Object pointer = buildChartPainter(bindCell, collection, w, h);
                        container.setValue(pointer);
                        if(collection.getDependence(calculator) != null)
                            depends.addAll(Arrays.asList(collection.getDependence(calculator)));
                    }
                }
                
            }
            // mark the widgets that the charts depend on
            for(int row = 0; row < grid.length; row++)
                for(int col = 0; col < grid[row].length; col++)
                    if(grid[row][col] != null && grid[row][col].getRow() == row && 
                            grid[row][col].getColumn() == col) 
                    {
                        if(!(grid[row][col] instanceof WidgetAttrElem)) continue;
                        Widget widget = ((WidgetAttrElem)grid[row][col]).getWidget();
                        if(widget == null || widget.getWidgetName() == null) continue;
                        // a widget matches only when its name appears after "$" in full upper or
                        // full lower case
                        if(depends.contains("$" + widget.getWidgetName().toUpperCase()) ||
                                depends.contains("$" + widget.getWidgetName().toLowerCase())) 
                        {
                            widget.setChartRelated(true);
                        }
                    }
            // emptied so the next sheet or block starts with no queued charts
            pending.clear();
        }
        
        private ResultECBlock prepareBlock(ResultECBlock resBlock, PolyECBlock eBlock) {
            resBlock.setCellCase(this);
            // blocks always expand with persistent 0
            NameSpace snapshot = setupNameSpace(resBlock, elementCase, 0);
            calculator.setAttribute(ElementCase.class, resBlock);
            calculator.setAttribute(Report.class, templateReport);
            calculator.setAttribute(TableDataSource.class, templateReport.getBook());
            evaluateReportHeaderFooter(templateReport, true);
            // block cells are always prepared with adjustMode true
            prepareCells(resBlock, true, false, true);            
            resolveChartRelations();
            ElementScriptUtils.dealFloatElementScripts(resBlock, calculator);
            resBlock.recalculateCellCase();
            int[][] result = expandIndexes(resBlock);
            // the name space pushed by setupNameSpace stays in place until the indexes are
            // expanded
            calculator.removeNameSpace(snapshot);
            resBlock.setRowMappingArray(result[0]);
            resBlock.setColumnMappingArray(result[1]);
            return resBlock;
        }

        private AbstractResECWorkSheet prepareSheet(AbstractResECWorkSheet resSheet, WorkSheet eSheet, int persistent, 
                boolean outputAsForm, boolean adjustMode) 
        {
            resSheet.setCellCase(this);
            NameSpace snapshot = setupNameSpace(resSheet, elementCase, persistent);
            calculator.setAttribute(ElementCase.class, resSheet);
            // a sheet acts as its own Report, where a block uses the template report
            calculator.setAttribute(Report.class, resSheet);
            calculator.setAttribute(TableDataSource.class, eSheet.getTableDataSource());
            evaluateReportHeaderFooter(resSheet, false);
            prepareCells(resSheet, adjustMode, outputAsForm, persistent == 0);
            // resolve chart links
            resolveChartRelations();
            ElementScriptUtils.dealFloatElementScripts(resSheet, calculator);
            // lay out page sheets by the worksheet's direction
            if(resSheet instanceof PageRWorkSheet && eSheet.getTemplateReport() instanceof WorkSheet) {
                WorkSheet document = eSheet;
                // layout runs only when a worksheet attribute is present and its direction is not
                // 2
                if(document.getWorkSheetAttr() != null && document.getWorkSheetAttr().getDirection() != 2)
                    resSheet = layoutSheet((PageRWorkSheet)resSheet, document.getWorkSheetAttr());
            }
            resSheet.recalculateCellCase();
            int[][] result = expandIndexes(resSheet);
            calculator.removeNameSpace(snapshot);
            resSheet.setRowMappingArray(result[0]);
            resSheet.setColumnMappingArray(result[1]);
            return resSheet;
        }

        private NameSpace setupNameSpace(ResultElementCase resCase, ElementCase eCase, int persistent) {
            // register the script tool and the cell name space
            calculator.setAttribute(ExTool.TAG, exTool);
            CellNameSpace cns = new CellNameSpace();
            // returned so the caller can remove this name space once the case is finished
            calculator.pushNameSpace(cns);
            
            // expand every cell at its own anchor position
            for(int row = 0; row < grid.length; row++)
                for(int col = 0; col < grid[row].length; col++)
                    if(grid[row][col] != null && grid[row][col].getRow() == row && 
                            grid[row][col].getColumn() == col)
                    {
                        // expanding only at the anchor slot expands each spanning cell once
                        expandSpan(grid[row][col], persistent);
                    }
            // move the floats to their result positions, queue charts and evaluate formulas
            Iterator flts = resCase.floatIterator();
            while(flts.hasNext()) {
                FloatElement fe = (FloatElement)flts.next();
                // floats are moved from template to result coordinates before their charts are
                // queued
                fe.setColumn(mapColumn(fe.getColumn(), true));
                fe.setRow(mapRow(fe.getRow(), true));
                Object obj = fe.getValue();
                if(obj instanceof ChartCollection)
                    addPendingElement(null, fe, fe.getWidth().toPixI(96), 
                            fe.getHeight().toPixI(96));
                else if(obj instanceof Formula) {
                    try {
                        String formula = ((Formula)obj).getContent();
                        // the first character of the formula content is dropped before evaluation;
                        // on an evaluation error the float keeps its Formula
                        fe.setValue(calculator.evalValue(formula.substring(1)));
                    } catch (UtilEvalError ex) {
                        FRContext.getLogger().error(ex.getMessage(), ex);
                    }
                }
            }
            // align row heights and column widths
            int count = rowMapping.length;
            // each result row takes the height of its template row, e.g. rowMapping {0, 1, 1, 1,
            // 2} gives rows 1 to 3 the height of template row 1
            for(int i = 0; i < count; i++)
                resCase.setRowHeight(i, eCase.getRowHeight(rowMapping[i]));
            count = columnMapping.length;
            for(int i = 0; i < count; i++)
                resCase.setColumnWidth(i, eCase.getColumnWidth(columnMapping[i]));
            return cns;
        }
    }
}
