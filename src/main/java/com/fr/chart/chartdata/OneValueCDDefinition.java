/*
 * Builds chart data from a table in long form: a category column, a series column and a value
 * column, with one DataFunction aggregating the values in each series/category cell.
 * createSeriesNameArray collects the distinct series values, or uses the series column name as the
 * only series when no such column exists. writeXML stores the series name, value name and function
 * class name as attributes, and readXML restores them. readXML also accepts a SeriesColumn child
 * for the series name.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.ChartUtils;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.util.function.DataFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 另一类表格数据上面的
 */
public class OneValueCDDefinition extends TableDataDefinition{
	private static final long serialVersionUID = 2093363235824337628L;
	
	public static final String XML_TAG = "OneValueCDDefinition";
	/**
	 * Name of the column whose cell values become the series labels.
	 */
	private String seriesColumnName;
	private String valueColumnName;
	/**
	 * Single function used for every cell; it is reset after each result is taken.
	 */
	private DataFunction dataFunction = null;
	
    /**
     * 构造函数
     */
    public OneValueCDDefinition(){
    }
    
    /**
     * 构造函数
     * @param tableData 表数据
     * @param categoryColumnName 图表数据类别行列名
     * @param seriesColumnName 图表数据序列行列名
     * @param valueColumnName 图表数据值列名
     * @param dataFunction 数据函数
     */
    public OneValueCDDefinition(TableData tableData, String categoryColumnName, String seriesColumnName, String valueColumnName, DataFunction dataFunction){
    	super(tableData, categoryColumnName);
    	this.setSeriesColumnName(seriesColumnName);
    	this.setValueColumnName(valueColumnName);
    	this.setDataFunction(dataFunction);
    }
    
    /**
     * Clears the superclass state and all three fields of this class, including the function.
     */
    public void reset() {
		super.reset();
		this.seriesColumnName = null;
		this.setValueColumnName(null);
		this.dataFunction = null;
	}
	
	
	protected int createSeriesNameArray(List list, DataModel data) throws TableDataException {
        // The returned index is used later to read each row's series cell. When it is -1, the
        // column name itself is added as the only series label.
        int valueIndex = DataUtils.getColumnIndexByName(data, seriesColumnName); 
        if(valueIndex != -1) {
        	list.addAll(Arrays.asList(ChartUtils.getDistinctValues(data, valueIndex, true)));
        } else {
        	list.add(seriesColumnName);
        }
		return valueIndex;
	}
	
    /**
     * 根据数据集创建新的数据模型
     * @param data 数据集
     * @return 新的数据模型
     */
    public ChartData createChartData(DataModel data, boolean isSeriesAsCategory) {
    	ChartData cc = null;
    	List sn = new ArrayList();
    	
    	Object []seriesN = null;
    	
    	try {
    		
    		List categoryLst = new ArrayList();
    		
    		// Despite its name, this holds the category column index, or -1 when there is none.
    		int categoryNames = createCategoryNameArray(categoryLst, data, isSeriesAsCategory);
            Object []categoryN = categoryLst.toArray();
        	List seriesLst = new ArrayList();
    		
        	//再创建序列名数组
        	int seriesLen = createSeriesNameArray(seriesLst, data);
            seriesN = seriesLst.toArray();
            
        	int valueName = 0, columnCount = data.getColumnCount();
            
            // The value column is found by a name scan, and the last match wins. It stays -1 when
            // no column matches.
            valueName = -1;
	        for (int j = 0; j < columnCount; j++) {
	        	if (ComparatorUtils.tableDataColumnNameEquals(
	        			data.getColumnName(j), getValueColumnName())) {
	        		valueName = j;
	        	}
	        }
	        
	        int dataRow = data.getRowCount();	//行数
	        
	        DataFunction df = getDataFunction();	//先取出数据函数
	        
	        if (categoryNames == -1) {
	        	// One value per series is produced only when the category list holds exactly one
	        	// entry; otherwise sn stays empty.
	        	if (categoryLst != null && categoryLst.toArray().length == 1) {
	        		
	        		int i = 0, j = seriesN.length;
	        		
	        		for(; i < j; i++) {
	        			 List ll = new ArrayList();
	        			 for(int a = 0; a < dataRow; a++) {
	        				 // Uses the same null-tolerant compare as the branch below.
	        				 if(ComparatorUtils.equals(data.getValueAt(a, seriesLen), seriesN[i])) {
	        					 df.addData(data.getValueAt(a, valueName));
	        				 }
	        			 }
	        			 ll.add(df.getResult());
	        			 df.reset();
	        			 sn.add(ll.toArray());
	        		}
	        	}
	        }
	        else {
	        	
        		// Cell (series i, category b) aggregates rows that match both. For example, rows
        		// (Jan,East,4),(Jan,East,6),(Jan,West,2) with a sum give East/Jan=10 and
        		// West/Jan=2.
        		int i = 0, j = seriesN.length;
        		
        		for(; i < j; i++) {
        			List ll = new ArrayList();
        			for(int b = 0, d = categoryN.length; b < d; b++) {
	        			for(int a = 0; a < dataRow; a++) {
	        				//如果分类序列在行上面 数据在列上面
	            			if(((ComparatorUtils.equals((data.getValueAt(a, categoryNames)), categoryN[b]) && isSeriesAsCategory) ||
	            					(a == b && !isSeriesAsCategory)) &&
	            					ComparatorUtils.equals((data.getValueAt(a, seriesLen)), seriesN[i])) {
	            					df.addData(data.getValueAt(a, valueName));	            			
	            			}
	        			}
	        			ll.add(df.getResult());
	        			// Resetting per cell keeps one category's total from leaking into the
	        			// next, since df is shared across all cells.
	        			df.reset();
        			}
        			sn.add(ll.toArray());
        		}
	        }
	        
	        // Rows are indexed by series and columns by category, in the order of seriesN and
	        // categoryN.
	        Object[][] vl = (Object[][])sn.toArray(new Object[sn.size()][]);
    		cc = new ReportChartData(categoryN, seriesN, vl);
    	}catch (TableDataException tde) {
    		// On a data failure the error is logged and null is returned.
    		FRContext.getLogger().error(tde.getMessage(),tde);
        }
    	return cc;
    }
    
    /**
     * 设置图表数据序列行列名
     * @param seriesColumnName 图表数据序列行列名
     */
    public void setSeriesColumnName(String seriesColumnName){
    	this.seriesColumnName = seriesColumnName;
    }

    /**
     * 获得图表数据序列行列名
     * @return 图表数据序列行列名
     */
    public String getSeriesColumnName(){
        return this.seriesColumnName;
    }
    
    /**
     * 设置图表数据值列名
     * @param valueColumnName 图表数据值列名
     */
    public void setValueColumnName(String valueColumnName){
    	this.valueColumnName = valueColumnName;
    }

    /**
     * 获得图表数据值列名
     * @return 图表数据值列名
     */
    public String getValueColumnName(){
        return this.valueColumnName;
    }
    
    /**
     * 设置数据函数
     * @param dataFunction 数据函数
     */
    public void setDataFunction(DataFunction dataFunction){
    	this.dataFunction = dataFunction;
    }

    /**
     * 获得数据函数
     * @return 数据函数
     */
    public DataFunction getDataFunction(){
        return this.dataFunction;
    }
    
    /**
     * 生成xml文件
     * 
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Null fields are not written, so reading the result back leaves those fields untouched.
        if (this.seriesColumnName != null) {
        	writer.attr("seriesName", this.seriesColumnName);
        }
        if (this.getValueColumnName() != null) {
        	writer.attr("valueName", this.getValueColumnName());
        }
        if (this.getDataFunction() != null) {
        	// Only the function's class name is stored; readXML rebuilds it through
        	// DataXMLUtils.readXMLDataFunction.
        	writer.attr("function", this.getDataFunction().getClass().getName());
        }
        super.writeXML(writer);
        writer.end();
    }
    
    /**
     * 读取xml文件
     * 
     */
    public void readXML(XMLableReader reader) {
        // Superclass state is read first, then this class's attributes from the same element.
        super.readXML(reader);
        String attrValue = null;
		if (reader.isAttr()) {
			if ((attrValue = reader.getAttrAsString("seriesName", null)) != null) {
				this.seriesColumnName = attrValue;
			}
			if ((attrValue = reader.getAttrAsString("valueName", null)) != null) {
				this.setValueColumnName(attrValue);
			}
			if ((attrValue = reader.getAttrAsString("function", null)) != null) {// deal with dataFunction
				try {
					this.setDataFunction(DataXMLUtils.readXMLDataFunction(attrValue));
				} catch(Exception ex) {
					// A function class that cannot be restored stops reading with an unchecked
					// exception.
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
		} else if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
        	// The series name is taken from an attribute named SeriesColumn on that child.
        	if("SeriesColumn".equals(tagName)) {
        		if ((attrValue = reader.getAttrAsString(tagName, null)) != null) {
        			this.seriesColumnName = attrValue;
        		}
        	}
        }
    }
    
    /**
     * 复制
     */
    public Object clone() throws CloneNotSupportedException {
        OneValueCDDefinition tcd = (OneValueCDDefinition)super.clone();
        // The function is cloned because createChartData accumulates into it; the column names are
        // strings and can stay shared.
        if(this.getDataFunction() != null) {
			tcd.setDataFunction((DataFunction)this.getDataFunction().clone());
		}
        return tcd;
    }
    
    /**
	 * Indicates whether some other object is "equal to" this one.
	 */	
    public boolean equals(Object obj) {
    	if (!(obj instanceof OneValueCDDefinition)) {
    		return false;
    	}
    	
    	OneValueCDDefinition ts = (OneValueCDDefinition)obj;
    	
    	
        // Equal only when the series name, value name, function and superclass fields all match,
        // with nulls compared without throwing.
        return ComparatorUtils.equals(ts.seriesColumnName, this.seriesColumnName) 
        	&& ComparatorUtils.equals(ts.valueColumnName, this.valueColumnName)
        	&& ComparatorUtils.equals(ts.dataFunction, this.dataFunction)
        	&& super.equals(obj);
    }
}
