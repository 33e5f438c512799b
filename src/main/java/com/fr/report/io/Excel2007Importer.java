/*
 * Reads an .xlsx stream with POI and rebuilds it as a FineBook, a template WorkBook or a result
 * PageWorkBook depending on the BookAdapter passed in. For each sheet, generate copies header and
 * footer margins, orientation, page order and page margins, then visits each row and cell, setting
 * row heights and column widths. A merged region becomes one cell at its top-left with column and
 * row spans, and the other cells it covers are skipped. Values are converted by getXSSFCellValue
 * and styles by createStyle, which maps number format, font, alignment, wrap, rotation and borders
 * using ExcelImporter helpers.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.base.unit.INCH;
import com.fr.base.unit.OLDPIX;
import com.fr.base.unit.PT;
import com.fr.report.CellElement;
import com.fr.report.ECReport;
import com.fr.report.FineBook;
import com.fr.report.Margin;
import com.fr.report.PageWorkBook;
import com.fr.report.PaperSetting;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Excel2007Importer extends AbstractImporter {

    /**
     * 产生结果集
     *
     * @param inputStream 输入流
     * @return 结果报表
     * @throws Exception
     */
    public ResultWorkBook generateResult(InputStream inputStream) throws Exception {
        // The result adapter supplies the book, and the cast expects it to be a PageWorkBook.
        return (PageWorkBook) generate(inputStream, new ResultBookAdapter());
    }

    public WorkBook generateWorkBookByStream(InputStream inputStream) throws Exception {
        // Reads the major version from java.specification.version, e.g. "1.6" gives 6 and "11"
        // gives 11. A value below 5 only logs an error; the import still runs.
        String currentVersionNum = System.getProperty("java.specification.version");
        String[] versionFields = Pattern.compile("\\.").split(currentVersionNum);
        String numOnly = versionFields[0].equals("1") && versionFields.length > 1 ? versionFields[1] : versionFields[0];
        int num = Integer.parseInt(numOnly);
        if (num < 5) {
            FRContext.getLogger().error("This feature requires jdk 1.5 or above !");
        }
        // The template adapter supplies the book, which is cast to WorkBook.
        return (WorkBook) generate(inputStream, new TemplateBookAdapter());

    }


    private FineBook generate(InputStream inputStream, BookAdapter bookAdapter) throws Exception {
        // Loads the whole workbook from the stream before anything is converted.
        XSSFWorkbook xb = new XSSFWorkbook(inputStream);
        FineBook wb = bookAdapter.getBookInstance();

        XSSFSheet sheet;
        XSSFRow row;
        XSSFCell cell;
        int num = xb.getNumberOfSheets();

        //sheet start
        for (int i = 0; i < num; i++) {
            sheet = xb.getSheetAt(i);
            // Each sheet becomes a child report named after that sheet.
            ECReport frt = bookAdapter.getChildReportInstance(xb.getSheetName(i));

            ReportSettings rs = frt.getReportSettings();
            PaperSetting paperSetting = rs.getPaperSetting();

            //页头页脚高度，页面方向，页面左右顺序
            XSSFPrintSetup ps = sheet.getPrintSetup();
            // POI gives header and footer margins in inches, so they are wrapped as INCH values.
            rs.setHeaderHeight(new INCH((float) ps.getHeaderMargin()));
            rs.setFooterHeight(new INCH((float) ps.getFooterMargin()));

            // Landscape maps to orientation 1 and portrait to 0.
            if (ps.getLandscape()) {
                //横放
                paperSetting.setOrientation(1);
            } else {
                paperSetting.setOrientation(0);
            }
            // Left-to-right print order maps to page order 1, otherwise 0.
            if (ps.getLeftToRight()) {
                rs.setPageOrder(1);
            } else {
                rs.setPageOrder(0);
            }

            //设置页面上下左右四边的Margin
            Margin margin = paperSetting.getMargin();
            // Sheet margins are also in inches.
            margin.setTop(new INCH((float) sheet.getMargin(XSSFSheet.TopMargin)));
            margin.setLeft(new INCH((float) sheet.getMargin(XSSFSheet.LeftMargin)));
            margin.setBottom(new INCH((float) sheet.getMargin(XSSFSheet.BottomMargin)));
            margin.setRight(new INCH((float) sheet.getMargin(XSSFSheet.RightMargin)));

            //设置行高
            int num1 = sheet.getLastRowNum();

            //row start
            for (int j = sheet.getFirstRowNum(); j <= num1; j++) {
                // The row loop runs up to getLastRowNum inclusive; rows POI has no record for come
                // back null and keep their default height.
                row = sheet.getRow(j);
                if (row == null) {
                    continue;
                }

                //poi的高度默认是1/20
                PT rowHeightPT = new PT(row.getHeight() / 20f);
                // A POI height of 300 becomes 15 pt.
                frt.setRowHeight(j, rowHeightPT);

                // getLastCellNum is one past the last cell index, and getFirstCellNum is -1 for a
                // row without cells, hence Math.max(0, ...) and the cell at the end index being
                // null.
                int num2 = row.getLastCellNum();

                //cell start
                for (int k = Math.max(0, row.getFirstCellNum()); k <= num2; k++) {

                    //设置列宽，根据公式转换成像素
                    if (sheet.getColumnWidth((short) k) != 8) {
                        // Widths other than 8 are divided by 34.742 and truncated, so 2048 gives
                        // 58 pixels; the same column is set again on each row with the same value.
                        OLDPIX widthPoi = new OLDPIX((int) (sheet.getColumnWidth((short) k) / 34.742));
                        frt.setColumnWidth(k, widthPoi);
                    }

                    //设置单元格
                    cell = row.getCell((short) k);
                    // The width step runs before this, so a column still gets its width even when
                    // this row has no cell there.
                    if (cell == null) {

                        continue;
                    }

                    // Cells covered by a merge, except its top-left, are dropped so the merged
                    // value is added only once.
                    if (isHiddenMergedCell(sheet, k, j)) {
                        continue;
                    }

                    int colspan = 1;
                    int rowSpan = 1;
                    // A region spanning columns 1 to 3 and rows 1 to 2 gives colspan 3 and rowspan
                    // 2; with no region the cell stays 1 by 1.
                    int[] mergedInfo = this.getMergetColumnRow(sheet, k, j);

                    if (mergedInfo != null) {
                        colspan = mergedInfo[0];
                        rowSpan = mergedInfo[1];
                    }

                    CellElement ce = bookAdapter.addNewCellElement(frt, k, j, colspan, rowSpan, getXSSFCellValue(cell));
                    // Each cell gets its own style built from its POI style and font.
                    ce.setStyle(createStyle(xb, cell));
                }
                //cell end
            }
            //row end
        }
        //sheet end
        inputStream.close();

        return wb;
    }

    /**
     * 处理xssfcell中value的类型
     *
     * @param xc xssfcell
     */
    public static Object getXSSFCellValue(XSSFCell xc) {
        // A cell type not matched below gives null.
        Object obj = null;
        if (xc.getCellType() == XSSFCell.CELL_TYPE_STRING) {
            obj = xc.getStringCellValue();
        } else if (xc.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
            // Numbers go through their text form and back via Utils rather than being kept as a
            // raw double.
            obj = Utils.string2Number(Utils.doubleToString(xc.getNumericCellValue()));
        } else if (xc.getCellType() == XSSFCell.CELL_TYPE_BOOLEAN) {
            obj = xc.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
        } else if (xc.getCellType() == XSSFCell.CELL_TYPE_FORMULA) {
            // The formula text is kept as a Formula; the value cached in the file is not read.
            String formula = xc.getCellFormula();
            obj = new Formula(formula);
        } else if (xc.getCellType() == XSSFCell.CELL_TYPE_ERROR) {
            // Error cells become the text of their error code.
            obj = xc.getErrorCellValue() + "";
        } else if (xc.getCellType() == XSSFCell.CELL_TYPE_BLANK) {
            obj = "";
        }
        return obj;
    }


    /**
     * 判断该cell是否为合并单元格中的部分，并且非合并后的左上角cell
     *
     * @param columnIndex XSSFColumn Index
     * @param rowIndex    XSSFColumn Row
     * @return 是合并单元格的非左上角cell返回true
     */
    private boolean isHiddenMergedCell(XSSFSheet xSSFSheet, int columnIndex, int rowIndex) {
        int num = xSSFSheet.getNumMergedRegions();
        for (int i = 0; i < num; i++) {
            CellRangeAddress region = xSSFSheet.getMergedRegion(i);
            int fc = region.getFirstColumn();
            int lc = region.getLastColumn();
            int fr = region.getFirstRow();
            int lr = region.getLastRow();

            // The first region containing the cell decides: its top-left cell is shown and every
            // other covered cell is hidden.
            if (fc <= columnIndex && lc >= columnIndex && fr <= rowIndex && lr >= rowIndex) {
                if (fc == columnIndex && fr == rowIndex) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        // Cells outside every merged region are not hidden.
        return false;
    }

    /**
     * 获取合并单元格的列数以及行数
     *
     * @param columnIndex XSSFColumn Index
     * @param rowIndex    XSSFColumn Row
     * @return : int[0]是列数 int[1]是行数
     */
    private int[] getMergetColumnRow(XSSFSheet xSSFSheet, int columnIndex, int rowIndex) {
        int[] result = null;
        int num = xSSFSheet.getNumMergedRegions();
        for (int i = 0; i < num; i++) {
            CellRangeAddress region = xSSFSheet.getMergedRegion(i);
            int fc = region.getFirstColumn();
            int lc = region.getLastColumn();
            int fr = region.getFirstRow();
            int lr = region.getLastRow();

            // Takes the first region containing the cell and returns its size; generate only calls
            // this for cells that are not hidden, so it is the top-left of that region.
            if (fc <= columnIndex && lc >= columnIndex && fr <= rowIndex && lr >= rowIndex) {
                result = new int[2];
                result[0] = lc - fc + 1;
                result[1] = lr - fr + 1;
                break;
            }
        }
        return result;
    }

    private Style createStyle(XSSFWorkbook xb, XSSFCell xc) {
        // Starts from the default style; each step below derives a new style from the previous
        // one.
        Style fineStyle = Style.DEFAULT_STYLE;
        XSSFCellStyle ps = xc.getCellStyle();

        short s = ps.getDataFormat();
        DataFormat df = xb.createDataFormat();
        // The cell's format index is looked up as a format string, which ExcelImporter.formatStyle
        // applies.
        String f = df.getFormat(s);
        fineStyle = ExcelImporter.formatStyle(f, fineStyle);

        XSSFFont xssfFont = xb.getFontAt(ps.getFontIndex());
        // Bold and italic add their flags, so a bold italic font gets Font.BOLD + Font.ITALIC.
        int fontStyle = Font.PLAIN;
        if (xssfFont.getBoldweight() == XSSFFont.BOLDWEIGHT_BOLD) {
            fontStyle += Font.BOLD;
        }

        if (xssfFont.getItalic()) {
            fontStyle += Font.ITALIC;
        }
        // Points times 4/3 in integer arithmetic, so 11 pt gives 14 and 12 pt gives 16.
        int fontSize = xssfFont.getFontHeightInPoints() * 4 / 3;
        FRFont fRFont = FRFont.getInstance(xssfFont.getFontName(), fontStyle, fontSize);
        // In the China locale, a font that cannot show 宋 is replaced by 宋体 with the same style and
        // size.
        if (FRContext.getLocale().equals(Locale.CHINA)) {
            if (!fRFont.canDisplay('宋')) {
                fRFont = FRFont.getInstance("宋体", fontStyle, fontSize);
            }
        }
        fRFont = getFontColor(xssfFont, fRFont);

        if (xssfFont.getStrikeout()) {
            fRFont = fRFont.applyStrikethrough(true);
        }

        // No underline maps to 0, single and single accounting to 1, double and double accounting
        // to 6; other underline kinds leave the font as it is.
        if (xssfFont.getUnderline() == XSSFFont.U_NONE) {
            fRFont = fRFont.applyUnderline(0);
        } else if ((xssfFont.getUnderline() == XSSFFont.U_SINGLE) || (xssfFont.getUnderline() == XSSFFont.U_SINGLE_ACCOUNTING)) {
            fRFont = fRFont.applyUnderline(1);
        } else if ((xssfFont.getUnderline() == XSSFFont.U_DOUBLE) || (xssfFont.getUnderline() == XSSFFont.U_DOUBLE_ACCOUNTING)) {
            fRFont = fRFont.applyUnderline(6);
        }
        fineStyle = fineStyle.deriveFRFont(fRFont);

        // 设置字体对齐方式
        fineStyle = ExcelImporter.getStyle(ps.getAlignment(), ps.getVerticalAlignment(), fineStyle);

        // 设置是否自动换行
        if (ps.getWrapText()) {
            // Wrapping text maps to text style 0, no wrapping to 1.
            fineStyle = fineStyle.deriveTextStyle(0);
        } else {
            fineStyle = fineStyle.deriveTextStyle(1);
        }

        // 设置字体角度
        fineStyle = fineStyle.deriveRotation(ps.getRotation());

        // 设置边框色
        Color topColor = null;
        Color bottomColor = null;
        Color leftColor = null;
        Color rightColor = null;
        // A side without an RGB border color keeps the color already on the style.
        topColor = getBorderColor(ps.getTopBorderXSSFColor());
        // Each side's border style comes from ExcelImporter.getBorderStyle, and its color is null
        // when the side has no RGB color.
        bottomColor = getBorderColor(ps.getBottomBorderXSSFColor());
        leftColor = getBorderColor(ps.getLeftBorderXSSFColor());
        rightColor = getBorderColor(ps.getRightBorderXSSFColor());
        fineStyle = fineStyle.deriveBorder(
                ExcelImporter.getBorderStyle(ps.getBorderTop()),
                topColor == null ? fineStyle.getBorderTopColor() : topColor,
                ExcelImporter.getBorderStyle(ps.getBorderBottom()),
                bottomColor == null ? fineStyle.getBorderBottomColor() : bottomColor,
                ExcelImporter.getBorderStyle(ps.getBorderLeft()),
                leftColor == null ? fineStyle.getBorderLeftColor() : leftColor,
                ExcelImporter.getBorderStyle(ps.getBorderRight()),
                rightColor == null ? fineStyle.getBorderRightColor() : rightColor);

        return fineStyle;
    }

    // The colour of the last three bytes of an RGB or ARGB byte array (POI 3.9 gives RGB).
    private java.awt.Color getStyleColor(byte[] b) {
        java.awt.Color color = null;
        // Turns signed bytes into 0 to 255, so -1 becomes 255.
        int[] rgb = new int[b.length];
        for (int i = 0; i < b.length; i++) {
            if (b[i] < 0) {
                rgb[i] = b[i] + 256;
            } else {
                rgb[i] = b[i];
            }
        }
        // Only the last three values are used, so any leading alpha byte is ignored: bytes -1, 16,
        // 32, 48 give Color(16, 32, 48).
        color = new java.awt.Color(rgb[b.length - 3], rgb[b.length - 2], rgb[b.length - 1]);
        return color;
    }

    // The RGB colour of a border, or null when it has no RGB bytes.
    private Color getBorderColor(XSSFColor xssfColor) {
        // A null color or one without RGB bytes gives null, and the caller then keeps the style's
        // existing border color.
        if (xssfColor == null || xssfColor.getRgb() == null) {
            return null;
        }
        return getStyleColor(xssfColor.getRgb());
    }


    //设置字体的颜色
    private FRFont getFontColor(XSSFFont xssfFont, FRFont frFont) {
        // A font with no color, or a color without RGB bytes, is set to black; otherwise the RGB
        // bytes are used.
        XSSFColor xssfColor = xssfFont.getXSSFColor();
        Color color = null;
        if (xssfColor != null) {
            byte[] b = xssfColor.getRgb();
            if (b != null) {
                color = getStyleColor(b);
                if (color != null) {
                    frFont = frFont.applyForeground(color);
                }
            } else {
                //改成默认颜色
                frFont = frFont.applyForeground(new Color(0, 0, 0));
            }
        } else {
            //改成默认颜色
            frFont = frFont.applyForeground(new Color(0, 0, 0));
        }
        return frFont;
    }

}
