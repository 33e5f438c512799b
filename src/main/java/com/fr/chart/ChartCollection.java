/*
 * Keeps an ordered list of named charts in the nameObjectList inherited from ChartLayout; each
 * NameObject pairs a name with a Chart. An optional TopDefinition adds dependencies and, when it
 * is a TableDataDefinition, builds chart data from its table data. createChartPainter turns every
 * chart into a glyph using the same data, and records the selected index, size, ID and
 * dependencies on a ChartPainter. paint draws only the selected chart, using its plot's default
 * data. XML holds the superclass state, then one named "Chart" element per chart, then the
 * definition. clone and equals walk the list in order.
 */
package com.fr.chart;

import com.fr.base.FRContext;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.NameObject;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chart.core.ChartXMLCompatibleUtils;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.report.script.Calculator;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：
 * 一个ChartCollection对象包括任意个数量的命名chart，以及一个可选的Definition，
 * 用于计算chart的数据和chart之间的依赖。
 */
public class ChartCollection extends ChartLayout {

	private static final long serialVersionUID = 1265398996017104404L;

	public static final String XML_TAG = "CC";
	
    /**
     * Transient and not written by writeXML, so the ID is lost on serialization and XML round
     * trips and comes back as empty text.
     */
    private transient String ID = ""; //作为chart的id
    
    private TopDefinition filterDefinition; //chart之间的计算依赖

    /**
     * 构造图表集合
     */
    public ChartCollection() {

    }
    
    /**
     * Add a chart to the FlashChartCollecion. <br>
     * Note: The internal name would be "Default".
     * 向flash中添加chart
     * @param chart  Chart
     */
    public void addChart(Chart chart) {
    	// Always uses the name "Default". Calling it more than once adds several charts with that
    	// same name, because addNamedChart checks nothing.
    	addNamedChart("Default", chart);
    }    
    
    /**
     * 向chart collection中添加名称对象对
     * 
     * @param name 名称
     * @param chart chart
     */
    public void addNamedChart(String name, Chart chart) {
        // Appends to the end, with no check for duplicate names. The position becomes the index
        // used by getChart and getChartName.
        nameObjectList.add(new NameObject(name, chart));
    }
    
    /**
     * Return the amount of the FlashCharts.
     * 返回chart个数
     * @return 返回chart个数
     */
    public int getChartSize() {
        return nameObjectList.size();
    }
    
    /**
     * Return the Chart named by internal name.
     * 通过索引获得chart名称
     * @param i 索引号
     * @return 名称
     */
    public String getChartName(int i) {
    	// i must lie within the list size; the list throws for anything outside it.
    	return ((NameObject)nameObjectList.get(i)).getName();
    }

    /**
     * Return the i-th chart specified by the index.
     *
     * @param i 第几个
     * @return chart
     */
    public Chart getChart(int i) {
    	return (Chart)((NameObject)nameObjectList.get(i)).getObject();
    }
    
    /**
     * @return 返回当前图表所有的热点链接对象
     */
    public ChartHyperlink[] getChartHyperlink() {
    	// Collects hyperlinks chart by chart in list order; an empty collection gives an empty
    	// array.
    	List hyperlinks = new ArrayList();
    	for(int i = 0; i < getChartSize(); i++) {
    		hyperlinks.addAll(getChart(i).getChartHyperlink());
    	}
    	return (ChartHyperlink[])hyperlinks.toArray(
    			new ChartHyperlink[hyperlinks.size()]);
    }

    /**
     * Set the FlashChart's ID.
     * For example, id="filter" will generate a flash with id:"filter".
     * @param id 标识号
     */
    public void setID(String id) {
        // Hyphens become underscores, so "sales-2" is stored as "sales_2". A null id throws a
        // NullPointerException from replaceAll.
        this.ID = id.replaceAll("-", "_");
    }

    /**
     * Return the FlashChart's ID.
     *
     * @return 标识号
     */
    public String getID() {
        return this.ID;
    }

    /**
     * 设置defination
     * @param filterDefinition 
     */
    public void setFilterDefinition(TopDefinition filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    /**
     * 返回defination
     * @return defination
     */
    public TopDefinition getFilterDefinition() {
        return filterDefinition;
    }

    /**
     * 计算依赖冗余处
     * @param cal 计算器
     */
    public String[] getDependence(Calculator cal) {
        if(getFilterDefinition() == null){
            // With no definition there are no dependencies, and an empty array is returned rather
            // than null.
            return new String[0];
        }else{
            return getFilterDefinition().getDependence(cal);
        }
    }
    
    /**
     * 得到已经选中的图表
     * @return chart图表
     */
    public Chart getSelectedChart() {
        // A negative selection is clamped to 0, and a selection past the end falls back to the
        // first chart. For example, selection 3 with two charts returns chart 0, and an empty
        // collection returns null.
        int index = Math.max(0, getSelectedIndex());
        if (index >= 0 && this.getChartSize() > 0) {
        	return (index < this.getChartSize()) ? this.getChart(index) : this.getChart(0);
        }
        return null;
    }

    /**
     * 生成画图器
     *
     * @param data 图表数据
     * @param cal 计算器
     * @param width 宽度
     * @param height 高度
     * @return 画图器
     */
    public ChartPainter createChartPainter(ChartData data, Calculator cal,
            int width, int height) {
        // Every chart gets the same ChartData. Glyphs are registered under the chart names, and
        // the selected index is passed on as stored, without clamping.
        ChartPainter _result = new ChartPainter();
        int count = getChartSize();
        for (int i = 0; i < count; i++) {
            _result.addNamedGlyph(getChartName(i), 
            		getChart(i).createGlyph(data));//这里根据自己的Chart生成各自需要画的ChartGlyph
        }
        _result.setSelectedIndex(getSelectedIndex());
        _result.setWidth(width);
        _result.setHeight(height);
        _result.setID(this.getID());
        _result.setDependence(getDependence(cal));
        return _result;
    }

    public void dealFormula(Calculator cal) {
        for (int i = 0, size = getChartSize(); i < size; i++) {
            Chart chart = getChart(i);
            chart.dealFormula(cal);
        }
    }

    /**
     * 当单元格移动时公式根据修改过的行列号修改单元格
     * @param mcr 行号和列号
     */
    public void modFormulaString(MOD_COLUMN_ROW mcr) {
        // The definition's formulas are adjusted first, then each chart's formulas in list order.
        if(getFilterDefinition() != null) {
            getFilterDefinition().modDefinitionFormulaString(mcr);
        }
        if(this.nameObjectList != null && getChartSize() > 0) {
	        for(int i = 0; i < getChartSize(); i++) {
	            Chart chart = getChart(i);
	            chart.modFormulaString(mcr);
	        }
        }
    }
    
    /**
     * 把TableDataDefinition的数据集处理成图表数据，出错或无数据时返回空数据
     */
    public ChartData dealChartTableData(Calculator calculator, boolean init) {
    	// Returns null when the definition is not a TableDataDefinition. Otherwise a non-null
    	// result is guaranteed: the data is built on a clone of the definition and then passed
    	// through createTopChartData.
    	ChartData cd = null;
    	if(getFilterDefinition() instanceof TableDataDefinition){
    		TableDataDefinition def;
    		try {
    			def = (TableDataDefinition) getFilterDefinition().clone();
    			if(def != null) {
        			if(def.getTableData() != null){
        				cd = def.createChartData(def.getTableData().createDataModel(calculator), init);
        			}
        			if(cd != null) {
	        			cd = def.createTopChartData(cd, calculator);
        			}
    			}
			} catch (Exception e) {
				// On any exception the full stack is logged and a placeholder is returned: one
				// blank category, one blank series and one blank cell.
				FRContext.getLogger().error(e.getMessage(), e);
				cd = new ReportChartData(new Object[]{"" }, 
                		new Object[]{""}, new Object[][]{{""}}, false);
			}
        	// The same placeholder replaces data with no categories and no series. For example, 0
        	// categories and 0 series are replaced, while 0 categories with 2 series are kept.
        	if(cd == null || 
        	(cd.getCategoryLabelCount() == 0 && cd.getSeriesCount() == 0)) {
        		cd = new ReportChartData(new Object[]{"" }, 
                		new Object[]{""}, new Object[][]{{""}}, false);
        	}
    	}
    	return cd;
    }
    
    /**
     * 用默认数据画出选中的图表
     */
    public void paint(Graphics g, int x, int y, int width, Style style){
    	// The Graphics passed in must be a Graphics2D, or this cast throws.
    	Graphics2D g2d = (Graphics2D)g;
    	Chart curChart = getSelectedChart(); 
    	if(curChart == null){
    		return;
    	}
        // Uses the plot's built-in sample data rather than the definition, so the selected chart
        // must have a plot.
        ChartData cd = curChart.getPlot().defaultChartData();
        ChartGlyph glyph = curChart.createGlyph(cd);
        GraphHelper.paintImage(
        		g2d, 
        		x, y,
        		glyph.toImage(x, y, width), 
        		style.getImageLayout(), 
        		style.getHorizontalAlignment(), 
        		style.getVerticalAlignment(), 
        		-1, -1);
    }
    
    /**
     * 读文件。
     * 
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
    	// The superclass reads first. When the reader is at the attribute stage, existing charts
    	// are cleared so that reading into a reused object replaces its charts instead of
    	// appending to them.
    	super.readXML(reader);
    	if(reader.isAttr()){
    		//如仅仅读取Attr属性，则不要保存原有的对象，应先把原有数据先全部删除然后读取
    		this.removeAllNameObject();
    	}
    	
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if("Chart".equals(tagName)){
            	Chart newChart = new Chart();
            	// The chart is added under its "name" attribute (empty text if absent) before its
            	// contents are read, so list order follows document order.
            	this.addNamedChart(reader.getAttrAsString("name", ""), newChart);
            	reader.readXMLObject(newChart);
        	}else if(tagName.endsWith("Definition")){
        		// Any tag whose name ends in "Definition" is handed to
        		// ChartXMLCompatibleUtils.readDefinition, which chooses the definition type.
        		setFilterDefinition(ChartXMLCompatibleUtils.readDefinition(reader));
        	}
        }
    }

    /**
     * 写文件。
     * 
     * @param writer  输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        //输出chart
        int size = getChartSize();
    	for (int i = 0; i < size; i++) {
    		// The outer "Chart" element carries only the name; Chart.writeXML then writes its own
    		// nested "Chart" element inside it.
    		writer.startTAG("Chart").attr("name", getChartName(i));
    		getChart(i).writeXML(writer);
    		writer.end();
    	}
    	//输出definition
    	if (getFilterDefinition()!=null){
    		getFilterDefinition().writeXML(writer);
    	}
    }

    /**
     * 复制。
     * 
     * @return 新对象
     */
    public Object clone() throws CloneNotSupportedException {
        ChartCollection cloned = (ChartCollection)super.clone();
        // Gives the clone its own list, so adding or removing charts on one copy does not affect
        // the other; each chart is cloned as well.
        cloned.nameObjectList = new ArrayList(getChartSize());
        for (int i = 0, size = getChartSize(); i < size; i++) {
            String key = getChartName(i);
            Chart value = getChart(i);
            cloned.addNamedChart(key, (Chart)value.clone());
        }
        if (this.getFilterDefinition() != null) {
            cloned.setFilterDefinition((TopDefinition)getFilterDefinition().clone());
        }
		return cloned;
    }

    /**
     * 是否相等。
     * 
     * @param obj 对象
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ChartCollection)) {
            return false;
        }

        ChartCollection chartCollection = (ChartCollection)obj;
        //filter
        if (!ComparatorUtils.equals(chartCollection.getFilterDefinition(), this.getFilterDefinition())) {
        	return false;
        }
        if (chartCollection.getChartSize() != this.getChartSize()) {
        	return false;
        }
        for (int i = 0; i < chartCollection.getChartSize(); i++) {
        	if (!ComparatorUtils.equals(chartCollection.getChart(i), this.getChart(i))) {
        		return false;
        	}
        	if (!ComparatorUtils.equals(chartCollection.getChartName(i), this.getChartName(i))) {
        		return false;
        	}
        }

        return (super.equals(chartCollection));
    }
}
