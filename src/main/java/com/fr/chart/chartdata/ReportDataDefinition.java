/*
 * Defines where a filled-in report chart takes its data: a category name and a list of series,
 * each series with a name and a value. Names and values are objects such as the strings and
 * Formula objects that string2FormulaStr produces from typed text. calculateChartDataDefinition
 * evaluates one such object into an FArray. readXML accepts several tag layouts besides the
 * Category/Series layout that writeXML produces, so a definition read from another layout is saved
 * again in that layout. modDefinitionFormulaString hands every name and value to a MOD_COLUMN_ROW.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 填报图表数据定义 1.分类数据定义 2.系列数据定义
 * 
 */
public class ReportDataDefinition extends TopDefinition {

	private static final long serialVersionUID = -7944306985328284088L;

	/**
	 * 分类数据定义
	 */
	private Object categoryName = null;

	/**
	 * 系列数据定义
	 */
	private List seriesList = new ArrayList();

	// 图表填报类型的存储节点tag
	public static final String XML_TAG = "ReportDataDefinition";

	/**
	 * 构造函数
	 * 
	 * 
	 */
	public ReportDataDefinition() {
		super();
	}

	public void setCategoryName(Object name) {
		this.categoryName = name;
	}

	public Object getCategoryName() {
		return this.categoryName;
	}

	public void setSeriesList(List list) {
		this.seriesList = list;
	}

	public List getSeriesList() {
		return seriesList;
	}

	/***
	 * 获取图表定义的依赖
	 */
	public String[] getDependence(Calculator cal) {
		// Reports no dependencies, unlike TableDataDefinition, which lists its table data's
		// parameters.
		return new String[] {};
	}

	/**
	 * 计算准备数据定义
	 */
	public static FArray calculateChartDataDefinition(Object data, Calculator cal) {
		// A String is wrapped in double quotes so it evaluates as a string literal, a Formula is
		// evaluated as written, and anything else, null included, gives an empty FArray.
		Formula formula;
		if (data instanceof String) {
			formula = new Formula("\"" + data + "\"");
		} else if (data instanceof Formula) {
			formula = (Formula) data;
		} else {
			return new FArray();
		}
		Object retObject = null;
		try {
			retObject = cal.eval(formula.getContent());
		} catch (UtilEvalError e) {
			retObject = new FArray();
			FRContext.getLogger().error(e.getMessage(), e);
		}

		if (retObject instanceof FArray) {
			return (FArray) retObject;
		}
		// A single non-array result, null included, is wrapped in a one-element FArray, so callers
		// always get an array.
		Object[] objs = new Object[1];
		objs[0] = retObject;
		return new FArray(objs);
	}

	/**
	 * 将输入的字符串转化成公式字符串
	 * 
	 * @param name
	 *            ：字符串
	 * @return ： 公式名称
	 * 
	 */
	public static Object string2FormulaStr(String name) {
		// Null or blank text gives an empty string.
		if (name == null || name.trim().length() == 0)
			return "";
		String rt = "";
		// Each comma-separated part is kept as a reference when every colon-separated piece of it
		// validates as a ColumnRow; otherwise it is quoted as a literal. Example: if A1 and A3
		// validate and Total does not, "A1:A3, Total" becomes the Formula [A1:A3, "Total"].
		String[] values = Utils.splitString(name.trim(), ',');
		if (values != null && values.length > 0) {
			for (int i = 0; i < values.length; i++) {
				String[] ss = Utils
						.splitString(values[i].trim(), ':');
				if (ss != null && ss.length > 0) {
					boolean isColRow = true;
					for (int j = 0; j < ss.length; j++) {
						ColumnRow cr = BaseUtils
								.convertCellStringToColumnRow(ss[j].trim());
						boolean valid = ColumnRow.validate(cr);
						if (!valid) {
							isColRow = false;
						}
					}
					if (isColRow) {
						if (i == 0) {
							rt = values[i].trim();
						} else {
							rt += ", " + values[i].trim();
						}
					} else {
						if (i == 0) {
							rt += "\"" + values[i].trim() + "\"";
						} else {
							rt += ", \"" + values[i].trim() + "\"";
						}
					}
				}
			}
			// Several parts always become an array formula. A single part becomes a Formula only
			// when it was kept as a reference, so "B2" gives Formula B2 when B2 validates, while
			// "Total" comes back as the plain string Total.
			if (values.length > 1) {
				return new Formula("[" + rt + "]");
			} else {
				if (values.length == 1) {
					if (!rt.startsWith("\"") || !rt.endsWith("\"")) {
						return new Formula(rt);
					} else {
						return values[0].trim();
					}

				}
			}
		}
		// Reached only when splitString yields no parts.
		return rt;
	}

	/**
	 * 读取XML.
	 * 
	 * @param reader
	 *            从输入流中读取.
	 * @return void
	 */
	public void readXML(XMLableReader reader) {
		// super.readXML is given every node before the checks below. Each series branch appends to
		// seriesList without clearing it.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Accepts either spelling of the tag name. This branch and the attribute-based
			// SeriesDefinition branch read layouts that writeXML never writes, converting their
			// text through string2FormulaStr.
			if (tagName.equals("CategoryDefinition")
					|| tagName.equals("CategoryDefintion")) {
				String category = reader.getAttrAsString("value", null);
				if (category != null) {
					this.setCategoryName(string2FormulaStr(category));
				}
			} else if (tagName.equals("SeriesDefinition")) {
				SeriesDefinition sd = new SeriesDefinition();
				String series = reader.getAttrAsString("name", null);
				if (series != null) {
					sd.setSeriesName(string2FormulaStr(series));
				}
				String seriesValue = reader.getAttrAsString("value", null);
				if (seriesValue != null) {
					sd.setValue(string2FormulaStr(seriesValue));
				}
				seriesList.add(sd);
			} else if (tagName.equals("SeriesList")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()
								&& "SeriesEntry".equals(reader.getTagName())) {
							getSeriesList().add(
									reader.readXMLObject(new SeriesEntry()));
						}
					}

				});
			} else if (tagName.equals("Category")) {

				// The Category layout written by writeXML: one O child holding the stored object.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()
								&& "O".equals(reader.getTagName())) {
							categoryName = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if (tagName.equals("Series")) {
				// The Series layout written by writeXML: each SeriesDefinition child reads its own
				// SeriesName and SeriesValue.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()
								&& "SeriesDefinition".equals(reader.getTagName())) {
							getSeriesList().add(
									reader.readXMLObject(new SeriesDefinition()));
						}
					}
				});
			}
		}
	}

	/**
	 * 导出XML.
	 * 
	 * @param writer
	 *            输出到流.
	 * @return void
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Only the Category and Series layouts are written, with the parent's content last inside
		// the same tag. SeriesEntry items are written as plain SeriesDefinition, so reading and
		// then saving turns the SeriesList layout into Series.
		writer.startTAG(ReportDataDefinition.XML_TAG);
		if (getCategoryName() != null) {
			writer.startTAG("Category");
			BaseXMLUtils.writeObject(writer, getCategoryName());
			writer.end();
		}
		if (getSeriesList() != null && getSeriesList().size() > 0) {
			writer.startTAG("Series");
			for (int i = 0; i < getSeriesList().size(); i++) {
				((SeriesDefinition) getSeriesList().get(i)).writeXML(writer);
			}
			writer.end();
		}
		super.writeXML(writer);
		writer.end();
	}

	/**
	 * 克隆.
	 * 
	 * @return Object 返回克隆后的对象.
	 */
	public Object clone() throws CloneNotSupportedException {
		// categoryName is deep-copied when it is FCloneable. The list is copied, but its
		// SeriesDefinition elements are shared with the original, so editing a series through one
		// copy changes the other.
		ReportDataDefinition rdd = (ReportDataDefinition) super.clone();

		if (this.categoryName instanceof FCloneable) {
			rdd.categoryName = ((FCloneable) this.categoryName).clone();
		} else {
			rdd.setCategoryName(this.getCategoryName());
		}

		rdd.seriesList = (ArrayList) ((ArrayList) this.seriesList).clone();

		return rdd;
	}

	/**
	 * 填报图表定義修改單元格
	 * 
	 * @param mcr
	 *            ：修改單元格
	 * 
	 */
	public void modDefinitionFormulaString(MOD_COLUMN_ROW mcr) {
		mcr.mod_object(categoryName);
		if (seriesList != null && seriesList.size() > 0) {
			for (int i = 0; i < seriesList.size(); i++) {
				SeriesDefinition seriesStr = ((SeriesDefinition) seriesList
						.get(i));
				mcr.mod_object(seriesStr.getSeriesName());
				mcr.mod_object(seriesStr.getValue());
			}
		}
	}

	/**
	 * Series are compared in order, so the same series in another order make the definitions
	 * unequal; the parent's fields are checked last.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ReportDataDefinition)) {
			return false;
		} else {
			ReportDataDefinition rdd = (ReportDataDefinition) obj;
			if (!ComparatorUtils.equals(rdd.categoryName, this.categoryName))
				return false;
			if (rdd.seriesList.size() != this.seriesList.size()) {
				return false;
			}
			for (int i = 0; i < this.seriesList.size(); i++) {
				if (!ComparatorUtils.equals(rdd.getSeriesList().get(i), this
						.getSeriesList().get(i)))
					return false;
			}
			return super.equals(rdd);
		}

	}

	/**
	 * Reads the SeriesEntry layout: a name attribute converted by string2FormulaStr, and one O
	 * child whose value is also converted when it comes back as a String. It is written the same
	 * way as its parent class.
	 */
	public static class SeriesEntry extends SeriesDefinition implements XMLable {
		private static final long serialVersionUID = -8781155879480887249L;

		public void readXML(XMLableReader reader) {
			if (reader.isAttr()) {
				String name = reader.getAttrAsString("name", null);
				if (name != null) {
					this.seriesName = string2FormulaStr(name);
				}
			}
			if (reader.isChildNode()) {
				if ("O".equals(reader.getTagName())) {
					value = BaseXMLUtils.readObject(reader);
					if (value instanceof String) {
						value = string2FormulaStr(value.toString());
					}
				}
			}
		}
	}

	/**
	 * One series as a name and a value object. readXML and writeXML use SeriesName and SeriesValue
	 * child tags, each holding a single O element handled by BaseXMLUtils.
	 */
	public static class SeriesDefinition implements XMLable {
		private static final long serialVersionUID = 6957083378986035784L;
		/**
		 * 系列的名稱
		 */
		protected Object seriesName;

		/**
		 * 系列的值
		 */
		protected Object value;

		public SeriesDefinition() {
		}

		public SeriesDefinition(Object name, Object value) {
			this.seriesName = name;
			this.value = value;
		}

		public void setSeriesName(Object name) {
			this.seriesName = name;
		}

		public Object getSeriesName() {
			return this.seriesName;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return this.value;
		}

		public void readXML(XMLableReader reader) {
			if (reader.isChildNode()) {
				if ("SeriesName".equals(reader.getTagName())) {
					reader.readXMLObject(new XMLReadable() {
						public void readXML(XMLableReader reader) {
							if (reader.isChildNode()
									&& "O".equals(reader.getTagName())) {
								seriesName = BaseXMLUtils.readObject(reader);
							}
						}
					});
				}
				if ("SeriesValue".equals(reader.getTagName())) {
					reader.readXMLObject(new XMLReadable() {
						public void readXML(XMLableReader reader) {
							if (reader.isChildNode()
									&& "O".equals(reader.getTagName())) {
								value = BaseXMLUtils.readObject(reader);
							}
						}
					});
				}
			}
		}

		public void writeXML(XMLPrintWriter writer) {
			writer.startTAG("SeriesDefinition");
			writer.startTAG("SeriesName");
			BaseXMLUtils.writeObject(writer, seriesName);
			writer.end();
			writer.startTAG("SeriesValue");
			BaseXMLUtils.writeObject(writer, value);
			writer.end();
			writer.end();
		}

		/**
		 * Fields that are FCloneable are deep-copied; any other value is shared with the original.
		 */
		public Object clone() throws CloneNotSupportedException {
			SeriesDefinition sd = (SeriesDefinition) super.clone();
			if (this.seriesName instanceof FCloneable) {
				sd.seriesName = ((FCloneable) this.seriesName).clone();
			}
			if (this.value instanceof FCloneable) {
				sd.value = ((FCloneable) this.value).clone();
			}
			return sd;
		}
	}
}
