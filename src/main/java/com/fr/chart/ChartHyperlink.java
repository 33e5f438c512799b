/*
 * Chart hyperlink that, when clicked on a web page, asks the server for a chart either as a pop-up
 * dialog or as related-chart data. actionJS stores the link in the Repository under a key made
 * from the instance's ID. It then builds a jQuery GET call whose URL carries the op, the session,
 * that key and URL-encoded parameters. The static dealWith methods first run a ChartCollection's
 * formulas, then evaluate its data, and build a ChartPainter from it. readXML and writeXML handle
 * a PopChart form (title and chart collection) or a RelatedChart form (cell or float name).
 */
package com.fr.chart;

import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.UUID;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.plot.GanttPlot;
import com.fr.chart.plot.XYScatterPlot;
import com.fr.report.script.Calculator;
import com.fr.web.Hyperlink;
import com.fr.web.Repository;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图表超链类
 * 现在用于图表类型图表钻探
 *
 */
public class ChartHyperlink extends Hyperlink {
    private static final long serialVersionUID = -5103846568655199570L;
    /**
     * Values sent as the op request parameter: pop-up charts use the first, related charts the
     * second.
     */
    public static String POPULATE_OP = "chartpop";
    public static String RELATED_OP = "chartrelated";
    public static String chartPreview = "ChartPreview";
    private ChartCollection chartCollection; //图表集合
    private String chartDigTitle = ""; //父图表的名字
    /**
     * Random per instance with dashes swapped for underscores; transient, so it is not serialized.
     * It forms the repository key and is given to any chart collection read by readXML.
     */
    private transient String ID = UUID.randomUUID().toString().replaceAll("-", "_");
    /**
     * colRow and floatName are used only in the related (non-pop) form.
     */
    private String colRow = null;
    private String floatName = null;
    private boolean isPop = true;

    /**
     * Chart超链
     */
    public ChartHyperlink() {
        // Default dialog size of 500 by 270.
        setWidth(500);
        setHeight(270);
    }

    protected String actionJS(Repository repository) {
        // The link is stored under key ChartHyperlink__ plus ID, and the same key goes into the
        // chartLink URL parameter.
        Map<String, ChartHyperlink> attribute = new HashMap<String, ChartHyperlink>();
        attribute.put("chartLink", this);
        String jsKey = "ChartHyperlink__" + this.ID;
        repository.checkoutObject(attribute, jsKey);
        StringBuffer sb = new StringBuffer();
        sb.append("$.ajax({");
        // ${servletURL} and ${sessionID} are placeholders filled by TemplateUtils.render at the
        // end.
        sb.append("url:'${servletURL}?op=");
        if (isPop()) {
            sb.append(POPULATE_OP);
        } else {
            sb.append(RELATED_OP);
        }
        sb.append("&sessionID=${sessionID}&chartLink=");
        sb.append(jsKey);
        // If building the parameters throws, the URL is sent without the extra parameters.
        try {
            sb.append(createParaPath(repository));
        } catch (Exception e) {
        }
        sb.append("',");
        sb.append("type:'GET',");
        sb.append("dataType:'json',");
        // The success callback follows isPop: pop-up shows the returned iframe in a dialog,
        // related passes attrList.attrList on.
        if (isPop()) {
            sb.append("success:function(iframe){((FR)).showIframeDialog(iframe)}");
        } else {
            sb.append("success:function(attrList){((FR)).dealChartRelated(attrList.attrList)}");
        }
        sb.append("});");
        String javascriptCode = sb.toString();
        // If rendering fails, the script is returned with its placeholders unfilled.
        try {
            return TemplateUtils.render(javascriptCode); 
        } catch (Exception e) {
            return javascriptCode;
        }
    }

    /*
     * 把参数字符串用json的方式组织起来
     */
    private String createParaPath(Repository repository) throws Exception {
        JSONObject user_req = new JSONObject();
        // The parameters are joined as &key=value in key iteration order, with keys and values
        // URL encoded here.
        putExtendParameters(repository, user_req, true);
        para2JSON(user_req);
        String para = "";
        Iterator it = user_req.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = user_req.get(key).toString();
            // Keys and values are form-encoded; e.g. key "a b" with value "1" appends "&a+b=1".
            para = new StringBuffer().append(para).append("&").append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8")).toString();
        }
        return para;
    }

    /**
     * Runs the collection's formulas with elCal and returns the list the calculator holds under
     * the BlockIntervalLiteral class key; returns null for a null or empty collection. The class
     * is loaded once and cached in a static field.
     */
    public static List dealWithChartFormula(Calculator elCal, ChartCollection chartCollection) {
        List blockIntervalList = null;
        if (chartCollection != null && chartCollection.getChartSize() != 0) {
            chartCollection.dealFormula(elCal);
            blockIntervalList = (List) elCal.getAttribute(blockIntervalLiteralClass == null ? (blockIntervalLiteralClass = loadClass("com.fr.report.script.core.parser.BlockIntervalLiteral")) : blockIntervalLiteralClass);
        }
        return blockIntervalList;
    }

    /**
     * 获得painter
     *
     * @param elCal           外部Calculator
     * @param chartCollection 图表集合
     * @param width           图片的宽度
     * @param height          图片的高度
     * @return ChartPainter
     */
    public static ChartPainter dealWithChartData(Calculator elCal, ChartCollection chartCollection, int width, int height) {
        ChartPainter chartPainter = null;
        if (chartCollection != null && chartCollection.getChartSize() != 0) {
            // The current ColumnRow attribute is taken off the calculator while the data is
            // evaluated and put back afterwards.
            ColumnRow currentColumnRow = (ColumnRow) elCal.getAttribute(columnRowClass == null ? (columnRowClass = loadClass("com.fr.base.ColumnRow")) : columnRowClass);
            elCal.removeAttribute(columnRowClass == null ? (columnRowClass = loadClass("com.fr.base.ColumnRow")) : columnRowClass);
            Chart _chart = chartCollection.getSelectedChart();
            // Scatter and Gantt plots evaluate table data with false, every other plot with true.
            boolean chartTableDataA = true;
            if (_chart.getPlot() instanceof XYScatterPlot || _chart.getPlot() instanceof GanttPlot) {
                chartTableDataA = false;
            }
            ChartData chartData = chartCollection.dealChartTableData(elCal, chartTableDataA);
            // With no evaluated data, the plot's default data is used, and it is passed through
            // the collection's filter when one is set.
            if (chartData == null) {
                chartData = _chart.getPlot().defaultChartData();
                if (chartCollection.getFilterDefinition() != null) {
                    chartData = chartCollection.getFilterDefinition().createTopChartData(chartData, elCal);
                }
            }
            elCal.setAttribute(columnRowClass == null ? (columnRowClass = loadClass("com.fr.base.ColumnRow")) : columnRowClass, currentColumnRow);
            // No painter is made without data, so the result can be null.
            if (chartData != null) {
                chartPainter = chartCollection.createChartPainter(chartData, elCal, width, height);
            }
        }
        return chartPainter;
    }

    /**
     * Formulas are evaluated before the data.
     */
    public static ChartPainter dealWithChart(Calculator elCal, ChartCollection chartCollection, int width, int height) {
        dealWithChartFormula(elCal, chartCollection);
        return dealWithChartData(elCal, chartCollection, width, height);
    }

    public void setChartCollection(ChartCollection chartCollection) {
        this.chartCollection = chartCollection;
    }

    public ChartCollection getChartCollection() {
        return this.chartCollection;
    }

    public void setChartDigTitle(String title) {
        this.chartDigTitle = title;
    }

    public String getChartDigTitle() {
        return this.chartDigTitle;
    }

    /**
     * 设置charlink的colrow
     *
     */
    public void setColRow(String colRow) {
        this.colRow = colRow;

    }

    /**
     * 获取colrow
     *
     * @return 返回colrow
     */
    public String getColRow() {
        return this.colRow;
    }

    public void setPop(boolean pop) {
        this.isPop = pop;
    }

    /**
     * 是否弹出类型
     */
    public boolean isPop() {
        return this.isPop;
    }

    /**
     * 设置浮动层的name
     *
     * @param floatName 浮动层名
     */
    public void setFloatName(String floatName) {
        this.floatName = floatName;
    }

    /**
     * 获得浮动层的value
     *
     * @return 浮动层名
     */
    public String getFloatName() {
        return this.floatName;
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads first; the child tag then picks the form.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("PopChart")) {
                setPop(true);
                // A missing title becomes an empty string.
                String title = reader.getAttrAsString("title", "");
                setChartDigTitle(title);
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tName = reader.getTagName();
                            if ("ChartCollection".equals(tName)) {
                                ChartCollection chartCollection = new ChartCollection();
                                chartCollection = (ChartCollection) reader.readXMLObject(chartCollection);
                                ChartHyperlink.this.setChartCollection(chartCollection);
                                if (ChartHyperlink.this.getChartCollection() != null) {
                                    // The collection gets the same ID used in the repository key.
                                    ChartHyperlink.this.getChartCollection().setID(ChartHyperlink.this.ID);
                                }
                            }
                        }
                    }
                });
            } else if (tagName.equals("RelatedChart")) {
                setPop(false);
                // Missing ColRow or FloatName attributes become null.
                String colRow = reader.getAttrAsString("ColRow", null);
                setColRow(colRow);
                String name = reader.getAttrAsString("FloatName", null);
                setFloatName(name);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All output is wrapped in a JavaScript element carrying the class name.
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        if (isPop()) { //弹出类型
            writer.startTAG("PopChart").attr("title", getChartDigTitle());
            writer.startTAG("ChartCollection");
            // The pop form needs a non-null chart collection here.
            getChartCollection().writeXML(writer);
            writer.end();
            writer.end();
        } else { //关联类型
            writer.startTAG("RelatedChart");
            // Only one of the two is written, and ColRow wins when both are set.
            if (getColRow() != null) {
                writer.attr("ColRow", getColRow());
            } else if (getFloatName() != null) {
                writer.attr("FloatName", getFloatName());
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * 判断两个超链是否相同
     *
     * @param o　待判定的对象
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ChartHyperlink)) {
            return false;
        }
        ChartHyperlink it = (ChartHyperlink) o;

        // isPop and ID are not compared.
        return ComparatorUtils.equals(it.getChartCollection(), this.getChartCollection())
                && ComparatorUtils.equals(it.getChartDigTitle(), this.getChartDigTitle())
                && ComparatorUtils.equals(it.getColRow(), this.getColRow())
                && ComparatorUtils.equals(it.getFloatName(), this.getFloatName()) && super.equals(o);
    }

    /**
     * Class objects loaded on first use and cached for the static methods.
     */
    static Class blockIntervalLiteralClass;
    static Class columnRowClass;

    /**
     * A missing class surfaces as NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
