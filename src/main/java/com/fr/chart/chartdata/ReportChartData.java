/*
 * Holds chart data as a grid whose rows are series and whose columns are categories, with one
 * label array for each axis. The constructors and readXML can run delNullColRow, which drops every
 * series row and category column in which no cell reads as a number or date. getValueAt turns one
 * cell into a Number, trying numeric, date and string readings in turn. writeXML and readXML store
 * the three arrays as nested tags, and every cell value comes back from readXML as a String.
 */
package com.fr.chart.chartdata;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.ChartUtils;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 图表的二维数据
 * 二维数组的表示：
 * cate1 cate2 cate3
 * series1[1,2,3]
 * series2[2,3,4]
 * series3[3,4,5]
 * 
 */
public class ReportChartData extends AbstractChartData {

	private static final long serialVersionUID = 4275583151582324509L;

	/**
	 * 分类节点
	 */
	private Object[] category_array = null;

	/**
	 * Series labels; entry i names row i of series_value_2D.
	 */
	private Object[] series_array = null;

	/**
	 * Cell values indexed [series][category]; cells may hold any object or null, and getValueAt
	 * converts them when asked.
	 */
	private Object[][] series_value_2D = null;

	// 图表数据的存储节点tag
	public static final String XML_TAG = "ReportChartData";

	/**
	 * 构造函数
	 * 
	 * 
	 */
	public ReportChartData() {
		super();
	}

	/**
	 * 根据所给数据设置二维数组,并去掉空行空列 */
	public ReportChartData(Object[] category, Object[] series,
			Object[][] series_2D) {
		// Removes empty rows and columns by default; pass false to the four-argument constructor
		// to keep the grid exactly as given.
		this(category, series, series_2D, true);
	}

	public ReportChartData(Object[] category, Object[] series,
			Object[][] series_2D, boolean del_null) {
		super();
		setCategory_array(category);
		setSeries_array(series);
		setSeries_value_2D(series_2D);
		// The setters keep the caller's arrays by reference; pruning then replaces all three
		// fields with newly built arrays.
		if (del_null)
			delNullColRow();
	}

	/**
	 * Requires all three arrays to be non-null, exactly one row per series, and each row as long
	 * as the category array; otherwise the index or remove calls below throw. A cell is empty when
	 * it is null or parses as neither a number nor a date, and a row or column goes only when all
	 * its cells are empty. Example: categories [a,b], series [s1,s2], rows [[1,null],["x",null]],
	 * with "x" parsing as neither, becomes [a], [s1], [[1]]. With no rows at all, every category
	 * is dropped.
	 */
	private void delNullColRow() {
		List category = new ArrayList(Arrays.asList(category_array));
		List series = new ArrayList(Arrays.asList(series_array));
		List matrix = new ArrayList();
		// Each flag starts true and is cleared by the first non-empty cell in its column or row.
		boolean[] delCol = new boolean[category.size()];
		Arrays.fill(delCol, true);
		boolean[] delRow = new boolean[series.size()];
		Arrays.fill(delRow, true);

		for (int i = 0; i < series_value_2D.length; i++) {
			List rst = new ArrayList();
			matrix.add(rst);
			for (int j = 0; j < series_value_2D[i].length; j++) {
				rst.add(series_value_2D[i][j]);
				boolean isEmpty = false;
				if (series_value_2D[i][j] != null) {
					if (Utils.objectToNumber(series_value_2D[i][j], true) == null
							&& DateUtils.string2Date(series_value_2D[i][j]
									.toString(), true) == null) {
						isEmpty = true;
					}
				} else {
					isEmpty = true;
				}
				delRow[i] = delRow[i] && isEmpty;
				delCol[j] = delCol[j] && isEmpty;
			}
		}
		// Rows and columns are removed from the highest index down, so a removal never shifts an
		// index still to be visited.
		for (int i = delRow.length - 1; i >= 0; i--) {
			if (delRow[i]) {
				series.remove(i);
				matrix.remove(i);
			}
		}
		for (int i = delCol.length - 1; i >= 0; i--) {
			if (delCol[i]) {
				category.remove(i);
				for (int j = 0; j < matrix.size(); j++) {
					((List) matrix.get(j)).remove(i);
				}
			}
		}
		// 将每行的List原地替换为数组
		for (int i = 0; i < matrix.size(); i++) {
			// Removing and re-inserting at index i keeps every row in its place, so the size in
			// the loop bound never changes.
			matrix.add(i, ((List) matrix.remove(i)).toArray());
		}
		category_array = category.toArray();
		series_array = series.toArray();
		series_value_2D = (Object[][]) matrix.toArray(new Object[matrix.size()][]);
	}

	/**
	 * 获取节点个数.
	 * 
	 * @return int
	 */
	public int getCategoryLabelCount() {
		return getCategory_array() == null ? 0 : getCategory_array().length;
	}

	/**
	 * 返回节点处的名字.
	 * 
	 * @param index
	 *            索引
	 * @return Object
	 */
	public Object getCategoryLabel(int index) {
		// A missing array or an index past the end gives an empty string rather than an exception.
		if (getCategory_array() == null || getCategory_array().length <= index) {
			return "";
		}
		return getCategory_array()[index];
	}

	
	/**设置X轴节点
	 */	
	public void setCategory_array(Object[] category_array) {
		this.category_array = category_array;
	}

	public Object[] getCategory_array() {
		return category_array;
	}

	/**设置系列节点
	 */		
	public void setSeries_array(Object[] series_array) {
		this.series_array = series_array;
	}

	public Object[] getSeries_array() {
		return series_array;
	}

	/**设置数据值
	 */		
	public void setSeries_value_2D(Object[][] series_value_2D) {
		this.series_value_2D = series_value_2D;
	}

	public Object[][] getSeries_value_2D() {
		return series_value_2D;
	}

	/**
	 * 图标的系列数量
	 * 
	 * @return int
	 */
	public int getSeriesCount() {
		return getSeries_array() == null ? 0 : getSeries_array().length;
	}

	/**
	 * 返回系列处的名字.
	 * 
	 * @param index
	 *            索引
	 * @return Object
	 */
	public Object getSeriesLabel(int index) {
		if (getSeries_array() == null || getSeries_array().length <= index) {
			return "";
		}
		return getSeries_array()[index];
	}

	/**
	 * 返回对应系列i上的第j个值.
	 * 
	 * @param i
	 *            索引值
	 * @param j
	 *            索引值
	 * @return Number 返回对应系列i上的第j个值
	 */

	public Number getValueAt(int i, int j) {
		Object data = null;
		// Returns null for a missing grid, a row index out of range, a column past the end of that
		// row, or a null cell.
		if (getSeries_value_2D() == null || getSeries_value_2D().length <= i
				|| i < 0) {
			return null;
		} else if (getSeries_value_2D()[i].length <= j) {
			return null;
		}
		// 依次尝试按数字、日期、字符串转换为数值
		data = getSeries_value_2D()[i][j];

		if (data instanceof Number) {
			return (Number) data;
		} else if (data == null) {
			return null;
		}else {
			
				Number number = Utils.objectToNumber(data, true);
				if(number!=null){
					return number;
				}
				else{
					// A cell that is not numeric but reads as a date becomes a Double from
					// ChartUtils.date2Int, passing Calendar.DAY_OF_YEAR.
					Date theDate = DateUtils.object2Date(data, true);
					if (theDate != null) {
						return new Double(ChartUtils.date2Int(theDate,
								Calendar.DAY_OF_YEAR));
					}
					// 既不是数字也不是日期时,再尝试通过String转换
					else{
						try {
							// Last attempt: text that Double.valueOf cannot parse makes the cell
							// count as having no value.
							return Double.valueOf(data.toString());
						} catch (NumberFormatException e) {
							return null;
						}
					}
				} 
			}
	}

	/**
	 * 写入到XML.
	 * 
	 * @param writer
	 *            向指定流写入。
	 * @return 无。
	 */

	public void writeXML(XMLPrintWriter writer) {
		// Each element's toString is written, so no label may be null here; a null cell is written
		// as an empty value. An empty array
		// writes no element, and readXML then leaves that array as it was.
		writer.startTAG(ReportChartData.XML_TAG);
		// 处理category
		if (getCategory_array() != null && getCategory_array().length > 0) {
			writer.startTAG("CategoryArray");
			int len = getCategory_array().length;
			for (int i = 0; i < len; i++) {
				writer.startTAG("Cate").attr("value",
						getCategory_array()[i].toString()).end();
			}
			writer.end();
		}
		// 处理series
		if (getSeries_array() != null && getSeries_array().length > 0) {
			writer.startTAG("SeriesArray");
			int len = getSeries_array().length;
			for (int i = 0; i < len; i++) {
				writer.startTAG("Series").attr("value",
						getSeries_array()[i].toString()).end();
			}
			writer.end();
		}
		// 处理series_2D
		if (getSeries_value_2D() != null && getSeries_value_2D().length > 0) {
			// Each row becomes a Row tag holding one Line per cell in column order, and readXML
			// rebuilds the rows in that same order.
			writer.startTAG("Series2D");
			int len = getSeries_value_2D().length;
			for (int i = 0; i < len; i++) {
				writer.startTAG("Row");
				int len1 = getSeries_value_2D()[i].length;
				for (int j = 0; j < len1; j++) {
					Object cell = getSeries_value_2D()[i][j];
					writer.startTAG("Line").attr("value",
							cell == null ? "" : cell.toString()).end();
				}
				writer.end();
			}
			writer.end();
		}
		writer.end();
	}

	/**
	 * Read from XML
	 * 
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		// Called for each node inside the ReportChartData tag. Values read are appended to
		// whatever the arrays already hold, so reading into an object that already has data
		// extends the arrays rather than replacing them.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("CategoryArray")) {
				ArrayReader arr = new ArrayReader("Cate", category_array);
				reader.readXMLObject(arr);
				category_array = arr.array;
			} else if (tagName.equals("SeriesArray")) {
				ArrayReader arr = new ArrayReader("Series", series_array);
				reader.readXMLObject(arr);
				series_array = arr.array;
			} else if (tagName.equals("Series2D")) {
				reader.readXMLObject(new XMLReadable() {

					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String rowName = reader.getTagName();
							if (rowName.equals("Row")) {
								// Each Row tag grows the outer array by one null slot, which the
								// Line handler below fills; a Row with no valued Line stays null.
								if (series_value_2D == null) {
									series_value_2D = new Object[1][];
								} else {
									Object[][] tmp = series_value_2D;
									series_value_2D = new Object[tmp.length + 1][];
									System.arraycopy(tmp, 0, series_value_2D, 0,
											tmp.length);
								}

								reader.readXMLObject(new XMLReadable() {
									public void readXML(XMLableReader reader) {
										if (reader.getTagName().equals("Line")) {
											String val = reader.getAttrAsString(
													"value", null);
											if (val != null) {
												// Lines always go to the last row, the one just
												// opened by the enclosing Row tag.
												int unit = series_value_2D.length - 1;
												if (series_value_2D[unit] == null) {
													series_value_2D[unit] = new Object[] { val };
												} else {
													Object[] tmp = series_value_2D[unit];
													series_value_2D[unit] = new Object[tmp.length + 1];
													System.arraycopy(tmp, 0,
															series_value_2D[unit],
															0, tmp.length);
													series_value_2D[unit][tmp.length] = val;
												}
											}
										}
									}
								});
							}
						}
					}
				});
			}
			// Pruning runs after any child tag once all three arrays exist; with the tag order
			// writeXML uses, that happens after Series2D, when the grid is complete.
			if (category_array != null && series_array != null
					&& series_value_2D != null) {
				delNullColRow();
			}
		}
	}

	/**
	 * Collects the value attribute of each child tag named tagName and appends it to the array it
	 * was given. The reference is replaced on every append, so the caller must read the array
	 * field back after parsing.
	 */
	private static class ArrayReader implements XMLReadable {
		private String tagName;

		private Object[] array;

		ArrayReader(String tagName, Object[] array) {
			this.tagName = tagName;
			this.array = array;
		}

		public void readXML(XMLableReader reader) {
			if (reader.isChildNode()) {
				String name = reader.getTagName();
				if (name.equals(tagName)) {
					String val = reader.getAttrAsString("value", null);
					if (val != null) {
						if (array == null) {
							array = new Object[] { val };
						} else {
							Object[] tmp = array;
							array = new Object[tmp.length + 1];
							System.arraycopy(tmp, 0, array, 0, tmp.length);
							array[tmp.length] = val;
						}
					}
				}
			}
		}
	}

	/**
	 * Equal only when both label arrays and every row, in order, match under
	 * ComparatorUtils.equals.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ReportChartData)) {
			return false;
		}

		ReportChartData newData = (ReportChartData) o;

		if (!ComparatorUtils.equals(newData.category_array, category_array)) {
			return false;
		}

		if (!ComparatorUtils.equals(newData.series_array, series_array)) {
			return false;
		}

		// A null series_value_2D only equals another null one; otherwise rows are compared one at a time.
		if (newData.series_value_2D == null || series_value_2D == null) {
			return newData.series_value_2D == series_value_2D;
		}
		if (newData.series_value_2D.length != series_value_2D.length) {
			return false;
		}

		for (int i = 0; i < newData.series_value_2D.length; i++) {
			if (!ComparatorUtils.equals(newData.series_value_2D[i],
					series_value_2D[i])) {
				return false;
			}
		}

		return true;
	}

}
