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
        Map parentMap = new HashMap();
        CellElement boxCell;
        List boxList;
        // Grouping the box by parent.
        for (int i = 0; i < boxCells.length; i++) {
            // Boxes are collected per owning cell before any lead cell is touched.
            linkGroups(boxCells[i], parentMap);
        }
        Iterator iter = parentMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            boxCell = (CellElement) entry.getKey();
            boxList = (List) entry.getValue();
            // Each group goes to the lead cell at its owner's position. A group whose position has
            // no lead cell is left unassigned.
            LeadCell boxParent = this.findLeadCell(boxCell.getColumn(), boxCell.getRow(), true);
            if (boxParent != null) {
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
        // Without charts no painter is built, and the calculator position is left untouched.
        if (chartCollection == null || chartCollection.getChartSize() == 0) {
            return null;
        }
        // The caller's current position is saved here and restored after the data is built, so
        // evaluating chart formulas does not move it.
        ColumnRow oldColumnRow = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        // Definition formulas are evaluated relative to this cell. Without a cell there is no
        // current position.
        if (cell != null) {
            calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
        } else {
            calculator.setAttribute(ColumnRow.class, null);
        }

        // Get chart selected.
        Chart chart = chartCollection.getSelectedChart();

        // Find a report chart data definition for a top definition of chart data.
        TopDefinition dataDefinition = chartCollection.getFilterDefinition();

        // Category labels are treated as strings except for XY and Gantt plots. In that case
        // labels are run through a ListSet, and values are placed by label instead of by position.
        boolean checkStringValue = !(chart.getPlot() instanceof XYPlot || chart.getPlot() instanceof GanttPlot);

        ChartData chartData = chartCollection.dealChartTableData(calculator, checkStringValue);

        if (dataDefinition instanceof ReportDataDefinition) {

            ReportDataDefinition reportDefinition = (ReportDataDefinition) dataDefinition;
            List data = new ArrayList();
            List seriesNames = new ArrayList();
            List categoryNames = new ArrayList();

            List seriesDefinitionList = reportDefinition.getSeriesList();

            FArray fArray = ReportDataDefinition.calculateChartDataDefinition(reportDefinition.getCategoryName(),
                    calculator);
            // Category cells keep duplicates and their order by row then column, while series and
            // value cells are collected with unique set.
            ExpandableCell[] cellNames = collectCellElements(fArray, false);
            if (hasCellElements(fArray)) {
                for (int i = 0; i < cellNames.length; i++) {
                    // Skip primitive values.
                    if (cellNames[i].getValue() instanceof Primitive) {
                        continue;
                    }

                    // Repeat the label once per extra span gained in expansion.
                    int l = cellNames[i].getColumnSpan() - cellNames[i].getBox().getTemplateElement().getColumnSpan() +
                            cellNames[i].getRowSpan() - cellNames[i].getBox().getTemplateElement().getRowSpan() + 1;

                    // l counts the expanded span beyond the template span, plus one. Example:
                    // template spans 1x1 and the expanded cell spans 3 columns and 1 row, so
                    // 3-1+1-1+1 = 3 copies of the label, one per covered column.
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
                        categoryNames.add(Utils.objectToString(series.elementAt(index)));
                    }
                }
            }

            for (int i = 0; i < seriesDefinitionList.size(); i++) {
                ReportDataDefinition.SeriesDefinition seriesDef =
                        (ReportDataDefinition.SeriesDefinition) seriesDefinitionList.get(i);
                // Push the current cell while the series name is evaluated.
                LinkedList list = (LinkedList) calculator.getAttribute(nullMarker);
                list.add(cell);
                FArray array1 = ReportDataDefinition.calculateChartDataDefinition(seriesDef.getSeriesName(), calculator);
                list.removeLast();
                ListSet snames = new ListSet();
                // Series cells are collected without duplicates, then sorted by row and column.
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

                FArray array = ReportDataDefinition.calculateChartDataDefinition(seriesDef.getValue(), calculator);
                if (hasCellElements(array)) {
                    //Find the boundary cells, for judge is uniqueValue (1 series) or crossTable.
                    Object[][] ddd = toCellValueGrid(array);
                    if (cellArray1) {
                        ExpandableCell[] cells = collectCellElements(array, true);
                        ExpandableCell[] arrCell = cellNames1;
                        // A single-row or single-column grid is a one-line layout. If category,
                        // series and value cells start and end on the same column (one row) or the
                        // same row (one column), each value is paired with the labels that cover
                        // it. Otherwise the grid is rebuilt from the label counts.
                        if (ddd.length == 1 || ddd.length > 0 && ddd[0].length == 1) {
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
                            // Cross-table case: the matrix is transposed when the first category
                            // cell is the left neighbour of the first value cell, or the first
                            // series cell is the up neighbour. It is also transposed when the
                            // counts show categories on rows and series on columns, so rows become
                            // series. Example: a 3x2 grid from 3 categories and 2 series becomes
                            // 2x3.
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
                                transpose = true;
                            } else if (ddd.length > 0 && cellNames.length != arrCell.length &&
                                    cellNames.length == ddd.length && arrCell.length == ddd[0].length) {
                                transpose = true;
                            }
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
                        // Converts an n-by-1 column into a 1-by-n row. Example: 4x1 becomes 1x4,
                        // so the single series reads across.
                        for (int j = 0; j < ddd.length; j++) {
                            temp[0][j] = ddd[j][0];
                        }
                        ddd = temp;
                    }

                    // Each matrix row becomes one series. A row whose name was already seen,
                    // possibly from an earlier series definition, appends to that series. Rows
                    // beyond the known names get a null name and a list of their own, so
                    // seriesNames and data always grow together.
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
                    // When the values are not all cells, only the first series name is used, and
                    // every non-primitive value is appended to that series. With no series name,
                    // the values are dropped.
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

            if (checkStringValue) {
                // Category labels pass through a ListSet, the same step buildMatrix applies to its
                // category values, so both sides index categories alike.
                ListSet classValuesSet = new ListSet();
                for (int i = 0; i < categoryNames.size(); i++) {
                    classValuesSet.add(categoryNames.get(i));
                }
                categoryNames = new ArrayList(classValuesSet);
            }

            // Shorter series are padded with null up to the longest one. Example: series of 3 and
            // 5 values give a 2x5 table whose first row ends with two nulls.
            Object[][] table = padToRectangle(data);

            // seriesNames has exactly table.length entries, because every data row was added with
            // a name.
            Object[] seriesArray = seriesNames.toArray(new Object[table.length]);
            Object[] categoryArray;

            if (table.length > 0) {
                // Surplus category labels are cut to the column count. When there are fewer labels
                // than columns, toArray leaves the trailing slots null. Example: 2 labels and 4
                // columns give {a, b, null, null}.
                while (categoryNames.size() > table[0].length) {
                    categoryNames.remove(categoryNames.size() - 1);
                }
                categoryArray = categoryNames.toArray(new Object[table[0].length]);
            } else {
                categoryNames.clear();
                categoryArray = new Object[0];
            }

            ChartData reportChartData = new ReportChartData(categoryArray, seriesArray, table);
            // With no rows, or no labels and no series, a one-by-one placeholder replaces the
            // chart data.
            if (reportChartData == null ||
                    table.length == 0 ||
                    reportChartData.getCategoryLabelCount() == 0 &&
                            reportChartData.getSeriesCount() == 0) {
                reportChartData = new ReportChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}}, false);
            }
            chartData = dataDefinition.createTopChartData(reportChartData, calculator);
        }

        // Assure that chartData is not null.
        if (chartData == null ||
                chartData.getCategoryLabelCount() == 0 &&
                        chartData.getSeriesCount() == 0) {
            chartData = new ReportChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}}, false);
        }

        calculator.setAttribute(ColumnRow.class, oldColumnRow);

        // Create chart painter
        ChartPainter chartPainter = (chartData != null) ? chartCollection.createChartPainter(chartData, calculator, colSpanSize, rowSpanSize) : null;
        return chartPainter;
    }



    /**
     * This is true only if every element is a cell array and at least one cell exists in total. A
     * single plain value, an empty FArray or only empty arrays give false.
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
     * Every element must be an ExpandableCell[], which callers check with hasCellElements first.
     * Each distinct row and column gets a matrix index in first-seen order. Primitive cells stay
     * null, and a later cell at the same row and column overwrites an earlier one. Example: cells
     * at (r5,c2), (r5,c3) and (r6,c2) give a 2x2 grid with [1][1] left null.
     */
    private Object[][] toCellValueGrid(FArray farray) {
        List rows = new ArrayList();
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
        Object[][] arr = new Object[rowIndex.size()][colIndex.size()];
        for (int i = 0; i < rows.size(); i++) {
            cellArray = (ExpandableCell[]) rows.get(i);
            for (int j = 0; j < cellArray.length; j++) {
                if (cellArray[j].getValue() instanceof Primitive) {
                    continue;
                }
                int realRow = 0;
                int realCol = 0;
                int row = cellArray[j].getRow();
                int col = cellArray[j].getColumn();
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
        // categoryValues is cleared and refilled with one label per paired value cell. The label
        // cursors xx and yy only move forward, so the cells must come in the same row-then-column
        // order as the labels, which collectCellElements provides. A label covers a cell if it
        // spans the cell's columns or its rows.
        categoryValues.clear();
        List realCategories = new ArrayList();
        ListSet realCategoriesSet = new ListSet();
        List seriesValues = new ArrayList();
        ListSet seriesValuesSet = new ListSet();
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
            // A value cell is kept only when both a category and a series label cover it. Once
            // either cursor runs past its labels, every later cell is dropped.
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
        List xList = new ArrayList(seriesValuesSet);
        List yList = new ArrayList();
        if (checkString) {
            yList.addAll(realCategoriesSet);
        } else {
            yList.addAll(realCategories);
        }
        // Rows are the distinct series labels. Columns are the distinct category labels when
        // checkString is set, otherwise one column per paired cell, placed by its position.
        Object[][] ddd = new Object[xList.size()][yList.size()];
        for (int i = 0; i < cells.length; i++) {
            int yIndex = xList.indexOf(seriesValues.get(i));
            // With checkString off, the column is the cell's own position, not its label.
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
            // Without string checking, categories keep their expanded positions, so a spanning
            // label takes one column per spanned unit.
            ddd = new Object[yList.size()][xListSpan.size()];
            ys = yList.size();
            xs = xListSpan.size();
        }

        //先处理只有一个系列名称,系列值为一行并且竖着排成一列的情况
        if (ys == cells.length && xs <= 1) {
            // The values fill one column, one per series.
            ddd = new Object[ys][1];
            for (int i = 0; i < cells.length; i++) {
                ddd[i][0] = resolveFormulaValue(cells[i].getValue());
            }
        } else if (xs == cells.length && ys <= 1) {
            // Mirror case: one series, with the values laid out as a single row.
            ddd = new Object[1][xs];
            for (int i = 0; i < cells.length; i++) {
                ddd[0][i] = resolveFormulaValue(cells[i].getValue());
            }
        } else if (yListSpan.size() == cells.length && xListSpan.size() == cells.length) {
            // Place each value by its series and category labels.
            for (int i = 0; i < cells.length; i++) {
                // Both span-expanded label lists line up one-to-one with the value cells, so each
                // value is placed by its own series and category labels.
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
            // When the first category cell sits left of or above the first value cell, values run
            // across categories within each series. Otherwise they run down series within each
            // category. Slots past the last cell stay null.
            if (cellNames.length > 0 && cells.length > 0 &&
                    (cellNames[0].equals(cells[0].getLeftNeighbor()) ||
                            cellNames[0].equals(cells[0].getUpNeighbor()))) {
                // Fill series by series.
                int cellIndex = 0;
                for (int i = 0; i < yList.size(); i++) {
                    for (int j = 0; j < xList.size(); j++) {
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
     * A cached formula result is preferred over re-evaluation. An evaluation error is logged and
     * yields null. Any other object is returned unchanged.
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
        // A null or empty FArray gives an empty array. Plain values inside the FArray are ignored.
        if (value == null || value.length() == 0) {
            return new ExpandableCell[0];
        }
        // The HashSet loses order, so the sort below is what fixes the final order.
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

        void setIndex(int i);

        int getIndex2();

        BoxElement getBox();

        void setBox(BoxElement box);

        Object getValue2();

        boolean isExpandable();

        boolean isLeadCell();
    }

}
