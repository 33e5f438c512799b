/*
 * Turns the cells of a report template into an expanded result grid and builds what the results
 * need from it. ReportExpander keeps the template, a CellMatrix of expanded cells and a
 * Calculator. The calculator's attributes, keyed by private static objects, carry the current cell
 * position, the stack of cells or boxes being evaluated and the set of boxes under expansion.
 * BoxElement and LeadCell group template cells into boxes whose cells are built once, on first
 * request, by a BaseFactory subclass; CellMatrix places those cells, inserts rows and columns with
 * mappings back to template indexes, and prepares result sheets or blocks in a fixed order of
 * steps. Name spaces resolve cell references, ranges and dataset functions for formulas, chart
 * data is assembled from the cells a chart definition refers to, and the write-mode result sheet
 * inserts and deletes cells by each cell's insert policy.
 */
package com.fr.report.core.expand;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.ListSet;
import com.fr.chart.Chart;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartPainter;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chart.plot.GanttPlot;
import com.fr.chart.plot.XYPlot;
import com.fr.report.CellElement;
import com.fr.report.TemplateReport;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.util.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.fr.base.ArrayUtils;
import com.fr.base.Constants;
import com.fr.base.FCloneable;
import com.fr.base.Inter;
import com.fr.base.ResultFormula;
import com.fr.base.ShrinkFitable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AnDSColumn;
import com.fr.report.CalculatableResWorkSheet;
import com.fr.report.CellCase;
import com.fr.report.CellElementValueConverter;
import com.fr.report.FloatElement;
import com.fr.report.TemplateCellElement;
import com.fr.report.WriteCellElement;
import com.fr.report.WriteReport;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellInsertPolicyAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.FormException;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.BlockIntervalLiteral;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.DatasetFunctionCall;
import com.fr.report.script.core.parser.SheetIntervalLiteral;
import com.fr.report.web.ui.FieldEditor;
import java.util.NoSuchElementException;
import com.fr.analysis.core.AnalysisRWorkSheet;
import com.fr.chart.ChartHyperlink;
import com.fr.data.TableDataSource;
import com.fr.report.AbstractResECWorkSheet;
import com.fr.report.Elem;
import com.fr.report.ElementCase;
import com.fr.report.FormRWorkSheet;
import com.fr.report.PageRWorkSheet;
import com.fr.report.Report;
import com.fr.report.ResultECReport;
import com.fr.report.ResultElementCase;
import com.fr.report.TemplateElementCase;
import com.fr.report.WidgetAttrElem;
import com.fr.report.WorkSheet;
import com.fr.report.poly.AnalyECBlock;
import com.fr.report.poly.PageECBlock;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.script.NameSpace;
import com.fr.report.script.core.ExTool;
import com.fr.report.web.ui.Widget;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.AbstractElementCase;
import com.fr.report.Cell;
import com.fr.report.DynamicAttrElem;
import com.fr.report.PresentValueElem;
import com.fr.report.ReportHF;
import com.fr.report.WorkSheetAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
import java.awt.Image;
import java.awt.Point;
import com.fr.base.DeathCycleException;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.AbstractFormCellElement;
import com.fr.report.AbstractPageCellElement;
import com.fr.report.AnalyCellElement;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.parser.Node;
import java.util.Set;

/**
 * The expander shares one calculator with all its inner classes, and the code here casts that
 * calculator's attributes without null checks. So the ColumnRow attribute, the list under
 * nullMarker and the values under HASH_SET_KEY, HASH_MAP_KEY and REPORT_KEY must already be set
 * before charts are built or boxes expanded.
 */
public final class ReportExpander extends AbstractExpander {

    private TemplateReport report;

    private ElementNode[][] cellGrid2;

    private ExpandState expandState;

    // Key of the calculator attribute holding the stack of cells whose chart is being evaluated.
    private static final Object nullMarker = new Object();

    /**
     * Groups the boxes by the cell they belong to and hands each group to the lead cell
     * found at that cell's position.
     *
     * @param boxCells boxCells
     */
    private void distributeCells(BoxElement[] boxCells) {
        // Maps each owning cell to the list of its boxes; linkGroups fills it once per box.
        // Because it is a HashMap, the groups reach their lead cells in no set order.
        Map parentMap = new HashMap();
        CellElement boxCell;
        List boxList;
        // Grouping the box by parent.
        for (int i = 0; i < boxCells.length; i++) {
            linkGroups(boxCells[i], parentMap);
        }
        Iterator iter = parentMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            boxCell = (CellElement) entry.getKey();
            boxList = (List) entry.getValue();
            // The lead cell is looked up at the owning cell's column and row; when none exists
            // there, the whole group of boxes is dropped without error.
            LeadCell boxParent = this.findLeadCell(boxCell.getColumn(), boxCell.getRow(), true);
            if (boxParent != null) {
                // setBoxes only stores the array, replacing any earlier boxes of the lead cell;
                // unlike the LeadCell constructor and addBox, it does not point each box's group
                // back at the lead cell.
                boxParent.setBoxes((BoxElement[]) boxList.toArray(new BoxElement[boxList.size()]));
            }
        }
    }

    /**
     * Find a ChartPainter for expand relative of cell.
     *
     * @param cell          cell
     * @param chartCollection chartCollection
     * @param colSpanSize colSpanSize
     * @param rowSpanSize rowSpanSize
     * @return chart painter
     */
    private ChartPainter buildChartPainter(ExpandableCell cell, ChartCollection chartCollection, int colSpanSize, int rowSpanSize) {
        // A missing or empty collection yields null, and resolveChartRelations then stores that
        // null as the holder's value.
        if (chartCollection == null || chartCollection.getChartSize() == 0) {
            return null;
        }
        // The current ColumnRow attribute is swapped for the bound cell's position so the chart
        // formulas below evaluate relative to that cell; the saved value is put back just before
        // the painter is built. With no bound cell, as for float charts, the attribute is cleared
        // instead.
        ColumnRow oldColumnRow = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        if (cell != null) {
            calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
        } else {
            calculator.setAttribute(ColumnRow.class, null);
        }

        // Get chart selected.
        Chart chart = chartCollection.getSelectedChart();

        // Find a report chart data definition for a top definition of chart data.
        TopDefinition dataDefinition = chartCollection.getFilterDefinition();

        // XY and Gantt plots keep their category labels as they come. Every other plot passes
        // labels through a ListSet here and in buildLabeledMatrix and buildMatrix, where values
        // are then placed by label rather than by position.
        boolean checkStringValue = !(chart.getPlot() instanceof XYPlot || chart.getPlot() instanceof GanttPlot);

        // Data built from the collection's table data is the result unless the filter definition
        // is a ReportDataDefinition; in that case the block below replaces it with data read from
        // report cells.
        ChartData chartData = chartCollection.dealChartTableData(calculator, checkStringValue);

        if (dataDefinition instanceof ReportDataDefinition) {

            ReportDataDefinition reportDefinition = (ReportDataDefinition) dataDefinition;
            // data holds one value list per series and seriesNames holds the matching name at the
            // same index, so a name and its value list are always added together.
            List data = new ArrayList();
            List seriesNames = new ArrayList();
            List categoryNames = new ArrayList();

            List seriesDefinitionList = reportDefinition.getSeriesList();

            // The category expression is evaluated to an FArray; collectCellElements keeps
            // duplicate cells here and sorts them by row, then column.
            FArray fArray = ReportDataDefinition.calculateChartDataDefinition(reportDefinition.getCategoryName(),
                    calculator);
            ExpandableCell[] cellNames = collectCellElements(fArray, false);
            // When all elements are cell arrays holding at least one cell in total, labels are
            // read from the sorted cells and repeated by span. Otherwise each element is handled
            // by its kind: cell arrays give one label per cell with no repetition, primitives are
            // skipped, and other values are stringified.
            if (hasCellElements(fArray)) {
                for (int i = 0; i < cellNames.length; i++) {
                    // Skip primitive values.
                    if (cellNames[i].getValue() instanceof Primitive) {
                        continue;
                    }

                    // Repeat the label once per extra span gained in expansion.
                    int l = cellNames[i].getColumnSpan() - cellNames[i].getBox().getTemplateElement().getColumnSpan() +
                            cellNames[i].getRowSpan() - cellNames[i].getBox().getTemplateElement().getRowSpan() + 1;

                    // Example: a template cell one column wide that expanded to a cell three
                    // columns and one row wide gives l = 3 - 1 + 1 - 1 + 1 = 3, so its label is
                    // added three times, once per column it now covers.
                    for (int j = 0; j < l; j++) {
                        categoryNames.add(Utils.objectToString(resolveFormulaValue(cellNames[i].getValue())));
                    }
                }
            } else {
                FArray series = fArray;
                for (int index = 0; index < series.length(); index++) {
                    if (series.elementAt(index) instanceof ExpandableCell[]) {
                        ExpandableCell[] valueArr = (ExpandableCell[]) series.elementAt(index);
                        for (int i = 0; i < valueArr.length; i++) {
                            categoryNames.add(Utils.objectToString(resolveFormulaValue(valueArr[i].getValue())));
                        }
                    } else if (series.elementAt(index) instanceof Primitive) {
                        continue;
                    } else {
                        // Plain values become labels directly; a Formula here is stringified as it
                        // is, not resolved, unlike the cell values above.
                        categoryNames.add(Utils.objectToString(series.elementAt(index)));
                    }
                }
            }

            // Each series definition adds its rows to data. A series whose name was already seen,
            // from this or an earlier definition, appends its values to that earlier row instead
            // of starting a new one.
            for (int i = 0; i < seriesDefinitionList.size(); i++) {
                ReportDataDefinition.SeriesDefinition seriesDef =
                        (ReportDataDefinition.SeriesDefinition) seriesDefinitionList.get(i);
                // Push the current cell while the series name is evaluated.
                LinkedList list = (LinkedList) calculator.getAttribute(nullMarker);
                // The bound cell is on the list kept under nullMarker only while the series name
                // is evaluated and is popped right after; the value expression further down is
                // evaluated without it.
                list.add(cell);
                FArray array1 = ReportDataDefinition.calculateChartDataDefinition(seriesDef.getSeriesName(), calculator);
                list.removeLast();
                // Index i of these series names names row i of the value grid built below.
                ListSet snames = new ListSet();
                // Unlike the category call, duplicate cells are dropped here through a HashSet
                // before sorting by row, then column.
                ExpandableCell[] cellNames1 = collectCellElements(array1, true);
                boolean cellArray1 = hasCellElements(array1);
                if (cellArray1) {
                    for (int j = 0; j < cellNames1.length; j++) {
                        // Donot add primitive value to snames but empty string "" is fine.
                        if (cellNames1[j].getValue() instanceof Primitive) {
                            continue;
                        }
                        snames.add(Utils.objectToString(resolveFormulaValue(cellNames1[j].getValue())));
                    }
                } else {
                    FArray values = array1;
                    for (int index1 = 0; index1 < values.length(); index1++) {
                        if (values.elementAt(index1) instanceof ExpandableCell[]) {
                            ExpandableCell[] cellElArr = (ExpandableCell[]) values.elementAt(index1);
                            for (int j = 0; j < cellElArr.length; j++) {
                                snames.add(Utils.objectToString(resolveFormulaValue(cellElArr[j].getValue())));
                            }
                        } else if (values.elementAt(index1) instanceof Primitive) {
                            continue;
                        } else {
                            snames.add(Utils.objectToString(
                                        resolveFormulaValue(values.elementAt(index1))));
                        }
                    }
                }

                // The value expression decides the layout: an all-cell result goes through the
                // grid path, anything else through the flat list path further down.
                FArray array = ReportDataDefinition.calculateChartDataDefinition(seriesDef.getValue(), calculator);
                if (hasCellElements(array)) {
                    //Find the boundary cells, for judge is uniqueValue (1 series) or crossTable.
                    Object[][] ddd = toCellValueGrid(array);
                    if (cellArray1) {
                        ExpandableCell[] cells = collectCellElements(array, true);
                        ExpandableCell[] arrCell = cellNames1;
                        // A single-row or single-column grid is rebuilt by label matching only
                        // when the category, series and value cells line up exactly; otherwise
                        // buildMatrix places the values by counts and neighbours.
                        if (ddd.length == 1 || ddd.length > 0 && ddd[0].length == 1) {
                            // Row case: all three cell sets start at the same column and their
                            // last cells end at the same column plus span. Example: categories in
                            // columns 0 to 2, a series cell spanning columns 0 to 2 and values in
                            // columns 0 to 2 all start at 0 and end at 3.
                            if (ddd.length == 1 && cellNames.length > 0 && arrCell.length > 0 &&
                                    cellNames[0].getColumn() == arrCell[0].getColumn() &&
                                    arrCell[0].getColumn() == cells[0].getColumn() &&
                                    cellNames[cellNames.length - 1].getColumn() + cellNames[cellNames.length - 1].getColumnSpan()
                                            == arrCell[arrCell.length - 1].getColumn() + arrCell[arrCell.length - 1].getColumnSpan() &&
                                    arrCell[arrCell.length - 1].getColumn() + arrCell[arrCell.length - 1].getColumnSpan()
                                            == cells[cells.length - 1].getColumn() + cells[cells.length - 1].getColumnSpan()) {
                                ddd = buildLabeledMatrix(cellNames, arrCell, cells, checkStringValue, categoryNames);
                            } else if (ddd.length > 0 && ddd[0].length == 1 &&
                                    cellNames.length > 0 && arrCell.length > 0 &&
                                    cellNames[0].getRow() == arrCell[0].getRow() &&
                                    arrCell[0].getRow() == cells[0].getRow() &&
                                    cellNames[cellNames.length - 1].getRow() + cellNames[cellNames.length - 1].getRowSpan()
                                            == arrCell[arrCell.length - 1].getRow() + arrCell[arrCell.length - 1].getRowSpan() &&
                                    arrCell[arrCell.length - 1].getRow() + arrCell[arrCell.length - 1].getRowSpan()
                                            == cells[cells.length - 1].getRow() + cells[cells.length - 1].getRowSpan()) {

                                ddd = buildLabeledMatrix(cellNames, arrCell, cells, checkStringValue, categoryNames);
                            } else {
                                ddd = buildMatrix(cellNames, arrCell, cells, checkStringValue);
                            }
                        } else {
                            // A grid with several rows and columns is treated as a cross table; it
                            // is transposed whenever the tests below find the categories running
                            // along its rows, so that rows become series.
                            boolean transpose = false;
                            if (cellNames.length > 0 && arrCell.length > 0 && cells.length > 0 &&
                                    (cellNames[0].equals(cells[0].getLeftNeighbor()) ||
                                            arrCell[0].equals(cells[0].getUpNeighbor()))) {
                                transpose = true;
                            } else if (cellNames.length > 0 && cells.length > 0 &&
                                    cellNames[0].getColumn() == cells[0].getColumn() - 1 &&
                                    cellNames[0].getRow() == cells[0].getRow()
                                    || arrCell.length > 0 && cells.length > 0 &&
                                    arrCell[0].getRow() == cells[0].getRow() - 1 &&
                                    arrCell[0].getColumn() == cells[0].getColumn()) {
                                // Positional form of the neighbour test: a category cell directly
                                // left of the first value on the same row, or a series cell
                                // directly above it in the same column.
                                transpose = true;
                            } else if (ddd.length > 0 && cellNames.length != arrCell.length &&
                                    cellNames.length == ddd.length && arrCell.length == ddd[0].length) {
                                // Count test example: 3 categories, 2 series and a 3 by 2 grid
                                // mean the categories run down the rows, so the grid becomes 2 by
                                // 3 with one row per series.
                                transpose = true;
                            }
                            // Plain transpose: t[j][i1] takes ddd[i1][j], so a rows-by-columns
                            // grid becomes columns-by-rows; an empty grid stays empty.
                            if (transpose) {
                                int rowCount = ddd.length;
                                int colCount = (rowCount == 0) ? 0 : ddd[0].length;
                                Object[][] t = new Object[colCount][rowCount];
                                for (int i1 = 0; i1 < rowCount; i1++) {
                                    for (int j = 0; j < colCount; j++) {
                                        t[j][i1] = ddd[i1][j];
                                    }
                                }
                                ddd = t;
                            }
                        }
                    } else if (!cellArray1 && !(snames.size() > 1) && ddd.length >= 1 && ddd[0].length == 1) {
                        //没有单元格构成系列值,但是列头是单元格,计算后表现成竖排的表
                        //只存在一个系列值时进行转置
                        Object[][] temp = new Object[1][ddd.length];
                        // Example: a 4 by 1 column of values becomes a 1 by 4 row, which is then
                        // read as one series of four values.
                        for (int j = 0; j < ddd.length; j++) {
                            temp[0][j] = ddd[j][0];
                        }
                        ddd = temp;
                    }

                    // Each grid row is stored as one series. Row i takes the i-th series name and
                    // joins an existing series of that name if there is one; rows beyond the
                    // available names each get a new series with a null name.
                    int rowCount = ddd.length;
                    int colCount = (rowCount == 0) ? 0 : ddd[0].length;
                    for (int i1 = 0; i1 < rowCount; i1++) {
                        List inner;
                        if (i1 < snames.size()) {
                            int sIndex1 = seriesNames.indexOf(snames.get(i1));
                            if (sIndex1 != -1) {
                                inner = (java.util.ArrayList) data.get(sIndex1);
                            } else {
                                inner = new ArrayList();
                                seriesNames.add(snames.get(i1));
                                data.add(inner);
                            }
                        } else {
                            inner = new ArrayList();
                            seriesNames.add(null);
                            data.add(inner);
                        }

                        for (int j = 0; j < colCount; j++) {
                            inner.add(resolveFormulaValue(ddd[i1][j]));
                        }
                    }
                } else {
                    // Flat path: only the first series name is used, and every value of the array
                    // is appended to that one series. Cell arrays are flattened in their own order
                    // and primitives are skipped; with no series name at all, the values are
                    // dropped.
                    if (snames.size() > 0) {
                        int index2 = 0;
                        int sIndex = seriesNames.indexOf(snames.get(index2));
                        List inner;
                        if (sIndex != -1) {
                            inner = (java.util.ArrayList) data.get(sIndex);
                        } else {
                            inner = new ArrayList();
                            seriesNames.add(snames.get(index2));
                            data.add(inner);
                        }
                        FArray fa = array;
                        for (int hh = 0; hh < fa.length(); hh++) {
                            if (fa.elementAt(hh) instanceof ExpandableCell[]) {
                                ExpandableCell[] cel = (ExpandableCell[]) fa.elementAt(hh);
                                for (int le = 0; le < cel.length; le++) {
                                    inner.add(resolveFormulaValue(cel[le].getValue()));
                                }
                            } else if (fa.elementAt(hh) instanceof Primitive) {
                                continue;
                            } else {
                                inner.add(resolveFormulaValue(fa.elementAt(hh)));
                            }
                        }
                    }
                }
            }

            // When labels are matched by value, the category labels pass through a ListSet, as the
            // matrix builders do for their columns, so the label count agrees with their column
            // count.
            if (checkStringValue) {
                ListSet classValuesSet = new ListSet();
                for (int i = 0; i < categoryNames.size(); i++) {
                    classValuesSet.add(categoryNames.get(i));
                }
                categoryNames = new ArrayList(classValuesSet);
            }

            // Series may hold different numbers of values; padToRectangle fills the short ones
            // with null so the table is rectangular.
            Object[][] table = padToRectangle(data);

            // seriesNames has exactly one entry per row of data, so this array has table.length
            // entries.
            Object[] seriesArray = seriesNames.toArray(new Object[table.length]);
            Object[] categoryArray;

            if (table.length > 0) {
                // Labels beyond the table width are dropped. When there are fewer labels than
                // columns, toArray leaves the trailing entries of the presized array null; for
                // example, 2 labels and 3 columns give {first, second, null}.
                while (categoryNames.size() > table[0].length) {
                    categoryNames.remove(categoryNames.size() - 1);
                }
                categoryArray = categoryNames.toArray(new Object[table[0].length]);
            } else {
                categoryNames.clear();
                categoryArray = new Object[0];
            }

            // The condition falls back to a single empty category, series and value when there are
            // no rows, or no labels and no series, so the chart receives at least one entry.
            ChartData reportChartData = new ReportChartData(categoryArray, seriesArray, table);
            if (reportChartData == null ||
                    table.length == 0 ||
                    reportChartData.getCategoryLabelCount() == 0 &&
                            reportChartData.getSeriesCount() == 0) {
                reportChartData = new ReportChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}}, false);
            }
            // The filter definition post-processes the cell-based data with the calculator; its
            // result may still be null or empty, which the check below covers.
            chartData = dataDefinition.createTopChartData(reportChartData, calculator);
        }

        // Assure that chartData is not null.
        if (chartData == null ||
                chartData.getCategoryLabelCount() == 0 &&
                        chartData.getSeriesCount() == 0) {
            // Same one-entry fallback for the table-data path and for a null or empty result from
            // createTopChartData.
            chartData = new ReportChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}}, false);
        }

        // Restores the position saved on entry, so later evaluations see the caller's cell again.
        calculator.setAttribute(ColumnRow.class, oldColumnRow);

        // Create chart painter
        ChartPainter chartPainter = (chartData != null) ? chartCollection.createChartPainter(chartData, calculator, colSpanSize, rowSpanSize) : null;
        return chartPainter;
    }



    /**
     * True only if every element is an ExpandableCell array and together they hold at least one
     * cell. Example: [two cells, "x"] gives false because of the string, and an empty FArray or
     * [empty array] gives false because no cell is found.
     */
    private boolean hasCellElements(FArray farray) {
        int elementSize = 0;
        for (int i = 0; i < farray.length(); i++) {
            if (farray.elementAt(i) instanceof ExpandableCell[]) {
                elementSize += ((ExpandableCell[]) farray.elementAt(i)).length;
            } else {
                return false;
            }
        }
        if (elementSize == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every element must be an ExpandableCell array, as the callers check with hasCellElements
     * before calling; a plain value would make the cast fail.
     */
    private Object[][] toCellValueGrid(FArray farray) {
        List rows = new ArrayList();
        // Distinct rows and columns are kept in order of first appearance, not sorted, and each
        // one becomes one grid row or column.
        IntList rowIndex = new IntList();
        IntList colIndex = new IntList();
        ExpandableCell[] cellArray;
        ExpandableCell cell;
        for (int i = 0; i < farray.length(); i++) {
            cellArray = (ExpandableCell[]) farray.elementAt(i);
            rows.add(cellArray);
            for (int j = 0; j < cellArray.length; j++) {
                cell = cellArray[j];
                if (!rowIndex.contain(cell.getRow())) {
                    rowIndex.add(cell.getRow());
                }
                if (!colIndex.contain(cell.getColumn())) {
                    colIndex.add(cell.getColumn());
                }
            }
        }
        // Example: cells at row 5 column 2, row 5 column 3 and row 6 column 2 give a 2 by 2 grid
        // whose slot for row 6, column 3 stays null.
        Object[][] arr = new Object[rowIndex.size()][colIndex.size()];
        for (int i = 0; i < rows.size(); i++) {
            cellArray = (ExpandableCell[]) rows.get(i);
            for (int j = 0; j < cellArray.length; j++) {
                // Primitive values leave their slot null; a later cell at the same row and column
                // overwrites an earlier one.
                if (cellArray[j].getValue() instanceof Primitive) {
                    continue;
                }
                int realRow = 0;
                int realCol = 0;
                int row = cellArray[j].getRow();
                int col = cellArray[j].getColumn();
                // Finds the grid row for this cell's row; a match exists because every row was
                // recorded in the first pass.
                for (int m = 0; m < rowIndex.size(); m++) {
                    if (rowIndex.get(m) == row) {
                        realRow = m;
                        break;
                    }
                }
                for (int n = 0; n < colIndex.size(); n++) {
                    if (colIndex.get(n) == col) {
                        realCol = n;
                        break;
                    }
                }
                arr[realRow][realCol] = resolveFormulaValue(cellArray[j].getValue());
            }
        }
        return arr;
    }

    /**
     * Build a matrix using the Category and the series and value cell array,
     * pairing each value cell with the category and series cells that cover it.
     * The matched category labels replace the content of categoryValues.
     */
    private Object[][] buildLabeledMatrix(ExpandableCell[] cellNames, ExpandableCell[] srsNames,
                                        ExpandableCell[] cells, boolean checkString, List categoryValues) {
        // The caller's label list is emptied first and refilled with one label per matched value
        // cell, replacing the labels it held.
        categoryValues.clear();
        List realCategories = new ArrayList();
        ListSet realCategoriesSet = new ListSet();
        List seriesValues = new ArrayList();
        ListSet seriesValuesSet = new ListSet();
        // xx and yy only move forward, so the category and series cells must be in the same
        // row-then-column order as the value cells, as collectCellElements returns them. A
        // category or series cell matches a value when it covers the value's whole column range or
        // its whole row range.
        for (int i = 0, xx = 0, yy = 0; i < cells.length; i++) {
            while (xx < cellNames.length) {//Category
                if (cellNames[xx].getColumn() <= cells[i].getColumn() &&
                        (cellNames[xx].getColumn() + cellNames[xx].getColumnSpan()) >= (cells[i].getColumn() + cells[i].getColumnSpan())) {
                    break;
                }
                if (cellNames[xx].getRow() <= cells[i].getRow() &&
                        (cellNames[xx].getRow() + cellNames[xx].getRowSpan()) >= (cells[i].getRow() + cells[i].getRowSpan())) {
                    break;
                }
                xx++;
            }
            while (yy < srsNames.length) {//Series
                if (srsNames[yy].getColumn() <= cells[i].getColumn() &&
                        (srsNames[yy].getColumn() + srsNames[yy].getColumnSpan()) >= (cells[i].getColumn() + cells[i].getColumnSpan())) {
                    break;
                }
                if (srsNames[yy].getRow() <= cells[i].getRow() &&
                        (srsNames[yy].getRow() + srsNames[yy].getRowSpan()) >= (cells[i].getRow() + cells[i].getRowSpan())) {
                    break;
                }
                yy++;
            }
            // A value is recorded only when both a category cell and a series cell were found,
            // which keeps seriesValues and realCategories parallel.
            if (yy < srsNames.length && xx < cellNames.length) {
                String str = Utils.objectToString(resolveFormulaValue(cellNames[xx].getValue()));
                realCategories.add(str);
                realCategoriesSet.add(str);
                String str2 = Utils.objectToString(resolveFormulaValue(srsNames[yy].getValue()));
                seriesValues.add(str2);
                seriesValuesSet.add(str2);
            }
        }
        categoryValues.addAll(realCategories);
        // Rows are the distinct series labels; columns are the distinct category labels when
        // matching by label, and otherwise one column per matched value.
        List xList = new ArrayList(seriesValuesSet);
        List yList = new ArrayList();
        if (checkString) {
            yList.addAll(realCategoriesSet);
        } else {
            yList.addAll(realCategories);
        }
        Object[][] ddd = new Object[xList.size()][yList.size()];
        for (int i = 0; i < seriesValues.size(); i++) {
            int yIndex = xList.indexOf(seriesValues.get(i));
            // Without label matching, the column is the value's position i. Example: categories A
            // and B in columns 0 and 1, one series S spanning both, and values v0 and v1 in
            // columns 0 and 1 give a 1 by 2 grid {{v0, v1}}.
            int xIndex = checkString ? yList.indexOf(realCategories.get(i)) : i;
            if (yIndex >= 0 && xIndex >= 0) {
                if (cells[i].getValue() instanceof Primitive) {//Skip primitive values.
                    continue;
                }
                ddd[yIndex][xIndex] = resolveFormulaValue(cells[i].getValue());
            }
        }
        return ddd;
    }

    /**
     * Build a matrix using the classify and the series and value cell array.
     */
    private Object[][] buildMatrix(ExpandableCell[] cellNames, ExpandableCell[] srsNames,
                                 ExpandableCell[] cells, boolean checkStringValue) {
        // xList holds each category value once per cell, and xListSpan repeats it by the span
        // gained in expansion; the series lists below follow the same scheme. Labels are compared
        // as raw cell values, not as resolved formulas.
        List xList = new ArrayList();
        List xListSpan = new ArrayList();
        for (int i = 0; i < cellNames.length; i++) {
            // Skip primitive values.
            if (cellNames[i].getValue() instanceof Primitive) {
                continue;
            }
            xList.add(cellNames[i].getValue());
            // Repeat the value once per extra span gained in expansion.
            int l = cellNames[i].getColumnSpan() - cellNames[i].getBox().getTemplateElement().getColumnSpan() +
                    cellNames[i].getRowSpan() - cellNames[i].getBox().getTemplateElement().getRowSpan() + 1;
            for (int j = 0; j < l; j++) {
                xListSpan.add(cellNames[i].getValue());
            }
        }
        ListSet yListSet = new ListSet();
        List yListSpan = new ArrayList();
        for (int i = 0; i < srsNames.length; i++) {
            // Donot add primitive value to snames but empty string "" is fine.
            if (srsNames[i].getValue() instanceof Primitive) {
                continue;
            }
            yListSet.add(srsNames[i].getValue());
            // Repeat the value once per extra span gained in expansion.
            int l = srsNames[i].getColumnSpan() - srsNames[i].getBox().getTemplateElement().getColumnSpan() +
                    srsNames[i].getRowSpan() - srsNames[i].getBox().getTemplateElement().getRowSpan() + 1;
            for (int j = 0; j < l; j++) {
                yListSpan.add(srsNames[i].getValue());
            }
        }
        List yList = new ArrayList(yListSet);
        Object[][] ddd;
        int xs = 0;
        int ys = 0;

        // With label matching, the grid has one column per distinct category value; otherwise it
        // has one column per span-expanded category slot. Rows are the distinct series values in
        // both cases.
        if (checkStringValue) {
            ListSet classValuesSet = new ListSet();
            for (int i = 0; i < xList.size(); i++) {
                classValuesSet.add(xList.get(i));
            }
            xList = new ArrayList(classValuesSet);

            ddd = new Object[yList.size()][xList.size()];
            ys = yList.size();
            xs = xList.size();
        } else {
            ddd = new Object[yList.size()][xListSpan.size()];
            ys = yList.size();
            xs = xListSpan.size();
        }

        //先处理只有一个系列名称,系列值为一行并且竖着排成一列的情况
        if (ys == cells.length && xs <= 1) {
            ddd = new Object[ys][1];
            for (int i = 0; i < cells.length; i++) {
                ddd[i][0] = resolveFormulaValue(cells[i].getValue());
            }
        } else if (xs == cells.length && ys <= 1) {
            ddd = new Object[1][xs];
            for (int i = 0; i < cells.length; i++) {
                ddd[0][i] = resolveFormulaValue(cells[i].getValue());
            }
        } else if (yListSpan.size() == cells.length && xListSpan.size() == cells.length) {
            // Place each value by its series and category labels.
            for (int i = 0; i < cells.length; i++) {
                int yIndex = yList.indexOf(yListSpan.get(i));
                int xIndex = (checkStringValue ? xList.indexOf(xListSpan.get(i)) : i);
                if (yIndex >= 0 && xIndex >= 0) {
                    if (cells[i].getValue() instanceof Primitive) {
                        continue;
                    }
                    ddd[yIndex][xIndex] = resolveFormulaValue(cells[i].getValue());
                }
            }
        } else {
            // Otherwise values are filled in order: series by series if the first category cell is
            // the left or upper neighbour of the first value, else category by category. Example:
            // with 2 series, 3 categories and 6 values, the first way puts values 0 to 2 in row 0,
            // and the second puts values 0 and 1 in column 0.
            if (cellNames.length > 0 && cells.length > 0 &&
                    (cellNames[0].equals(cells[0].getLeftNeighbor()) ||
                            cellNames[0].equals(cells[0].getUpNeighbor()))) {
                // Fill series by series.
                int cellIndex = 0;
                for (int i = 0; i < yList.size(); i++) {
                    for (int j = 0; j < xList.size(); j++) {
                        // Grid slots beyond the number of values stay null; primitive values are
                        // skipped but still use up their slot.
                        if ((cellIndex < cells.length) &&
                                !(cells[cellIndex].getValue() instanceof Primitive)) {
                            ddd[i][j] = resolveFormulaValue(cells[cellIndex].getValue());
                        }
                        cellIndex++;
                    }
                }

            } else {
                // Fill category by category.
                int cellIndex = 0;
                for (int i = 0; i < xList.size(); i++) {
                    for (int j = 0; j < yList.size(); j++) {
                        if ((cellIndex < cells.length) &&
                                !(cells[cellIndex].getValue() instanceof Primitive)) {
                            ddd[j][i] = resolveFormulaValue(cells[cellIndex].getValue());
                        }
                        cellIndex++;
                    }
                }
            }
        }
        return ddd;
    }


    /**
     * Pad the input list to a rectangle.
     *
     * @param rows the input rows
     * @return the rectangle array
     */
    private Object[][] padToRectangle(List rows) {
        // Example: rows of sizes 3 and 1 give a 2 by 3 array whose second row is {x, null, null};
        // an empty list gives a 0 by 0 array.
        int rowCount = rows.size();
        int colCount = 0;
        for (int i = 0; i < rowCount; i++) {
            List row = (List) rows.get(i);
            if (row.size() > colCount) {
                colCount = row.size();
            }
        }

        Object[][] result = new Object[rowCount][colCount];

        for (int i = 0; i < rowCount; i++) {
            List row = (List) rows.get(i);
            for (int j = 0; j < colCount; j++) {
                if (j < row.size()) {
                    result[i][j] = row.get(j);
                } else {
                    result[i][j] = null;
                }
            }
        }
        return result;
    }

    /**
     * A Formula with a stored result returns that result; otherwise its content is evaluated now
     * by the shared calculator, and an evaluation error is logged and yields null. Any other
     * object passes through unchanged.
     */
    private Object resolveFormulaValue(Object obj) {
        Object value = null;
        if (obj instanceof Formula) {
            Formula fm = (Formula) obj;
            try {
                if (fm.getResult() != null) {
                    value = fm.getResult();
                } else {
                    value = calculator.evalValue(fm.getContent());
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else {
            value = obj;
        }
        return value;
    }

    /**
     * Collect the cell elements in the specified object.
     *
     * @param value  the value to be checked <code>ExpandableCell</code>s.
     * @param unique whether duplicate cells are dropped
     * @return the sorted single array of the cell elements.
     */
    private ExpandableCell[] collectCellElements(FArray value, boolean unique) {
        // Null or empty input gives an empty array, never null.
        if (value == null || value.length() == 0) {
            return new ExpandableCell[0];
        }
        // With unique set, a HashSet removes repeated cells by equals and hashCode and loses their
        // order; the sort below restores a fixed row-then-column order. Elements that are not cell
        // arrays are ignored.
        Collection cellElements = unique ? (Collection) new HashSet() : (Collection) new ArrayList();
        for (int i = 0; i < value.length(); i++) {
            if (value.elementAt(i) instanceof ExpandableCell[]) {
                List list = Arrays.asList((ExpandableCell[]) value.elementAt(i));
                if (list.size() > 0) {
                    cellElements.addAll(list);
                }
            }
        }
        ExpandableCell[] array = (ExpandableCell[]) cellElements.toArray(new ExpandableCell[cellElements.size()]);
        // Sort the cellElements. Sort by row at first and then by column.
        Arrays.sort(array, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                ExpandableCell ce1 = (ExpandableCell) o;
                ExpandableCell ce2 = (ExpandableCell) o1;
                int r1 = ce1.getRow();
                int r2 = ce2.getRow();
                int c;
                if ((c = r1 - r2) != 0) {
                    return c;
                }
                int c1 = ce1.getColumn();
                int c2 = ce2.getColumn();
                return c1 - c2;
            }
        });
        return array;
    }

    /**
     * A cell produced by the expand process.
     */
    interface ExpandableCell extends CellElement, ExpandNode {

        /**
         * setIndex and getIndex2 store and read the cell's 1-based position within its box, as
         * assigned by expandElements and addElement.
         */
        void setIndex(int i);

        int getIndex2();

        /**
         * The box this cell was expanded from; cells of one box share that box's neighbours and
         * template element.
         */
        BoxElement getBox();

        void setBox(BoxElement box);

        Object getValue2();

        boolean isExpandable();

        boolean isLeadCell();

        public int getExpandIndex();

        public Object getSourceValue();

        int getIndex();

        Object getOriginalValue();

        void setBox(CellContext box);

        Object getExpandValue();
    }
    private List cellBuffer = new ArrayList();

    /**
     * Template report read when blocks are prepared and when the shrink-to-fit mode is looked up
     * in prepareCells.
     */
    private TemplateReport templateReport;

    private int state;

    /**
     * Grid of expanded cells shared by the name spaces and the write-mode sheet; lookups go
     * through CellMatrix.getCell, which returns null outside the grid.
     */
    private CellMatrix cellGrid;

    /**
     * 数据集函数解析
     */
    private ReportDataSetFunction dataSetFunction = null;

    /**
     * 单元格工厂
     */
    private BaseFactory cellFactory;

    /**
     * Registry of sheets used to find this expander's sheet index, to look up sheets by name and
     * to resolve sheet references in formulas.
     */
    private SheetRegistry calcContext;

    /**
     * Registry of blocks used to resolve block references in formulas.
     */
    private BlockRegistry blockRegistry;

    /**
     * 计算主表格操作类
     * 
     * 
     */
    private final class CellNameSpace extends AbstractNameSpace {
        /**
         * 取得变量的值
         * 
         * @param key 键
         * @param calculator 计算器
         * @return Object 变量的值
         */
        public Object getVariable(Object key, Calculator calculator) {
            // Only the key "$$son_range_indexlist" is answered here; every other key yields null.
            // The position of the cell being calculated comes from the ColumnRow attribute; with
            // none set, or no list computed, an empty ArrayList is returned instead of an IntList.
            if ("$$son_range_indexlist".equals(key)) {
                ColumnRow cr = (ColumnRow) calculator.getAttribute(ColumnRow.class);

                IntList toFill = null;

                if (cr != null) {
                    toFill = computeSonIndexList(cr);
                }

                return toFill != null ? (Object) toFill : (Object) new ArrayList();
            }

            return null;
        }

        /**
         * 计算在扩展中子单元格对应的行
         * 
         * @return IntList 行索引列表
         */
        private IntList computeSonIndexList(ColumnRow cr) {
            //defaultFalse
            IntList fRowIndexList = new IntList(cellGrid.getRowCount());

            // The cell at the current position is looked up in the expanded grid; outside the grid
            // or on an empty slot the result is null.
            ExpandableCell source = cellGrid.getCell(cr.getRow(), cr.getColumn());

            if (source == null) {
                return null;
            }

            CellExpandAttr cea = source.getBox().getTemplateElement().getCellExpandAttr();

            // A cell without expand attributes, or with direction 2, has no dependent rows or
            // columns.
            if ((cea == null) || (cea.getDirection() == 2)) {
                return null;
            }

            IntList sonIndexList = new IntList();

            // Direction 0 with extendable 0 or 1 collects rows and puts -1 first. Direction 1 with
            // extendable 0 or 2 collects columns and puts the grid's row count first. Any other
            // pairing gives null.
            if ((cea.getDirection() == 0) &&
                    ((cea.getExtendable() == 0)
                            || (cea.getExtendable() == 1))) {
                // markSpanRows sets a 1 for every row covered by the source and by each cell
                // reached from it through visitLeads; the loop after it clears the source's own
                // rows again, so only the dependents' rows stay marked.
                markSpanRows(source, fRowIndexList, true);

                for (int i = 0; i < source.getRowSpan(); i++) {
                    fRowIndexList.set(source.getRow() + i, 0);
                }

                sonIndexList.add(-1);
            } else if ((cea.getDirection() == 1) &&
                    ((cea.getExtendable() == 0)
                            || (cea.getExtendable() == 2))) {
                markSpanRows(source, fRowIndexList, false);

                for (int i = 0; i < source.getColumnSpan(); i++) {
                    fRowIndexList.set(source.getColumn() + i, 0);
                }

                sonIndexList.add(cellGrid.getRowCount());
            } else {
                return null;
            }

            // Example: a source at row 3 with a one-row span, whose visited cells cover rows 4 and
            // 5, leaves marks at 4 and 5 and gives the list [-1, 4, 5].
            for (int ll = 0; ll < fRowIndexList.size(); ll++) {
                if (fRowIndexList.get(ll) == 1) {
                    sonIndexList.add(ll);
                }
            }

            return sonIndexList;
        }

        /**
		 * 在索引列表中标记出给定cell所扩展的行(或列)
		 * 
		 * @param src
		 *            原始值
		 * @param fRowIndexList
		 *            当前cell所扩展的所有行所对应的原始值
		 */
        private void markSpanRows(ExpandableCell src, IntList fRowIndexList,
                final boolean fVertical) {
            // The list is grown with zeros until it reaches the last row or column of the span, so
            // set never goes past its end.
            if (fVertical) {
                for (int i = 0; i < src.getRowSpan(); i++) {
                    while (fRowIndexList.size() <= (src.getRow() + i)) {
                        fRowIndexList.add(0); //defaultFalse
                    }

                    fRowIndexList.set(src.getRow() + i, 1);
                }
            } else {
                for (int i = 0; i < src.getColumnSpan(); i++) {
                    while (fRowIndexList.size() <= (src.getColumn() + i)) {
                        fRowIndexList.add(0); //defaultFalse
                    }

                    fRowIndexList.set(src.getColumn() + i, 1);
                }
            }

            // Each cell handed over by visitLeads is marked the same way and recursed into, in the
            // same direction.
            CellVisitor cVisitor = new CellVisitor() {
                public void visitCell(ExpandableCell cell) {
                    markSpanRows(cell, fRowIndexList, fVertical);
                }
            };

            visitLeads(src, cVisitor);
        }

    }

    /**
	 * 对于一个ExpandGroup中的所有ExpandableCell执行相同操作
	 * 
	 * 
	 */
    protected abstract static class CellArrayConsumer {
        /**
         * 对每一个ExpandGroup中的ExpandableCell调用相应的操作
         * 
         * @param cells
         *            组成一个ExpandableGroup的Cell集合
         */
        public abstract void handle(ExpandableCell cells[]);
    }

    /**
     * 对集合中的每一个单元格分别调用visitCell
     */
    protected abstract static class CellVisitor extends CellArrayConsumer {
        /**
         * Visits the group's cells in array order; subclasses override only visitCell.
         */
        public void handle(ExpandableCell[] cells) {
            for (int i = 0; i < cells.length; i++) {
                visitCell(cells[i]);
            }
        }

        protected abstract void visitCell(ExpandableCell cell);
    }

    /**
     * Expansion links shared by boxes and cells: neighbours, parents, position and the cells
     * behind the node.
     */
    public static interface ExpandNode {
        public ExpandNode getLeftNeighbor();

        public ExpandNode getUpNeighbor();

        public ColumnRow getColumnRow();

        public ExpandableCell[] getCells();

        ExpandNode getLeftParent();

        ExpandNode getUpParent();

        ColumnRow getLocation();

        ExpandableCell[] getChildren();
    }

    private class ReportNameSpace extends AbstractNameSpace {
        ReportNameSpace() {
        }

        /**
         * No cells give null, exactly one cell is returned unwrapped, and several are returned as
         * the array itself.
         */
        public Object getRelateCellElements(ColumnRow cr, Calculator calculator) {
            Object result = null;

            ExpandableCell[] ecs = elementsAt(cr);

            if (ArrayUtils.isEmpty(ecs)) {
                return result;
            } else if (ecs.length == 1) {
                return ecs[0];
            } else {
                return ecs;
            }

        }

        public Object getVariable(Object key, Calculator calculator) {
            Object result = null;

            // Keys are tried by type in this order, and only the first matching kind is resolved.
            // A null result from any branch falls through to the string cell-name lookup, which
            // yields null for keys that are not strings.
            if (key instanceof ColumnRowRange) {
                result = elementsInRange((ColumnRowRange) key);
            } else if(key instanceof DatasetFunctionCall){
                // The dataset function resolver is created on first use and reused by later calls.
                if(dataSetFunction == null){
                    dataSetFunction = new ReportDataSetFunction();
                }
                result = dataSetFunction.resolveDatasetFunction((DatasetFunctionCall)key);
            } else if (key instanceof CRAddress) {
				result = evalAddress((CRAddress) key);
			} else if (key instanceof ColumnRow) {
                result = elementsAt((ColumnRow) key);
            } else if(LicenseManager.Features.isAnalysisEnabled() &&
            			key instanceof AnDSColumn){
	    		result = getColumnValue(((AnDSColumn)key).getDsName(), ((AnDSColumn)key).getColumn());
            } else if(key instanceof SheetIntervalLiteral) {
            	SheetIntervalLiteral si = (SheetIntervalLiteral) key;
            	result = resolveSheetReference(calcContext, si.getSheetAtom(), si.getSheetName());
            } else if(key instanceof BlockIntervalLiteral) {
            	BlockIntervalLiteral bi = (BlockIntervalLiteral) key;
            	result = resolveBlockReference(blockRegistry, bi.getBlockAtom(), bi.getBlockName());
            }

            if (result != null) {
                return result;
            }

			return resolveCellName(key instanceof String ? (String) key : null, calculator);

        }

        private Object resolveCellName(String cellName, Calculator calculator) {
        	if(cellName == null) {
        		return null;
        	}
            // The pattern accepts a dollar sign, one or more word characters that are not digits,
            // then digits: for example "$B3" or "$AB12", but not "$3B". The dollar sign is
            // stripped before the position is parsed.
            if (cellName.matches("\\$[\\w&&\\D]+\\d+")) {
                Object evalValue = getCellValue(ColumnRow.valueOf(cellName.substring(1)), calculator);

                if (evalValue != null) {
                    return evalValue;
                }
            }
			return null;
		}
    }

    // refer to cell formula
    private class CellReferenceNameSpace extends AbstractNameSpace {
        /**
         * Lookup cache handed to elementsAtCached; the constructor keeps the caller's map itself.
         */
        private Map cellMap;

        CellReferenceNameSpace(Map cellMap) {
            this.cellMap = cellMap;
        }

        /**
         * @param key 关键字
         * @param calculator 计算器
         */
        public Object getVariable(Object key, Calculator calculator) {
            if (key instanceof String) {
                String kstr = (String) key;

                // Same cell-name pattern as in ReportNameSpace, for example "$C7"; the cells found
                // there are turned into one value by cv_of_ce_array with its flag false.
                // Non-string and non-matching keys yield null.
                if (kstr.matches("\\$[\\w&&\\D]+\\d+")) {
                    Object ce = CellElementValueConverter.cv_of_ce_array(elementsAtCached(ColumnRow.valueOf(kstr.substring(1)), cellMap), false);
                    return ce;
                }
            }

            return null;
        }
    }

    private final class CellMatrix implements CellCase {
        private static final long serialVersionUID = 1L;
        /**
         * For each grid row, the template row it came from; it is the identity until rows are
         * inserted. columnIndexes does the same for columns.
         */
        int[] rowIndexes;
        int[] columnIndexes;
        /**
         * A cell covering several slots is stored in each of them. Its anchor is the slot equal to
         * its own row and column, which is how the iterators and loops visit each cell only once.
         */
        ExpandableCell[][] cells;
        private List pendingElements = new ArrayList();

        /**
         * Starts with identity mappings, for example {0, 1, 2} for 3 rows, and an empty grid of
         * that size.
         */
        CellMatrix(int rows, int cols) {
            rowIndexes = new int[rows];

            for (int i = 0; i < rows; i++)
                rowIndexes[i] = i;

            columnIndexes = new int[cols];

            for (int j = 0; j < cols; j++)
                columnIndexes[j] = j;

            cells = new ExpandableCell[rows][cols];
        }

        /**
         * 
         * @param row 行号
         * @param col 列号
         * @return 该位置的单元格，越界时为null
         */
        private ExpandableCell getCell(int row, int col) {
            // Each row is checked against its own length, so rows of different widths are
            // tolerated.
            if (row >= 0 && row < cells.length && col >= 0 && col < cells[row].length) {
                return cells[row][col];
            }
            return null;
        }

        /**
         * 
         * @param ec 要放置的单元格
         * @param row 行号
         * @param col 列号
         * @return 放置的单元格
         */
        private ExpandableCell placeCell(ExpandableCell ec, int row, int col) {
            // The cell takes the given position and is stored only in its anchor slot; span slots
            // are not filled, and any cell already there is replaced without its other slots being
            // cleared.
            ec.setColumn(col);
            ec.setRow(row);

            cells[row][col] = ec;

            return ec;
        }

        private class RowCellIterator implements Iterator {
            private int rowIndex;
            int columnIndex = -1;
            int nextIndex = 0;
            CellElement current;

            public RowCellIterator(int rowIndex) {
                this.rowIndex = rowIndex;
                advance();
            }

            public boolean hasNext() {
                return current != null;
            }

            public Object next() {
                if (!hasNext())
                    throw new NoSuchElementException("At last element");
                CellElement ret = current;
                advance();
                return ret;
            }

            public void remove() {
                removeCell(columnIndex, rowIndex);
            }

            /**
             * Scans forward from nextIndex for the next cell anchored in this row, skipping empty
             * slots and slots covered by cells anchored elsewhere; a row outside the grid gives an
             * empty iterator.
             */
            private void advance() {
                if (rowIndex < 0 || rowIndex >= cells.length) {
                    current = null;
                    return;
                }

                while (nextIndex < cells[rowIndex].length) {
                    ExpandableCell cell = cells[rowIndex][nextIndex];

                    // 当前索引后移到下一位置,以供下一次判断
                    columnIndex = nextIndex;
                    nextIndex++;

                    // 如果该单元格不为空,且以当前位置为起点
                    if (cell != null && cell.getColumn() == columnIndex && cell.getRow() == rowIndex) {
                        current = cell;
                        return;
                    }
                }

                current = null;
            }
        }

        /**
         * 把多个单元格的值合并到一个新单元格里并放到指定位置.
         * @param row 行号
         * @param col 列号
         * @return 合并后的单元格
         */
        private ExpandableCell createMergedCell(ExpandableCell[] ecs, int row, int col) {
            // ecs must hold at least one cell; the merged cell reuses the first cell's box and
            // becomes that box's only element.
            Object value = CellElementValueConverter.cv_of_ce_array(ecs, true);

            ExpandableCell merged = cellFactory.createElement(value, ecs[0].getBox());

            merged.getBox().elements = new ExpandableCell[] { merged };

            merged.setColumn(col);
            merged.setRow(row);

            // Child boxes whose left or upper neighbour was a cell of this box are pointed at the
            // merged cell, so the children link to the cell that remains.
            if (merged.getBox().children != null) {
                for (int i = 0; i < merged.getBox().children.length; i++) {
                    BoxElement child = merged.getBox().children[i];

                    if (child.leftNeighbor instanceof ExpandableCell
                            && ((ExpandableCell) child.leftNeighbor).getBox() == merged.getBox())
                        child.leftNeighbor = merged;

                    if (child.upNeighbor instanceof ExpandableCell
                            && ((ExpandableCell) child.upNeighbor).getBox() == merged.getBox())
                        child.upNeighbor = merged;
                }
            }
            // Only the anchor slot is set, as in placeCell.
            cells[row][col] = merged;
            return merged;
        }
        /**
         * rowMapping, columnMapping and grid form a second grid used during expansion: each
         * mapping entry points a grid row or column back to a template index, and grid holds the
         * cells. setupNameSpace and resolveChartRelations work on these, while get, add and the
         * iterators use rowIndexes, columnIndexes and cells.
         */
        int[] rowMapping;
        int[] columnMapping;
        ExpandableCell[][] grid;
        /**
         * Charts waiting for their painters, stored flat as four entries per element: bound cell,
         * holder, width and height.
         */
        private List pending = new ArrayList();
        
        /**
         * Each entry is {insert before old row, first old row to copy, last old row to copy,
         * repeat count}, and entries must come in ascending order of their first field. Copied
         * rows get the template index of the rows they copy and empty cell arrays; old rows keep
         * their arrays and have their cells' row numbers updated.
         */
        private void expandRows(List list) {
            int[][] data = (int[][]) list.toArray(new int[list.size()][]);
            int newLength = 0;
            // Example: 5 rows and one entry {3, 1, 2, 2} give newLength = (2 - 1 + 1) * 2 = 4. Old
            // rows 0 to 2 stay, rows 3 to 6 map to old rows 1, 2, 1, 2, and old rows 3 and 4 move
            // to 7 and 8.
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
                        // New rows are as wide as the current column mapping.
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
         * Inserts count copies of the template rows in data at row and returns the number of rows
         * per copy, not the total. Example: row 2, data {4, 5} and count 3 add 6 rows at 2 to 7
         * mapping to 4, 5, 4, 5, 4, 5, and old row 2 moves to 8.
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
            // Cells at or below the insert are renumbered. One-row cells take their new row
            // directly. A multi-row cell is shifted once at its anchor and recorded in inspects so
            // its other rows do not shift it again; one that starts above the insert is left
            // alone.
            for(int i = row + newLength, c = rowMapping.length; i < c; i++)
                for(int j = 0; j < grid[i].length; j++)
                    if(grid[i][j] != null) {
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
         * Uses the same entry layout and ordering rule as expandRows, for columns. Every grid row
         * is rebuilt: old cells move right past the inserted columns and get their column numbers
         * updated, while the inserted slots stay empty.
         */
        private void expandColumns(List list) {
            int[][] data = (int[][]) list.toArray(new int[list.size()][]);
            int newLength = 0;
            // Example: 4 columns and one entry {2, 0, 0, 3} add 3 columns at positions 2 to 4
            // mapping to old column 0, and old columns 2 and 3 move to 5 and 6.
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
                    // Skips the slots of the inserted columns, so they stay null.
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
         * Inserts data.length columns at column, whose template indexes are the values in data,
         * and returns that count.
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
                // Cells to the right get their new column. For a multi-column cell, count walks
                // through its slots and sets the column to i + 1 - count, the first slot of the
                // run; for example, a cell two columns wide landing at 5 and 6 gets column 5 from
                // both slots.
                for(int i = column + newLength, c = grid[j].length; i < c; i++)
                    if(grid[j][i] != null) {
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
        
        /**
         * persistent picks the result type: 3 gives an analysis sheet over cellBlocks, 1 the
         * write-mode ECResultSheet, 2 a form sheet and any other value a page sheet. The template
         * sheet is cloned without cells, then prepareSheet fills the copy from this matrix.
         */
        private ResultECReport createResultSheet(WorkSheet sheet, int persistent, boolean outputAsForm, 
                boolean adjustMode) 
        {
            AbstractResECWorkSheet result;
            if(persistent == 3) result = new AnalysisRWorkSheet(cellBlocks);
            else if(persistent == 1) result = new ECResultSheet();
            else if(persistent == 2) result = new FormRWorkSheet();
            else result = new PageRWorkSheet();
            try {
                sheet.cloneWithoutCellCase(result);
            } catch(CloneNotSupportedException ce) {
                throw new RuntimeException(ce);
            }
            result = prepareSheet(result, sheet, persistent, outputAsForm, adjustMode);
            // Cell caching is skipped only for the ECResultSheet case.
            if (persistent != 1) {
                result.cacheCellElement(800, 1, false);
            }
            return result;
        }
        
        /**
         * persistent 3 gives an analysis block and any other value a page block; a failed clone is
         * rethrown unchecked.
         */
        private ResultECBlock createResultBlock(PolyECBlock eBlock, int persistent) {
            ResultECBlock eResBlock = null;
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
         * Queued entries are read back four at a time by applyHyperlinks and
         * resolveChartRelations; bindCell is null for float charts.
         */
        private void addPendingElement(ExpandableCell bindCell, Object value, int w, int h) {
            pending.add(bindCell);          // 0, 4, 8
            pending.add(value);             // 1, 5, 9
            pending.add(new Integer(w));    // 2, 6, 10
            pending.add(new Integer(h));    // 3, 7, 11
        }
        
        /**
         * A link names either a cell position or a float name. A cell holder matches through the
         * template position returned by getColumnRow, so every expanded copy of that template cell
         * matches.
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
         * Pop-up links are left alone. Each other link is bound to every pending holder that
         * matches it, so when several match, the last one in the queue supplies the link's
         * collection, width and height.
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
        
        /**
         * Three passes in this order: links are bound while the holders still carry their
         * ChartCollection, then each collection is replaced by its painter, then the widgets the
         * charts depend on are marked. Running the second pass first would leave no collections
         * for the links to bind to.
         */
        private void resolveChartRelations() {
            // link the chart hyperlinks to their target charts
            int i = 0;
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
                        // The ID joins the template position with the result position, so each
                        // expanded copy of one template chart gets its own ID.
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
                        // Float charts have their formulas evaluated here; cell charts were
                        // already evaluated on a clone in expandElements.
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
                        // Only anchored widget cells are checked. A widget is chart-related when a
                        // chart depends on "$" plus its name in all upper case or all lower case,
                        // so a dependence written in mixed case does not match.
                        if(!(grid[row][col] instanceof WidgetAttrElem)) continue;
                        Widget widget = ((WidgetAttrElem)grid[row][col]).getWidget();
                        if(widget == null || widget.getWidgetName() == null) continue;
                        if(depends.contains("$" + widget.getWidgetName().toUpperCase()) ||
                                depends.contains("$" + widget.getWidgetName().toLowerCase())) 
                        {
                            widget.setChartRelated(true);
                        }
                    }
            // The queue is emptied, so a later call starts from nothing.
            pending.clear();
        }
        
        /**
         * Runs in a fixed order: setupNameSpace expands the cells and pushes the cell name space,
         * then the attributes are set, the header and footer evaluated, the cells prepared with
         * runStarter on and cell scripts off, the charts resolved, the float scripts run and the
         * case recalculated. The pushed name space is removed before the mapping arrays are
         * stored.
         */
        private ResultECBlock prepareBlock(ResultECBlock resBlock, PolyECBlock eBlock) {
            resBlock.setCellCase(this);
            NameSpace snapshot = setupNameSpace(resBlock, elementCase, 0);
            calculator.setAttribute(ElementCase.class, resBlock);
            calculator.setAttribute(Report.class, templateReport);
            calculator.setAttribute(TableDataSource.class, templateReport.getBook());
            evaluateReportHeaderFooter(templateReport, true);
            prepareCells(resBlock, true, false, true);            
            resolveChartRelations();
            ElementScriptUtils.dealFloatElementScripts(resBlock, calculator);
            resBlock.recalculateCellCase();
            int[][] result = expandIndexes(resBlock);
            calculator.removeNameSpace(snapshot);
            resBlock.setRowMappingArray(result[0]);
            resBlock.setColumnMappingArray(result[1]);
            return resBlock;
        }

        /**
         * Same order as prepareBlock, but the Report attribute is the result sheet itself, table
         * data comes from the template sheet, and the cell flags come from adjustMode,
         * outputAsForm and persistent. Page sheets whose worksheet direction is not 2 are laid out
         * by layoutSheet, and the mappings go onto the sheet it returns.
         */
        private AbstractResECWorkSheet prepareSheet(AbstractResECWorkSheet resSheet, WorkSheet eSheet, int persistent, 
                boolean outputAsForm, boolean adjustMode) 
        {
            resSheet.setCellCase(this);
            NameSpace snapshot = setupNameSpace(resSheet, elementCase, persistent);
            calculator.setAttribute(ElementCase.class, resSheet);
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
            // The cell name space stays pushed for the whole preparation; the caller removes it
            // through the returned reference.
            CellNameSpace cns = new CellNameSpace();
            calculator.pushNameSpace(cns);
            
            // expand every cell at its own anchor position
            for(int row = 0; row < grid.length; row++)
                for(int col = 0; col < grid[row].length; col++)
                    if(grid[row][col] != null && grid[row][col].getRow() == row && 
                            grid[row][col].getColumn() == col)
                    {
                        // expandSpan runs once for each cell at its anchor slot in grid.
                        expandSpan(grid[row][col], persistent);
                    }
            // move the floats to their result positions, queue charts and evaluate formulas
            Iterator flts = resCase.floatIterator();
            while(flts.hasNext()) {
                FloatElement fe = (FloatElement)flts.next();
                // Float positions are translated from template indexes to result indexes, taking
                // the first grid position for each.
                fe.setColumn(mapColumn(fe.getColumn(), true));
                fe.setRow(mapRow(fe.getRow(), true));
                Object obj = fe.getValue();
                // Chart floats are queued for resolveChartRelations with sizes from toPixI(96).
                // Formula floats are evaluated now with the first character of their content
                // dropped; on an evaluation error the error is logged and the formula stays as the
                // value.
                if(obj instanceof ChartCollection)
                    addPendingElement(null, fe, fe.getWidth().toPixI(96), 
                            fe.getHeight().toPixI(96));
                else if(obj instanceof Formula) {
                    try {
                        String formula = ((Formula)obj).getContent();
                        fe.setValue(calculator.evalValue(formula.substring(1)));
                    } catch (UtilEvalError ex) {
                        FRContext.getLogger().error(ex.getMessage(), ex);
                    }
                }
            }
            // align row heights and column widths
            int count = rowMapping.length;
            // Result row i takes the height of template row rowMapping[i], and columns take widths
            // the same way, so repeated rows and columns keep their template sizes.
            for(int i = 0; i < count; i++)
                resCase.setRowHeight(i, eCase.getRowHeight(rowMapping[i]));
            count = columnMapping.length;
            for(int i = 0; i < count; i++)
                resCase.setColumnWidth(i, eCase.getColumnWidth(columnMapping[i]));
            return cns;
        }

        private class ColumnCellIterator implements Iterator {

            private int column;

            private int row = -1;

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
                if (!hasNext())
                    throw new NoSuchElementException("At last element");
                CellElement ret = current;
                advance();
                return ret;
            }

            public void remove() {
                removeCell(column, row);
            }

            /**
             * Walks down the column from cursor and stops at the next cell anchored there; row
             * records the slot just examined.
             */
            private void advance() {
                while (cursor < cells.length) {
                    ExpandableCell cell = cells[cursor][column];
                    row = cursor++;
                    if (cell != null && cell.getColumn() == column && cell.getRow() == row) {
                        current = cell;
                        return;
                    }
                }
                current = null;
            }
        }

        private class AllCellIterator extends AbstractCellIterator {
            public AllCellIterator() {
                super();
                advance();
            }

            /**
             * Continues in row-major order from one past the last column found, moving to column 0
             * of each later row, and stops at the next anchored cell.
             */
            protected void advance() {
                int x = column + 1;
                int y = row;
                for (; y < cells.length; y++) {
                    for (; x < cells[y].length; x++) {
                        ExpandableCell cell = cells[y][x];
                        if (cell != null && cell.getColumn() == x && cell.getRow() == y) {
                            row = y;
                            column = x;
                            current = cell;
                            return;
                        }
                    }
                    x = 0;
                }
                current = null;
            }
        }

        /**
         * Three passes over the anchored cells, in this order: row hiding and shrink-to-fit
         * sizing, then highlights and cell scripts, then presentation, so values are presented
         * after the scripts have run.
         */
        private void prepareCells(ResultElementCase result, boolean runStarter, boolean runCellScript, boolean useTemplateCalculator) {
            int shrinkToFitMode = ReportUtils.getReportSettings(templateReport).getShrinkToFitMode();
            for (int i = 0; i < this.cells.length; i++) {
                ExpandableCell[] cellx = this.cells[i];
                for (int j = 0; j < cellx.length; j++) {
                    if (cellx[j] != null && cellx[j].getRow() == i && cellx[j].getColumn() == j) {
                    	// Only lead cells are checked for deletion; a deleted one has every row it
                    	// spans set to zero height.
                    	if(cellx[j].isLeadCell()) {
                    		if(((WriteCellElement)cellx[j]).isDel()) {
                    			for(int k = 0; k < cellx[j].getRowSpan(); k++) {
                    				result.setRowHeight(cellx[j].getRow() + k, UNIT.ZERO);
                    			}
                    		}
                    	}
                        CellGUIAttr cellGUIAttr = cellx[j].getCellGUIAttr();
                        if (cellGUIAttr == null) {
                            // Without GUI attributes, the report-wide mode decides: 1 fits the row
                            // height and 2 the column width.
                            if (shrinkToFitMode == 1) {
                                ((AbstractElementCase) result).shrinkTOFitRowHeightForCellElement(cellx[j]);
                            } else if (shrinkToFitMode == 2) {
                                ((AbstractElementCase) result).shrinkTOFitColumnWidthForCellElement(cellx[j]);
                            }
                        } else
                            if (cellGUIAttr.isPreviewContent() && cellGUIAttr.isPrintContent()) {
                                // With GUI attributes, only cells that are both previewed and
                                // printed are fitted. Since && binds before ||, adjust mode 1
                                // always fits rows and 2 always fits columns, while 3 follows the
                                // report-wide mode; for example, report mode 2 with adjust mode 3
                                // fits the column width.
                                if (shrinkToFitMode == 1 && cellGUIAttr.getAdjustMode() == 3 || cellGUIAttr.getAdjustMode() == 1) {
                                    ((AbstractElementCase) result).shrinkTOFitRowHeightForCellElement(cellx[j]);
                                } else if (shrinkToFitMode == 2 && cellGUIAttr.getAdjustMode() == 3 || cellGUIAttr.getAdjustMode() == 2) {
                                    ((AbstractElementCase) result).shrinkTOFitColumnWidthForCellElement(cellx[j]);
                                }
                            }
                    }
                }
            }
            for (int i = 0; i < this.cells.length; i++) {
                ExpandableCell[] cellx = this.cells[i];
                for (int j = 0; j < cellx.length; j++) {
                    if (cellx[j] != null && cellx[j].getRow() == i && cellx[j].getColumn() == j) {
                        ExpandableCell cell = cellx[j];
                        // The cell is on the nullMarker list only while its highlight and scripts
                        // run; remove takes out its first occurrence.
                        LinkedList list = (LinkedList)ReportExpander.this.calculator.getAttribute(nullMarker);
                        list.add(cell);
                        executeHighlight(cell);
                        ElementScriptUtils.dealCellScripts(cell, ReportExpander.this.calculator, !useTemplateCalculator, runCellScript);
                        list.remove(cell);
                    }

                }

            }

            Present present;
            for (int i = 0; i < this.cells.length; i++) {
                ExpandableCell[] cellx = this.cells[i];
                for (int j = 0; j < cellx.length; j++) {
                    if (cellx[j] != null && cellx[j].getRow() == i && cellx[j].getColumn() == j) {
                        ExpandableCell cell = cellx[j];
                        CellContext box = cell.getBox();
                        present = box.getTemplateElement().getPresent();

                        if (present != null) {
                            ColumnRow contextColumnRow = ColumnRow.valueOf(cellx[j].getColumn(), cellx[j].getRow());
                            // The presentation is computed from the cell's current value at its
                            // result position.
                            Object value = present.present(cell.getValue(), ReportExpander.this.calculator, contextColumnRow);

                            // With runStarter, the presented value replaces the cell value.
                            // Otherwise the value stays and the present and its result are stored
                            // beside it, which needs the cell to implement DynamicAttrElem and
                            // PresentValueElem.
                            if (runStarter) {
                                cell.setValue(value);
                            } else {
                                ((DynamicAttrElem)cell).setPresent(present);
                                ((PresentValueElem)cell).setPresentValue(value);
                            }
                            if (present instanceof FormulaPresent) {
                                String formulaContent = ((FormulaPresent)present).getFormulaContent();
                                while (formulaContent.startsWith("="))
                                    formulaContent = formulaContent.substring(1);
                                present = new FormulaPresent(ReportExpander.this.calculator.exStatement(
                                    ColumnRow.valueOf(cell.getColumn(), cell.getRow()),
                                    formulaContent));
                            }
                        }

                    }
                }
            }
        }

        /**
         * Extends the index mappings to cover float elements that reach past the grid; positions
         * past the end keep counting after the last template index. Example: rowIndexes {0, 1, 1,
         * 2} and a float ending at row 5 give y = 6 and the row mapping {0, 1, 1, 2, 3, 4}.
         */
        private int[][] expandIndexes(ElementCase ec) {
            int[][] ret = new int[2][];
            int x = 0, y = 0;
            for (Iterator iterator = ec.floatIterator(); iterator.hasNext();) {
                FloatElement floatElement = (FloatElement)iterator.next();
                Object[] loc = ReportHelper.calculateLastColumnAndRowOfFloatElement(ec, floatElement);
                x = Math.max(x, ((Point)loc[0]).x + 1);
                y = Math.max(y, ((Point)loc[0]).y + 1);
            }
            x = Math.max(this.columnIndexes.length, x);
            y = Math.max(this.rowIndexes.length, y);
            // When no float reaches past the grid, the existing array itself is returned, not a
            // copy.
            if (this.rowIndexes.length >= y)
                ret[0] = this.rowIndexes;
            else {
                ret[0] = new int[y];
                System.arraycopy(this.rowIndexes, 0, ret[0], 0, this.rowIndexes.length);
                int lv = -1;
                if (this.rowIndexes.length > 0)
                    lv = this.rowIndexes[this.rowIndexes.length - 1];
                for (int i = this.rowIndexes.length; i < y; i++)
                    ret[0][i] = lv + 1 + i - this.rowIndexes.length;
            }
            if (this.columnIndexes.length >= x)
                ret[1] = this.columnIndexes;
            else {
                ret[1] = new int[x];
                System.arraycopy(this.columnIndexes, 0, ret[1], 0, this.columnIndexes.length);
                int lv = -1;
                if (this.columnIndexes.length > 0)
                    lv = this.columnIndexes[this.columnIndexes.length - 1];
                for (int i = this.columnIndexes.length; i < x; i++)
                    ret[1][i] = lv + 1 + i - this.columnIndexes.length;
            }
            return ret;
        }

        /**
         * Bounds come from the index arrays and fail with IndexOutOfBoundsException. A slot
         * covered by a spanning cell returns that cell even when its anchor is elsewhere.
         */
        public Cell get(int column, int row) {
            if (column < 0 || column >= this.columnIndexes.length || row < 0 || row >= this.rowIndexes.length)
                throw new IndexOutOfBoundsException();
            return this.cells[row][column];
        }

        /**
         * Puts the cell in every slot its span covers; the area must lie inside the grid.
         */
        private void fillCellArea(ExpandableCell cell) {
            for (int i = 0; i < cell.getRowSpan(); i++)
                for (int j = 0; j < cell.getColumnSpan(); j++)
                    this.cells[cell.getRow() + i][cell.getColumn() + j] = cell;
        }

        public void add(Cell ce, boolean overwrite) {
            if (ce == null)
                return;
            if (!(ce instanceof ExpandableCell))
                throw new UnsupportedOperationException();
            ExpandableCell cell = (ExpandableCell)ce;
            int row = cell.getRow();
            int rowSpan = cell.getRowSpan();
            int column = cell.getColumn();
            int columnSpan = cell.getColumnSpan();
            // Negative positions and empty spans are ignored without error.
            if (row < 0 || rowSpan <= 0 || column < 0 || columnSpan <= 0)
                return;
            // With overwrite, every cell touching the area is removed in full first; without it,
            // old cells lose only the overlapped slots and keep the rest.
            if (overwrite)
                for (int i = 0; i < rowSpan; i++)
                    for (int j = 0; j < columnSpan; j++)
                        removeCell(column + j, row + i);

            fillCellArea(cell);
        }

        /**
         * Returns the removed cell, or null when the slot is empty or outside the grid.
         */
        public Cell removeCell(int column, int row) {
            ExpandableCell ec = getCell(row, column);
            if (ec == null)
                return null;
            clearCellArea(ec);
            return ec;
        }

        private void clearCellArea(ExpandableCell cell) {
            int py = cell.getRow() + cell.getRowSpan();
            int px = cell.getColumn() + cell.getColumnSpan();
            // Only slots that still refer to this cell are cleared, so a newer cell that overwrote
            // part of its area stays.
            for (int y = cell.getRow(); y < py; y++)
                for (int x = cell.getColumn(); x < px; x++)
                    if (this.cells[y][x] == cell)
                        this.cells[y][x] = null;

        }

        /**
         * The matrix keeps its shape after expansion; clearing and row or column edits are not
         * supported.
         */
        public void clear() {
            throw new UnsupportedOperationException();
        }

        public void insertRow(int row) {
            throw new UnsupportedOperationException();
        }

        public int removeRow(int row) {
            throw new UnsupportedOperationException();
        }

        public void insertColumn(int column) {
            throw new UnsupportedOperationException();
        }

        public int removeColumn(int column) {
            throw new UnsupportedOperationException();
        }

        public Iterator cellIterator() {
            return new AllCellIterator();
        }

        public Iterator intersect(int column1, int row1, int column2, int row2) {
            return new RegionCellIterator(column1, row1, column2, row2);
        }

        public Iterator getColumn(int columnIndex) {
            return new ColumnCellIterator(columnIndex);
        }

        public Iterator getRow(int rowIndex) {
            return new RowCellIterator(rowIndex);
        }

        public int getColumnCount() {
            return this.columnIndexes.length;
        }

        public int getRowCount() {
            return this.rowIndexes.length;
        }

        /**
         * Returns one past the last non-null slot of the row, or 0 for an empty or null row.
         */
        private int rowLength(int row) {
            if (this.cells[row] == null)
                return 0;
            for (int i = this.cells[row].length - 1; i >= 0; i--)
                if (this.cells[row][i] != null)
                    return i + 1;
            return 0;
        }

        public void recalculate() {
            int rc = 0;
            for (int r = this.cells.length - 1; r >= 0; r--)
                if (rowLength(r) != 0) {
                    rc = r;
                    break;
                }
            if (rc < this.rowIndexes.length) {
                System.arraycopy(this.rowIndexes, 0, this.rowIndexes, 0, rc);
                System.arraycopy(this.cells, 0, this.cells, 0, rc);
            }
            int cc = 0;
            for (int r = 0, rn = this.cells.length; r < rn; r++)
                cc = Math.max(cc, rowLength(r));
            if (cc < this.columnIndexes.length) {
                System.arraycopy(this.columnIndexes, 0, this.columnIndexes, 0, cc);
                for (int r = 0; r < this.cells.length; r++)
                    System.arraycopy(this.cells[r], 0, this.cells[r], 0, cc);
            }
        }

        /**
         * Object.clone copies the index arrays by reference. The cells are cloned slot by slot, so
         * a cell covering several slots is cloned once per slot.
         */
        public Object clone() throws CloneNotSupportedException {
            CellMatrix cloned = (CellMatrix)super.clone();
            cloned.cells = new ExpandableCell[this.rowIndexes.length][this.columnIndexes.length];
            for (int i = 0; i < cloned.cells.length; i++)
                for (int j = 0; j < cloned.cells[i].length; j++)
                    if (this.cells[i][j] != null)
                        cloned.cells[i][j] = (ExpandableCell)this.cells[i][j].clone();

            return cloned;
        }



        /**
         * Worksheet direction 0 paginates through rowLeadHelper and 1 through colLeadHelper; any
         * other direction returns the sheet unchanged.
         */
        private PageRWorkSheet layoutSheet(PageRWorkSheet on, WorkSheetAttr attr) {
            if (attr.getDirection() == 0) {
                return rowLeadHelper.paginate(on, attr, this);
            } else if (attr.getDirection() == 1) {
                return colLeadHelper.paginate(on, attr, this);
            } else {
                return on;
            }
        }

        /**
         * start chooses the first grid row for a template row and otherwise the last, with
         * rowCount and lastRow bounding the rows past the mapping.
         */
        private int mapRow(int row, boolean rowStart) {
            return mapIndex(row, rowStart, this.rowIndexes, rowCount, lastRow);
        }

        private int mapColumn(int column, boolean columnStart) {
            return mapIndex(column, columnStart, this.columnIndexes, columnCount, lastColumn);
        }

        // Looks up the position of index in indexes; past count, positions are extended beyond the array up to last.
        private int mapIndex(int index, boolean start, int[] indexes, int count, int last) {
            // Negative indexes pass through. The search starts at position index because
            // insertions only move a template index further down, never up. With start true the
            // first match is kept, otherwise the last; with no match the index is returned as it
            // is.
            if (index < 0)
                return index;
            int result = index;
            for (int i = index, length = indexes.length; i < length; i++) {
                if (indexes[i] == index) {
                    result = i;
                    if (start)
                        break;
                }
            }

            // Indexes at or past count are looked up among virtual positions after the mapping,
            // whose values continue from its last entry. Example: indexes {0, 1, 1, 2}, count 3,
            // last 5 and index 4 give values 3 and 4 at j 0 and 1, so the result is 4 + 1 = 5.
            if (indexes.length > 0 && index >= count) {
                int value = indexes[indexes.length - 1];
                for (int j = 0; j < last - count; j++) {
                    if (++value == index) {
                        result = indexes.length + j;
                        if (start)
                            return result;
                    }
                }

            }
            return result;
        }
    }

    /*
     * 按插入策略新插入的单元格
     */
    private static final class InsertPolicyCell extends BaseExpandCell {
        private static final long serialVersionUID = 1L;

        InsertPolicyCell(Object value, BoxElement box) {
            // Cells made here are flagged as newly inserted.
            super(value, box);
            setNewInsert(true);
        }

        public Object getSourceValue() {
            // Under the default insert policy the cell's own value is its source; under any other
            // policy, or none, the template cell's value is.
            TemplateCellElement tce = owner.box.getTemplateElement();
            if (tce.getCellInsertPolicyAttr() != null && CellInsertPolicyAttr.INSERT_POLICY_DEFAULT
                    .equals(tce.getCellInsertPolicyAttr().getInsertPolicy())) {
                return getValue();
            } else {

                return tce.getValue();
            }
        }
    }

    /**
     * <p>这个类所有多余的实现可以不必理会(不应该调用)
     */
    final class ECResultSheet extends CalculatableResWorkSheet implements WriteReport, ShrinkFitable {

        /**
         * 按插入策略为给定的单元格插入新单元格，并连接新单元格之间的扩展关系.
         * @param startRanges 每个原单元格的起始范围
         * @param endRanges 每个原单元格的结束范围
         * @param sourceCells 要插入的原单元格
         * @param rowAnalyzer 计算插入位置的策略
         * @return ColumnRow 第一个带FieldEditor控件的插入单元格坐标，没有则为null
         */
        private ColumnRow buildCellRows(List startRanges, List endRanges, List sourceCells, RangeStrategy rowAnalyzer) {
            CellRange CR, ER;
            // Starts from an empty range with a maximal start and a minimal end, so the first
            // union takes a range as it is; ER ends up bounding every start range, and endUnion
            // every end range.
            ER = new CellRange(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            for (int i = 0, len = startRanges.size(); i < len; i++) {
                CR = (CellRange) startRanges.get(i);
                ER.union(CR);
            }
            CellRange endUnion = new CellRange(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            for (int i = 0, len = endRanges.size(); i < len; i++) {
                CR = (CellRange) endRanges.get(i);
                endUnion.union(CR);
            }

            // The strategy widens the ranges before any positions are computed from them.
            rowAnalyzer.expandRange(endUnion, ER);

            ColumnRow usCr = null;
            ExpandableCell recalCell = null;
            List insCellsList = new ArrayList();//保存所有的插入单元格的队列
            Map processFormulaRecal = new HashMap();
            for (int i = 0, len = sourceCells.size(); i < len; i++) {
                recalCell = (ExpandableCell) sourceCells.get(i);
                if (recalCell != null) {//cells中可能有空值
                    Object value = null;
                    TemplateCellElement tce = recalCell.getBox().getTemplateElement();

                    // Value by insert policy: copy clones the template value, but data columns and
                    // formulas not reserved on write become null; default clones the default
                    // insert value and evaluates it at once if it is a Formula; any other policy
                    // gives null, as does a cell with no policy attribute. A failed clone logs and
                    // leaves null for copy, or the uncloned value for default.
                    if (tce.getCellInsertPolicyAttr() != null) {
                        if (CellInsertPolicyAttr.INSERT_POLICY_COPY.equals(tce.getCellInsertPolicyAttr().getInsertPolicy())) {
                            //says that clone each time.
                            Object refValue = tce.getValue();
                            if (refValue instanceof DSColumn || (refValue instanceof Formula && !((Formula) refValue).isReserveOnWriteOrAnaly())) {
                                //意味着NULL
                                value = null;
                            } else {
                                try {
                                    value = BaseCoreUtils.cloneObject(refValue);
                                } catch (CloneNotSupportedException e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                }
                            }
                        } else if (CellInsertPolicyAttr.INSERT_POLICY_DEFAULT
                                .equals(tce.getCellInsertPolicyAttr().getInsertPolicy())) {
                            value = tce.getCellInsertPolicyAttr().getDefaultInsertValue();
                            //这样value就可以不是Formula了
                            if (value instanceof FCloneable) {
                                try {
                                    value = ((FCloneable) value).clone();
                                    if (value instanceof Formula) {
                                        value = ScriptUtils.executeNormalFormula(ReportExpander.this.calculator, (Formula) value);
                                    }
                                } catch (CloneNotSupportedException e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                }
                            }
                        } else {
                            value = null;
                        }
                    }

                    // startRanges and endRanges are parallel to sourceCells, with one range pair
                    // per source cell.
                    CellRange start = (CellRange) startRanges.get(i);
                    CellRange end = (CellRange) endRanges.get(i);
                    ColumnRow[] crs = rowAnalyzer.computeCells(end, start, endUnion, ER);
                    // The first source cell with a FieldEditor widget and at least one new
                    // position supplies the returned position.
                    if (usCr == null) {
                        if (tce.getWidget() instanceof FieldEditor && crs.length > 0) {
                            usCr = crs[0];
                        }
                    }

                    // insCellsList entry j gathers the j-th inserted cell of every source cell, so
                    // each entry forms one new line of cells that relinkCells then wires together.
                    for (int j = 0, rowLen = crs.length; j < rowLen; j++) {
                        List originCells, insertCells;
                        if (insCellsList.size() > j) {
                            List[] aList = (List[]) insCellsList.get(j);
                            originCells = aList[0];
                            insertCells = aList[1];
                        } else {
                            originCells = new ArrayList();
                            insertCells = new ArrayList();
                            insCellsList.add(new List[]{originCells, insertCells});
                        }
                        ColumnRow insertCr = crs[j];
                        // Created without a box; relinkCells assigns one below.
                        InsertPolicyCell insertCe = new InsertPolicyCell(value, null);
                        cellGrid.placeCell(insertCe, insertCr.row, insertCr.column);
                        originCells.add(recalCell);
                        insertCells.add(insertCe);

                        //遇到公式需要置换我
                        if (value instanceof Formula) {
                            // Formula values are recorded by position so their content can be
                            // rewritten for that position once all cells exist.
                            processFormulaRecal.put(insertCr, insertCe);
                        }
                    }

                }
            }

            List originCells, insertCells;
            for (int p = 0; p < insCellsList.size(); p++) {
                List[] cells = (List[]) insCellsList.get(p);
                originCells = cells[0];
                insertCells = cells[1];
                // Both arrays are sized to originCells, which has one entry per inserted cell
                // because the two lists are filled together.
                relinkCells((ExpandableCell[]) originCells.toArray(new ExpandableCell[originCells.size()]),
                        (ExpandableCell[]) insertCells.toArray(new ExpandableCell[originCells.size()])
                );
            }

            // 处理一下需要execute formula字段,看来只需要改一下value
            Iterator itera = processFormulaRecal.entrySet().iterator();
            while (itera.hasNext()) {
                Map.Entry entry = (Map.Entry) itera.next();
                ColumnRow insertColumnRow = (ColumnRow) entry.getKey();
                CellElement insertExpandableCell = (CellElement) entry.getValue();

                Formula oriFormula = (Formula) insertExpandableCell.getValue();
                ResultFormula dest = new ResultFormula(oriFormula);
                // The first character of the formula content is dropped and the rest is restated
                // by exStatement for the inserted cell's position, then wrapped in a ResultFormula
                // that replaces the value.
                dest.setTransferContent(ReportExpander.this.calculator.exStatement(insertColumnRow, oriFormula.getContent().substring(1)));

                insertExpandableCell.setValue(dest);
            }

            return usCr;
        }

        /**
         * Sets the ColumnRow attribute to base and leaves it set after resolving.
         */
        public Object resolveColumnRowRange(ColumnRowRange crr, ColumnRow base) {
            ReportExpander.this.calculator.setAttribute(ColumnRow.class, base);
            return ReportExpander.this.calculator.resolveVariable(crr);
        }

        /**
         * Pairs originCells[i] with cellsToInsert[i]. An inserted cell whose original has no left
         * or upper neighbour among the originals joins the original's box. Otherwise it gets a new
         * box in the same lead cell, whose neighbours are the inserted counterparts where those
         * were copied and the originals' neighbours elsewhere. Example: A has no copied neighbour
         * and B's left neighbour is A, so A's copy joins A's box and B's copy gets a new box whose
         * left neighbour is A's copy.
         */
        private void relinkCells(ExpandableCell[] originCells, ExpandableCell[] cellsToInsert) {
            for (int i = 0; i < originCells.length; i++) {
                ExpandableCell oCell = originCells[i];
                ExpandableCell iCell = cellsToInsert[i];

                // The originals' box neighbours must be cells or null for these casts.
                ExpandableCell leftExpandNeiBor = (ExpandableCell) oCell.getBox().leftNeighbor;
                ExpandableCell upExpandNeiBor = (ExpandableCell) oCell.getBox().upNeighbor;
                int leftIndex = leftExpandNeiBor == null ? -1 : Arrays.asList(originCells).indexOf(leftExpandNeiBor);
                int upIndex = upExpandNeiBor == null ? -1 : Arrays.asList(originCells).indexOf(upExpandNeiBor);

                //上面没有左边没有代表两个cell有公共的boxElement
                BoxElement iBox;
                if (leftIndex == -1 && upIndex == -1) {
                    iBox = oCell.getBox();
                } else {
                    iBox = cellFactory.createBox((ExpandNode) null, (ExpandNode) null);
                    oCell.getBox().group.addBox(iBox);
                    iBox.group = oCell.getBox().group;
                    if (leftIndex == -1) {
                        iBox.leftNeighbor = leftExpandNeiBor;
                    } else {
                        iBox.leftNeighbor = cellsToInsert[leftIndex];
                    }

                    if (upIndex == -1) {
                        iBox.upNeighbor = upExpandNeiBor;
                    } else {
                        iBox.upNeighbor = cellsToInsert[upIndex];
                    }
                }
                iCell.setBox(iBox);
                iBox.addElement(iCell);
            }
        }

        /**
		 * 删除指定行列号的cell的数据。
		 * 
		 * @param colRow
		 *            要删除单元格的坐标。
		 * @throws FormException
		 *             如果指定坐标单元格不存在
		 */
        public void deleteData(ColumnRow colRow) throws FormException {
            // A position that resolves to null is ignored, but a resolved position with no cell
            // raises FormException.
            ColumnRow cr = elementsAt(colRow);

            if (cr == null) {
                return;
            }

            int column = cr.column;
            int row = cr.row;
            ExpandableCell ec = cellGrid.getCell(row, column);

            if (ec == null) {
                throw new FormException(cr + Inter.getLocText("Not_Exsit"));
            }

            setCellDeleted(ec, true);
        }

        /**
		 * 删除指定行列号的cell的数据。
		 * 
		 * @param colRow 要删除单元格的坐标。
		 * @throws FormException 如果指定坐标单元格不存在
		 */
        public void simpleDeleteData(ColumnRow colRow) throws FormException {
            if (colRow == null) {
                return;
            }

            int column = colRow.column;
            int row = colRow.row;
            ExpandableCell ec = cellGrid.getCell(row, column);

            if (ec == null) {
                throw new FormException(colRow + Inter.getLocText("Not_Exsit"));
            }

            // 向左找到行高相同的单元格
            while (ec.getLeftNeighbor() != null && ec.getExpandIndex() < 2
                    && ((ExpandableCell) ec.getLeftNeighbor()).getRowSpan() == ec.getRowSpan()) {
                ec = (ExpandableCell) ec.getLeftNeighbor();
            }

            setCellDeleted(ec, true);
        }

        /**
         * 重新显示删除的数据
         * @param colRow 坐标
         * @throws FormException in case of exception.
         */
        public void unDeleteData(ColumnRow colRow) throws FormException {
            int column = colRow.column;
            int row = colRow.row;
            ExpandableCell ec = cellGrid.getCell(row, column);

            if (ec == null) {
                throw new FormException(colRow + Inter.getLocText("Not_Exsit"));
            }

            // Only a cell already marked deleted is restored.
            if (((WriteCellElement) ec).isDel()) {
                setCellDeleted(ec, false);
            }
        }

        /**
         * 标记当前单元格是否被删除
         * @param ec cell
         * @param delete 是否删除
         */
        private void setCellDeleted(ExpandableCell ec, boolean delete) {
            ((WriteCellElement) ec).setDel(delete);

            // Deleting hides each spanned row with zero height; restoring takes the height back
            // from the template element case.
            for (int i = 0; i < ec.getRowSpan(); i++) {
                if (delete) {
                    setRowHeight(ec.getRow() + i, UNIT.ZERO);
                } else {
                    setRowHeight(ec.getRow() + i, ReportExpander.this.elementCase.getRowHeight(ec.getRow() + i));
                }
            }

            // The same mark is applied recursively to the cells reached through visitLeads.
            visitLeads(ec, new CellVisitor() {
                public void visitCell(ExpandableCell cell) {
                    setCellDeleted(cell, delete);
                }
            });
        }

        /*
         * get relation map of report.
         */
        public Map getRelationMap() {
            // Returns the expander's map itself, so changes made by the caller are seen by the
            // expander.
            return ReportExpander.this.cellInfoMap;
        }

        /*
         * 
         *get index of current report in all report.
         */
        public int getCurrentSheetIndex() {
            return calcContext.indexOfSheet(ReportExpander.this);
        }

        /*
         * 
         * get index of specified report by using name.
         */
        public int getReportIndexBySheetName(String sheetName) {
            return calcContext.indexOfSheetName(sheetName);
        }

        /*
         *  get cell data of report
         */
        public Map getCellValueMap() {
            return ReportExpander.this.cellValueMap;
        }

        public void dealWithValue4Recal(CellElement ce) {
            WriteCellElement wce = (WriteCellElement) ce;
            // The original value is recorded once, only while it still holds the INIT_NULL marker.
            if (wce.getOriValue() == Constants.INIT_NULL) {
                wce.setOriValue(wce.getValue());
            }
        }

        /**
         * Structural edits of the result sheet are not supported; each of these methods throws
         * UnsupportedOperationException.
         */
        public void addCellElement(CellElement ce) {
            throw new UnsupportedOperationException();
        }

        public void addCellElement(CellElement ce, boolean isModifyFormula) {
            throw new UnsupportedOperationException();
        }

        public void addCellElement(WriteCellElement ce) {
            throw new UnsupportedOperationException();
        }

        public void addCellElement(WriteCellElement ce, boolean isModifyFormula) {
            throw new UnsupportedOperationException();
        }

        public void addFloatElement(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void bringFloatElementForward(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void bringFloatElementToFront(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void insertColumn(int col) {
            throw new UnsupportedOperationException();
        }

        public void insertRow(int row) {
            throw new UnsupportedOperationException();
        }

        public void merge(int row1, int column1, int row2, int column2) {
            throw new UnsupportedOperationException();
        }

        public void readXML(XMLableReader reader) {
            throw new UnsupportedOperationException();
        }

        public void removeAllCellElements() {
            throw new UnsupportedOperationException();
        }

        public void removeAllFloatElements() {
            throw new UnsupportedOperationException();
        }

        public boolean removeCellElement(CellElement ce) {
            throw new UnsupportedOperationException();
        }

        public boolean removeCellElement(WriteCellElement ce) {
            throw new UnsupportedOperationException();
        }

        public CellElement removeCellElement(int row, int col) {
            throw new UnsupportedOperationException();
        }

        public WriteCellElement removeWriteCellElement(int row, int col) {
            throw new UnsupportedOperationException();
        }

        public void removeColumn(int col) {
            throw new UnsupportedOperationException();
        }

        public FloatElement removeFloatElement(String name) {
            throw new UnsupportedOperationException();
        }

        public boolean removeFloatElement(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void removeRow(int row) {
            throw new UnsupportedOperationException();
        }

        public void sendFloatElementBackward(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void sendFloatElementToBack(FloatElement floatElement) {
            throw new UnsupportedOperationException();
        }

        public void writeXML(XMLPrintWriter writer) {
            throw new UnsupportedOperationException();
        }

        protected CellElement createDefaultCellElementCase() {
            throw new UnsupportedOperationException();
        }

        public WriteCellElement getWriteCellElement(int col, int row) {
            return (WriteCellElement) super.getCellElement(col, row);
        }

        public void shrinkTOFit(){
            // Reruns the whole cell preparation on this sheet with all flags false: shrink-to-fit
            // sizing, highlights and scripts, and presentation stored beside the values.
            cellGrid.prepareCells(this, false, false, false);
        }
    }

    /**
     * Insertion layout used by buildCellRows; the arguments there come in the order
     * expandRange(end union, start union) and computeCells(end, start, end union, start union).
     */
    private static interface RangeStrategy {
        public void expandRange(CellRange protectR, CellRange sourceR);

        public ColumnRow[] computeCells(CellRange er, CellRange sr, CellRange pr, CellRange wr);

        public int computeStart(CellRange endRange, CellRange source, CellRange protectR, CellRange sourceR);

        public int computeEnd(CellRange endRange, CellRange source, CellRange protectR, CellRange sourceR);
    }

    private static final Object placeholder = new Object();
    /**
     * Lead cells handed to the analysis result sheet.
     */
    private LeadCell[][] cellBlocks;
    /**
     * Template element case whose row heights and column widths the result copies.
     */
    private TemplateElementCase elementCase;
    private Map cellMap = new HashMap();
    /**
     * Template row count used by mapRow as the end of the real mapping; lastRow and lastColumn
     * bound the virtual positions past it.
     */
    private int rowCount;
    private ExpandContext expandContext;
    private static final Object SHARED = new Object();

    private static class RowIndexProvider {
        /**
         * Row indexes for the whole model from IntList.range of its row count; a
         * TableDataException is logged and gives an empty array.
         */
        public int[] getRowIndexes(DataModel dataModel) {
            try {
                return IntList.range(dataModel.getRowCount());
            } catch (TableDataException tde) {
                FRContext.getLogger().error(tde.getMessage(), tde);
                return new int[0];
            }
        }
    }

    private static final Object stateKey = new Object();

    private int columnCount;

    private int lastRow;

    private int lastColumn;

    /**
     * Calculator attribute keys read by expandElements: the expander, the set of boxes under
     * expansion used for cycle detection, and a map the box is removed from when its expansion
     * ends.
     */
    private static final Object REPORT_KEY = new Object();
    private static final Object HASH_SET_KEY = new Object();
    private static final Object HASH_MAP_KEY = new Object();

    private static final class ColumnRangeBox extends BaseExpandCell implements IndexedCell {
        private static final long serialVersionUID = 1L;
        /**
         * Source row indexes of the cell; the field is transient, so it is not serialized with the
         * cell.
         */
        transient int[] indexes;

        ColumnRangeBox(int[] indexes, Object value, BoxElement box) {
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

        BoxIndexedCell(int[] indexes, Object value, BoxElement box) {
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

        ColumnIndexedCell(int[] indexes, Object value, BoxElement box) {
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

        GroupIndexedCell(int[] indexes, Object value, BoxElement box) {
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

    /**
     * Cells that carry the data row indexes they were built from; each box kind creates its own
     * subclass.
     */
    private interface IndexedCell extends ExpandableCell {

        int[] getIndexes();

        void setIndexes(int[] indexes);
    }

    /**
     * Expanded cell based on AbstractFormCellElement. Position and span live in CellAttributes
     * rather than in the base class, neighbours and template position come from the box, and the
     * cell reports itself as expandable.
     */
    private static class ExpandFormCell extends AbstractFormCellElement implements ExpandableCell {
        private static final long serialVersionUID = 1L;
        private CellAttributes attributes;

        ExpandFormCell(Object value, BoxElement box) {
            super();
            this.value = value;
            this.attributes = new CellAttributes(box);
        }

        public BoxElement getBox() {
            return attributes.getBox();
        }

        public void setBox(BoxElement box) {
            attributes.setBox(box);
        }

        public ExpandNode getLeftNeighbor() {
            return attributes.getLeftNeighbor();
        }

        public ExpandNode getUpNeighbor() {
            return attributes.getUpNeighbor();
        }

        public ColumnRow getColumnRow() {
            return attributes.getColumnRow();
        }

        /**
         * A single cell is its own group.
         */
        public ExpandableCell[] getCells() {
            return new ExpandableCell[] {this};
        }

        public int getColumn() {
            return attributes.getColumn2();
        }

        public void setColumn(int column) {
            attributes.setColumn2(column);
        }

        public int getColumnSpan() {
            return attributes.getColumnSpan2();
        }

        public void setColumnSpan(int span) {
            attributes.setColumnSpan2(span);
        }

        public int getRow() {
            return attributes.getRow2();
        }

        public void setRow(int row) {
            attributes.setRow2(row);
        }

        public int getRowSpan() {
            return attributes.getRowSpan2();
        }

        public void setRowSpan(int span) {
            attributes.setRowSpan2(span);
        }

        public void setIndex(int index) {
            attributes.setBEIndex(index);
        }

        public int getIndex2() {
            return attributes.getBEIndex2();
        }

        public Object getValue2() {
            return attributes.getTemplateValue();
        }

        public boolean isExpandable() {
            return true;
        }

        public boolean isLeadCell() {
            return false;
        }

        /**
         * Reads the position through the box, so a box must be set; the CellElementImpl version
         * also handles a missing box.
         */
        public String toString() {
            return "CE:" + getColumnRow() + "<" + hashCode() + ">";
        }
    }

    /**
     * Expanded cell based on AbstractPageCellElement, with the same delegation as ExpandFormCell
     * but reporting itself as not expandable.
     */
    private static class CellElementImpl extends AbstractPageCellElement implements ExpandableCell {
        private static final long serialVersionUID = 1L;

        private CellAttributes attributes;

        CellElementImpl(Object value, BoxElement box) {
            super();
            this.value = value;
            this.attributes = new CellAttributes(box);
        }

        public BoxElement getBox() {
            return attributes.getBox();
        }

        public void setBox(BoxElement box) {
            attributes.setBox(box);
        }

        public ExpandNode getLeftNeighbor() {
            return attributes.getLeftNeighbor();
        }

        public ExpandNode getUpNeighbor() {
            return attributes.getUpNeighbor();
        }

        public ColumnRow getColumnRow() {
            return attributes.getColumnRow();
        }

        public ExpandableCell[] getCells() {
            return new ExpandableCell[] {this};
        }

        public int getColumn() {
            return attributes.getColumn2();
        }

        public void setColumn(int column) {
            attributes.setColumn2(column);
        }

        public int getColumnSpan() {
            return attributes.getColumnSpan2();
        }

        public void setColumnSpan(int span) {
            attributes.setColumnSpan2(span);
        }

        public int getRow() {
            return attributes.getRow2();
        }

        public void setRow(int row) {
            attributes.setRow2(row);
        }

        public int getRowSpan() {
            return attributes.getRowSpan2();
        }

        public void setRowSpan(int span) {
            attributes.setRowSpan2(span);
        }

        public void setIndex(int index) {
            attributes.setBEIndex(index);
        }

        public int getIndex2() {
            return attributes.getBEIndex2();
        }

        public Object getValue2() {
            return attributes.getTemplateValue();
        }

        public boolean isExpandable() {
            return false;
        }

        public boolean isLeadCell() {
            return false;
        }

        public String toString() {
            if (getBox() == null) {
                return "CE:" + getColumn() + "," + getRow() + "<" + hashCode() + ">";
            } else {
                return "CE:" + getColumnRow() + "<" + hashCode() + ">";
            }
        }
    }

    /**
     * Cell attribute group.
     */
    private static class CellAttributes {
        private static final long serialVersionUID = 1L;

        /**
         * A cell not yet placed reports row and column -1 with a 1 by 1 span.
         */
        protected int column = -1;
        protected int row = -1;
        protected int columnSpan = 1;
        protected int rowSpan = 1;
        transient BoxElement box;

        /**
         * 1-based position of the cell in its box, set by expandElements and addElement.
         */
        int boxIndex;

        CellAttributes(BoxElement box) {
            super();
            this.box = box;
        }

        public BoxElement getBox() {
            return box;
        }

        public void setBox(BoxElement box) {
            this.box = box;
        }

        /**
         * Neighbours and position come from the box, so every cell of one box reports the same
         * ones.
         */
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

        public void setColumnSpan2(int span) {
            columnSpan = span;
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

        public void setRowSpan2(int span) {
            rowSpan = span;
        }

        public void setBEIndex(int index) {
            this.boxIndex = index;
        }

        public int getBEIndex2() {
            return boxIndex;
        }

        /**
         * The template value is read through the box's lead cell.
         */
        public Object getTemplateValue() {
            return box.getTemplateElement().getValue();
        }
    }

    /**
     * Each factory pairs a box type with cell types, and its indexed cell type matches what its
     * box's createIndexedElement returns: LeftLeadBox with ColumnRangeBox, AnalysisBox with
     * BoxIndexedCell, CrossLeadBox with ColumnIndexedCell, and plain BoxElement with
     * GroupIndexedCell.
     */
    private static class SimpleBoxFactory extends BaseFactory {

        public BoxElement createBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            return new LeftLeadBox(leftNeighbor, upNeighbor);
        }

        public ExpandableCell createElement(Object value, BoxElement box) {
            return new BaseExpandCell(value, box);
        }

        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new ColumnRangeBox(indexes, value, box);
        }
    }

    private static class RowBoxFactory extends BaseFactory {
        public BoxElement createBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            return new AnalysisBox(leftNeighbor, upNeighbor);
        }

        public ExpandableCell createElement(Object value, BoxElement box) {
            return new BoxExpandCell(value, box);
        }

        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new BoxIndexedCell(indexes, value, box);
        }
    }

    private static class CrossBoxFactory extends BaseFactory {

        public BoxElement createBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            return new CrossLeadBox(leftNeighbor, upNeighbor);
        }


        public ExpandableCell createElement(Object value, BoxElement box) {
            return new ExpandFormCell(value, box);
        }


        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new ColumnIndexedCell(indexes, value, box);
        }
    }

    /**
     * Default factory: plain boxes, CellElementImpl cells and GroupIndexedCell indexed cells.
     */
    private static class BaseFactory {
        public BoxElement createBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            return new BoxElement(leftNeighbor, upNeighbor);
        }

        public ExpandableCell createElement(Object value, BoxElement box) {
            return new CellElementImpl(value, box);
        }

        public IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new GroupIndexedCell(indexes, value, box);
        }

    }

    /**
     * expandable element.
     */
    private static class BoxElement extends ElementBox implements ExpandNode {

        /**
         * Neighbour links through which expanded cells report their left and upper parents;
         * relinkCells and createMergedCell rewrite them.
         */
        ExpandNode leftNeighbor;
        ExpandNode upNeighbor;

        /**
         * Lead cell owning this box; the template element and position are read through it.
         */
        LeadCell group;

        String label;
        DataModel dataModel;

        /**
         * Cells produced from this box; null until expandElements or addElement fills it.
         */
        ExpandableCell[] elements;

        BoxElement[] children;

        BoxElement(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            super();
            this.leftNeighbor = leftNeighbor;
            this.upNeighbor = upNeighbor;
        }

        public ExpandNode getLeftNeighbor() {
            return leftNeighbor;
        }

        public ExpandNode getUpNeighbor() {
            return upNeighbor;
        }

        public ColumnRow getColumnRow() {
            return group.getColumnRow2();
        }

        public ExpandableCell[] getCells() {
            return elements;
        }

        /**
         * Replaces the first child identical to child by splicing the replacer boxes in at its
         * place; an absent child changes nothing. Example: children {a, b, c} with b replaced by
         * {x, y} become {a, x, y, c}, and with an empty array they become {a, c}.
         */
        private void replaceChild(BoxElement child, BoxElement[] replacer) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] == child) {
                    if (replacer.length == 1) {
                        children[i] = replacer[0];
                    } else {
                        BoxElement[] old = children;
                        children = new BoxElement[old.length + replacer.length - 1];
                        System.arraycopy(old, 0, children, 0, i);
                        System.arraycopy(replacer, 0, children, i, replacer.length);
                        System.arraycopy(old, i + 1, children, i + replacer.length, old.length - i - 1);
                    }
                    return;
                }
            }
        }

        /**
         * Every child not yet in expandTable gets howManyPass boxes, the child itself followed by
         * clones. They are recorded under the child and appended to the list for its template
         * cell, and the child's own children are expanded with the same count. Example:
         * howManyPass 3 gives {child, clone, clone}, and 0 gives an empty block.
         */
        private void expandChildren(Map expandTable, int howManyPass, Map masterExpand) {
            if (this.children == null) {
                return;
            }
            // Loops over a local copy of the reference, so replacing the field during the loop
            // does not change which children are visited.
            BoxElement[] children = this.children;
            for (int i = 0; i < children.length; i++) {
                if (!expandTable.containsKey(children[i])) {
                    BoxElement[] block = new BoxElement[howManyPass];
                    if (howManyPass > 0) {
                        block[0] = children[i];
                    }
                    for (int j = 1; j < howManyPass; j++) {
                        try {
                            block[j] = (BoxElement) children[i].clone();
                        } catch (CloneNotSupportedException e) {
                            // A failed clone falls back to the original box in that slot.
                            FRContext.getLogger().error(e.getMessage(), e);
                            block[j] = children[i];
                        }
                    }
                    expandTable.put(children[i], block);
                    TemplateCellElement templateCell = children[i].getTemplateElement();
                    List master = (List) masterExpand.get(templateCell);
                    if (master == null) {
                        master = new ArrayList();
                        masterExpand.put(templateCell, master);
                    }
                    master.addAll(Arrays.asList(block));
                    children[i].expandChildren(expandTable, howManyPass, masterExpand);
                }
            }
        }

        /**
         * Position of this box in its lead cell's boxes, or -1 when absent.
         */
        private int indexInGroup() {
            BoxElement[] bro = group.boxes;
            int howMany = bro.length;
            for (int i = 0; i < howMany; i++) {
                if (bro[i] == this) {
                    return i;
                }
            }
            return -1;
        }

        protected ExpandableCell[] expandElements(Calculator calculator) {
            // Cells are built once; later calls return the stored array.
            if (elements == null) {
                // boxes currently being expanded; meeting one again means a cycle
                Set checkRepeat = (Set) calculator.getAttribute(HASH_SET_KEY);
                // A box met again while its own expansion is still running means a formula cycle,
                // reported as DeathCycleException.
                if (checkRepeat.contains(this)) {
                    throw new DeathCycleException(new StringBuffer().append("Death cycle exists at calculating ").append(
                            getTemplateElement()).toString());
                }
                checkRepeat.add(this);
                // The box is also pushed onto the list kept under nullMarker for the duration of
                // its expansion.
                LinkedList expandSequence = (LinkedList) calculator.getAttribute(nullMarker);
                expandSequence.add(this);
                Map el = (Map) calculator.getAttribute(HASH_MAP_KEY);
                Object templateValue = getTemplateElement().getValue();
                ReportExpander report = (ReportExpander) calculator.getAttribute(REPORT_KEY);
                // The template value decides the expansion: a data column, a sub report, a chart
                // collection evaluated on a clone at the box's position, or any other value.
                if (templateValue instanceof DSColumn) {
                    // ds column value.
                    elements = report.expandColumnCells(this, (DSColumn) templateValue);
                } else if (templateValue instanceof SubReport) {
                    // sub report value.
                    elements = report.expandSubReportCells(this, (SubReport) templateValue);
                } else if (templateValue instanceof ChartCollection) {
                    try {
                        // Cloning keeps formula evaluation out of the template's own collection.
                        ChartCollection cc = (ChartCollection) ((ChartCollection) templateValue).clone();
                        calculator.setCurrentColumnRow(getColumnRow());
                        cc.dealFormula(calculator);
                        elements = report.expandValueCells(this, cc);
                    } catch (CloneNotSupportedException ce) {
                        ce.printStackTrace();
                    }
                } else {
                    // any other value.
                    elements = report.expandValueCells(this, templateValue);
                }
                // With a multiple number set, the cells are padded with empty indexed cells up to
                // the next multiple. Example: 7 cells and a multiple of 3 give 7 % 3 = 1, so 2
                // cells are added for 9; with no remainder nothing is added.
                int multipleNumber  = getTemplateElement().getCellExpandAttr().getMultipleNumber();
                if(multipleNumber != -1) {
                    // pad with empty cells up to a multiple of multipleNumber
                    List cellList = new ArrayList(elements.length);
                    for(int i = 0; i < elements.length; i++) {
                    	cellList.add(elements[i]);
                    }
                    for(int i = (elements.length % multipleNumber); i < multipleNumber && i > 0; i++) {
                        cellList.add(createIndexedElement(new int[0], Primitive.NULL, this));
                    }
                    elements = (ExpandableCell[]) cellList.toArray(new ExpandableCell[cellList.size()]);
                }
                // Cells are numbered from 1 after padding, so the padding cells are numbered too.
                for (int i = 0; i < elements.length; i++) {
                    elements[i].setIndex(i + 1);
                }
                // Clean-up undoes the markers set above, so this box can be met again by later,
                // unrelated evaluations.
                checkRepeat.remove(this);
                expandSequence.removeLast();
                el.remove(this);
            }
            return elements;
        }

        protected IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new GroupIndexedCell(indexes, value, box);
        }

        /**
         * Null is ignored; the array grows by one and the new cell gets its 1-based position.
         */
        protected void addElement(ExpandableCell cell) {
            if (cell == null) {
                return;
            }
            if (elements == null) {
                elements = new ExpandableCell[] {cell};
            } else {
                ExpandableCell[] old = elements;
                elements = new ExpandableCell[old.length + 1];
                System.arraycopy(old, 0, elements, 0, old.length);
                elements[elements.length - 1] = cell;
            }
            cell.setIndex(elements.length);
        }

        protected TemplateCellElement getTemplateElement() {
            return group.templateElement;
        }

        /**
         * Object.clone is shallow: the copy shares elements and neighbours, and gets a children
         * array of the same length filled with null.
         */
        public Object clone() throws CloneNotSupportedException {
            BoxElement be = (BoxElement) super.clone();
            if (this.children != null) {
                be.children = new BoxElement[this.children.length];
            }
            return be;
        }

        public String toString() {
            return "BE:" + group.getColumnRow2() + "<" + hashCode() + ">";
        }

        public BoxElementBase getBEB() {
            return group;
        }

        /**
         * The base box does not support these link and result-box queries; AnalysisBox overrides
         * them.
         */
        protected int getBEIndex() {
            throw new UnsupportedOperationException();
        }

        public ReportElementLink getLeftNE() {
            throw new UnsupportedOperationException();
        }

        public Iterator getResultBoxIterator() {
            throw new UnsupportedOperationException();
        }

        public int getResultBoxSize() {
            throw new UnsupportedOperationException();
        }

        public ReportElementLink getUpNE() {
            throw new UnsupportedOperationException();
        }
    }

    private static class LeftLeadBox extends BoxElement {
        LeftLeadBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            super(leftNeighbor, upNeighbor);
        }
        protected IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new ColumnRangeBox(indexes, value, box);
        }
    }

    private static class AnalysisBox extends BoxElement {
        /**
         * Index reported by getBEIndex; it stays -1 unless changed.
         */
        protected int boxIndex = -1;

        public int getAnalysisType() {
            return getBEB().getAnalysisType();
        }

        public int getSortType() {
            return getBEB().getSortType();
        }

        AnalysisBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            super(leftNeighbor, upNeighbor);
        }

        public void readXML(XMLableReader reader) {
        }

        /**
         * Writes LN and UN tags with the column and row of the left and upper neighbours, which
         * must be AnalyCellElement instances for the casts.
         */
        public void writeXML(XMLPrintWriter writer) {
            AnalyCellElement left = (AnalyCellElement) getLeftNE();
            if (left != null) {
                writer.startTAG("LN").attr("col", left.getColumn()).attr("row", left.getRow()).end();
            }
            AnalyCellElement up = (AnalyCellElement) getUpNE();
            if (up != null) {
                writer.startTAG("UN").attr("col", up.getColumn()).attr("row", up.getRow()).end();
            }
        }

        /**
         * An unexpanded box gives an empty iterator and a size of 0.
         */
        public Iterator getResultBoxIterator() {
            ExpandableCell[] elements = getCells();
            return Arrays.asList(elements == null ? new Object[0] : elements).iterator();
        }

        public int getResultBoxSize() {
            ExpandableCell[] elements = getCells();
            return elements == null ? 0 : elements.length;
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
        protected IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new BoxIndexedCell(indexes, value, box);
        }
        public ReportElementLink getLeftNE() {
            return (ReportElementLink) getLeftNeighbor();
        }
        public ReportElementLink getUpNE() {
            return (ReportElementLink) getUpNeighbor();
        }
        protected int getBEIndex() {
            return boxIndex;
        }
    }

    private static class CrossLeadBox extends BoxElement {

        CrossLeadBox(ExpandNode leftNeighbor, ExpandNode upNeighbor) {
            super(leftNeighbor, upNeighbor);
        }
        protected IndexedCell createIndexedElement(int[] indexes, Object value, BoxElement box) {
            return new ColumnIndexedCell(indexes, value, box);
        }
    }

    private static class LeadCell extends BoxElementBase {
        BoxElement[] boxes;
        TemplateCellElement templateElement;

        /**
         * Every box is pointed back at this lead cell before the array is stored.
         */
        LeadCell(BoxElement[] boxes, TemplateCellElement te) {
            for (int i = 0; i < boxes.length; i++) {
                boxes[i].group = this;
            }
            this.setBoxes(boxes);
            templateElement = te;
        }

        /**
         * Null is ignored; the box is appended and its group set to this lead cell.
         */
        private void addBox(BoxElement be) {
            if (be == null) {
                return;
            }
            if (boxes == null) {
                boxes = new BoxElement[1];
            } else {
                BoxElement[] old = boxes;
                boxes = new BoxElement[old.length + 1];
                System.arraycopy(old, 0, boxes, 0, old.length);
            }
            boxes[boxes.length - 1] = be;
            be.group = this;
        }

        private ColumnRow getColumnRow2() {
            return ColumnRow.valueOf(templateElement.getColumn(), templateElement.getRow());
        }

        private BoxElement[] getBoxes() {
            return boxes;
        }

        private void setBoxes(BoxElement[] elements) {
            boxes = elements;
        }

        public String toString() {
            return "BEB[" + getColumnRow2() + ":" + (boxes == null ? 0 : boxes.length) + "]";
        }

        public ElementBox[] getSonBoxElement() {
            return boxes;
        }

        public int getColumnIndex() {
            return templateElement.getColumn();
        }

        public int getRowIndex() {
            return templateElement.getRow();
        }

        /**
         * A template cell without expand attributes reports direction 2.
         */
        protected int getExpandDirection() {
            CellExpandAttr cellExpandAttr = templateElement.getCellExpandAttr();
            if (cellExpandAttr == null) {
                return 2;
            }
            return cellExpandAttr.getDirection();
        }
    }

    /**
     * Sorts Integer positions by the values at those positions, ascending, or reversed when
     * ascending is false.
     */
    private static final class IndexValueComparator implements Comparator {
        private Object[] values;
        private boolean ascending;
        IndexValueComparator(Object[] values, boolean ascending) {
            this.values = values;
            this.ascending = ascending;
        }
        public int compare(Object o1, Object o2) {
            int i1 = ((Integer) o1).intValue();
            int i2 = ((Integer) o2).intValue();
            int res = ComparatorUtils.compare(values[i1], values[i2]);
            return ascending ? res : -res;
        }
    }

    /**
     * Compares Integer positions into rowIndexes by several formula keys in turn; the first key
     * that differs decides, reversed where orders is false.
     */
    private static final class FormulaComparator implements Comparator {
        private Node[] formulas;
        private boolean[] orders;
        private int[] rowIndexes;
        private Calculator calculator;
        private SingleRowNameSpace nameSpace;
        private Object[][] cache;
        FormulaComparator(Node[] formulas, boolean[] orders, int[] rowIndexes, Calculator calculator, SingleRowNameSpace nameSpace) {
            this.formulas = formulas;
            this.orders = orders;
            this.rowIndexes = rowIndexes;
            this.calculator = calculator;
            this.nameSpace = nameSpace;
            // Cache indexed by key and by position in rowIndexes, not by data row number.
            this.cache = new Object[formulas.length][rowIndexes.length];
        }
        public int compare(Object o1, Object o2) {
            int i1 = ((Integer) o1).intValue();
            int i2 = ((Integer) o2).intValue();
            int res = 0;
            for (int i = 0; i < cache.length; i++) {
                // Example: rowIndexes {10, 4} and compare(0, 1) evaluate each key at data rows 10
                // and 4.
                res = ComparatorUtils.compare(evaluateCell(i, i1), evaluateCell(i, i2));
                if (res != 0) {
                    res = orders[i] ? res : -res;
                    break;
                }
            }
            return res;
        }
        private Object evaluateCell(int i, int j) {
            Object cellValue = cache[i][j];
            // Null means not yet evaluated, so a formula whose value is null is evaluated again on
            // each use. The name space is moved to the data row before evaluation; an error is
            // logged and cached as Primitive.NULL.
            if (cellValue == null) {
                int index = rowIndexes[j];
                nameSpace.setRowIndex(index);
                try {
                    cellValue = calculator.evalValue(formulas[i]);
                } catch (UtilEvalError e) {
                    String msg = "error happens at calculate formula\n" +
                            "formula expression is " + formulas[i] + "\n" +
                            "error message is " + e.getMessage();
                    FRContext.getLogger().error(msg, e);
                    cellValue = Primitive.NULL;
                }
                cache[i][j] = cellValue;
            }
            return cellValue;
        }
    }

}
