package com.fr.web.core.chwriter;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.StringUtils;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.CellElement;
import com.fr.report.ElementCase;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.ResultCellElement;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.Widget;
import com.fr.util.Utils;
import com.fr.web.NameJavaScriptGroup;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.HtmlWriteCellBox;
import com.fr.web.core.WebReportCase;

import java.awt.Image;
import java.awt.Rectangle;
import java.text.Format;
import java.util.Iterator;

/**
 * Writes one cell of a report as a td. The td's id is "cell-reportIndex-tableID" (as the blank
 * tds HTMLWriter adds); it carries the style as css, the value as text or image, the tooltip and
 * the hyperlinks. Subclasses choose which cells are shown, what value is shown and the widget of
 * a cell. While a cell is written resTag, cellGUIAttr, cellWidth and cellHeight are its own.
 */
public abstract class CellHtmlWriter {

    protected Repository repository;
    protected int reportIndex;
    /**
     * tableID goes into every td's id, so set it before the cells of a table are written.
     */
    private int tableID;

    /**
     * These four are overwritten at the start of every cell, so one writer must not write two
     * cells at once.
     */
    protected Tag resTag;
    protected CellGUIAttr cellGUIAttr;
    protected int cellWidth;
    protected int cellHeight;

    protected CellHtmlWriter(Repository repository, int reportIndex) {
        this.repository = repository;
        this.reportIndex = reportIndex;
    }

    public Repository getRepository() {
        return repository;
    }

    public int getReportIndex() {
        return reportIndex;
    }

    public void setTableID(int tableID) {
        this.tableID = tableID;
    }

    public int getTableID() {
        return tableID;
    }

    /**
     * A row of no height is not shown.
     */
    public void dealWithEmptyHeight(Tag tr) {
        tr.css("display", "none");
    }

    /**
     * The td of a cell.
     *
     * @param htmlWriteCell the cell
     * @param wrc           the report the cell is in, for the sizes of its rows and columns
     * @param needDrawRect  the columns and rows the td spans
     * @param rect          the part of the cell inside the clip
     * @param c             the calculator of widget values
     */
    public Tag cell2Tag(HtmlWriteCellBox htmlWriteCell, WebReportCase wrc, Rectangle needDrawRect, Rectangle rect,
                        Calculator c) throws JSONException {
        ResultCellElement cell = htmlWriteCell.getCell();
        resTag = new Tag("td");
        // A cell without GUI attributes is treated as having the default ones, so cellGUIAttr is
        // never null below.
        cellGUIAttr = cell.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : cell.getCellGUIAttr();
        cellWidth = 0;
        // Only the columns inside rect are summed, so a clipped cell is sized to its visible part:
        // columns of 40 and 60 px give a width of 100.
        for (int i = 0; i < rect.width; i++) {
            cellWidth += wrc.getColumnPixWidth(rect.x + i);
        }
        cellHeight = 0;
        for (int i = 0; i < rect.height; i++) {
            cellHeight += wrc.getRowPixHeight(rect.y + i);
        }

        ColumnRow columnRow = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
        // ViewCellWriter rebuilds the same id for its tree nodes, so the two formats must change
        // together.
        resTag.attr("id", columnRow + "-" + reportIndex + "-" + tableID)
                .attr("row", cell.getRow() + "")
                .attr("col", cell.getColumn() + "");
        // The span comes from needDrawRect, not from the cell, and a span of 1 writes no
        // attribute.
        if (needDrawRect.width > 1) {
            resTag.attr("colspan", needDrawRect.width + "");
        }
        if (needDrawRect.height > 1) {
            resTag.attr("rowspan", needDrawRect.height + "");
        }

        // The style is written before the visibility check, so a hidden td still carries its css.
        Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
        HTMLWriterUtils.contentStyle2Css(style, resTag);
        HTMLWriterUtils.borderStyle2Css(style, resTag);

        // A hidden cell returns here without a widget, text, tooltip or links, so subclass hooks
        // never see it. isVisible reads cellWidth and cellHeight, so it must follow the sums.
        if (!isVisible(htmlWriteCell)) {
            resTag.css("display", "none");
            return resTag;
        }

        Object value = cell.getValue();
        Widget widget = getWidgetOfCell(cell);
        if (widget != null) {
            processWidget(cell, widget, value, columnRow, c);
        }
        // The display value may be null (forms, switched-off page content), and then no text is
        // written.
        writeContent(getDisplayValue(cell, value), style);

        if (StringUtils.isNotBlank(cellGUIAttr.getTooltipText())) {
            resTag.attr("title", cellGUIAttr.getTooltipText());
        }
        NameJavaScriptGroup links = cell.getNameHyperlinkGroup();
        if (links != null && links.size() > 0) {
            // If the links cannot be written, the error is logged and the click still gets an
            // empty object.
            String content = "{}";
            try {
                content = HTMLWriterUtils.writeJSLinkContent(links, repository);
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            resTag.attr("onclick", "FR.doHyperlink(event || window.event," + content + ")")
                    .css("cursor", "pointer");
        }
        // This runs last and only for visible cells.
        processOtherAttributes(htmlWriteCell);
        return resTag;
    }

    /**
     * A cell given up for a copy, or of no width or height, is not shown.
     */
    protected boolean isVisible(HtmlWriteCellBox htmlWriteCell) {
        return !htmlWriteCell.isBoxUSELESS() && cellWidth > 0 && cellHeight > 0;
    }

    /**
     * The value shown in the td; the cell's value unless a subclass says otherwise.
     */
    protected Object getDisplayValue(CellElement cell, Object value) {
        return value;
    }

    /**
     * The widget written with the cell; none unless a subclass says otherwise.
     */
    protected Widget getWidgetOfCell(CellElement cell) {
        return null;
    }

    /**
     * Writes the widget of the cell into the td: as "editor" for an editor, as "widget"
     * otherwise.
     */
    protected void processWidget(CellElement cell, Widget widget, Object value, ColumnRow columnRow, Calculator c) {
        try {
            String config = widget2Config(widget, value, columnRow, cell, reportIndex, null, c);
            resTag.attr(widget.isEditor() ? "editor" : "widget", config);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The attributes a subclass adds to the td.
     */
    protected void processOtherAttributes(HtmlWriteCellBox htmlWriteCell) {
    }

    /**
     * The widget's config for the browser, with the cell's position and report and the entries
     * of extra (which may be null).
     */
    protected String widget2Config(Widget widget, Object value, ColumnRow columnRow, CellElement cell,
                                   int reportIndex, JSONObject extra, Calculator c) throws JSONException {
        JSONObject jo = widget.createJSONConfig(value, repository, c);
        jo.put("columnRow", columnRow.toString());
        jo.put("reportIndex", reportIndex);
        // These are the clipped sizes summed in cell2Tag, not the cell's full size.
        jo.put("width", cellWidth);
        jo.put("height", cellHeight);
        // The extra entries are put after the standard ones, so an extra key such as "width"
        // overrides them.
        if (extra != null) {
            for (Iterator it = extra.keys(); it.hasNext();) {
                String key = (String) it.next();
                jo.put(key, extra.get(key));
            }
        }
        return jo.toString();
    }

    /**
     * Writes the value: an image as an img kept in the repository, a painter (a chart) painted
     * into the cell, anything else as text in the style's format, HTML-encoded unless the cell is
     * shown as HTML.
     */
    protected void writeContent(Object value, Style style) {
        // a formula a result keeps shows its result
        if (value instanceof com.fr.base.Formula) {
            // A formula is replaced by its result; a null result writes nothing.
            value = ((com.fr.base.Formula) value).getResult();
        }
        if (value == null) {
            return;
        }
        if (value instanceof Image) {
            resTag.sub(HTMLWriterUtils.createRepoImageTag((Image) value, cellWidth, cellHeight,
                    !cellGUIAttr.isShowAsImage(), repository));
            return;
        }
        // a sub report shows the cells of the first sheet it was executed into
        if (value instanceof ResultSubReport) {
            ResultWorkBook book = ((ResultSubReport) value).getResultWorkBook();
            Tag table = new Tag("table").cls("sub-report");
            // Only the first report of the book, and only if it is an ElementCase, is written.
            // Otherwise an empty table is still added. Sub report values are always encoded,
            // whatever showAsHTML says.
            if (book != null && book.getReportCount() > 0 && book.getReport(0) instanceof ElementCase) {
                ElementCase sheet = (ElementCase) book.getReport(0);
                for (int r = 0; r < sheet.getRowCount(); r++) {
                    Tag tr = new Tag("tr");
                    for (int col = 0; col < sheet.getColumnCount(); col++) {
                        Object v = sheet.getCellValue(col, r);
                        tr.sub(new Tag("td").sub(v == null ? "" : CodeUtils.htmlEncode(Utils.objectToString(v))));
                    }
                    table.sub(tr);
                }
            }
            resTag.sub(table);
            return;
        }
        // a chart, or another painter, is painted in the size of the cell
        if (value instanceof com.fr.base.Painter) {
            com.fr.report.core.PaintUtils.paintTag((com.fr.base.Painter) value, repository, cellWidth, cellHeight, style, resTag);
            return;
        }
        String text;
        Format format = style.getFormat();
        // Strings skip the format. A value the format rejects falls back to its plain text instead
        // of failing the cell.
        if (format != null && !(value instanceof String)) {
            try {
                text = format.format(value);
            } catch (IllegalArgumentException e) {
                text = Utils.objectToString(value);
            }
        } else {
            text = Utils.objectToString(value);
        }
        if (cellGUIAttr.isShowAsHTML()) {
            resTag.sub(text);
        } else {
            // Encoding comes first so that the inserted <br> stays markup.
            resTag.sub(Utils.replaceAllString(CodeUtils.htmlEncode(text), "\n", "<br>"));
        }
    }

    /**
     * The positions a cell's td answers for: every column and row of its span, row by row.
     */
    public static ColumnRow[] retriveCellElementPositions(ResultCellElement cell) {
        // A span below 1 counts as 1. A cell at column 1, row 4 spanning 2 columns and 3 rows
        // gives 6 positions, from (1,4), (2,4) through (2,6).
        int columnSpan = Math.max(1, cell.getColumnSpan());
        int rowSpan = Math.max(1, cell.getRowSpan());
        ColumnRow[] positions = new ColumnRow[columnSpan * rowSpan];
        int k = 0;
        for (int r = 0; r < rowSpan; r++) {
            for (int col = 0; col < columnSpan; col++) {
                positions[k++] = ColumnRow.valueOf(cell.getColumn() + col, cell.getRow() + r);
            }
        }
        return positions;
    }
}
