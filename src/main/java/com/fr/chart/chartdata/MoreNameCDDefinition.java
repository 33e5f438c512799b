/*
 * Builds chart data from a table in which each ChartSummaryColumn becomes one series.
 * createSeriesNameArray maps each summary column to a data column index. createChartData then
 * aggregates that column's values with the column's own DataFunction, giving either one value per
 * series (no category column) or one value per category. Summary columns come from the
 * constructor, the setter, or readXML, which appends them one child at a time. reset clears them,
 * and clone deep-copies them.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.util.function.DataFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * 从表格数据中读取数据
 */
public class MoreNameCDDefinition extends TableDataDefinition{
	
	private static final long serialVersionUID = 2020690082058297818L;
	
	public static final String XML_TAG = "MoreNameCDDefinition";
	private ChartSummaryColumn[] chartSummaryColumn;
	
	/**
	 * 构造函数
	 */
	public MoreNameCDDefinition(){
	}
	
	/**
	 * 构造函数。
	 * @param td 表数据
	 * @param categoryColumnName 图表数据序列(横坐标)列名
	 * @param chartSummaryColumn 汇总列
	 */
	public MoreNameCDDefinition(TableData td, String categoryColumnName, ChartSummaryColumn[] chartSummaryColumn){
		super(td, categoryColumnName);
		setChartSummaryColumn(chartSummaryColumn);
	}
	
	
	public void reset() {
		super.reset();
		this.chartSummaryColumn = null;
	}
	
	protected int[] createSeriesNameArray(DataModel data) throws TableDataException {
        // Each summary column is matched against every data column, and the last matching index
        // wins. If no data column matches, the entry stays at the int default 0, so that series
        // reads the first column.
        int[] valueIndex = new int[chartSummaryColumn.length];
        
        int seriesCount = chartSummaryColumn.length;
        for (int i = 0; i < seriesCount; i++) {
        
	        for (int j = 0, h = data.getColumnCount(); j < h; j++) {
	        	if (ComparatorUtils.tableDataColumnNameEquals(chartSummaryColumn[i].getName(), data.getColumnName(j))) {
	        		valueIndex[i] = j;
	        	}
	        }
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
		
		try {
            List seriesLst = new ArrayList();
    		List categoryLst = new ArrayList();
    		//计算出所用的数据
    		int catelen = this.createCategoryNameArray(categoryLst, data, isSeriesAsCategory);
            Object []categoryNames = categoryLst.toArray();
            int []seriesNames = this.createSeriesNameArray(data);
            
            // Series labels prefer the custom name. For example, name "amt" with custom name
            // "Sales" gives the label "Sales", and a null custom name gives "amt".
            String[] ssn = new String[chartSummaryColumn.length];
            
            for (int i = 0; i < chartSummaryColumn.length; i++) {
            	if (chartSummaryColumn[i].getCustomName() != null) {
            		ssn[i] = chartSummaryColumn[i].getCustomName();
            	} else {
            		ssn[i] = chartSummaryColumn[i].getName();
            	}
            }
            //没有类别列，每个序列只汇总成一个值
            if (catelen == -1) {
            	// Aggregation happens only when the category list holds exactly one entry.
            	// Otherwise seriesLst stays empty and the chart data has no value rows.
            	if (categoryLst != null && categoryLst.toArray().length == 1) {
            		
            		int j = 0, h = seriesNames.length;
            		
            		for(;j < h; j++) {
            			// Each column's DataFunction instance is fed directly and reset after its
            			// result is taken, so the next series starts from an empty accumulation.
            			DataFunction df = chartSummaryColumn[j].getFunction();
	            		for(int i = 0, m = data.getRowCount(); i < m; i++) {
	            			df.addData(data.getValueAt(i, seriesNames[j]));
	            		}
	            		
	            		//每个序列的唯一值装到数组里
	            		Object[] zyx = new Object[1];
	            		zyx[0] = df.getResult();
	            		seriesLst.add(zyx);
	            		df.reset();
            		}
	            	
	            }
            }
            //有类别列，按类别分别汇总
            else {
            	
            	// For every series and category, all rows are scanned. With isSeriesAsCategory,
            	// rows whose category cell equals the category are aggregated; otherwise only row
            	// t is taken, so category t maps to row t. For example, rows
            	// (Jan,10),(Jan,5),(Feb,3) with a sum function give Jan=15 and Feb=3.
            	int i = 0, k = seriesNames.length, l = categoryNames.length;
            	
            	for(; i < k; i++) {
            		
            		DataFunction df = chartSummaryColumn[i].getFunction();
            		List yxz = new ArrayList();
            		
            		for(int t = 0; t < l; t++) {
            		
	            		for(int j = 0, m = data.getRowCount(); j < m; j++) {
	            			//如果分类序列在行上面 数据在列上面
	            			if((ComparatorUtils.equals(data.getValueAt(j, catelen), categoryNames[t]) && isSeriesAsCategory) ||
	            					(j == t && !isSeriesAsCategory)) {
	            				//添加数据
	            				df.addData(data.getValueAt(j, seriesNames[i]));
	            			}
	            		}
	            		yxz.add(df.getResult());
	            		// The reset is needed here because the same function instance is reused
	            		// for the next category; without it, totals would carry over.
	            		df.reset();
            		}
            		
            		Object []xyz = yxz.toArray();
            		seriesLst.add(xyz);
            	}
            }
            // The outer index is the series and the inner index is the category, matching the
            // order of ssn and categoryNames.
            Object[][] sn = (Object[][])seriesLst.toArray(new Object[seriesLst.size()][]);
            
			cc = new ReportChartData(categoryNames, ssn, sn);
		} catch (TableDataException tde) {
			// On a data failure the error is logged and null is returned instead of partial data.
			FRContext.getLogger().error(tde.getMessage(),tde);
		}

		return cc;
	}
	    /**
	     * 设置汇总列
	     *
	     */
	    public void setChartSummaryColumn(ChartSummaryColumn[] chartSummaryColumn) {
	    	this.chartSummaryColumn = chartSummaryColumn;
	    }
	    
	    /**
	     * 获得汇总列
	     * @return 返回汇总列
	     */
	    public ChartSummaryColumn[] getChartSummaryColumn() {
	    	return this.chartSummaryColumn;
	    }
	    
	    /**
	     * The superclass content is written inside this tag, followed by one ChartSummaryColumn
	     * child per column, which readXML reads back.
	     */
	    public void writeXML(XMLPrintWriter writer) {
	        writer.startTAG(XML_TAG);
	        super.writeXML(writer);
	        if(chartSummaryColumn!=null){
	        	int i = 0;
	        	int len = chartSummaryColumn.length;
	        	while(i < len){
	        		chartSummaryColumn[i].writeXML(writer);
	                i++;
	            }
	        }
	        
	        writer.end();
	    }
	    
	    public void readXML(XMLableReader reader) {
	        super.readXML(reader);
	        // Each ChartSummaryColumn child grows the array by one and keeps document order. For
	        // example, three children produce an array of length 3 in the order read.
	        if(reader.isChildNode()){
	        	String tagName = reader.getTagName();
	        	if (tagName.equals("ChartSummaryColumn")) {
	        	    ChartSummaryColumn column = (ChartSummaryColumn)reader.readXMLObject(new ChartSummaryColumn());
	        	    if(chartSummaryColumn==null){
	        	    	chartSummaryColumn = new ChartSummaryColumn[]{ column };
	        	    } else {
	        	    	ChartSummaryColumn[] befColumns = chartSummaryColumn;
	        	    	chartSummaryColumn = new ChartSummaryColumn[chartSummaryColumn.length + 1];
	        	    	System.arraycopy(befColumns, 0, chartSummaryColumn, 0, befColumns.length);
	        	    	chartSummaryColumn[befColumns.length] = column;
	        	    }
	        	}
	        }
	    }
	    
	    /**
	     * 复制
	     */
	    public Object clone() throws CloneNotSupportedException {
	        // Each column is cloned, including its DataFunction, so aggregating or editing through
	        // the copy does not change this definition's columns.
	        MoreNameCDDefinition td = (MoreNameCDDefinition)super.clone();
	        if(this.chartSummaryColumn!=null){
	            ChartSummaryColumn[] Columns = new ChartSummaryColumn[this.chartSummaryColumn.length];
	            for(int i=0; i< this.chartSummaryColumn.length; i++){
	            	Columns[i] = (ChartSummaryColumn)this.chartSummaryColumn[i].clone();
	            }
	            td.setChartSummaryColumn(Columns);
	        }
	        return td;
	    }
	    
	    
	    public boolean equals(Object obj) {
	    	if (!(obj instanceof MoreNameCDDefinition)) {
	    		return false;
	    	}
	    	
	    	MoreNameCDDefinition ds = (MoreNameCDDefinition)obj;
	    	
	    	// Columns are compared by count, then pairwise in order, and only then by the
	    	// superclass fields.
	    	if (this.chartSummaryColumn.length != ds.chartSummaryColumn.length) {
	    		return false;
	    	}
	    	
	    	for (int i = 0; i < this.chartSummaryColumn.length; i++) {
	    		if (!ComparatorUtils.equals(ds.chartSummaryColumn[i], this.chartSummaryColumn[i])) {
	    			return false;
	    		}
	    	}
	    		    	
	    	return super.equals(obj);
	    }
}
