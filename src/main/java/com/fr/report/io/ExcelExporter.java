/*
 * Writes a ResultWorkBook to an output stream as a binary Excel workbook through Apache POI HSSF.
 * export clears the per-run caches and exportBook unwraps each report and cuts it into sheet-sized
 * tiles. innerExportReport creates and names one sheet per tile, and iterateReport copies print
 * setup, sizes, values, styles, merges, comments and floating shapes or pictures into it. Formula
 * text found during the walk is only queued in two parallel lists and is written into its cells in
 * a final pass once every sheet exists. Fonts, cell styles, the data format table and palette
 * slots are cached in instance fields that all sheets of one export share.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRFont;
import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.core.GraphHelper;
import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartPainter;
import com.fr.report.CellElement;
import com.fr.report.DefaultPageCellElement;
import com.fr.report.ECReport;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PageRWorkSheet;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportSettings;
import com.fr.report.ResultECReport;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.PackedReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.io.core.ExcelExporterReport;
import com.fr.report.painter.shape.LineShapePainter;
import com.fr.report.painter.shape.OvalShapePainter;
import com.fr.report.painter.shape.ShapePainter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import org.apache.poi.hssf.usermodel.EscherGraphics;
import org.apache.poi.hssf.usermodel.EscherGraphics2d;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFHeader;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Excel的输出类
 */
public class ExcelExporter extends AbstractAppExporter {

    public static final String TYPE_SIMPLE = "simple";
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_PAGETOSHETT = "sheet";
    public static final String TYPE_LARGEDATA_PAGE = "ldpage";

    // 样式为null时使用的默认单元格样式
    private HSSFCellStyle defaultHSSFCellStyle = null;

    // 已创建的字体和单元格样式缓存
    private Hashtable hssfFontHash = new Hashtable();
    /**
     * Keys are report Style objects and values are the HSSF styles built from them. Lookups scan
     * the keys with equals, so equal styles share one workbook style.
     */
    private Hashtable hssfCellStyleHash = new Hashtable();
    /**
     * Created lazily by getHSSFDataFormat and reset by export, because a data format table belongs
     * to one workbook.
     */
    private HSSFDataFormat format = null;
    /**
     * Highest palette index that getNearestColor has handed out so far. Each new colour takes the
     * next slot, so the first colour missing from the palette goes to index 9. Reset to 8 for each
     * export.
     */
    private short colorIndex = 8;

    /**
     * Column and row limits for one sheet. exportBook tiles larger reports into blocks of this
     * size, and iterateReport skips page breaks after the last allowed column or row. They are
     * public and not final, so a change affects every later export.
     */
    public static int EXCELCOLS = 256;
    public static int EXCELROWS = 65536;

    /**
     * Optional per-report paper settings, indexed by the report's position in the workbook. An
     * entry overrides the report's own size or margin only where it is non-null, and its
     * orientation only where it is not -1.
     */
    protected List paperSettingList = null;

    /**
     * 单元格对应的批注Map.
     */
    private Map[] columnRowPostileMaps = null;

    // 导出时使用的分辨率
    private static final int EXCEL_EXPORT_RESOLUTION = 96;

    /**
     * Header/footer element classes, loaded on first use by createHFString and then compared by
     * exact class, so subclasses do not match them.
     */
    static Class textHFElementClass;
    static Class dateHFElementClass;
    static Class timeHFElementClass;
    static Class pageNumberHFElementClass;
    static Class numberOfPageHFElementClass;
    static Class newLineHFElementClass;

    /**
     * No paper setting overrides, so each sheet uses its report's own paper setting.
     */
    public ExcelExporter() {
        this(null);
    }

    /**
     * 构造函数
     *
     * @param paperSettingList 纸张设置, 可为null
     */
    public ExcelExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    /**
     * 输出EXCEL文件到Output
     */
    public void export(OutputStream output, ResultWorkBook rwb) throws Exception {
        // Exports with the fit flag set to false.
        export(output, rwb, false);
    }

    public void export(OutputStream output, ResultWorkBook rwb, boolean fit) throws Exception {

        // A null workbook is rejected before anything is written to the stream.
        if (rwb == null) {
            throw new Exception("Report can not be null!");
        }

        List<Report> rList = new ArrayList<Report>();

        // Styles, fonts, the data format table and palette slots belong to one HSSFWorkbook. Every
        // cache left from an earlier export on this instance is therefore cleared before a new
        // workbook is built, and palette allocation restarts after index 8.
        defaultHSSFCellStyle = null;

        hssfFontHash.clear();
        hssfCellStyleHash.clear();
        format = null;
        colorIndex = 8;
        HSSFWorkbook httpHSSFWorkbook = new HSSFWorkbook();

        // Parallel lists filled during the sheet walk. Entry i of formulaList is the formula text,
        // without a leading '=', for the cell at entry i of cellList.
        List cellList = new ArrayList();
        List formulaList = new ArrayList();

        exportBook(rwb, httpHSSFWorkbook, cellList, formulaList, rList, fit);

        // 最后统一写入公式, 无法按公式写入的作为文本写入
        if (cellList.size() > 0) {
            for (int i = 0; i < cellList.size(); i++) {
                HSSFCell cell = (HSSFCell) cellList.get(i);
                String formula = (String) formulaList.get(i);

                try {
                    // The cell is switched to formula type before the formula text is parsed into
                    // it.
                    cell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
                    cell.setCellFormula(formula);
                    // If POI reads back a different formula text, and the input is not a
                    // sheet-qualified reference such as Sheet2!A1 (text, '!', letters, digits),
                    // the cell is turned into a string cell and the formula is set again.
                    if (!formula.equalsIgnoreCase(cell.getCellFormula()) &&
                            !formula.matches(".+![\\w&&[\\D]]+\\d+.*")) {
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        cell.setCellFormula(formula);
                    }

                } catch (Exception e) {
                    // A formula that POI cannot parse is kept as plain text with its '=' put back.
                    // For example, a queued SUMX(A1) becomes the string =SUMX(A1).
                    cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                    cell.setCellValue(new HSSFRichTextString("=" + formula));
                }
            }
        }

        // The optional password comes from the workbook's Excel export attribute. A blank or
        // missing password leaves the workbook unprotected.
        String passWord = null;
        ReportExportAttr rea = rwb.getReportExportAttr();
        if (rea != null && rea.getExcelExportAttr() != null) {
            passWord = rea.getExcelExportAttr().getPassword();
        }
        if (StringUtils.isNotBlank(passWord)) {
            httpHSSFWorkbook.writeProtectWorkbook(passWord, "");
        }

        // The stream is flushed but not closed, so the caller still owns it.
        httpHSSFWorkbook.write(output);
        output.flush();
    }


    protected void exportBook(ResultWorkBook rwb,
                              HSSFWorkbook httpHSSFWorkbook,
                              List cellList,
                              List formulaList,
                              List rList,
                              boolean fit) throws Exception {

        // The first pass unwraps each PackedReport, possibly through several layers, so rList
        // holds the innermost report at the same index it has in the workbook. rList must start
        // empty so that rList.set(i) hits the right slot.
        for (int i = 0; i < rwb.getReportCount(); i++) {
            Report report = rwb.getReport(i);
            rList.add(report);

            while (report instanceof PackedReport) {
                report = ((PackedReport) report).getPackee();
                rList.set(i, report);
            }
        }

        for (int i = 0; i < rwb.getReportCount(); i++) {
            // Every unwrapped report is cast to ResultECReport, so any other report type fails
            // here with a ClassCastException.
            ResultECReport rReport = (ResultECReport) rList.get(i);
            Iterator iterator = rReport.iterator();

            // 没有任何单元元素
            if (!rReport.cellIterator().hasNext()) {
                PageRWorkSheet sh = new PageRWorkSheet();
                iterator = rReport.floatIterator();
                while (iterator.hasNext()) {
                    sh.addFloatElement((FloatElement) iterator.next());
                }

                // 至少生成一个空元素
                CellElement ce = new DefaultPageCellElement(0, 0, "");
                sh.addCellElement((com.fr.report.ResultCellElement) ce);
                rReport = sh;
            }

            // Tiles the report into blocks of at most EXCELCOLS by EXCELROWS, moving down first
            // and then right. For a 300-column, 70000-row report the tiles start at (0,0),
            // (0,65536), (256,0) and (256,65536), and the sheets are named Name, Name_2, Name_3
            // and Name_4. j counts across both loops.
            Point pos = new Point(0, 0);
            int rCol = rReport.getColumnCount();
            int rRow = rReport.getRowCount();
            int j = 1;
            while (pos.x < rCol) {
                pos.y = 0;
                while (pos.y < rRow) {
                    // The last two arguments are the tile size, clipped at the report edge. In the
                    // example above, the second column of tiles is 44 columns wide and 4464 rows
                    // tall at the bottom.
                    ExcelExporterReport cr = new ExcelExporterReport(
                            rReport,
                            pos.x,
                            pos.y,
                            Math.min(rCol - pos.x, EXCELCOLS),
                            Math.min(rRow - pos.y, EXCELROWS)
                    );
                    String reportName = rwb.getReportName(i) + ((j == 1) ? "" : ("_" + j));
                    // The report index i is passed on instead of the tile number. Every tile of
                    // one report therefore uses the same paper settings and the same comment map.
                    innerExportReport(cr, rwb.getReportExportAttr(), reportName, httpHSSFWorkbook, cellList, formulaList, i);
                    pos.y += EXCELROWS;
                    j++;
                }
                pos.x += EXCELCOLS;
            }

        }
    }

    /**
     * 输出一个Report到HSSFWorkbook中新建的工作表
     */
    protected void innerExportReport(Report report, ReportExportAttr rea, String reportName, HSSFWorkbook httpHSSFWorkbook,
                                     List cellList,
                                     List formulaList, int conutIndex) throws Exception {
        // A null export attribute means no sheet protection, and later it means that hidden rows
        // and columns are exported.
        ExcelExportAttr att = null;
        if (rea == null) {
            att = null;
        } else {
            att = rea.getExcelExportAttr();
        }
        // The new sheet is last in the workbook, which setSheetName relies on when it renames
        // index getNumberOfSheets() - 1.
        HSSFSheet httpHSSFSheet = httpHSSFWorkbook.createSheet();
        if (att != null) {
            if (StringUtils.isNotEmpty(att.getProtectedWord())) {
                httpHSSFSheet.protectSheet(att.getProtectedWord());
            }
        }
        setSheetName(httpHSSFWorkbook, reportName);
        // The cast assumes that the tile report passed in is an ECReport.
        iterateReport((ECReport) report, httpHSSFSheet, httpHSSFWorkbook, cellList, formulaList, att, conutIndex);
    }

    // 名称已被占用时改用"Sheet"加序号
    private void setSheetName(HSSFWorkbook book, String reportName) {
        // For example, if Report1 already exists and Sheet1 is also taken, the new sheet becomes
        // Sheet2. The fallback names ignore reportName entirely.
        int t = 1;
        while (book.getSheet(reportName) != null) {
            reportName = "Sheet" + t;
            t++;
        }
        book.setSheetName(book.getNumberOfSheets() - 1, reportName);
    }

    /**
     * Comment texts per report index, each map keyed by the ColumnRow of a cell's top-left corner.
     * When the array is non-null, iterateReport indexes it with every report index, so it needs an
     * entry for each report.
     */
    public void setPostilMap(Map[] columnRowPostileMaps) {
        this.columnRowPostileMaps = columnRowPostileMaps;
    }

    private void iterateReport(ECReport report, HSSFSheet httpHSSFSheet,
                               HSSFWorkbook httpHSSFWorkbook,
                               List cellList, List formulaList, ExcelExportAttr exportAttr, int conutIndex) throws Exception {

        // Page-level settings come first: default column width, centering, paper size,
        // orientation, page order, margins, header and footer.
        ReportSettings rs = ReportUtils.getReportSettings(report);
        httpHSSFSheet.setDefaultColumnWidth((short) 9);
        httpHSSFSheet.setHorizontallyCenter(rs.isHorizontalCenterOnPage());
        httpHSSFSheet.setVerticallyCenter(rs.isVerticalCenterOnPage());

        HSSFPrintSetup printSetup = httpHSSFSheet.getPrintSetup();

        // Per-report overrides from paperSettingList are read first. Each field still unset (null,
        // or -1 for orientation) is then filled from the report's own PaperSetting.
        PaperSize paperSize = null;
        Margin margin = null;
        int orientation = -1;
        if (paperSettingList != null && paperSettingList.size() > conutIndex) {
            PaperSetting ps = (PaperSetting) paperSettingList.get(conutIndex);
            if (ps != null) {
                paperSize = ps.getPaperSize();
                margin = ps.getMargin();
                orientation = ps.getOrientation();
            }
        }

        PaperSetting ps = rs.getPaperSetting();
        if (paperSize == null) {
            paperSize = ps.getPaperSize();
        }
        if (margin == null) {
            margin = ps.getMargin();
        }
        if (orientation == -1) {
            orientation = ps.getOrientation();
        }
        // Each listed PaperSize is mapped to a fixed HSSF paper size code. Any size not listed
        // falls through to the same code as A4.
        if (paperSize.equals(PaperSize.PAPERSIZE_LETTER)) {
            printSetup.setPaperSize(HSSFPrintSetup.LETTER_PAPERSIZE);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_HALFLETTER)) {
            printSetup.setPaperSize((short) 2);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_TABLOID)) {
            printSetup.setPaperSize((short) 3);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_LEDGER)) {
            printSetup.setPaperSize((short) 4);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_LEGAL)) {
            printSetup.setPaperSize((short) 5);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_A3)) {
            printSetup.setPaperSize((short) 8);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_A4)) {
            printSetup.setPaperSize((short) 9);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_A5)) {
            printSetup.setPaperSize((short) 11);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_A6)) {
            printSetup.setPaperSize((short) 70);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_B4)) {
            printSetup.setPaperSize((short) 12);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_B5_JIS)) {
            printSetup.setPaperSize((short) 13);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_NOTE)) {
            printSetup.setPaperSize((short) 18);
        } else {
            printSetup.setPaperSize((short) 9);
        }

        // Orientation 1 is exported as landscape and every other value as portrait.
        if (orientation == 1) {
            printSetup.setLandscape(true);
        } else {
            printSetup.setLandscape(false);
        }

        // Page order 1 sets left-to-right page order in the print setup, and any other value
        // clears it.
        if (rs.getPageOrder() == 1) {
            printSetup.setLeftToRight(true);
        } else {
            printSetup.setLeftToRight(false);
        }
        // Margins are converted to inches, the unit the sheet margin setters take.
        httpHSSFSheet.setMargin(
                HSSFSheet.TopMargin,
                margin.getTop().toINCHValue4Scale3());
        httpHSSFSheet.setMargin(
                HSSFSheet.LeftMargin,
                margin.getLeft().toINCHValue4Scale3());
        httpHSSFSheet.setMargin(
                HSSFSheet.BottomMargin,
                margin.getBottom().toINCHValue4Scale3());
        httpHSSFSheet.setMargin(
                HSSFSheet.RightMargin,
                margin.getRight().toINCHValue4Scale3());
        // The header and footer heights are used as the header and footer margins.
        printSetup.setHeaderMargin(
                rs.getHeaderHeight().toINCHValue4Scale3());
        printSetup.setFooterMargin(
                rs.getFooterHeight().toINCHValue4Scale3());

        // Only the first header and the first footer of the report are exported, and each only
        // when its height is positive.
        if (rs.getHeaderHeight().more_than_zero()) {
            applyReportHFHeader(report.getHeader(0), httpHSSFSheet.getHeader());
        }
        if (rs.getFooterHeight().more_than_zero()) {
            applyReportHFFooter(report.getFooter(0), httpHSSFSheet.getFooter());
        }

        if (report.getReportPageAttr() != null) {
            // A freeze cell at column c, row r freezes the c columns to its left and the r rows
            // above it.
            ColumnRow cr = report.getReportPageAttr().getFreezeColumnRow();
            if (cr != null) {
                httpHSSFSheet.createFreezePane(cr.getColumn(), cr.getRow());
            }
        }
        // Sizes for every column and row of the report. The later steps index them by sheet column
        // and row.
        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(report);
        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(report);

        // Highest column and row already sized. The size loops below only handle cells that reach
        // past them, so each column and row is set about once as the iteration moves on.
        int preEndC = -1;
        int preEndR = -1;
        HSSFRow httpHSSFExcelRow = null;
        HSSFPatriarch hSSFPatriarch = httpHSSFSheet.createDrawingPatriarch();
        // Without an export attribute, hidden rows and columns are exported.
        boolean expHidedRow = (exportAttr == null) ? true : exportAttr.isExportHidedRow();
        boolean expHidedCol = (exportAttr == null) ? true : exportAttr.isExportHidedColumn();

        // 单元格批注
        HSSFPatriarch patriarch = null;
        // patriarch is non-null exactly when this report has a comment map. The comment code below
        // uses the same test before it calls createComment.
        if (columnRowPostileMaps != null && columnRowPostileMaps[conutIndex] != null) {
            patriarch = hSSFPatriarch;
        }

        Iterator iterator = report.cellIterator();
        while (iterator.hasNext()) {
            CellElement ce = (CellElement) iterator.next();
            int startColumn = ce.getColumn();
            int startRow = ce.getRow();
            int spanColmn = ce.getColumnSpan();
            int spanRow = ce.getRowSpan();

            // Inclusive last column and row covered by the cell. A 2-column by 3-row span starting
            // at column 1, row 1 ends at column 2, row 3.
            int endC = startColumn + spanColmn - 1;
            int endR = startRow + spanRow - 1;


            //设置列宽
            if (preEndC < endC) {
                // Sizes the columns from the last sized column up to this cell's end. For example,
                // with preEndC 2 and a cell ending at column 4, columns 2 to 4 are set. The first
                // pass starts at column 0.
                int endIndex = endC;
                int startIndex = Math.max(0, preEndC);
                for (int i = startIndex; i <= endIndex; i++) {
                    // 宽度为0的列隐藏
                    if (columnWidthList.get(i).toFU() <= 0) {
                        httpHSSFSheet.setColumnHidden((short) i, true);
                    } else {
                        // Column width is set in 1/256 character units at 34.742 per pixel at 96
                        // DPI, so a 100-pixel column becomes 3474.
                        httpHSSFSheet.setColumnWidth((short) i, (short) (columnWidthList.get(i).toPixD(EXCEL_EXPORT_RESOLUTION) * 34.742));
                    }
                }
                preEndC = endC;
            }
            //设置行高
            if (preEndR < endR) {
                // Rows are created here, before any content is written. The content loop below
                // calls getRow without a null check and depends on every row up to endR already
                // existing.
                int endIndex = endR;
                int startIndex = Math.max(0, preEndR);
                for (int i = startIndex; i <= endIndex; i++) {
                    // An existing row is reused, because the row at preEndR was already created by
                    // an earlier cell.
                    HSSFRow excelRow = httpHSSFSheet.getRow(i) != null ? httpHSSFSheet.getRow(i) : httpHSSFSheet.createRow(i);
                    // 高度为0的行隐藏
                    if (rowHeightList.get(i).toFU() <= 0) {
                        excelRow.setZeroHeight(true);
                    } else {
                        // Row height is set in twentieths of a point, so a 15 pt row gives 300.
                        excelRow.setHeight((short) (rowHeightList.get(i).toPTValue4Scale2() * 20));
                    }
                }
                preEndR = endR;
            }

            CellPageAttr cpa = ce.getCellPageAttr();
            if (cpa != null) {
                if (cpa.isPageBeforeColumn()) {
                    // A break before column 0 is skipped, and likewise for rows below. Breaks
                    // after the last column or row of the sheet are also skipped.
                    if (startColumn > 0)
                        httpHSSFSheet.setColumnBreak((short) (startColumn - 1));
                }
                if (cpa.isPageAfterColumn()) {
                    if (endC < EXCELCOLS - 1)
                        httpHSSFSheet.setColumnBreak((short) endC);
                }
                if (cpa.isPageBeforeRow()) {
                    if (startRow > 0)
                        httpHSSFSheet.setRowBreak(startRow - 1);
                }
                if (cpa.isPageAfterRow()) {
                    if (endR < EXCELROWS - 1)
                        httpHSSFSheet.setRowBreak(endR);
                }

            }

            CellGUIAttr cga = ce.getCellGUIAttr();
            if (cga == null) {
                cga = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }
            // Cells marked not to print are skipped entirely: they get no value, no style and no
            // merge.
            if (!cga.isPrintContent()) {
                continue;
            }

            Style style = ce.getStyle();

            HSSFCell httpHSSFExcelCell = null;

            //设置真正的内容，同时合并单元格
            for (int i = startColumn, len = startColumn + spanColmn;
                 i < len; i++) {
                for (int j = startRow, blen = startRow + spanRow;
                     j < blen; j++) {
                    // The current row object is reused while consecutive positions stay in one
                    // row. All these rows were created by the row-height step above.
                    if (httpHSSFExcelRow == null
                            || httpHSSFExcelRow.getRowNum() != j) {
                        httpHSSFExcelRow = httpHSSFSheet.getRow(j);
                    }
                    httpHSSFExcelCell = httpHSSFExcelRow.createCell((short) i);

                    // 只在单元格的左上角加批注
                    if (j == startRow && i == startColumn
                            && columnRowPostileMaps != null && columnRowPostileMaps[conutIndex] != null) {
                        String postil = (String) columnRowPostileMaps[conutIndex].get(ColumnRow.valueOf(startColumn, startRow));
                        if (postil != null) {
                            // The comment box extends to one past the first column, or row, at
                            // which the running total of widths, or heights, exceeds the cap. If
                            // the cap is never passed, the box reaches the report's column or row
                            // count.
                            int maxColumn = startColumn;
                            int maxRow = startRow;
                            long columnLength = 0;
                            long rowLength = 0;
                            for (; maxColumn < report.getColumnCount(); maxColumn++) {
                                columnLength += report.getColumnWidth(maxColumn).getLen();
                                // 批注框宽度上限
                                if (columnLength > 3048000) {
                                    ++maxColumn;
                                    break;
                                }
                            }
                            for (; maxRow < report.getRowCount(); maxRow++) {
                                rowLength += report.getRowHeight(maxRow).getLen();
                                // 批注框高度上限
                                if (rowLength > 4572000) {
                                    ++maxRow;
                                    break;
                                }
                            }
                            // The anchor offsets are zero, so the box covers whole cells from this
                            // cell's corner to (maxColumn, maxRow).
                            HSSFComment comment = patriarch.createComment(
                                    new HSSFClientAnchor(0, 0, 0, 0,
                                            (short) startColumn, startRow, (short) maxColumn, maxRow));
                            comment.setString(new HSSFRichTextString(postil));
                            comment.setAuthor("FineReport");
                            httpHSSFExcelCell.setCellComment(comment);
                        }
                    }

                    if (i == startColumn && j == startRow) {
                        // 不导出隐藏行列时跳过其内容
                        if (expHidedRow || !report.getRowHeight(j).equal_zero()) {
                            if (expHidedCol || !report.getColumnWidth(i).equal_zero()) {
                                Object showValue = ce.getShowValue();

                                // A null value is treated as an empty string, and the cell still
                                // gets its style at the end.
                                if (showValue == null) {
                                    showValue = "";
                                }
                                if (showValue instanceof Formula) {
                                    Formula formula = (Formula) showValue;
                                    // A formula kept in the result is queued with its stored text,
                                    // minus any leading '=', and is written after all sheets
                                    // exist. Any other formula is replaced by its computed result.
                                    if (formula.isReserveInResult() && formula instanceof ResultFormula) {
                                        // 取保存的公式原内容, 最后统一写入
                                        String content = ((ResultFormula) showValue).getTransferContent();
                                        if (content != null) {
                                            if (content.startsWith("=")) {
                                                String formulaName = content.substring(1);
                                                cellList.add(httpHSSFExcelCell);
                                                formulaList.add(formulaName);
                                            } else {
                                                cellList.add(httpHSSFExcelCell);
                                                formulaList.add(content);
                                            }
                                        }
                                    } else {
                                        showValue = formula.getResult();
                                    }
                                } else {
                                    // Non-formula values go through Utils.resolveOtherValue, which
                                    // receives the show-as-image flag.
                                    showValue = Utils.resolveOtherValue(showValue, cga.isShowAsImage());
                                }


                                // 支持HTML显示
                                if (showValue instanceof String && cga.isShowAsHTML()) {
                                    // With show-as-HTML set, a string becomes an
                                    // HSSFRichTextString with per-run fonts, which the rich-text
                                    // branch below writes.
                                    showValue = html2HSSFRichTextString(httpHSSFWorkbook, (String) showValue, style);
                                }

                                // 竖排文字按行高拆成多行
                                if (showValue instanceof String && style.getVerticalText() == 1) {
                                    int width = rowHeightList.getRangeValue(startRow, startRow + spanRow).toPixI(EXCEL_EXPORT_RESOLUTION);
                                    int rotation = rowHeightList.getRangeValue(startRow, startRow + spanRow).toPixI(EXCEL_EXPORT_RESOLUTION);
                                    List list = BaseUtils.getLineTextList((String) showValue, style, style.getFRFont(), width, rotation);
                                    StringBuffer sb = new StringBuffer();
                                    for (int m = 0; m < list.size(); m++) {
                                        sb.append(list.get(m)).append('\n');
                                    }
                                    showValue = sb.toString();
                                }

                                // This local Format shadows the format field. It decides below
                                // whether text should be tried as a number.
                                Format format = ce.getStyle().getFormat();
                                // Queued formulas are left empty at this point, and the cell still
                                // receives its style at the end.
                                if (showValue instanceof Formula) {
                                    //不管是什么Formula,都在最后处理
                                }
                                else if (showValue instanceof Number) {
                                    // Numbers are written as numeric values, while their number
                                    // format lives in the cell style.
                                    httpHSSFExcelCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                                    httpHSSFExcelCell.setCellValue(((Number) showValue).doubleValue());
                                } else if (showValue instanceof Boolean) {
                                    httpHSSFExcelCell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
                                    httpHSSFExcelCell.setCellValue(((Boolean) showValue).booleanValue());
                                } else if (showValue instanceof Painter ||
                                        showValue instanceof Image) {
                                    if (showValue instanceof ChartCollection) {

                                    }
                                    //以图片方式输出
                                    HSSFClientAnchor anchor = new HSSFClientAnchor(
                                            0, 0, 0, 0,
                                            (short) startColumn,
                                            startRow,
                                            (short) (startColumn + spanColmn),
                                            startRow + spanRow
                                    );

                                    if (showValue != null) {
                                        // 2: 随单元格移动但不改变大小
                                        anchor.setAnchorType(2);
                                        // Width and height are the summed pixel sizes of the
                                        // spanned columns and rows.
                                        int width = columnWidthList.getRangeValue(startColumn, startColumn + spanColmn).toPixI(EXCEL_EXPORT_RESOLUTION);
                                        int height = rowHeightList.getRangeValue(startRow, startRow + spanRow).toPixI(EXCEL_EXPORT_RESOLUTION);
                                        java.awt.Image image = GraphHelper.createBufferedImage(width + 1, height + 1,
                                                java.awt.image.BufferedImage.TYPE_INT_ARGB);
                                        Graphics2D painter = ((BufferedImage) image).createGraphics();

                                        PaintUtils.paintContent(painter, showValue, style, width, height, EXCEL_EXPORT_RESOLUTION);
                                        image.flush();
                                        painter.dispose();
                                        hSSFPatriarch.createPicture(anchor, loadPicture((BufferedImage) image, httpHSSFWorkbook));
                                    }
                                } else if (showValue instanceof HSSFRichTextString) {
                                    httpHSSFExcelCell.setCellType(HSSFCell.CELL_TYPE_STRING);
                                    httpHSSFExcelCell.setCellValue((HSSFRichTextString) showValue);
                                } else {
                                    // Other values are turned into text through the style's
                                    // format. Text starting with '=' is queued as a formula, and
                                    // empty text leaves the cell blank.
                                    String text = PaintUtils.valueToText(showValue, style.getFormat());
                                    if (text != null) {
                                        if (text.startsWith("=")) {
                                            String formulaName = text.substring(1);
                                            cellList.add(httpHSSFExcelCell);
                                            formulaList.add(formulaName);
                                        } else if (text.length() > 0) {
                                            // 文本中的"\n"转成换行符
                                            String realText = replaceNewLineChar(text);
                                            // Under a NumberFormat the text is parsed back into a
                                            // double, so 1234.5 stays numeric in Excel. Text that
                                            // does not parse, such as 1,234.50, is written as a
                                            // string.
                                            if (format instanceof NumberFormat) {
                                                try {
                                                    httpHSSFExcelCell.setCellValue(Double.parseDouble(realText));
                                                    httpHSSFExcelCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                                                } catch (NumberFormatException e) {
                                                    httpHSSFExcelCell.setCellType(HSSFCell.CELL_TYPE_STRING);
                                                    httpHSSFExcelCell.setCellValue(realText);
                                                }
                                            } else {
                                                httpHSSFExcelCell.setCellType(HSSFCell.CELL_TYPE_STRING);
                                                httpHSSFExcelCell.setCellValue(realText);
                                            }
                                        }
                                    }
                                }
                                // Styles come from the per-workbook cache, so equal Style objects
                                // share one HSSF style.
                                httpHSSFExcelCell.setCellStyle(createHSSFCellStyle(httpHSSFWorkbook, ce.getStyle()));
                            }
                        }
                    } else {
                        httpHSSFExcelCell.setCellStyle(createHSSFCellStyle(httpHSSFWorkbook, style));
                    }
                }
            }
            // A merged region is added only for spans larger than one cell, after all of its cells
            // exist.
            if (spanRow > 1 || spanColmn > 1) {
                httpHSSFSheet.addMergedRegion(new Region(startRow, (short) startColumn,
                        (startRow + spanRow - 1), (short) (startColumn + spanColmn - 1)));
            }
        }

        // 处理浮动元素
        Iterator floatIterator = report.floatIterator();
        // Floating elements are placed by turning their offsets from the owning cell into a POI
        // client anchor, made of a start cell plus fractional offset and an end cell plus
        // fractional offset.
        while (floatIterator.hasNext()) {
            FloatElement fe = (FloatElement) floatIterator.next();
            Object[] ret = ReportHelper.calculateLastColumnAndRowOfFloatElement(report, fe);
            Object fVal = fe.getValue();
            long leftOffset = 0;
            long topOffset = 0;

            // Despite their names, rightOffset and bottomOffset start as the element's left and
            // top distance from its cell, measured in FU.
            long rightOffset = fe.getLeftDistance().toFU();
            long bottomOffset = fe.getTopDistance().toFU();
            // 起始行列相对浮动元素所在行列的偏移
            int colOffset = 0;
            int rowOffset = 0;
            // 1. 左偏移为负时向左移动列
            for (int i = fe.getColumn(); rightOffset < 0 && i >= 0; i--) {
                rightOffset += columnWidthList.get(i).toFU();
                colOffset--;
            }
            // 2. 左偏移超过列宽时向右移动列
            for (int i = fe.getColumn(); rightOffset > columnWidthList.get(i).toFU() && i <= preEndC; i++) {
                rightOffset -= columnWidthList.get(i).toFU();
                colOffset++;
            }
            // 3. 上偏移为负时向上移动行
            for (int i = fe.getRow(); bottomOffset < 0 && i >= 0; i--) {
                bottomOffset += rowHeightList.get(i).toFU();
                rowOffset--;
            }
            // 4. 上偏移超过行高时向下移动行
            for (int i = fe.getRow(); bottomOffset > rowHeightList.get(i).toFU() && i <= preEndR; i++) {
                bottomOffset -= rowHeightList.get(i).toFU();
                rowOffset++;
            }

            // The remaining in-cell offsets are converted to pixels at the export resolution.
            int left = FU.getInstance(rightOffset).toPixI(EXCEL_EXPORT_RESOLUTION);
            int top = FU.getInstance(bottomOffset).toPixI(EXCEL_EXPORT_RESOLUTION);

            // 换算为Excel锚点在单元格内的偏移(横向1023, 纵向255)
            int dx1 = (int) ((new Double(left) / columnWidthList.get(fe.getColumn() + colOffset).toPixD(EXCEL_EXPORT_RESOLUTION)) * 1023);
            int dy1 = (int) ((new Double(top) / rowHeightList.get((fe.getRow() + rowOffset)).toPixD(EXCEL_EXPORT_RESOLUTION)) * 255);
            int dx2 = (int) ((new Double(((UNIT) ret[1]).toPixD(EXCEL_EXPORT_RESOLUTION)) / columnWidthList.get((short) ((Point) ret[0]).x).toPixD(EXCEL_EXPORT_RESOLUTION)) * 1023);
            int dy2 = (int) ((new Double(((UNIT) ret[2]).toPixD(EXCEL_EXPORT_RESOLUTION)) / (rowHeightList.get(((Point) ret[0]).y)).toPixD(EXCEL_EXPORT_RESOLUTION)) * 255);
            // Each offset is clamped so that it never exceeds its cell's scale.
            HSSFClientAnchor anchor = new HSSFClientAnchor(
                    (dx1 < 1023) ? dx1 : 1023,
                    (dy1 < 255) ? dy1 : 255,
                    (dx2 < 1023) ? dx2 : 1023,
                    (dy2 < 255) ? dy2 : 255,
                    (short) (fe.getColumn() + colOffset), (int) (fe.getRow() + rowOffset),
                    (short) ((Point) ret[0]).x, ((Point) ret[0]).y
            );

            if (fVal instanceof ShapePainter) {
                ShapePainter shapePainter = (ShapePainter) fVal;
                Style elementStyle = fe.getStyle();
                if (elementStyle == null) {
                    elementStyle = Style.DEFAULT_STYLE;
                }

                // Create a shape group.
                HSSFShapeGroup group = hSSFPatriarch.createGroup(anchor);
                float widthRate = anchor.getAnchorHeightInPoints(httpHSSFSheet) / Math.abs(group.getY2() - group.getY1());
                EscherGraphics escherGraphics =
                        new EscherGraphics(group, httpHSSFWorkbook, java.awt.Color.black, widthRate);
                EscherGraphics2d graphic2d = new EscherGraphics2d(escherGraphics);
                // 抗锯齿
                graphic2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                if (shapePainter instanceof LineShapePainter) {
                    LineShapePainter linePainter = (LineShapePainter) shapePainter;
                    graphic2d.setPaint(elementStyle.getFRFont().getForeground());
                    // A positive arrow runs from bottom-left to top-right, and any other line from
                    // top-left to bottom-right.
                    if (linePainter.isPositiveArrow()) {
                        graphic2d.drawLine(group.getX1(), group.getY2(),
                                group.getX2(), group.getY1());
                    } else {
                        graphic2d.drawLine(group.getX1(), group.getY1(),
                                group.getX2(), group.getY2());
                    }
                } else if (shapePainter instanceof OvalShapePainter) {
                    // Ovals and other shapes are filled with the element background and then
                    // outlined in the font colour. A non-colour background fills white.
                    applyBackgroundToGraphic2d(graphic2d, elementStyle.getBackground());
                    graphic2d.fillOval(group.getX1(), group.getY1(),
                            group.getX2() - group.getX1(),
                            group.getY2() - group.getY1());
                    graphic2d.setPaint(elementStyle.getFRFont().getForeground());
                    graphic2d.drawOval(group.getX1(), group.getY1(),
                            group.getX2() - group.getX1(),
                            group.getY2() - group.getY1());
                } else {
                    applyBackgroundToGraphic2d(graphic2d, elementStyle.getBackground());
                    graphic2d.fillRect(group.getX1(), group.getY1(),
                            group.getX2() - group.getX1(),
                            group.getY2() - group.getY1());
                    graphic2d.setPaint(elementStyle.getFRFont().getForeground());
                    graphic2d.drawRect(group.getX1(), group.getY1(),
                            group.getX2() - group.getX1(),
                            group.getY2() - group.getY1());
                }
                graphic2d.dispose();
            } else if (fVal instanceof String || fVal instanceof Number) {
                // Text and numbers become a text box. It is filled with the colour background when
                // one is set and white otherwise, and one font covers the whole string.
                String textStr = fVal.toString();
                Style elementStyle = fe.getStyle();
                if (elementStyle == null) {
                    elementStyle = Style.DEFAULT_STYLE;
                }
                HSSFTextbox textbox = hSSFPatriarch.createTextbox(anchor);

                Color backgroundColor = Color.white;
                Background background = elementStyle.getBackground();
                if (background != null && background instanceof ColorBackground) {
                    backgroundColor = ((ColorBackground) background).getColor();
                }
                textbox.setFillColor(
                        backgroundColor.getRed(),
                        backgroundColor.getGreen(),
                        backgroundColor.getBlue()
                );
                // The single font comes from the shared font cache, so text boxes and cells with
                // equal fonts reuse one HSSF font.
                HSSFRichTextString string = new HSSFRichTextString(textStr);
                string.applyFont(createHSFFFont(httpHSSFWorkbook,
                        elementStyle.getFRFont()));
                textbox.setString(string);
            } else if (fVal instanceof Image) {
                Image img = (Image) fVal;
                if (img != null) {
                    // Images and charts use anchor type 2, the same move-but-don't-resize mode as
                    // cell pictures.
                    anchor.setAnchorType(2);
                    hSSFPatriarch.createPicture(anchor,
                            loadPicture(GraphHelper.createBufferedImageFromImage(img), httpHSSFWorkbook));
                }
            } else if (fVal instanceof ChartPainter) {
                ChartPainter cp = (ChartPainter) fVal;
                if (cp != null) {
                    anchor.setAnchorType(2);
                    // A chart is rendered at the element's own width and height using its selected
                    // glyph, then added to the workbook as a PNG.
                    hSSFPatriarch.createPicture(anchor,
                            loadPicture((BufferedImage) PaintUtils.paint4FloatChart(fe.getStyle(),
                                    cp.getGlyph(cp.getSelectedIndex()), fe.getWidth().toPixI(EXCEL_EXPORT_RESOLUTION),
                                    fe.getHeight().toPixI(EXCEL_EXPORT_RESOLUTION), EXCEL_EXPORT_RESOLUTION),
                                    httpHSSFWorkbook));
                }
            }
        }
    }

    /**
     * 获取最接近的颜色的index
     */
    public short getNearestColor(HSSFWorkbook book, java.awt.Color color) {
        // A null colour is treated as white.
        if (color == null) {
            color = java.awt.Color.WHITE;
        }
        HSSFPalette palette = book.getCustomPalette();
        HSSFColor hssfColor = null;
        hssfColor = palette.findColor(
                (byte) color.getRed(),
                (byte) color.getGreen(),
                (byte) color.getBlue());
        // An exact palette match is returned only when its index is at or below colorIndex.
        // Otherwise the colour is written into the next slot and that slot is returned, so the
        // first unmatched colour lands at 9 and the next at 10.
        if (hssfColor == null || hssfColor.getIndex() > colorIndex) {

            colorIndex++;
            palette.setColorAtIndex(
                    colorIndex,
                    (byte) color.getRed(),
                    (byte) color.getGreen(),
                    (byte) color.getBlue());
            hssfColor = palette.findColor(
                    (byte) color.getRed(),
                    (byte) color.getGreen(),
                    (byte) color.getBlue());

        }

        return hssfColor.getIndex();
    }


    /**
     * The left, center and right sections are each built from the report's element lists, using
     * HSSFHeader's field codes for date, time, page and page count.
     */
    private void applyReportHFHeader(ReportHF reportHF, HSSFHeader header) {
        header.setLeft(createHFString(reportHF.getLeftList(),
                HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
        header.setCenter(createHFString(reportHF.getCenterList(),
                HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
        header.setRight(createHFString(reportHF.getRightList(),
                HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
    }

    /**
     * Same as for the header, but using HSSFFooter's field codes.
     */
    private void applyReportHFFooter(ReportHF reportHF, HSSFFooter footer) {
        footer.setLeft(createHFString(reportHF.getLeftList(),
                HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
        footer.setCenter(createHFString(reportHF.getCenterList(),
                HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
        footer.setRight(createHFString(reportHF.getRightList(),
                HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
    }

    /**
     * Builds one header/footer section string. For each TextHFElement it emits a font code, a size
     * code and a space, then either the element's text or the field code that matches its exact
     * class. Elements of other types add nothing.
     */
    private String createHFString(List elementList, String dateString, String timeString,
                                  String pageString, String totalPageString) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < elementList.size(); i++) {
            HFElement he = (HFElement) elementList.get(i);
            String fontStyleString = "";
            if (he instanceof TextHFElement) {
                FRFont f = ((TextHFElement) he).getFRFont();
                // Only the four exact AWT style values map to a style name, and any other value
                // leaves the style string empty.
                if (f.getStyle() == Font.PLAIN) {
                    fontStyleString = "Plain";
                } else if (f.getStyle() == Font.BOLD) {
                    fontStyleString = "Bold";
                } else if (f.getStyle() == Font.ITALIC) {
                    fontStyleString = "Italic";
                } else if (f.getStyle() == (Font.BOLD | Font.ITALIC)) {
                    fontStyleString = "Bold Italic";
                }

                // 字体
                sb.append(HSSFHeader.font(f.getName(), fontStyleString));
                sb.append(HSSFHeader.fontSize((short) f.getSize()));
                sb.append(' ');

                // The Class objects are loaded on first use and kept in the static fields. Because
                // comparison is by exact class, the order of the tests does not change the result.
                if (he.getClass().equals(textHFElementClass == null
                        ? (textHFElementClass = loadClass("com.fr.report.core.headerfooter.TextHFElement"))
                        : textHFElementClass)) {
                    sb.append(((TextHFElement) he).getText());
                } else if (he.getClass().equals(dateHFElementClass == null
                        ? (dateHFElementClass = loadClass("com.fr.report.core.headerfooter.DateHFElement"))
                        : dateHFElementClass)) {
                    sb.append(dateString);
                } else if (he.getClass().equals(timeHFElementClass == null
                        ? (timeHFElementClass = loadClass("com.fr.report.core.headerfooter.TimeHFElement"))
                        : timeHFElementClass)) {
                    sb.append(timeString);
                } else if (he.getClass().equals(pageNumberHFElementClass == null
                        ? (pageNumberHFElementClass = loadClass("com.fr.report.core.headerfooter.PageNumberHFElement"))
                        : pageNumberHFElementClass)) {
                    sb.append(pageString);
                } else if (he.getClass().equals(numberOfPageHFElementClass == null
                        ? (numberOfPageHFElementClass = loadClass("com.fr.report.core.headerfooter.NumberOfPageHFElement"))
                        : numberOfPageHFElementClass)) {
                    sb.append(totalPageString);
                } else if (he.getClass().equals(newLineHFElementClass == null
                        ? (newLineHFElementClass = loadClass("com.fr.report.core.headerfooter.NewLineHFElement"))
                        : newLineHFElementClass)) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * A null style shares one lazily created HSSF style built from Style.DEFAULT_STYLE. Otherwise
     * the cache is scanned linearly with style.equals, and a miss builds and stores a new workbook
     * style, so lookup cost grows with the number of distinct styles.
     */
    private HSSFCellStyle createHSSFCellStyle(HSSFWorkbook book, Style style) {
        if (style == null) {
            if (defaultHSSFCellStyle == null) {
                defaultHSSFCellStyle = book.createCellStyle();
                executeHSSFCellStyle(book, defaultHSSFCellStyle, Style.DEFAULT_STYLE);
            }
            return defaultHSSFCellStyle;
        } else {
            HSSFCellStyle newHSSFCellStyle = null;
            for (Enumeration e = hssfCellStyleHash.keys(); e.hasMoreElements(); ) {
                Object k = e.nextElement();
                if (style.equals(k)) {
                    newHSSFCellStyle = (HSSFCellStyle) hssfCellStyleHash.get(k);
                    break;
                }
            }
            if (newHSSFCellStyle == null) {
                newHSSFCellStyle = book.createCellStyle();
                executeHSSFCellStyle(book, newHSSFCellStyle, style);
                hssfCellStyleHash.put(style, newHSSFCellStyle);
            }
            return newHSSFCellStyle;
        }
    }

    private void executeHSSFCellStyle(
            HSSFWorkbook book,
            HSSFCellStyle newHSSFCellStyle,
            Style style) {

        // Only DecimalFormat and SimpleDateFormat patterns are copied, each registered in the
        // workbook's data format table. Any other format leaves the default data format.
        Format format = style.getFormat();
        if (format != null) {
            if (format instanceof DecimalFormat) {
                String s = ((DecimalFormat) format).toPattern();
                newHSSFCellStyle.setDataFormat(getHSSFDataFormat(book).getFormat(s));
            } else if (format instanceof SimpleDateFormat) {
                String s = ((SimpleDateFormat) format).toPattern();
                newHSSFCellStyle.setDataFormat(getHSSFDataFormat(book).getFormat(s));
            }
        }

        // A null font leaves the style's default font in place.
        HSSFFont hssfFont = createHSFFFont(book, style.getFRFont());

        if (hssfFont != null) {
            newHSSFCellStyle.setFont(hssfFont);
        }
        // Each border gets its mapped line type and a palette index for its colour, and a null
        // border colour maps to white.
        newHSSFCellStyle.setBorderTop(getMapHSSFBorder(style.getBorderTop()));
        newHSSFCellStyle.setTopBorderColor(getNearestColor(book, style.getBorderTopColor()));
        newHSSFCellStyle.setBorderLeft(getMapHSSFBorder(style.getBorderLeft()));
        newHSSFCellStyle.setLeftBorderColor(getNearestColor(book, style.getBorderLeftColor()));
        newHSSFCellStyle.setBorderBottom(getMapHSSFBorder(style.getBorderBottom()));
        newHSSFCellStyle.setBottomBorderColor(getNearestColor(book, style.getBorderBottomColor()));
        newHSSFCellStyle.setBorderRight(getMapHSSFBorder(style.getBorderRight()));
        newHSSFCellStyle.setRightBorderColor(getNearestColor(book, style.getBorderRightColor()));


        // 自动换行
        newHSSFCellStyle.setWrapText(style.getTextStyle() == 0);

        // Wrapping is turned on above for text style 0. Rotations outside -90..90 are reset to 0,
        // so 120 exports as horizontal.
        int angle = style.getRotation();
        if (angle > 90 || angle < -90) {
            angle = 0;
        }
        newHSSFCellStyle.setRotation((short) angle);

        // Horizontal codes 0, 2 and 4 map to center, left and right. Code 6 and any other value
        // keep the HSSF default alignment.
        if (style.getHorizontalAlignment() == 0) {
            newHSSFCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        } else if (style.getHorizontalAlignment() == 2) {
            newHSSFCellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        } else if (style.getHorizontalAlignment() == 4) {
            newHSSFCellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        } else if (style.getHorizontalAlignment() == 6) {
        }

        // Vertical codes 1, 0 and 3 map to top, center and bottom, and other values keep the
        // default.
        if (style.getVerticalAlignment() == 1) {
            newHSSFCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
        } else if (style.getVerticalAlignment() == 0) {
            newHSSFCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        } else if (style.getVerticalAlignment() == 3) {
            newHSSFCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
        } else if (style.getVerticalAlignment() == 6) {
        }

        //设置背景色
        Background background = style.getBackground();

        //对于没有任何背景,颜色背景与纹理背景做出相应处理
        if (background != null) {
            // A colour background becomes a solid fill with the same palette colour as foreground
            // and background. A pattern background is always exported as the diamonds fill with
            // its two colours, and other backgrounds add no fill.
            if (background instanceof ColorBackground) {
                ColorBackground colorBG = (ColorBackground) background;
                newHSSFCellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                newHSSFCellStyle.setFillForegroundColor(getNearestColor(book, colorBG.getColor()));
                newHSSFCellStyle.setFillBackgroundColor(getNearestColor(book, colorBG.getColor()));
            } else if (background instanceof PatternBackground) {
                PatternBackground patternBG = (PatternBackground) background;
                newHSSFCellStyle.setFillPattern(HSSFCellStyle.DIAMONDS);
                newHSSFCellStyle.setFillBackgroundColor(getNearestColor(book, patternBG.getBackground()));
                newHSSFCellStyle.setFillForegroundColor(getNearestColor(book, patternBG.getForeground()));
            }

        }
    }

    /**
     * Gets an HSSF font for the AWT font from the shared cache and, for an FRFont, also sets
     * colour, strikethrough and underline on it.
     */
    private HSSFFont createHSFFFont(HSSFWorkbook book, Font f) {
        if (f == null) {
            return null;
        }
        // The HSSF font may come from the cache and be shared, and the setters below run on it on
        // every call.
        HSSFFont hssfFont = createSimpleHSSFFont(book, new JavaFontAdapter(f));
        if (f instanceof FRFont) {
            FRFont ff = (FRFont) f;
            hssfFont.setColor(getNearestColor(book, ff.getForeground()));

            // 删除线
            if (ff.isStrikethrough()) {
                hssfFont.setStrikeout(true);
            }

            // 下划线
            int uStyle = GraphHelper.getLineStyleSize(ff.getUnderline());
            if (uStyle == 0) {
                hssfFont.setUnderline(HSSFFont.U_NONE);
            } else if (uStyle == 1) {
                hssfFont.setUnderline(HSSFFont.U_SINGLE);
            } else if (uStyle == 2) {
                hssfFont.setUnderline(HSSFFont.U_DOUBLE);
            }
        }
        return hssfFont;
    }

    private HSSFDataFormat getHSSFDataFormat(HSSFWorkbook book) {
        // One data format table per workbook, created on first use and cleared by export.
        if (format == null) {
            format = book.createDataFormat();
        }
        return format;
    }


    // 线型编号1到13直接对应Excel的边框类型, 其余为无边框
    private short getMapHSSFBorder(int fineBorder) {
        if (fineBorder == 1) {
            return 1;
        } else if (fineBorder == 2) {
            return 2;
        } else if (fineBorder == 3) {
            return 3;
        } else if (fineBorder == 4) {
            return 4;
        } else if (fineBorder == 5) {
            return 5;
        } else if (fineBorder == 6) {
            return 6;
        } else if (fineBorder == 7) {
            return 7;
        } else if (fineBorder == 8) {
            return 8;
        } else if (fineBorder == 9) {
            return 9;
        } else if (fineBorder == 10) {
            return 10;
        } else if (fineBorder == 11) {
            return 11;
        } else if (fineBorder == 12) {
            return 12;
        } else if (fineBorder == 13) {
            return 13;
        } else {
            return 0;
        }
    }

    /**
     * No background clears the paint, and any non-colour background paints white.
     */
    private void applyBackgroundToGraphic2d(EscherGraphics2d g2d, Background b) {
        if (b == null) {
            g2d.setPaint(null);
        } else {
            if (b instanceof ColorBackground) {
                g2d.setPaint(((ColorBackground) b).getColor());
            } else {
                g2d.setPaint(Color.white);
            }
        }
    }

    /**
     * 将图片加入Excel中, 并返回图片在Excel工作簿总图片中的索引.
     *
     * @param image: 可以构造图片的BufferedImage图片
     * @param book:  Excel工作薄
     * @return 图片在工作簿中的索引
     * @throws IOException
     */
    private int loadPicture(BufferedImage image, HSSFWorkbook book) throws IOException {
        ByteArrayOutputStream byteArrayOut = null;
        try {
            byteArrayOut = new ByteArrayOutputStream();
            // Encoding always uses PNG, which matches the PICTURE_TYPE_PNG tag passed to
            // addPicture. The returned index is the one createPicture needs.
            BaseUtils.writeImage(image, "png", byteArrayOut);
            return book.addPicture(
                    byteArrayOut.toByteArray(),
                    HSSFWorkbook.PICTURE_TYPE_PNG);
        } finally {
            if (byteArrayOut != null) {
                byteArrayOut.flush();
                byteArrayOut.close();
            }
        }
    }


    private String replaceNewLineChar(String str) {
        if (str != null && str.length() > 0) {
            // The regex matches a literal backslash followed by n, so typed text such as a\nb
            // becomes two lines. Null and empty strings are returned unchanged.
            return str.replaceAll("\\\\n", "\n");
        }
        return str;
    }

    public HSSFRichTextString html2HSSFRichTextString(HSSFWorkbook workbook, String htmlString, Style style) throws Exception {
        // iText's simple HTML parser yields elements. Paragraphs contribute all their chunks, bare
        // chunks are taken directly, and other element types are dropped.
        List htmlChunkList = HTMLWorker.parseToList(new StringReader(htmlString), new StyleSheet());
        List chunkList = new ArrayList();
        for (int i = 0; i < htmlChunkList.size(); i++) {
            if (htmlChunkList.get(i) instanceof Paragraph) {
                Paragraph p = (Paragraph) htmlChunkList.get(i);
                p.getContent();
                chunkList.addAll(p.getChunks());
            } else if (htmlChunkList.get(i) instanceof Chunk) {
                chunkList.add(htmlChunkList.get(i));
            }
        }
        // All chunk texts are joined first so that the rich text is built over the whole string.
        StringBuffer bufferString = new StringBuffer();
        for (int i = 0; i < chunkList.size(); i++) {
            bufferString.append(((Chunk) chunkList.get(i)).getContent());
        }
        HSSFRichTextString richText = new HSSFRichTextString(bufferString.toString());

        int start = 0, end = 0;

        // Fonts are applied per chunk over consecutive character ranges, so chunks "ab" and "cde"
        // get ranges [0,2) and [2,5).
        for (int i = 0; i < chunkList.size(); i++) {
            Chunk ck = (Chunk) chunkList.get(i);
            end += ck.getContent().length();
            HSSFFont font = iTextFont2HSSFFont(workbook,
                    ck.getFont(),
                    ck.getAttributes(),
                    style);
            richText.applyFont(start, end, font);
            start = end;
        }
        return richText;
    }

    /**
     * Cache hits are found through the adapter's equals, which delegates to the wrapped font. The
     * raw wrapped font is stored as the key, so AWT and iText fonts share one table.
     */
    private HSSFFont createSimpleHSSFFont(HSSFWorkbook book, FontAdapter f) {
        HSSFFont simHSSFFont = null;
        for (Enumeration e = hssfFontHash.keys(); e.hasMoreElements(); ) {
            Object k = e.nextElement();
            if (f.equals(k)) {
                simHSSFFont = (HSSFFont) hssfFontHash.get(k);
                break;
            }
        }
        if (simHSSFFont == null) {
            simHSSFFont = book.createFont();
            hssfFontHash.put(f.getPackee(), simHSSFFont);
        }
        // Size, name, bold and italic are reapplied even on a cache hit. Height is in twentieths
        // of a point, so a 10 pt font gives 200.
        simHSSFFont.setFontHeight((short) (f.getSize() * 20));
        simHSSFFont.setFontName(f.getName());
        if (f.isBold()) {
            simHSSFFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        } else {
            simHSSFFont.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        }
        if (f.isItalic()) {
            simHSSFFont.setItalic(true);
        } else {
            simHSSFFont.setItalic(false);
        }
        return simHSSFFont;
    }

    /**
     * Converts one iText chunk font. A chunk without its own colour takes the colour of the cell
     * style's font.
     */
    public HSSFFont iTextFont2HSSFFont(HSSFWorkbook book, com.lowagie.text.Font font, Map chunkAttributes, Style style) {
        if (font == null) {
            return null;
        }
        HSSFFont hssfFont = createSimpleHSSFFont(book, new TextFontAdapter(font));

        Color fontColor = font.getColor();
        if (fontColor == null) {
            hssfFont.setColor(getNearestColor(book, style.getFRFont().getForeground()));
        } else {
            hssfFont.setColor(getNearestColor(book, font.getColor()));
        }
        if (font.isStrikethru()) {
            hssfFont.setStrikeout(true);
        }
        if (font.isUnderlined()) {
            hssfFont.setUnderline(HSSFFont.U_SINGLE);
        }
        // A positive sub/superscript rise gives superscript, and zero or a negative rise gives
        // subscript.
        if (chunkAttributes.containsKey(Chunk.SUBSUPSCRIPT)) {
            if (((Number) chunkAttributes.get(Chunk.SUBSUPSCRIPT)).floatValue() > 0) {
                hssfFont.setTypeOffset(HSSFFont.SS_SUPER);
            } else {
                hssfFont.setTypeOffset(HSSFFont.SS_SUB);
            }
        }
        return hssfFont;
    }


    /**
     * Loads a class by name and rethrows a missing class as NoClassDefFoundError, so callers need
     * not handle a checked exception.
     */
    static Class loadClass(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lets createSimpleHSSFFont read name, size, bold and italic from AWT and iText fonts alike.
     * equals compares the wrapped font with a stored cache key.
     */
    private interface FontAdapter {
        boolean equals(Object obj);

        Object getPackee();

        boolean isBold();

        boolean isItalic();

        float getSize();

        String getName();
    }

    /**
     * Adapter over an AWT Font, used for cell and float-element fonts.
     */
    private static class JavaFontAdapter implements FontAdapter {
        private Font font;

        private JavaFontAdapter(Font font) {
            this.font = font;
        }

        public float getSize() {
            return font.getSize();
        }

        public boolean isBold() {
            return font.isBold();
        }

        public boolean isItalic() {
            return font.isItalic();
        }

        public boolean equals(Object obj) {
            return font.equals(obj);
        }

        public String getName() {
            return font.getName();
        }

        public Object getPackee() {
            return font;
        }
    }

    /**
     * Adapter over an iText font from parsed HTML, whose font name is its family name.
     */
    private static class TextFontAdapter implements FontAdapter {
        private com.lowagie.text.Font font;

        private TextFontAdapter(com.lowagie.text.Font font) {
            this.font = font;
        }

        public boolean equals(Object obj) {
            return font.equals(obj);
        }

        public String getName() {
            return font.getFamilyname();
        }

        public Object getPackee() {
            return font;
        }

        public float getSize() {
            return font.getSize();
        }

        public boolean isBold() {
            return font.isBold();
        }

        public boolean isItalic() {
            return font.isItalic();
        }
    }
}
