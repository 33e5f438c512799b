/*
 * Builds a crosstab WorkBook from ad hoc settings: column fields expand in one direction, row
 * fields in another, and each summary column fills the crossing area with a grouped value plus
 * total formulas. createWorkBook registers the data under the view name. It then takes the cells
 * from cacuCells, whose title, header, grouping, summary and total cells all get their positions
 * from titleAppend, the two field counts and the summary count. The style object must be set, by
 * parseJSON or readXML from the stored style index, before any cell is generated. JSON and XML
 * persist the two field arrays and the index.
 */
package com.fr.report.adhoc;

import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Formula;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.TemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.SummaryGrouper;
import com.fr.report.core.SheetUtils;

import java.util.ArrayList;
import java.util.List;

public class CrossedADHOCReport extends NormalADHOCReport {
	public static int TYPE=1;
	private ADHOCColumn[] columnColumns;
	private ADHOCColumn[] rowColumns;

	/**
	 * Only this index is persisted; crossedADHOCStyle is rebuilt from it by
	 * ADHOCReportStyleUtils.getCrossedStyle whenever JSON or XML is read.
	 */
	private int styleIndex;
	private CrossedADHOCStyle crossedADHOCStyle;

	public ADHOCColumn[] getColumnColumns() {
		return columnColumns;
	}

	public void setColumnColumns(ADHOCColumn[] columnColumns) {
		this.columnColumns = columnColumns;
	}

	public ADHOCColumn[] getRowColumns() {
		return rowColumns;
	}

	public void setRowColumns(ADHOCColumn[] rowColumns) {
		this.rowColumns = rowColumns;
	}

	public CrossedADHOCStyle getCrossedADHOCStyle() {
		return crossedADHOCStyle;
	}

	public void setCrossedADHOCStyle(CrossedADHOCStyle crossedADHOCStyle) {
		this.crossedADHOCStyle = crossedADHOCStyle;
	}

	public WorkBook createWorkBook() {
		WorkBook wb = new WorkBook();
		// The table data is keyed by the view name, which every DSColumn below uses as its data
		// set name, so the two must match.
		wb.putTableData(getViewName(), getADHOCData());
		WorkSheet ws = new WorkSheet();
		List list = cacuCells();
		for (int i = 0, len = list.size(); i < len; i++) {
			DefaultTemplateCellElement tce = (DefaultTemplateCellElement) list.get(i);
			ws.addCellElement(tce);
		}
		
		// 设置明细单元格行高列宽
		if (StringUtils.isNotBlank(this.getTitle())) {
			// Row 0 holds the title when there is one; the subtitle row keeps the default height.
			ws.setRowHeight(0, crossedADHOCStyle.getRowTitleHeight());
		}
		int tw = totalWidth();
		// Each of the totalWidth columns gets the same width, for example 8 columns with 2 row
		// fields, 2 column fields and 2 summaries.
		for (int i = 0; i < tw; i++) {
			ws.setColumnWidth(i, crossedADHOCStyle.getColumnWidth());
		}
			
		SheetUtils.calculateDefaultParent(ws);
		wb.addReport(ws);
		return wb;
	}

	// 记录生成报表的总宽度
	public int totalWidth() {
		// Example: 2 column fields, 2 row fields and 2 summaries give (2+1)*2+2 = 8. Both field
		// arrays must be non-null here and in every cell builder, since their lengths are read
		// directly.
		return (columnColumns.length + 1) * getSummaryColumns().length + rowColumns.length;
	}

	/**
	 * 生成报表的所有单元格
	 */
	private List cacuCells() {
		List list = new ArrayList();
		// The subtitle is added only inside this branch, so a subtitle cell is produced only when
		// a title cell exists.
		if (generateTitleCell(0, 0) != null) {
			list.add(generateTitleCell(0, 0));
			CellElement subTitleCell = generateSubTitleCell(0, 1);
			if (subTitleCell != null) {
				list.add(subTitleCell);
			}

		}
		// The order in which cells are added does not set their placement; each cell carries its
		// own coordinates.
		list.add(generateTopCell());
		List columnCellList = generateColumnCells();
		list.addAll(columnCellList);
		List rowCellList = generateRowCells();
		list.addAll(rowCellList);
		List summaryCellList = generateSummaryCell();
		list.addAll(summaryCellList);
		list.addAll(generateOtherSummaryCells());

		return list;
	}

	/**
	 * 生成顶端的Title
	 */
	private CellElement generateTitleCell(int columnIndex, int rowIndex) {
		if (StringUtils.isBlank(this.getTitle())) {
			return null;
		}
		// 标题
		CellElement tce = new DefaultTemplateCellElement(columnIndex, rowIndex);
        tce.setColumnSpan(totalWidth());
        tce.setValue(this.getTitle());
		tce.setStyle(crossedADHOCStyle.getTitleStyle());
		return tce;
	}

	private CellElement generateSubTitleCell(int columnIndex, int rowIndex) {
		if (StringUtils.isBlank(this.getSubtitle())) {
			return null;
		}
		// 副标题
		CellElement tce = new DefaultTemplateCellElement(columnIndex, rowIndex);
        tce.setColumnSpan(totalWidth());
        tce.setValue(this.getSubtitle());
		tce.setStyle(crossedADHOCStyle.getTitleStyle());
		return tce;
	}

	private CellElement generateTopCell() {
		// Corner cell at (0, titleAppend()), in DefaultTemplateCellElement argument order, which
		// generateTitleCell names column then row. One span is the row-field count; the other is
		// the column-field count, plus one when there are several summaries.
		CellElement tce = new DefaultTemplateCellElement(0, titleAppend());
		tce.setColumnSpan(rowColumns.length);
		int rowspan = getSummaryColumns().length>1? 1:0;//如果统计列多于一个，就需要多占一行。
		tce.setRowSpan(columnColumns.length + rowspan);
		tce.setStyle(crossedADHOCStyle.getTopStyle());
		// With a single summary its label goes here, because generateOtherSummaryCells adds no
		// separate name cells in that case.
		if (getSummaryColumns().length == 1) {
			tce.setValue(this.getSummaryColumnName(0));
		}
		return tce;
	}

	/**
	 * 生成上部的列；
	 */
	private List generateColumnCells() {
		// Passed as the first constructor argument, so every column-field cell shares that
		// coordinate, and field i sits at titleAppend()+i on the second.
		int row = rowColumns.length;
		int columnAppend = titleAppend();
		List list = new ArrayList();
		for (int i = 0, len = columnColumns.length; i < len; i++) {
			DefaultTemplateCellElement tce = new DefaultTemplateCellElement(
					row, columnAppend + i);
			tce.setStyle(crossedADHOCStyle.getReportCotentStyle());
			//列数据扩展
			CellExpandAttr cea = new CellExpandAttr();
			// Direction 1 here, compared with 0 for row fields and 2 for summary cells.
			cea.setDirection((byte) 1);
			tce.setCellExpandAttr(cea);
			//记录下其占了多少列
			int columnSpan = (len - i) * getSummaryColumns().length;
			tce.setColumnSpan(columnSpan);
			//放入dscolumn
			DSColumn dsc = new DSColumn();
			dsc.setColumnName(columnColumns[i].getColumnName());
			dsc.setDSName(this.getViewName());
			dsc.setOrder(columnColumns[i].getSort());
			// Only the first column field receives getCondition(); later fields get none.
			if (i==0) {//如果是第一行的，加上条件；
				dsc.setCondition(getCondition());
			}
			// 设置为分组
			FunctionGrouper fg = new FunctionGrouper();
			fg.setDivideMode(0);
			fg.setCustom(false);
			dsc.setGrouper(fg);

			tce.setValue(dsc);
			list.add(tce);
			//生成其对应的统计列
			int rowspan = len - i + (getSummaryColumns().length > 1 ? 1 : 0);//其父列占的行数
			list.addAll(generateColumnSummaryNameCells(
					row + columnSpan, columnAppend + i, rowspan, true));
		}
		return list;
	}

	/**
	 * 生成行的DSColumn单元格；
	 */
	private List generateRowCells() {
		int row = 0;
		// Example with a title only, 2 column fields and 2 summaries: 1+2+1 = 4. That is one step
		// past the summary-name cells, which generateOtherSummaryCells places at 3.
		int column = titleAppend() + this.columnColumns.length;
		if (getSummaryColumns().length > 1) {//如果统计列多于一个，需要改变开始的列。
			column = column + 1;
		}
		List list = new ArrayList();
		int columLen = columnColumns.length;
		int rowLen = rowColumns.length;
		for (int i = 0; i < rowLen; i++) {
			DefaultTemplateCellElement tce = new DefaultTemplateCellElement(
					row + i, column);
			tce.setStyle(crossedADHOCStyle.getReportCotentStyle());
			// 行扩展;
			CellExpandAttr cea = new CellExpandAttr();
			cea.setDirection((byte) 0);
			tce.setCellExpandAttr(cea);
			// Continuing with 2 row fields: i=0 sits at (0,4) with span 2 and i=1 at (1,4) with
			// span 1. Each Summary label goes to (i, 4+2-i) with span 2-i, so i=0 puts its label
			// at (0,6) with span 2.
			tce.setRowSpan(rowLen - i);
			
			//放入dscolumn
			DSColumn dsc = new DSColumn();
			dsc.setColumnName(rowColumns[i].getColumnName());
			dsc.setDSName(this.getViewName());
			dsc.setOrder(rowColumns[i].getSort());
			if (i==0) {//如果是第一行的，加上条件；
				dsc.setCondition(getCondition());
			}

			// 设置为分组
			FunctionGrouper fg = new FunctionGrouper();
			fg.setDivideMode(0);
			fg.setCustom(false);
			dsc.setGrouper(fg);

			tce.setValue(dsc);
			list.add(tce);
			//生成Summary字样
			tce = new DefaultTemplateCellElement(row + i, column + rowLen - i);
			tce.setStyle(crossedADHOCStyle.getSummaryStyle());
			tce.setValue(Inter.getLocText("Summary"));
            tce.setColumnSpan(rowLen - i);
			list.add(tce);
		}
		return list;
	}

	/**
	 * 生成所有的summaryCell
	 */
	private List generateSummaryCell() {
		List list = new ArrayList();
		for (int i = 0, len = getSummaryColumns().length; i < len; i++) {
			// Each summary gets one grouped cell at summaryCellPosition(i), for example (2,4) and
			// (3,4) with 2 row fields, 2 column fields, 2 summaries and a title.
			TemplateCellElement tce = new DefaultTemplateCellElement(
					this.summaryCellPosition(i)[0],
					this.summaryCellPosition(i)[1]);
			CellExpandAttr cea = new CellExpandAttr();
			cea.setDirection((byte) 2);
			tce.setCellExpandAttr(cea);
			DSColumn dsc = new DSColumn();
			dsc.setColumnName(getSummaryColumns()[i].getColumnName());
			dsc.setDSName(this.getViewName());
			SummaryGrouper sg = new SummaryGrouper();
			// getFunction resolves the column's key; a key with no entry in the map leaves the
			// grouper with a null function.
			sg.setFunction(getSummaryColumns()[i].getFunction());
			dsc.setGrouper(sg);
			tce.setValue(dsc);
			tce.setStyle(crossedADHOCStyle.getReportCotentStyle());
			list.add(tce);
		}
		return list;
	}

	private List generateOtherSummaryCells() {
		List list = new ArrayList();
		int len = getSummaryColumns().length;
		// With more than one summary, a line of summary-name cells is placed just before the
		// grouped cells, at the grouped cell's second coordinate minus one.
		int div = len > 1 ? 1 : 0;
		int start = columnColumns.length + rowColumns.length + div;

		// 多个统计列时，生成统计列名称
		if (div > 0) {
			list
					.addAll(generateColumnSummaryNameCells(summaryCellPosition(0)[0],
							summaryCellPosition(0)[1] - 1, 1, false));
		}
		for (int i = 0; i < len; i++) {
			// Steps by the summary count so each summary's totals stay interleaved. In the
			// example, summary 0 uses first coordinates 2, 4 and 6, and summary 1 uses 3, 5 and 7,
			// all below totalWidth 8.
			for (int row = summaryCellPosition(i)[0]; row < totalWidth(); row = row
					+ len) {
				// The second coordinate runs from the grouped cell up to start + titleAppend(),
				// for example 4, 5 and 6. The grouped cell itself is skipped because
				// generateSummaryCell has already placed it.
				for (int column = summaryCellPosition(i)[1], columnLen = start + 1
						+ titleAppend(); column < columnLen; column++) {
					if (row==summaryCellPosition(i)[0]
					                 && column==summaryCellPosition(i)[1]) {
						continue;
					}
					TemplateCellElement tce = new DefaultTemplateCellElement(
							row, column);
					tce.setStyle(crossedADHOCStyle.getSummaryStyle());
					// Each total is a Formula that applies the summary function to the grouped
					// cell's reference, with count mapped to sum.
					tce.setValue(new Formula(getSummaryFunctionName(getSummaryColumns()[i].getFunction().getFormula())
							+ "(" + this.getSummaryCellPlace(i) + ")"));
					list.add(tce);
				}
			}
		}
		return list;
	}
	
	/**
	 * 获取汇总公式名称，计数的汇总用sum
	 */
	private String getSummaryFunctionName(String functionname){
		// A total of counts must add up the partial counts; counting them again would return the
		// number of groups instead.
		if ("count".equalsIgnoreCase(functionname)) {
			return "sum";
		}
		return functionname;
	}

	/**
	 * 生成行与列所有统计列
	 * 
	 * @param append
	 *            ，这里代表不是特殊列，即其他的表现的列；
	 */
	private List generateColumnSummaryNameCells(int row, int column,
			int rowLen, boolean append) {
		List list = new ArrayList();
		// Adds one cell per summary, stacked along the first coordinate from row. append picks the
		// summary style with Summary(...) text; otherwise it uses content style with name:function
		// text.
		for (int i = 0, len = getSummaryColumns().length; i < len; i++) {
			TemplateCellElement tce = new DefaultTemplateCellElement(row + i,
					column);
			tce.setStyle(append ? crossedADHOCStyle.getSummaryStyle()
					: crossedADHOCStyle.getReportCotentStyle());
			tce.setValue(append ? this.getColumnSummaryName(i) : this
					.getSummaryColumnName(i));
			tce.setRowSpan(rowLen);
			list.add(tce);
		}

		return list;
	}

	/**
	 * 用于上方列统计字段的说明
	 */
	private String getColumnSummaryName(int i) {
		// 如果有多个统计列，按xxx (sum)这样显示，否则按统计来显示；
		if (getSummaryColumns().length > 1) {
			ADHOCSummaryColumn summaryColumn = getSummaryColumns()[i];
			StringBuffer sb = new StringBuffer();
			sb.append(Inter.getLocText("Summary")).append('(').append(
					summaryColumn.getColumnName()).append(':').append(
					summaryColumn.getFunctionName()).append(')');
			return sb.toString();
		} else {
			return Inter.getLocText("Summary");
		}
	}

	/**
	 * 用于左方统计字段的说明
	 */
	private String getSummaryColumnName(int i) {
		ADHOCSummaryColumn summaryColumn =  getSummaryColumns()[i];
		StringBuffer sb = new StringBuffer();
		sb.append(summaryColumn.getColumnName()).append(
				':').append(summaryColumn.getFunctionName());

		return sb.toString();
	}

	/**
	 * 返回对应统计字段 定位字符串，如(B7);
	 */
	private String getSummaryCellPlace(int index) {
		// ColumnRow.valueOf gets the position pair in the same order the cells are created with,
		// so the formula points at the grouped cell.
		return ColumnRow.valueOf(summaryCellPosition(index)[0],
				summaryCellPosition(index)[1]).toString();
	}

	/**
	 * 用于定位公式处的位子
	 */
	private int[] summaryCellPosition(int i) {
		// Example with 2 row fields, 2 column fields, a title only and 2 summaries: summary 1 sits
		// at (3, 2+1+1) = (3,4).
		int row = rowColumns.length + i;
		int column = columnColumns.length + titleAppend();
		if (getSummaryColumns().length > 1) {
			column = column + 1;
		}
		return new int[] { row, column };
	}

	private int titleAppend() {
		// Uses isNotEmpty, whereas generateTitleCell tests isBlank, so a whitespace-only title is
		// counted here even though it produces no cell.
		int i = 0;
		if (StringUtils.isNotEmpty(this.getTitle())) {
			i++;
		}
		if (StringUtils.isNotEmpty(this.getSubtitle())) {
			i++;
		}
		return i;
	}

	public JSONObject createJSON() throws Exception {
		JSONObject jo = super.createJSON();

		// Null or empty arrays are omitted, and parseJSON then keeps the arrays already on the
		// object.
		if (!ArrayUtils.isEmpty(columnColumns)) {
			JSONArray ja = new JSONArray();
			for (int i = 0; i < columnColumns.length; i++) {
				ja.put(columnColumns[i].createJSON());
			}
			jo.put("columns", ja);
		}

		if (!ArrayUtils.isEmpty(rowColumns)) {
			JSONArray ja = new JSONArray();
			for (int i = 0; i < rowColumns.length; i++) {
				ja.put(rowColumns[i].createJSON());
			}
			jo.put("rows", ja);
		}
		
		// Only the style index is stored; parseJSON rebuilds the style object from it.
		jo.put("crossedstyle",styleIndex);

		return jo;
	}

	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);

		if (jo.has("columns")) {
			JSONArray ja = jo.getJSONArray("columns");
			int len = ja.length();
			ADHOCColumn[] ja_c = new ADHOCColumn[len];
			for (int i = 0; i < len; i++) {
				ADHOCColumn column = new ADHOCColumn();
				column.parseJSON(ja.getJSONObject(i));
				ja_c[i] = column;
			}
			setColumnColumns(ja_c);
		}

		if (jo.has("rows")) {
			JSONArray ja = jo.getJSONArray("rows");
			int len = ja.length();
			ADHOCColumn[] ja_c = new ADHOCColumn[len];
			for (int i = 0; i < len; i++) {
				ADHOCColumn column = new ADHOCColumn();
				column.parseJSON(ja.getJSONObject(i));
				ja_c[i] = column;
			}
			setRowColumns(ja_c);
		}
		
		// Without crossedstyle the style object stays as it was, and createWorkBook needs it to be
		// set.
		if (jo.has("crossedstyle")) {
			styleIndex = jo.getInt("crossedstyle");
			//根据styleIndex设置样式
			setCrossedADHOCStyle(ADHOCReportStyleUtils
					.getCrossedStyle(styleIndex));
			}

	}

	public Object clone() throws CloneNotSupportedException {
		CrossedADHOCReport java = (CrossedADHOCReport) super.clone();
		// Each array is rebuilt with cloned elements, so changes to the copy's columns don't reach
		// the original; null or empty arrays stay as super.clone() returned them.
		if (!ArrayUtils.isEmpty(columnColumns)) {
			java.columnColumns = new ADHOCColumn[columnColumns.length];
			for (int i = 0; i < columnColumns.length; i++) {
				java.columnColumns[i] = (ADHOCColumn) columnColumns[i].clone();
			}
		}

		if (!ArrayUtils.isEmpty(rowColumns)) {
			java.rowColumns = new ADHOCColumn[rowColumns.length];
			for (int i = 0; i < rowColumns.length; i++) {
				java.rowColumns[i] = (ADHOCColumn) rowColumns[i].clone();
			}
		}

		return java;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("CCArray".equals(tagName)) {
				// The array is sized from the len attribute that writeXML writes. The anonymous
				// reader fills it with AC children in document order, using size as the next
				// index.
				int len = reader.getAttrAsInt("len", 0);
				this.columnColumns = new ADHOCColumn[len];
				reader.readXMLObject(new XMLReadable() {
					private int size = 0;

					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if ("AC".equals(tagName)) {
								ADHOCColumn ac = new ADHOCColumn();
								reader.readXMLObject(ac);
								columnColumns[size] = ac;
								size++;

							}
						}
					}

				});

			} else if ("RCArray".equals(tagName)) {
				int len = reader.getAttrAsInt("len", 0);
				this.rowColumns = new ADHOCColumn[len];
				reader.readXMLObject(new XMLReadable() {

					private int size = 0;

					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if ("AC".equals(tagName)) {
								ADHOCColumn ac = new ADHOCColumn();
								reader.readXMLObject(ac);
								rowColumns[size] = ac;
								size++;

							}
						}
					}

				});

			} else if ("StyleIdx".equals(tagName)) {
				// The element text is parsed and resolved to a style object straight away, so the
				// index and the style stay in step.
				styleIndex = Integer.parseInt(reader.getElementValue());
				setCrossedADHOCStyle(ADHOCReportStyleUtils
						.getCrossedStyle(styleIndex));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		if (!ArrayUtils.isEmpty(columnColumns)) {
			writer.startTAG("CCArray").attr("len", columnColumns.length);
			for (int i = 0; i < columnColumns.length; i++) {
				writer.startTAG("AC");
				columnColumns[i].writeXML(writer);
				writer.end();
			}
			writer.end();
		}

		if (!ArrayUtils.isEmpty(rowColumns)) {
			writer.startTAG("RCArray").attr("len", rowColumns.length);
			for (int i = 0; i < rowColumns.length; i++) {
				writer.startTAG("AC");
				rowColumns[i].writeXML(writer);
				writer.end();
			}
			writer.end();
		}
		// 将styleIndex写进去
		writer.startTAG("StyleIdx").textNode(styleIndex + "").end();

	}

}
