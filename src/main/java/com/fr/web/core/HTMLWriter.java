/*
 * Renders a report sheet, or a clipped rectangle of it, as HTML Tag tables through a shared
 * singleton. writeJSReport writes the whole sheet as one table. writeFrozenContent splits the
 * sheet at a frozen ColumnRow into up to four absolutely positioned div panes (center, corner,
 * north and west), each holding its own clipped table. clipReport2Html walks rows and cells,
 * records covered slots in a boolean grid, pads the gaps with blank td elements through
 * fillBlankTD, and hands each real cell to the CellHtmlWriter. A table ID must be set on the
 * writer before clipping, because the table and every blank td id embed it.
 */
package com.fr.web.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.report.CellElement;
import com.fr.report.DefaultPageCellElement;
import com.fr.report.ResultCellElement;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.chwriter.WriteCellWriter;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

public class HTMLWriter {

    //单例
    private static HTMLWriter instance = new HTMLWriter();
    //GENERATE 方法需要用到的变量
    static int ID = 0;
    /**
     * Upper bound for generated IDs; once the counter reaches it the counter restarts, leaving a
     * margin of 1000 below Integer.MAX_VALUE.
     */
    private static int ID_MAX = Integer.MAX_VALUE - 1000;

    protected HTMLWriter() {

    }

    public static HTMLWriter getInstance() {
        return instance;
    }

    /**
     * Returns the next value of a static counter shared by every caller of this class, in the
     * range 1 to ID_MAX; for example, when ID equals ID_MAX it is reset to 0 and 1 is returned.
     */
    protected static int _GENERATE_ID() {
        if (ID >= ID_MAX) {
            ID = 0;
        }

        return ++ID;
    }

    /**
     * 冻结，包括固定行、固定列 ，同时存在的时候
     */
    public void writeFrozenContentWithCenterCornerNW(Tag table, WebReportCase wrc, ColumnRow frozen, int sheetIndex, CellHtmlWriter chwriter, Repository repository, Tag center, Tag corner, Tag north, Tag west) {
        // The ID is set once, before any pane is written, so every clipped table built below reads
        // the same chwriter.getTableID() value.
        chwriter.setTableID(_GENERATE_ID());

        //center
        table.sub(center.css("position", "absolute")
                .css("overflow", "scroll")
                .cls("offset-c frozen-center").
                        sub(clipReport2Html(wrc,
                                new Rectangle(frozen.getColumn(), frozen.getRow(), wrc.getColumnCount() - frozen.getColumn(), wrc.getRowCount() - frozen.getRow()),
                                sheetIndex,
                                chwriter,
                                repository)
                        ));

        //corner
        Tag cornerContent = corner.css("position", "absolute")
                .css("overflow", "hiden")
                .cls("frozen-row frozen-column offset-c frozen-corner");
        // The corner holds cells that are both above the frozen row and left of the frozen column,
        // so it is written only when both counts are non-zero. Example: frozen column 2 and row 3
        // in a 10-column, 20-row sheet give center (2,3,8,17), corner (0,0,2,3), north (2,0,8,3)
        // and west (0,3,2,17). Corner, north and west pass false, which blanks cells that overflow
        // their pane.
        if (!(frozen.column == 0 || frozen.row == 0)) {
            table.sub(cornerContent.sub(clipReport2Html(wrc, new Rectangle(0, 0, frozen.getColumn(), frozen.getRow()),
                    sheetIndex,
                    chwriter,
                    repository,
                    false)));
        }

        //north
        Tag northContent = north.css("position", "absolute")
                .css("overflow-y", "scroll")
                .cls("frozen-row offset-c frozen-north");
        // North holds the frozen rows over the scrolling columns and is skipped when no rows are
        // frozen.
        if (frozen.row != 0) {
            table.sub(northContent.sub(clipReport2Html(wrc, new Rectangle(frozen.getColumn(), 0, wrc.getColumnCount() - frozen.getColumn(), frozen.getRow()),
                    sheetIndex,
                    chwriter,
                    repository,
                    false)));
        }

        //west
        Tag westContent = west.css("position", "absolute")
                .css("overflow-x", "scroll")
                .cls("frozen-column offset-c frozen-west");
        // West holds the frozen columns beside the scrolling rows and is skipped when no columns
        // are frozen.
        if (frozen.column != 0) {
            table.sub(westContent.sub(clipReport2Html(wrc, new Rectangle(0, frozen.getRow(), frozen.getColumn(), wrc.getRowCount() - frozen.getRow()),
                    sheetIndex,
                    chwriter,
                    repository,
                    false)));
        }
    }

    /**
     * 冻结，包括固定行、固定列 ，同时存在的时候
     */
    public void writeFrozenContent(Tag table, WebReportCase wrc, ColumnRow frozen, int sheetIndex, CellHtmlWriter chwriter, Repository repository) {
        // Supplies four fresh div tags as the pane containers.
        writeFrozenContentWithCenterCornerNW(table, wrc, frozen, sheetIndex, chwriter, repository,
                new Tag("div"), new Tag("div"), new Tag("div"), new Tag("div"));
    }


    //把模版的剪裁区域输出成html表格
    protected Tag clipReport2Html(WebReportCase wrc, Rectangle clipRect, int sheetIndex, CellHtmlWriter chwriter,
                                  Repository repository) {
        // Keeps the values of cells that reach past the clip edge; the center pane and full-sheet
        // output use this form.
        return this.clipReport2Html(wrc, clipRect, sheetIndex, chwriter, repository, true);
    }

    /**
     * Builds one table for the cells in clipRect: a colgroup of visible column widths, then a
     * tbody whose tr rows are opened as cells are reached. needfillTD is indexed [row -
     * clipRect.y][col - clipRect.x] and marks slots already covered, so blank tds fill only the
     * gaps. A merged cell that spans hidden rows or columns is shrunk, or moved to its first
     * visible row and column.
     */
    private Tag clipReport2Html(WebReportCase wrc, Rectangle clipRect, int sheetIndex, CellHtmlWriter chwriter,
                                Repository repository, boolean isKeepValueInSpan) {
        Tag template = new Tag("table")
                .cls("x-table")
                .attr("id", "" + chwriter.getTableID())
                .attr("cellSpacing", "0")
                .attr("cellPadding", "0");
        // Tables for PageCellWriter are pinned to the left edge of their container.
        if (chwriter instanceof PageCellWriter) {
            template.css("position", "absolute")
                    .css("left", "0px");
        }
        int tableWidth = 0;

        // col width
        Tag colgroup = new Tag("colgroup");
        template.sub(colgroup);
        for (int col = clipRect.x, end = clipRect.x + clipRect.width; col < end; col++) {
            int twidth = wrc.getColumnPixWidth(col);
            // A zero-width column gets no col element, although fillBlankTD still writes td slots
            // for it with display none.
            if (twidth == 0) {
                continue;
            }
            colgroup.sub(new Tag("col")
                    .attr("col", col + "")
                    .css("width", twidth + "px"));
            tableWidth += twidth;
        }

        boolean needMissingRightBorder =
                repository.getBrowser().shouldDoSomeStuff4MissingRightBorderOfTable();
        if (needMissingRightBorder) {
        }

        // Example: column widths 80, 0 and 60 sum to 140, so the table width becomes 141px.
        setTableWidth(template, tableWidth + 1);

        // td height
        int tableHeight = 0;
        Tag layoutInfo = new Tag("tbody");
        template.sub(layoutInfo);
        Tag tr = null;
        // One flag per clip slot; every slot starts false and is set once a real cell or a blank
        // td covers it.
        boolean[][] needfillTD = new boolean[clipRect.height][];
        for (int i = 0; i < needfillTD.length; i++) {
            needfillTD[i] = new boolean[clipRect.width];
            for (int j = 0; j < needfillTD[i].length; j++) {
                needfillTD[i][j] = false;
            }
        }
        ResultCellElement lastCell = null;
        int startrow = 0;
        //设置重叠合并时用到的集合
        ArrayList[] columnLists = new ArrayList[wrc.getRowCount()];
        String tableColumnWidth = null;
        String tableHeightArray = null;

        int stampOfRowSpanCellId = 0;

        for (int row = clipRect.y, end = clipRect.y + clipRect.height; row < end; row++) {
            int trPixHeight = wrc.getRowPixHeight(row);
            // Only the first tr of the clip is created here; later trs are created on demand when
            // a cell in a later row is reached.
            if (row == clipRect.y) {
                tr = new Tag("tr")
                        .attr("id", "r-" + row + "-" + sheetIndex)
                        .attr("tridx", row + "");
                layoutInfo.sub(tr.css("height", trPixHeight + "px"));
                dealWithTrTag(tr, row - clipRect.y);
                if (trPixHeight == 0) {
                    chwriter.dealWithEmptyHeight(tr);
                }
            }
            tableHeight += trPixHeight;
            //grid, 初始化
            HtmlWriteCellBox[] rowArray = new HtmlWriteCellBox[wrc.getColumnCount()];


            for (Iterator iterator = wrc.getRow(row); iterator.hasNext(); ) {
                ResultCellElement rce = (ResultCellElement) iterator.next();

                //过滤跨越多行的cell
                if ((!isKeepValueInSpan) && rce.getRow() >= clipRect.y && rce.getColumn() >= clipRect.x &&
                        (rce.getRow() + rce.getRowSpan() > clipRect.y + clipRect.height ||
                                rce.getColumn() + rce.getColumnSpan() > clipRect.x + clipRect.width)
                        ) {
                    try {
                        rce = (ResultCellElement) rce.clone();
                        rce.setValue(null);
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
                rowArray[rce.getColumn()] = new HtmlWriteCellBox(rce);
            }

            /*
               * 处理重叠单元格的跨列显示
               */
            //仅对那些表格没有合并的单元格起作用,他们在columnLists里存
            if (columnLists[row] != null) {
                ArrayList array = columnLists[row];
                for (int i = 0; i < array.size(); i++) {
                    HtmlWriteCellBox htwb = (HtmlWriteCellBox) array.get(i);
                    rowArray[htwb.getCell().getColumn()] = htwb;
                }

            }

            for (int rocc = 0; rocc < rowArray.length; rocc++) {
                if (rowArray[rocc] == null) {
                    continue;
                }
                HtmlWriteCellBox htwb = rowArray[rocc];
                ResultCellElement rce = htwb.getCell();
                // Only the part of the cell inside the clip is laid out; a cell wholly outside it
                // gives an empty intersection and is skipped.
                Rectangle rect = clipRect.intersection(new Rectangle(rce.getColumn(), rce.getRow(), rce.getColumnSpan(),
                        rce.getRowSpan()));
                if ((rect.width <= 0) || (rect.height <= 0)) {
                    continue;
                }
                lastCell = rce;
                int trIndex = rect.y - clipRect.y;

                int tdIndex = rect.x - clipRect.x;


                // Reaching a cell in a later row closes each pending row: its remaining slots are
                // padded to the full clip width and the next tr is appended. One tr is added per
                // skipped row, so rows without cells still appear.
                if (startrow < trIndex) {
                    for (int crTR = startrow; crTR < trIndex; crTR++) {
                        // 把tr(表格行)里面的td（表格单元格）过一遍,确保每个td都被输出了,
                        // 该补空的地方就补空,确保格式和表格内的ResultCellElement一样
                        fillBlankTD(tr, needfillTD, crTR, clipRect.width, sheetIndex,
                                chwriter.getTableID(),
                                clipRect, wrc, repository);

                        // 结束了一行 , 现在要盖上一个tr
                        int height = wrc.getRowPixHeight(crTR + clipRect.y + 1);
                        // Each new row id uses the form "r-<absolute row>-<sheet>", matching the
                        // first tr, and the row takes its height from the next absolute row.
                        tr = new Tag("tr")
                                .attr("id", "r-" + (crTR + clipRect.y + 1) + "-" + sheetIndex)
                                .attr("tridx", (crTR + clipRect.y + 1) + "");


                        layoutInfo.sub(tr.css("height", height + "px"));
                        dealWithTrTag(tr, crTR + 1);
                        if (height == 0) {
                            chwriter.dealWithEmptyHeight(tr);
                        }
                    }
                    startrow = trIndex;
                }
                //每个格子 前面再补 空格
                fillBlankTD(tr, needfillTD, trIndex, tdIndex, sheetIndex, chwriter.getTableID(),
                        clipRect, wrc, repository);
                fillFrozenContentTD(needfillTD, trIndex, tdIndex, rect.height, rect.width);

                Rectangle needDrawRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
                // needDrawRect starts as the clipped span and loses hidden rows and columns, while
                // rect keeps the span used for covering slots.
                if (needDrawRect.height > 1 || needDrawRect.width > 1) {
                    if (!(wrc.getRowPixHeight(row) == 0
                            || wrc.getColumnPixWidth(rce.getColumn()) == 0)) {

                        int oldHeight = needDrawRect.height;
                        int oldWidth = needDrawRect.width;

                        // In tail mode only hidden rows at the bottom of the span are dropped, so
                        // row heights 20, 0, 20, 0 give 3 rows. Otherwise every hidden row after
                        // the first is dropped, which gives 2.
                        if (repository.getBrowser().justDealWithTheHiddenRowsOfTail()) {
                            for (int drawi = oldHeight - 1; drawi > 0; drawi--) {
                                if (wrc.getRowPixHeight(row + drawi) > 0) {
                                    break;
                                }
                                needDrawRect.height--;
                            }
                        } else {
                            //去除跨越范围内所有隐藏的行
                            for (int drawi = 1; drawi < oldHeight; drawi++) {
                                if (wrc.getRowPixHeight(row + drawi) <= 0) {
                                    needDrawRect.height--;
                                }
                            }
                        }

                        // Hidden columns after the first are subtracted from the drawn width in
                        // either mode.
                        for (int drawi = 1; drawi < oldWidth; drawi++) {
                            if (wrc.getColumnPixWidth(rce.getColumn() + drawi) <= 0) {
                                needDrawRect.width--;
                            }
                        }
                    } else { //起始行或起始列被隐藏


                        //确保至少有一个cell输出
                        int indexRow = row;
                        int indexColumn = rce.getColumn();
                        int oldHeight = needDrawRect.height;
                        int oldWidth = needDrawRect.width;

                        // The first row or first column is hidden, so the code looks for the first
                        // visible row, then the first visible column, shrinking the span by each
                        // hidden one it skips. Example: a 3-row span whose first row has height 0
                        // and second height 15 gives indexRow row+1 and height 2.
                        if (needDrawRect.height > 1) {
                            for (int i = 0; i < needDrawRect.height; i++) {
                                //查找第一个行高非零的行作为需要输出的行index
                                indexRow = row + i;
                                if (wrc.getRowPixHeight(indexRow) > 0) {
                                    break;
                                }
                                oldHeight--;
                            }
                        }
                        if (oldHeight > 0 && needDrawRect.width > 1) {
                            for (int i = 0; i < needDrawRect.width; i++) {
                                //查找第一个列宽非零的列作为需要输出的列index
                                indexColumn = rce.getColumn() + i;
                                if (wrc.getColumnPixWidth(indexColumn) > 0) {
                                    break;
                                }
                                oldWidth--;
                            }
                        }
                        // If a visible row and column exist, a clone at that position stands in
                        // for the merged cell and keeps the original's html id. The original box
                        // is marked useless and drawn as a single slot.
                        if (oldHeight > 0 && oldWidth > 0) {   //真正的问题cell存在，只需要一个cell
                            ResultCellElement cloneCell = null;
                            try {
                                cloneCell = (ResultCellElement) rce.clone(indexColumn, indexRow, oldWidth, oldHeight);
                            } catch (CloneNotSupportedException e) {
                                cloneCell = new DefaultPageCellElement(indexColumn, indexRow, oldWidth,
                                        oldHeight, rce.getValue());
                                FRContext.getLogger().error(e.getMessage(), e);
                            }

                            HtmlWriteCellBox copyHtmlBox = new HtmlWriteCellBox(cloneCell);
                            //html id 沿用原来合并cell 的位置
                            copyHtmlBox.setHtmlID(WriteCellWriter.retriveCellElementPositions(rce));
                            //最后把原来cell标记废弃
                            htwb.setBoxUSELESS();
                            needDrawRect.height = 1;
                            needDrawRect.width = 1;
                            rect.height = 1;
                            rect.width = 1;
                            // A replacement in the current row goes straight into rowArray; one in
                            // a later row waits in columnLists until that row is processed.
                            if (indexRow == row) {
                                rowArray[indexColumn] = copyHtmlBox;
                            } else {
                                if ((columnLists[indexRow]) == null) {
                                    columnLists[indexRow] = new ArrayList();
                                }
                                columnLists[indexRow].add(copyHtmlBox);
                            }
                        }
                    }
                }

                try {
                    // Each cell is rendered with a newly created Calculator. A JSONException is
                    // logged and that td is left out, while its slots stay marked as covered.
                    Tag td = chwriter.cell2Tag(htwb,
                            wrc,
                            needDrawRect,
                            rect,
                            Calculator.createCalculator());
                    tr.sub(td);

                    // The hook receives the cell's column and row relative to the clip origin.
                    dealWithTdTag(td, clipRect, rce.getColumn() - clipRect.x, rce.getRow() - clipRect.y);
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }


        //补齐最后一个cell所在行剩下的td以及其后的空行
        if (lastCell != null) {
            //把tr(表格行)里面的td（表格单元格）过一遍,确保每个td都被输出了
            fillBlankTD(tr, needfillTD, lastCell.getRow() - clipRect.y, clipRect.width, sheetIndex, chwriter.getTableID(),
                    clipRect, wrc, repository);
            // After the last cell's row is padded to full width, the rows it still spans, and then
            // the rows below it up to the end of the clip, are appended as blank trs without td
            // children. Example: with clip rows 0 to 9 and a last cell at row 5 spanning 2 rows,
            // row 6 is added here and rows 7, 8 and 9 in the next loop. If no cell was drawn, the
            // table keeps only its first tr.
            int rowSpan = lastCell.getRowSpan();
            for (int i = 1; i < rowSpan; i++) {
                Tag aTR = fillBlankTR(wrc.getRowPixHeight(i + lastCell.getRow()));
                aTR.attr("tridx", (i + lastCell.getRow()) + "");
                layoutInfo.sub(aTR);
                dealWithTrTag(aTR, i + lastCell.getRow() - clipRect.y);
            }
            //处理lastCell所在行以下的行
            for (int spare = clipRect.y + clipRect.height - lastCell.getRow() - lastCell.getRowSpan(); spare > 0; spare--) {
                Tag aTR = fillBlankTR(wrc.getRowPixHeight(clipRect.y + clipRect.height - spare));
                aTR.attr("tridx", (clipRect.y + clipRect.height - spare) + "");
                layoutInfo.sub(aTR);
                dealWithTrTag(aTR, clipRect.height - spare);
            }
        }


        return template;
    }

    //设置表格总宽度
    protected void setTableWidth(Tag table, int tableWidth) {
        // Protected so a subclass can size the table differently; the caller passes the visible
        // column sum plus 1.
        table.css("width", tableWidth + "px");
    }

    //处理表格行tag
    protected void dealWithTrTag(Tag tr, int row) {
    }

    //处理表格单元格tag
    protected void dealWithTdTag(Tag td, Rectangle currentClipRect, int col, int row) {
    }





    /**
     * Writes the whole sheet as one table with a newly generated ID, keeping the values of every
     * spanning cell.
     */
    public Tag writeJSReport(WebReportCase wrc, int sheetIndex, CellHtmlWriter chwriter, Repository repository) {
        chwriter.setTableID(_GENERATE_ID());
        return clipReport2Html(wrc, new Rectangle(0, 0, wrc.getColumnCount(), wrc.getRowCount()), sheetIndex, chwriter, repository);
    }

    /**
     * 用空的td补齐第j行前last列中尚未输出的单元格
     */
    protected void fillBlankTD(Tag table, boolean[][] needfill, int j, int last, int index,
                               int tableId, Rectangle clipRect, WebReportCase wrc, Repository repository) {
        // The table parameter receives the tr being filled. For columns 0 to last-1 of clip row j,
        // each uncovered slot gets a td whose id combines its absolute ColumnRow, the sheet index
        // and the table ID, plus default content and border styles. Covered slots are skipped, so
        // repeated calls never write a slot twice, and a negative row or count writes nothing.
        if (last < 0 || j < 0) {
            return;
        }
        for (int k = 0; k < last; k++) {
            if (needfill[j][k]) {
                continue;
            }
            needfill[j][k] = true;
            Tag td = new Tag("td");
            table.sub(td);
            td.attr("id", ColumnRow.valueOf(clipRect.x + k, j + clipRect.y) + "-" + index + "-" + tableId)
                    .attr("row", (j + clipRect.y) + "")
                    .attr("col", (clipRect.x + k) + "");

            dealWithTdTag(td, clipRect, k, j);
            HTMLWriterUtils.contentStyle2Css(Style.DEFAULT_STYLE, td);
            HTMLWriterUtils.borderStyle2Css(Style.DEFAULT_STYLE, td);

            //隐藏宽度为0的列
            if (wrc.getColumnPixWidth(clipRect.x + k) == 0) {
                td.css("display", "none");
            }
        }
    }

    /**
     * Marks a rowSpan by columnSpan block starting at (row, column) as covered; callers pass a
     * span already intersected with the clip, which keeps the indices within the grid.
     */
    protected void fillFrozenContentTD(boolean[][] needfill, int row, int column, int rowSpan, int columnSpan) {
        for (int i = 0; i < rowSpan; i++) {
            for (int j = 0; j < columnSpan; j++) {
                needfill[i + row][j + column] = true;
            }
        }
    }


    /**
     * 输出空行
     */
    protected Tag fillBlankTR(int height) {
        // A zero-height row is hidden instead of being given a 0px height; the returned tr has no
        // id and no cells.
        Tag tr = new Tag("tr");
        if (height == 0) {
            tr.css("display", "none");
        } else {
            tr.css("height", height + "px");
        }
        return tr;
    }
}
