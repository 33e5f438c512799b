/*
 * Converts binary .xls workbooks read with Apache POI HSSF into the report model, and imports an
 * already converted workbook's cell values into a fill-in WriteWorkBook. generate walks each sheet
 * and copies print setup, margins, row heights, column widths, cell values with merge spans, and a
 * style built from number format, font, fill, alignment, wrap, rotation and borders. A BookAdapter
 * decides which kind of book and reports are built. importExcel2Book pairs reports by index and
 * first tries to map an expanding area line by line through dealWithUCImport. Failing that, it
 * copies each write cell from the same position, then recalculates each paired report and
 * refreshes the present values of the collected cells.
 */
package com.fr.report.io;

import com.fr.base.ColumnRow;
import com.fr.base.Constants;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.Attachment;
import com.fr.base.core.TextFormat;
import com.fr.base.object.FRFile;
import com.fr.base.unit.INCH;
import com.fr.base.unit.OLDPIX;
import com.fr.base.unit.PT;
import com.fr.data.TableDataSource;
import com.fr.report.CellElement;
import com.fr.report.ECReport;
import com.fr.report.FineBook;
import com.fr.report.Margin;
import com.fr.report.PageWorkBook;
import com.fr.report.PaperSetting;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WriteCellElement;
import com.fr.report.WriteReport;
import com.fr.report.WriteWorkBook;
import com.fr.report.core.SimpleCellValueNameSpace;
import com.fr.report.script.Calculator;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.fr.util.ExcelUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExcelImporter extends AbstractImporter{
	private static final int EXCEL_IMPORT_UC_MAPPING_ERR_SIZE = 0;
	/**
	 * Lazily filled cache of the com.fr.report.Report class, used as the calculator attribute key
	 * when present values are computed; it is shared by all calls.
	 */
	static Class reportClass;

	public ExcelImporter(){
	}
	
	/**
	 * Builds through ResultBookAdapter and casts the book to PageWorkBook, so the adapter's book
	 * must be one.
	 */
	public ResultWorkBook generateResult(InputStream inputStream) throws Exception{
		return (PageWorkBook)generate(inputStream, new ResultBookAdapter());
	}
	
	/**
	 * Same conversion through TemplateBookAdapter, giving a template workbook.
	 */
	public WorkBook generateWorkBookByStream(InputStream inputStream) throws Exception{
		return (WorkBook)generate(inputStream, new TemplateBookAdapter());
	}
	
	/**
	 * The whole stream is parsed as an OLE2 file system, so it must hold an .xls workbook; the
	 * caller's stream is closed once all sheets are read.
	 */
	private FineBook generate(InputStream inputStream, BookAdapter bookAdapter) throws Exception{
        // @w 为 Excel 文件的 POI 文件系统
		POIFSFileSystem w = new POIFSFileSystem(inputStream);

        // book 为工作簿对象
		HSSFWorkbook book = new HSSFWorkbook(w);
		
		FineBook fineBook = bookAdapter.getBookInstance();
		
		int sheetNum = book.getNumberOfSheets();

		for (int i = 0; i < sheetNum; i++) {
			HSSFSheet sheet = book.getSheetAt(i);
			//新建一个子报表
			ECReport report = bookAdapter.getChildReportInstance(book.getSheetName(i));
			ReportSettings settings = report.getReportSettings();
			PaperSetting paperSetting = settings.getPaperSetting();
			
			HSSFPrintSetup ps = sheet.getPrintSetup();
			// Header and footer margins from the print setup are taken as inches, like the page
			// margins below.
			settings.setHeaderHeight(new INCH((float)ps.getHeaderMargin()));
			settings.setFooterHeight(new INCH((float)ps.getFooterMargin()));
			// 1 为横向, 0 为纵向
			if (ps.getLandscape()) {
				paperSetting.setOrientation(1);
			} else {
				paperSetting.setOrientation(0);
			}

			// POI's left-to-right page order flag maps to page order 1, otherwise 0.
			if (ps.getLeftToRight()) {
				settings.setPageOrder(1);
			} else {
				settings.setPageOrder(0);
			}
			Margin margin = paperSetting.getMargin();
			margin.setTop(new INCH((float)sheet.getMargin(HSSFSheet.TopMargin)));
			margin.setLeft(new INCH((float)sheet.getMargin(HSSFSheet.LeftMargin)));
			margin.setBottom(new INCH((float)sheet.getMargin(HSSFSheet.BottomMargin)));
			margin.setRight(new INCH((float)sheet.getMargin(HSSFSheet.RightMargin)));
			
			// Rows are scanned from first to last index inclusive; absent rows are skipped and
			// keep the report's default height.
			int maxRow = sheet.getLastRowNum();
			int minRow = sheet.getFirstRowNum();
			for (int j = minRow; j <= maxRow; j++) {
				HSSFRow row = sheet.getRow(j);
    	        if(row == null){
    	        	continue;
    	        }
				// HSSF row height is in twentieths of a point, so 300 becomes 15 pt.
				report.setRowHeight(j, new PT(row.getHeight()/20F));

				short maxCol = row.getLastCellNum();
				int minCol = Math.max(0,row.getFirstCellNum()); // For sheets with missing cells.

                // Every index in the range gets its column width set, even without a cell, and
                // each later row rewrites the same widths.
                for (int k = minCol; k <= maxCol; k++) {

                    // Width is divided by 34.742 and truncated to whole OLDPIX units, e.g. 2560
                    // gives 73.
                    if (sheet.getColumnWidth((short)k) != 8){
                        // 列宽为 8 时不处理。
                        report.setColumnWidth(k, new OLDPIX((int)(sheet.getColumnWidth((short)k) / 34.742))); // 找到的转换
                    }

					HSSFCell cell = row.getCell((short)k);
					// Only an unmerged cell or the top-left cell of a merged region produces an
					// element; covered positions are skipped so the span set below owns them.
					if (cell != null && !isHiddenMergedCell(sheet, k, j)) {
						// 取得合并单元格所跨的列与行。
						int[] mcInfo = getMergetColumnRow(sheet, k, j);
						int column = 1;
						int row2 = 1;
						// Without a merged region the element spans one column and one row.
						if (mcInfo != null){
							column = mcInfo[0];
							row2 = mcInfo[1];
						}
						
						// A style is built for every cell from the workbook, with no sharing
						// between cells that use the same HSSF style.
						CellElement ce = bookAdapter.addNewCellElement(report, k, j, column, row2, ExcelUtils.getHSSFCellValue(cell));
						Style style = createStyle(book, cell);
						ce.setStyle(style);
					}
				}
			}
		}
		inputStream.close();
		return fineBook;
	}

	/**
	 * Returns true only for a position inside a merged region other than that region's top-left
	 * corner; the first region containing it decides. For columns 2 to 4 and rows 5 to 6, (2,5)
	 * gives false and (3,6) gives true.
	 */
	private boolean isHiddenMergedCell(HSSFSheet sheet, int col, int row) {
		for (int i = 0; i < sheet.getNumMergedRegions(); i ++) {
			Region r = sheet.getMergedRegionAt(i);
			if ((r.getColumnFrom() <= col) && (r.getColumnTo() >= col) && (r.getRowFrom() <= row) && (r.getRowTo() >= row)) {
				if ((r.getColumnFrom() == col) && (r.getRowFrom() == row)) {
					return false;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns {columns, rows} spanned by the first merged region containing the position, or null
	 * when none does; columns 2 to 4 and rows 5 to 6 give {3, 2}.
	 */
	private int[] getMergetColumnRow(HSSFSheet sheet, int col, int row) {
		for (int i = 0; i < sheet.getNumMergedRegions(); i ++) {
			Region r = sheet.getMergedRegionAt(i);
			if ((r.getColumnFrom() <= col) && (r.getColumnTo() >= col) && (r.getRowFrom() <= row) && (r.getRowTo() >= row)) {
				return new int[] {r.getColumnTo() - r.getColumnFrom() + 1, r.getRowTo() - r.getRowFrom() + 1};
			}
		}
		return null;
	}
	
	/**
	 * Starts from Style.DEFAULT_STYLE and reassigns the result of each derive call, so the order
	 * below decides which attributes end in the returned style.
	 */
	private Style createStyle(HSSFWorkbook book, HSSFCell cell) {
		Style style = Style.DEFAULT_STYLE;
		HSSFCellStyle cellStyle = cell.getCellStyle();

		short formatIndex = cellStyle.getDataFormat();
		// The number format is derived first, and every later step derives from that result.
		style = formatStyle(book.createDataFormat().getFormat(formatIndex), style);

		// Bold and italic are added as AWT style bits, giving PLAIN, BOLD, ITALIC or BOLD with
		// ITALIC.
		HSSFFont font = book.getFontAt(cellStyle.getFontIndex());
		int fs = Font.PLAIN;
		if (font.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
			fs += Font.BOLD;
		}

		if (font.getItalic()) {
			fs += Font.ITALIC;
		}

		// Point size is scaled by 4/3 with integer division: 12 pt gives 16, 11 pt gives 14.
		int fontSize = font.getFontHeightInPoints() * 4 / 3;
		FRFont fr = FRFont.getInstance(font.getFontName(), fs, fontSize);
		// Under the China locale, a font that cannot render the character 宋 is replaced by 宋体 with
		// the same style and size, so Chinese text can be shown.
		if (FRContext.getLocale().equals(Locale.CHINA) && !fr.canDisplay('宋')) {
			fr = FRFont.getInstance("宋体", fs, fontSize);
		}
		// A null color, automatic or not in the palette, keeps the font's own foreground.
		Color fontColor = createColor(book, font.getColor());
		if (fontColor != null) {
			fr = fr.applyForeground(fontColor);
		}
		if (font.getStrikeout()) {
			fr = fr.applyStrikethrough(true);
		}
		// Single and single-accounting underlines map to 1, double and double-accounting to 6; any
		// other code leaves the underline as the font had it.
		if (font.getUnderline() == HSSFFont.U_NONE) {
			fr = fr.applyUnderline(0);
		} else if ((font.getUnderline() == HSSFFont.U_SINGLE) || (font.getUnderline() == HSSFFont.U_SINGLE_ACCOUNTING)) {
			fr = fr.applyUnderline(1);
		} else if ((font.getUnderline() == HSSFFont.U_DOUBLE) || (font.getUnderline() == HSSFFont.U_DOUBLE_ACCOUNTING)) {
			fr = fr.applyUnderline(6);
		}
		style = style.deriveFRFont(fr);

		// Only the fill foreground color is read for the background; no fill pattern is consulted.
		Color bColor = createColor(book, cellStyle.getFillForegroundColor());
		if (bColor != null) {
			style = style.deriveBackground(ColorBackground.getInstance(bColor));
		}

		style = getStyle(cellStyle.getAlignment(), cellStyle.getVerticalAlignment(), style);
		// Wrapped text maps to text style 0, otherwise 1.
		if (cellStyle.getWrapText()) {
			style = style.deriveTextStyle(0);
		} else {
			style = style.deriveTextStyle(1);
		}
		style = style.deriveRotation(cellStyle.getRotation());
		// Border colors that resolve to null fall back to the colors the style already has, while
		// border line codes always come from the cell style.
		Color topColor = createColor(book, cellStyle.getTopBorderColor());
		Color leftColor = createColor(book, cellStyle.getLeftBorderColor());
		Color bottomColor = createColor(book, cellStyle.getBottomBorderColor());
		Color rightColor = createColor(book, cellStyle.getRightBorderColor());
		return style.deriveBorder(getBorderStyle((cellStyle.getBorderTop())),
				topColor == null ? style.getBorderTopColor() : topColor,
				getBorderStyle((cellStyle.getBorderBottom())),
				bottomColor == null ? style.getBorderBottomColor() : bottomColor,
				getBorderStyle((cellStyle.getBorderLeft())),
				leftColor == null ? style.getBorderLeftColor() : leftColor,
				getBorderStyle((cellStyle.getBorderRight())),
				rightColor == null ? style.getBorderRightColor() : rightColor);
	}

	/**
	 * Center maps to horizontal 0 and right to 4; every other Excel alignment, left and general
	 * included, becomes 2. Top maps to vertical 1, bottom to 3 and anything else to 0.
	 */
	public static Style getStyle(short type, short valign, Style style) {
		switch (type) {
			case HSSFCellStyle.ALIGN_CENTER :
				style = style.deriveHorizontalAlignment(0);
				break;
			case HSSFCellStyle.ALIGN_RIGHT :
				style = style.deriveHorizontalAlignment(4);
				break;
			default :
				style = style.deriveHorizontalAlignment(2);
				break;
		}
		switch (valign) {
			case HSSFCellStyle.VERTICAL_TOP :
				style = style.deriveVerticalAlignment(1);
				break;
			case HSSFCellStyle.VERTICAL_BOTTOM :
				style = style.deriveVerticalAlignment(3);
				break;
			default :
				style = style.deriveVerticalAlignment(0);
				break;
		}
		return style;
	}

	public static void format(String format, Style style) {
		formatStyle(format, style);
	}

	/**
	 * Turns an Excel number format string into a java.text.Format on a derived style. "@" becomes
	 * a text format, GENERAL in any case clears the format, and null returns the style as given.
	 */
	static Style formatStyle(String format, Style style) {
		try {
			if (format != null) {
				Object f = null;
				if (format.equals("@")) {
					f = TextFormat.getInstance();
				} else if (format.toUpperCase().equals("GENERAL")) {
					f = null;
				} else {
					// Padding and accounting parts are cut before the pattern reaches
					// DecimalFormat: "#,##0_" loses its trailing underscore, "#,##0_);(#,##0)" is
					// cut at "_);" to "#,##0", and a leading "_(*" is dropped.
					String temp = format.trim();
					if(temp.endsWith("_")){
						temp = temp.substring(0, temp.length() - 1);						
					}else{
						// 使会计格式 “ #,##0_);(#,##0) ” 支持
						int index = -1;
						if((index = temp.indexOf("_);")) != -1){
							temp = temp.substring(0, index);
						}
						if(temp.startsWith("_(*")){
							temp = temp.substring(3);
						}					
					}
					// 使会计格式 “ #,##0_ ;[Red](#,##0) ” 支持
					if(temp.indexOf("#,##0_") != -1){
						temp = "#,##0";
					}
					// 对于货币别的格式,取#,##0.00
					if(temp.indexOf("#,##0.00") != -1){
						temp = "#,##0.00";
					}
					// "0.00E+00" 非法的处理
					int index = -1;
					// 替换“+”。
					if ((index = temp.indexOf("+")) != -1){
						temp = temp.substring(0, index) + temp.substring(index + 1);
					}
					DecimalFormat df = new DecimalFormat();
					df.applyPattern(temp);
					f = df;
				}
				// The derived style is returned; the style passed in is not changed.
				return style.deriveFormat((Format)f);
			}
		} catch (Exception ex) {
			System.err.println("Excel format pattern not supported by java: ");
			ex.printStackTrace();
		}
		return style;
	}
	
	/**
	 * Resolves a palette index through the workbook's custom palette; returns null for an unknown
	 * index or the automatic color, so callers keep their default.
	 */
	private Color createColor(HSSFWorkbook book, short in) {
		HSSFColor color = book.getCustomPalette().getColor(in);
		if (color == null) {
			return null;
		}
		if (color instanceof HSSFColor.AUTOMATIC) {
			return null;
		}
		short[] c = color.getTriplet();
		return new Color(c[0], c[1], c[2]);
	}
	
	/**
	 * Codes 1 to 13 pass through unchanged; 0 and every other value give 0.
	 */
	public static int getBorderStyle(short key){
    	switch(key){
    		case 1:
    			return 1;
    		case 2:
    			return 2;
    		case 3:
    			return 3;
    		case 4:
    			return 4;
    		case 5:
    			return 5;
    		case 6:
    			return 6;
    		case 7:
    			return 7;
    		case 8:
    			return 8;
    		case 9:
    			return 9;
    		case 10:
    			return 10;
    		case 11:
    			return 11;
    		case 12:
    			return 12;
    		case 13:
    			return 13;
    	}
    	return 0;
	}
	
	
	/**
	 * 导入 Excel 到 WriteWorkBook。
	 * 
	 * @param targetBook WriteWorkBook
	 * @param ds TableDataSource
	 * @param inputBook TemplateWorkBook
	 * @param nameSpace Map
	 * @exception Exception Exception
	 */
	public static void importExcel2Book(WriteWorkBook targetBook, TableDataSource ds, 
			TemplateWorkBook inputBook, Map nameSpace) throws WriteExcelImportException, Exception {
		// Delegates with onlyWidget true, so only cells carrying a widget receive values.
		importExcel2Book(targetBook, ds, inputBook, nameSpace, true);
	}
	/**
	 * 导入 Excel 到 WriteWorkBook。
	 * 
	 * @param targetBook WriteWorkBook
	 * @param ds TableDataSource
	 * @param inputBook TemplateWorkBook
	 * @param nameSpace Map
	 * @param onlyWidget 只导入有填报属性的内容，默认为真
	 * @exception Exception Exception
	 */
	public static void importExcel2Book(WriteWorkBook targetBook, TableDataSource ds, 
			TemplateWorkBook inputBook, Map nameSpace, boolean onlyWidget) throws Exception {
		
		if (inputBook == null) {
			return;
		}
		
		// 导入数据按行,列导入的标记
		boolean byRow = true;
		
		// 判断当前书的子报表个数是否相等(取两者较小的)
		int rrc = 0;
		if (inputBook != null && targetBook != null) {
			// Reports are paired by index only up to the smaller count; extra reports on either
			// side are ignored.
			rrc = Math.min(inputBook.getReportCount(), targetBook.getReportCount());
		} else {
			return;
		}
		
		// Holds per-report lists of cells with a present; an index whose pair is missing stays
		// null and is skipped after recalculation.
		List[] ll = new List[rrc];
		
		for (int i = 0; i < rrc; i++) {
			ECReport ir = (ECReport) inputBook.getReport(i);
			WriteReport ow = targetBook.getWriteReport(i);
			if (ir == null || ow == null) {
				continue;
			}
			
			List everyList = new ArrayList();
			// 如果 Excel 中包含扩展单元格，包含扩展单元格的数据已经导入到 ireport，扩展方向
			// 存在的时候，应该按照以下方式处理。
			boolean ucImported = false;
			// Holds expand cells of uncertain size. With onlyWidget, only those with a widget
			// become candidates in temp, but maxRow and maxColumn take every one, so the area end
			// covers them all.
			List expandList = ow.findUnCertainWriteExpandRect();
			
			// 确定模板中扩展区域结束的行与列
			int ind = 0;
			int maxRow = -1;
			int maxColumn = -1;
			List temp = null;
            if (expandList != null && expandList.size() > 0) {
                temp = new ArrayList();
                for (int m = 0, n = expandList.size(); m < n; m++) {
                    TemplateCellElement ce = (TemplateCellElement) expandList.get(m);
                    if (onlyWidget){
                        if (ce.getWidget() != null){
                            temp.add(ce);
                            ucImported = true;
                        }
                    } else {
                        temp.add(ce);
                        ucImported = true;                        
                    }
                    
                    // Last row and column covered by the span: row 3 with row span 2 ends at 4.
                    int rowEnd = ce.getRow() + ce.getRowSpan() - 1;
                    int columnEnd = ce.getColumn() + ce.getColumnSpan() - 1;
                    
                    if (rowEnd > maxRow){
                        maxRow = rowEnd;
                    }
                    if (columnEnd > maxColumn){
                        maxColumn = columnEnd;
                    }
                }
            }

			// Direction comes from the first expand cell in the list, candidate or not, and its
			// row or column becomes the start line passed on.
			if (ucImported) {
            	// 确定导入方向, 扩展方向为 1 时按列导入
            	TemplateCellElement ce = (TemplateCellElement) expandList.get(0);
            	if (ce.getCellExpandAttr().getDirection() == 1){
            		byRow = false;
            	}else{
            		byRow = true;
            	}
            	if (byRow){
            		ind = ce.getRow();
            		// 处理增扩单元格
            		ucImported = dealWithUCImport(ow, ir, ce, ind,
            				onlyWidget, temp, everyList, maxRow, ir.getRowCount(), byRow);
            	}else{
                	ind = ce.getColumn();
                	// 处理增扩单元格
            		ucImported = dealWithUCImport(ow, ir, ce, ind,
            				onlyWidget, temp, everyList, maxColumn, ir.getColumnCount(), byRow);
            	}
            }

			// 处理非增扩单元格
			if (!ucImported) {
				for (Iterator it = ow.cellIterator(); it.hasNext();) {
					WriteCellElement ce = (WriteCellElement) it.next();
					if (onlyWidget){
						if (ce.getWidget() != null){
							Object nv = ir.getCellValue(ce.getColumn(), ce.getRow());
							if (nv != null) {
								setValue4ExcelImport(ce, nv, everyList);
							}
						}
					} else {
						setValue4ExcelImport(ce, ir.getCellValue(ce.getColumn(), ce.getRow()), everyList);						
					}
				}
			}
			ll[i] = everyList;
		}

		// 计算报表
		for (int i = 0; i < rrc; i++) {
			WriteReport ow = targetBook.getWriteReport(i);
			ow.recalculate(null, nameSpace);

			// 显示所有Present
			List everyList = ll[i];
			if (everyList == null || everyList.size() <= 0) {
				continue;
			}
			// Present values are computed by a calculator holding the cell-value name space and
			// the write report under the Report class key.
			Calculator c = Calculator.createCalculator();
			//设置当前上下文的名字空间
			c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
			c.setAttribute(reportClass==null ? 
                    (reportClass = loadClass("com.fr.report.Report")) : reportClass, 
                    ow);
		
			for (int m = 0, n = everyList.size(); m < n; m++) {
				WriteCellElement ce = (WriteCellElement) everyList.get(m);
				ce.setPresentValue(ce.getPresent().present(ce.getValue(), c));
			}
		}
	}
	
	/**
	 * Maps an expanding area onto the imported sheet line by line. It finds anchor cells after the
	 * area and locates them in the sheet to learn where the data ends. It then caches each block
	 * of lines from the area start and appends lines when the sheet has more blocks than the
	 * report. Returns true only when lines were appended and values copied, otherwise the caller
	 * copies cell by cell; byRow switches each row operation to its column form.
	 */
	private static boolean dealWithUCImport(WriteReport ow, ECReport ir,
			TemplateCellElement cntEcm, int cntEcmRow, boolean onlyWidget,
			List allUC, List everyList, int max, int irMax, boolean byRow) 
			throws WriteExcelImportException, Exception {
		// 求出汇总行行号的映射值
		int[] mapping = byRow ? ow.getRowMappingArray() : ow.getColumnMappingArray();
		int mbMax = -1;
		List comList = new ArrayList();
		tag:
		for (int i = mapping.length - 1; i >= 0; i--) {
			if (mapping[i] == max) {
				mbMax = i;
				break tag;
			}else if (mapping[i] > max){
				for (Iterator cit = byRow ? ow.getRow(i) : ow.getColumn(i); cit.hasNext();) {
					WriteCellElement ce = (WriteCellElement) cit.next();
					// 筛选出非空并且没有填报属性的普通表达式格子
					if (ce != null && ce.getPresent() == null && ce.getWidget() == null){
						Object v = ce.getValue();
						if ((v instanceof String && StringUtils.isNotBlank((String) v)) 
								|| v instanceof Number){
							comList.add(ce);
						}
					}
				}
			}
			
		}
		
		// 计算出模板中对应的映射行
		int tempMax = Integer.MAX_VALUE;
		
		// Without an end line or an anchor, tempMax stays at Integer.MAX_VALUE and only the
		// sheet's size bounds the copy.
		if (mbMax >= 0 && comList.size() > 0){
			CellElement standard = (CellElement)comList.get(0);
			// Searches the sheet from its last line upward for the first anchor's value and tries
			// only the first hit; the other anchors, shifted by the same offset, must match or
			// tempMax stays unset.
			for (int i = irMax - 1; i >= 0; i--){
				CellElement temp = getExcelCell4Import(ir, standard.getColumn(), standard.getRow(), i, byRow);
				
				if (temp != null){
					Object v = temp.getValue();
					if (v != null
							&& v.toString().trim()
							.equals(standard.getValue().toString().trim())){
						// The first non-null-value anchor locates a candidate. The other anchors,
						// shifted by the same offset, must also exist there with their own values.
						int count = 0;
						// 若"标准"单元格非全局唯一 [尽量确保能找到正确的匹配行]
						if (comList.size() > 1){
							for (int j= 1, len = comList.size(); j < len;j++){
								CellElement cur = (CellElement)comList.get(j);
								int col = temp.getColumn() + cur.getColumn() - standard.getColumn();
								int row = temp.getRow() + cur.getRow() - standard.getRow();
								CellElement re = ir.getCellElement(col, row);
								if (re != null && re.getColumn() == col && re.getRow() == row){
									Object cv = re.getValue();
									// 周边单元格的值不同认为是不合理的 [尽量缩小非法的概率]
									if (cv == null
											|| !cv.toString().trim()
											.equals(cur.getValue().toString().trim())) {
										// count is at least 1 after any increment, so one mismatch
										// or missing cell rejects the candidate.
										if (++count > 0){
											break;
										}
									}
								} else {
									if (++count > 0){
										break;
									}
								}
							}
						}
						
						if (count <= 0){
							// The sheet line for mbMax keeps the template's distance to the
							// anchor: mbMax 9, anchor row 12 and a hit at sheet row 20 give 20 - 3
							// = 17.
							tempMax = (byRow ? (mbMax - standard.getRow()) : (mbMax - standard.getColumn())) + i;
							if (tempMax == Integer.MAX_VALUE){
								throw new WriteExcelImportException(Inter.getLocText("ExcelImport_Write_Match_Error_Info"));
							}
						}
						break;
					}
				}
			}
		} else {
			FRContext.getLogger().info("ExcelImport_Write: Can not find the matching info from the template.");
		}
		
		// 缓存模板对应点连续的行(列)
		// 先找出增扩起始行的索引
		int tempIndex = -1;
		// Finds the first write line mapped to the expand cell's template line; that index then
		// serves directly as a line index into the imported sheet.
		for (int i = 0; i < mapping.length; i++) {
			if (mapping[i] == cntEcmRow) {
				tempIndex = i;
				break;
			}
		}

		if (tempIndex >= 0) {
			// Each candidate is kept as an offset from the expand cell along the expand direction
			// plus its fixed coordinate across it; by row, x is the row offset and y the column.
			Point[] ecmPoses = new Point[allUC.size()];

			CellElement cce = null;
			for (int i = 0; i < ecmPoses.length; i++) {
				cce = (CellElement) allUC.get(i);
				if (byRow) {
					ecmPoses[i] = new Point(cce.getRow() - cntEcm.getRow(), 
						cce.getColumn());
				} else {
					ecmPoses[i] = new Point(cce.getRow(),
						cce.getColumn() - cntEcm.getColumn());
				}
			}

			int add = max - cntEcmRow + 1;
			// Blocks are read no further than the matched end line or the sheet's last line.
			int addEnd = Math.min(tempMax, irMax - 1);
			int count = 0;
			// 用于存放一行(列)的对象
			List lineList;
			// 缓存的所有行(列)
			List cachedLines = new ArrayList();
			// ecs is the expand cell's current expanded size in the write report; each block
			// beyond it adds one line through simpleAppendData at the previous block's position.
			int ecs = ow.getBoxExpandSize(cntEcm.getColumn(), cntEcm.getRow());
			
			while (tempIndex <= addEnd){
				lineList = new ArrayList(ecmPoses.length);
				
				CellElement temp;
				for (int i = 0; i < ecmPoses.length; i++){
					// 根据映射规则得到周边增扩格子值
					temp = byRow ? ir.getCellElement(ecmPoses[i].y, ecmPoses[i].x + tempIndex)
							: ir.getCellElement(ecmPoses[i].y + tempIndex, ecmPoses[i].x);

					// 汇总所有空间的映射行
					if (temp != null && temp.getValue() != null) {
						lineList.add(temp);
					}
				}
				
				// A block with no non-null value ends the scan.
				if (lineList.size() == 0) {
					// 此时认为模板中已经不存在数据了
					break;
				}
				
				count ++;
				// 缓存超出原增扩行[更新模板]
				if (count > ecs){
					if (byRow){
						ow.simpleAppendData(ColumnRow.valueOf(cntEcm.getColumn(), tempIndex - add), false, 1);
					}else{
						ow.simpleAppendData(ColumnRow.valueOf(tempIndex - add, cntEcm.getRow()), false, 1);
					}
				}
				
				cachedLines.add(lineList);
				
				// 成功缓存一行数据
				tempIndex += add;
			}
			
			// The method fills values itself only when lines were appended: with ecs 2 and five
			// blocks read, three appends occur. tempIndex is moved back to the first block's start
			// line.
			if (count > ecs) {
				tempIndex -= (count * add);
				// Lines before the area start are copied from the same positions with the fallback
				// rules, then the cached blocks are written.
				int tempSize = cachedLines.size();
				
				// 复位非增扩区域单元格
				for (int i = 0; i < tempIndex; i++) {
					for (Iterator cit = byRow ? ow.getRow(i) : ow.getColumn(i); cit.hasNext();) {
						WriteCellElement ce = (WriteCellElement) cit.next();
						if (onlyWidget){
							if (ce.getWidget() != null){
								Object nv = ir.getCellValue(ce.getColumn(), ce.getRow());
								if (nv != null) {
									setValue4ExcelImport(ce, nv, everyList);
								}
							}
						} else {
							setValue4ExcelImport(ce, ir.getCellValue(ce.getColumn(), ce.getRow()), everyList);
						}
					}
				}
				
				// 复位缓存的增扩单元格数据
				for (int i = 0; i < tempSize; i++) {
					// Each cached sheet cell is written into the write cell at the same column and
					// row.
					List curList = (List) cachedLines.get(i);
					for (int j = 0, len = curList.size(); j < len; j++) {
						CellElement ce = (CellElement) curList.get(j);
						
						setValue4ExcelImport(ow
								.getWriteCellElement(ce.getColumn(), ce.getRow()),
								ce.getValue(), everyList);
					}
				}
				
				return true;
			}
			// Returning false when the sheet fits in the existing lines lets the caller copy every
			// cell by position.
			return false;
		}

		return false;
	}
	
	/**
	 * Returns the sheet cell at the given line along the direction, with the other coordinate
	 * fixed, only if the element found is anchored at that exact spot; a merged cell that merely
	 * covers it gives null.
	 */
	private static CellElement getExcelCell4Import(ECReport report, int col, int row, int tempIndex, boolean byRow){
		CellElement temp;
		if (byRow){
			temp = report.getCellElement(col, tempIndex);
			if (temp != null && temp.getColumn() == col && temp.getRow() == tempIndex){
				return temp;
			}
		} else {
			temp = report.getCellElement(tempIndex, row);
			if (temp != null && temp.getColumn() == tempIndex && temp.getRow() == row){
				return temp;
			}
		}
		return null;
	}
	
	private static void setValue4ExcelImport(WriteCellElement ce, Object nv, List everyList){
		// 处理没有存在原始值的情况
		if (ce.getOriValue() == Constants.INIT_NULL){
			ce.setOriValue(ce.getValue());
		}
		// 附件转换为 FRFile
		if (nv instanceof Attachment) {
			Attachment att = (Attachment) nv;
			nv = new FRFile(att.getType(), att.getFilename(), att.getBytes());
		}
		ce.setValue(nv);
		
		// 若录入单元格已经被计算过, 这里仍给予恢复
		if (ce.getPresent() != null) {
			everyList.add(ce);
		}
	}
	
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so callers need no
     * catch.
     */
    static Class loadClass(String clsName) {
        try {
            return Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
