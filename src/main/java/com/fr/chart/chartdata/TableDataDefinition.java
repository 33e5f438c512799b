/*
 * Base for chart data taken from a TableData. It holds the table data and a category name that is
 * either a column name or a fixed label. Subclasses implement createChartData to build ChartData
 * from a DataModel and can call createCategoryNameArray to fill in the category labels.
 * getDependence lists the table data's parameters as $-prefixed names, and writeXML and readXML
 * add TableData and CategoryName tags after the parent's content.
 */
package com.fr.chart.chartdata;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Parameter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.ChartUtils;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;

import java.util.Arrays;
import java.util.List;

/**
 * TableData类型的图表数据
 * 从TableData得到的二维数组的格式为
 * category1 category2 category3
 * series1   1         2          3
 * series2   6         7          8
 */
public abstract class TableDataDefinition extends TopDefinition {

	private static final long serialVersionUID = 6650119421972084763L;

	/**
	 * 用于计算的TableData
	 */
	private TableData tableData = null;

	/**
	 * 分类名,若为列名则取该列的值
	 * 
	 */
	protected String categoryName = null;

	/**
	 * 构造函数
	 * 
	 * 
	 */
	public TableDataDefinition() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * 
	 */
	public TableDataDefinition(TableData TableData, String categoryName) {
		this.tableData = TableData;
		this.categoryName = categoryName;
	}

	/**
	 * 设置TableData
	 * 
	 * @param TableData
	 *            TableData
	 * 
	 * 
	 */
	public void setTableData(TableData TableData) {
		this.tableData = TableData;
	}

	/**
	 * 返回TableData
	 * 
	 * @return TableData TableData
	 * 
	 * 
	 */
	public TableData getTableData() {
		return this.tableData;
	}

	public void setCategoryName(String name) {
		this.categoryName = name;
	}

	public String getCategoryName() {
		return this.categoryName;
	}

	/**
	 * 重置
	 * 
	 * 
	 */
	public void reset() {
		tableData = null;
		categoryName = null;
	}

	/**
	 * 该方法创建第一个参数。CategoryNameArray是[此方法为封装，规范，而被各个子类需要]
	 * 
	 * 
	 * @param cna
	 *            存放分类名的列表
	 * @param db
	 *            db对象
	 * @param distinct
	 *            是否除去重复值
	 * @return 分类所在列的索引,不是列名时为-1
	 * @throws TableDataException
	 */
	protected int createCategoryNameArray(List cna, DataModel db,
			boolean distinct) throws TableDataException {

		// 若categoryName确实从db中拿到[即为Column名字]
		int colIndex = DataUtils.getColumnIndexByName(db, this.categoryName);
		// When categoryName matches a column of db, that column's values are appended as
		// ChartUtils.getDistinctValues returns them for the distinct flag; otherwise the name
		// itself is the single category. The returned index, or -1, tells callers which case
		// applied.
		if (colIndex != -1) {

			// 得到该colIndex的所有值并作为categoryName Title
			cna.addAll(Arrays.asList(ChartUtils
					.getDistinctValues(db, colIndex, distinct)));

		} else {
			cna.add(this.categoryName);
		}
		return colIndex;
	}

	public abstract ChartData createChartData(DataModel db_model,
			boolean distinct);

	/**
	 * 得到依靠的属性
	 * 
	 * 
	 * @param cal
	 *            计算器
	 * @return 依靠属性的拖拽数组
	 */
	public String[] getDependence(Calculator cal) {
		// With no table data there are no parameters to depend on.
		if (getTableData() == null)
			return new String[0];
		Parameter[] ptArray = getTableData().getParameters(cal);
		String[] sArray = new String[ptArray.length];
		for (int i = 0; i < ptArray.length; i++) {
			// Names gain a leading $ unless they already have one: area becomes $area, while $year
			// stays $year.
			sArray[i] = ptArray[i].getName().startsWith("$") ? ptArray[i]
					.getName() : (new StringBuffer("$").append(ptArray[i]
					.getName())).toString();
		}
		return sArray;
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Each tag is written only when its field is set, and readXML leaves a field unchanged
		// when its tag is absent.
		if (tableData != null) {
			DataXMLUtils.writeXMLTableData(writer, tableData);
		}
		if (categoryName != null) {
			writer.startTAG("CategoryName").attr("value", categoryName).end();
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("TableData".equals(tagName)) {
				TableData tableData = DataXMLUtils.readXMLTableData(reader);
				if (tableData != null) {
					this.setTableData(tableData);
				}
			} else if ("CategoryName".equals(tagName)) {
				String category = reader.getAttrAsString("value", null);
				if (category != null) {
					this.setCategoryName(category);
				}
			}
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// Adds no copying of its own beyond super.clone.
		TableDataDefinition tdd = (TableDataDefinition) super.clone();
		return tdd;
	}

	/**
	 * Does nothing for table-based definitions.
	 */
	public void modDefinitionFormulaString(MOD_COLUMN_ROW mcr) {
	}

	/**
	 * Equal only when the category name and table data match under ComparatorUtils.equals and the
	 * parent's fields are equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof TableDataDefinition)) {
			return false;
		} else {
			TableDataDefinition tdd = (TableDataDefinition) obj;
			if (!ComparatorUtils.equals(tdd.categoryName, this.categoryName))
				return false;
			if (!ComparatorUtils.equals(tdd.tableData, this.tableData))
				return false;
		}
		return super.equals(obj);
	}

}
