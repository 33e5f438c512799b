/*
 * Serves chart requests for an existing session: `process` looks the session up by id and
 * dispatches on five op values to handlers. The handlers rebuild a `ChartPainter` through
 * `ChartHyperlink.dealWithChart`, using a `Calculator` built from report and request parameters.
 * Each handler then renders an HTML template, writes JSON, or only changes a stored painter. The
 * session's chart map is the shared state between requests. Entries keyed
 * "<painterID>__index__<n>" hold per-glyph JS maps, "ChartPainter__<id>" holds the live painter,
 * and sorted parameter strings cache populate results. Handlers refresh only glyph entries that
 * are already in that map, so some earlier request must have stored them.
 */
package com.fr.web.core.service;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartHyperlink;
import com.fr.chart.ChartPainter;
import com.fr.chart.chartdata.ReportChartData;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.plot.CustomPlot;
import com.fr.report.CellElement;
import com.fr.report.ECReport;
import com.fr.report.FloatElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.util.Utils;
import com.fr.web.ChartWorkBook;
import com.fr.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ChartSessionIDInfor;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Service;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 生成每个图表的界面html组件的服务
 */
public class ChartHtmlService implements Service {
    /**
     * Single shared instance returned by getInstance; the class keeps no per-request state in
     * fields.
     */
    private static ChartHtmlService chartService = new ChartHtmlService();
    /**
     * accept matches any op beginning with this prefix, so process gets accepted ops that fit none
     * of its branches, and for those it writes nothing.
     */
    private String startWidth = "chart";
    //自定义图标Html的生成
    private String chartop = "charthtml";
    private String selectedop = "chartselected";
    private String widgetop = "chartwidget";
    /**
     * Classpath location of the template that dealWidthChartPaintHtml fills with the chart map
     * entry for the requested chart id.
     */
    public static String chartHtmlPoistion = "/com/fr/web/core/js/ChartPaintHtml.html";//模板资源

    public static ChartHtmlService getInstance() {
        return chartService;
    }

    public boolean accept(String op) {
        return op.startsWith(startWidth);
    }

    /**
     * The session lookup happens before any op check, so an unknown or expired id gets the timeout
     * error whatever the op is; each branch below returns after its handler.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String id) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(id);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + id + "\" time out.");
            return;
        }
        //图表插件
        if (chartop.equals(op)) {
            dealWidthChartPaintHtml(req, res, sessionIDInfor);
            return;
        }

        if (selectedop.equals(op)) {
            dealWithChartPaint(req, res, sessionIDInfor);
            return;
        }
        if (ChartHyperlink.POPULATE_OP.equals(op)) {
            dealWithChartPopulate(req, res, sessionIDInfor);
            return;
        }
        if (ChartHyperlink.RELATED_OP.equals(op)) {
            dealWithChartRelated(req, res, sessionIDInfor);
            return;
        }

        if (widgetop.equals(op)) {//提交参数
            dealWithChartWidget(req, res, sessionIDInfor);
            return;
        }
    }


    /**
     * 先从session中取的chart collection. 如果参数中有值替换掉其中chartdata并且执行. 最后生成html
     *
     * @param req
     * @param res
     * @param sessionIDInfor
     * @throws Exception
     */
    private void dealWidthChartPaintHtml(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor) throws Exception {
        //读取出参数生成新的chart_collection并执行
        if (sessionIDInfor instanceof ChartSessionIDInfor) {
            // Only chart sessions rebuild the chart from the cate/series/value parameters; other
            // sessions go straight to rendering the stored entry.
            ChartSessionIDInfor chartSessionIDInfor = (ChartSessionIDInfor) sessionIDInfor;
            ChartWorkBook chartWorkBook = chartSessionIDInfor.getChartWorkBook();
            ChartCollection chartCollection = (ChartCollection) chartWorkBook.getValue();

            if (chartCollection != null) {
                Object[] cates = null;
                Object[] series = null;
                Object[] data = null;
                Object[][] values = null;
                //cate
                Object cateValue = sessionIDInfor.getParameterValue("cate");
                // A comma-separated value is split into a String array, for example "Q1,Q2" gives
                // ["Q1","Q2"]; a value without a comma becomes a one-element array, and an absent
                // parameter leaves the array null.
                if (cateValue != null) {
                    if (cateValue.toString().indexOf(",") != -1) {
                        cates = cateValue.toString().split(",");
                    } else {
                        cates = new Object[]{
                                cateValue.toString()
                        };
                    }
                }

                //series
                Object seriesValue = sessionIDInfor.getParameterValue("series");
                if (seriesValue != null) {
                    if (seriesValue.toString().indexOf(",") != -1) {
                        series = seriesValue.toString().split(",");
                    } else {
                        series = new Object[]{
                                seriesValue.toString()
                        };
                    }
                }

                //data
                Object dataValue = sessionIDInfor.getParameterValue("value");
                if (dataValue != null) {
                    if (dataValue.toString().indexOf(",") != -1) {
                        data = dataValue.toString().split(",");
                    } else {
                        data = new Object[]{
                                dataValue.toString()
                        };
                    }
                }

                //cates series数据完整 进行新的execute
                if (cates != null && series != null && data != null) {
                    // Data is laid out series by series: with 3 categories and 2 series, data
                    // index 4 gives seriesIndex 4/3 = 1 and cateIndex 4 - 3 = 1, so it lands in
                    // values[1][1]. Cells beyond the supplied data stay null.
                    values = new Object[series.length][cates.length];
                    for (int i = 0; i < data.length; i++) {
                        int seriesIndex = i / cates.length;
                        int cateIndex = i - seriesIndex * cates.length;
                        values[seriesIndex][cateIndex] = data[i];
                    }
                    ReportChartData reportChartData = CustomPlot.customChartData;//占位chartData置为自定义图表的static变量
                    ReportChartData chartData = new ReportChartData(cates, series, values);
                    //cate series赋值的情况明确 调用execute
                    if (sessionIDInfor.chartMapContainsKey("__index__0")) {//做一个判断 防止map中无数据报错
                        Map chartMap = (Map) sessionIDInfor.getObjInChartMap("__index__0");

                        int width = Utils.string2Number(chartMap.get("width").toString()).intValue();
                        int height = Utils.string2Number(chartMap.get("height").toString()).intValue();
                        // A zero or negative size skips painting, so the stored glyph maps keep
                        // their earlier content.
                        if (width > 0 && height > 0) {//保证图表高宽大于零才进行execute
                            ChartPainter chartPainter = chartCollection.createChartPainter(chartData, Calculator.createCalculator(), width, height);
                            Repository repository = new RepositoryDeal(req, sessionIDInfor, 96);
                            // Only existing "<id>__index__<n>" entries are overwritten; nothing is
                            // written to the response here.
                            resetChartPainterValue(res, sessionIDInfor, repository, chartPainter);
                        }
                    }
                }
            }
        }
        //应该在execute后再读出 dealwithchart中会对chartmap进行更新
        String chartId = WebUtils.getHTTPRequestParameter(req, "chartID");
        Object chartobj = sessionIDInfor.getObjInChartMap(chartId);

        //在html页面编辑时若写DoWidgets需要该值 否则无法生成的chartpaint没有id
        Map objTable = (Map) chartobj;
        // chartID is added to the shared session entry only for the template and removed after a
        // successful render; if dealWithTemplate throws IOException, the key stays in the map.
        objTable.put("chartID", chartId);

        try {
            WebUtils.dealWithTemplate(chartHtmlPoistion, res, (Map) chartobj);

            objTable.remove("chartID");//置空原始html上用模板
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    //本地联动用的
    private void dealWithChartPaint(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor) throws Exception {
        // Linkage within the page: this sets the selected index on the painter stored under
        // "chartPaint" and writes no response body.
        String id = WebUtils.getHTTPRequestParameter(req, "chartPaintID");

        Object obj = sessionIDInfor.getObjInChartMap(id);

        if (obj instanceof Map) {//在map中若果不为空 则就是getpainter方法
            Map temp = (Map) obj;
            ChartPainter chartPainter = (ChartPainter) temp.get("chartPaint");

            String value = WebUtils.getHTTPRequestParameter(req, "value");
            //setSelectedIndex
            int selectedIndex = Utils.string2Number(value).intValue();

            chartPainter.setSelectedIndex(selectedIndex);
        }
    }

    //填报页面的联动图表用的
    private void dealWithChartRelated(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor) throws Exception {
        // Recomputes a linked chart on a fill-in page and returns the changed glyph attributes as
        // JSON through writeChartChangeList.
        Repository repository = new RepositoryDeal(req, sessionIDInfor, 96);

        String id = WebUtils.getHTTPRequestParameter(req, "chartLink");

        Object obj = sessionIDInfor.getObjInChartMap(id);
        ChartHyperlink chartHyperlink;

        if (obj instanceof Map) {//在map中若果不为空 则就是getpainter方法
            Map temp = (Map) obj;
            chartHyperlink = (ChartHyperlink) temp.get("chartLink");
            int width = chartHyperlink.getWidth();
            int height = chartHyperlink.getHeight();

            Map hashMap = repository.getReportParameterMap();

            // Request parameters are merged after the report parameters, so a request value
            // replaces a report parameter with the same name.
            hashMap.putAll(WebUtils.parameters4SessionIDInfor(req));


            // The routing keys are dropped so they do not turn into calculator parameters.
            hashMap.remove("op");
            hashMap.remove("chartLink");
            Calculator calculator = getCalculator(hashMap, sessionIDInfor);

            ChartCollection chartCollection = chartHyperlink.getChartCollection();

            ChartPainter chartPainter = dealChartCollection(calculator, chartCollection, width, height);
            // If dealWithChart yields no painter, the response is left empty.
            if (chartPainter == null) {
                return;
            }

            writeChartChangeList(res, sessionIDInfor, repository, chartPainter);
        }
    }

    //首先在chartMap中找是否有相同参数的值 没有则重新计算图表
    private void dealWithChartPopulate(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor) throws Exception {
        // Answers a hyperlink popup request with JSON holding a title, either a url or an iframe
        // (plus optional widget), and a padded size.
        Repository repository = new RepositoryDeal(req, sessionIDInfor, 96);
        String id = WebUtils.getHTTPRequestParameter(req, "chartLink");
        Object obj = sessionIDInfor.getObjInChartMap(id);

        if (!(obj instanceof Map)) {
            return;
        }
        ChartHyperlink chartHyperlink = (ChartHyperlink) ((Map) obj).get("chartLink");

        Map parameterMap = repository.getReportParameterMap();
        parameterMap.putAll(WebUtils.parameters4SessionIDInfor(req));

        int width = chartHyperlink.getWidth();
        int height = chartHyperlink.getHeight();
        //两者选其一 如果该链接对应的图表为图表集则iframe 若对应的值为单一图表则url
        String url = null;
        String iframe = null;
        String widget = null;

        //首先与Map中做判断
        //因为会有可能有这个参数 但是参数的顺序不一样的情况 比如 (a，b） （b,a）
        // 先对map按照key 的顺序进行排序再转成String 就保证了值唯一
        TreeMap treeMap = new TreeMap(parameterMap);
        String paraStr = treeMap.toString();

        // On a cache hit, a collection of more than one chart reads the stored string as iframe
        // HTML, otherwise as a url. Only the single-glyph branch below stores into this cache.
        if (sessionIDInfor.chartMapContainsKey(paraStr)) {//如果里面包含该参数 则直接从session中取值
            if (chartHyperlink.getChartCollection().getChartSize() > 1) {
                iframe = (String) sessionIDInfor.getObjInChartMap(paraStr);
            } else {
                url = (String) sessionIDInfor.getObjInChartMap(paraStr);
            }
        } else {
            // Control keys are removed only before calculation; the cache key above was built
            // while they were still present.
            parameterMap.remove("op");
            parameterMap.remove("chartLink");
            Calculator calculator = getCalculator(parameterMap, sessionIDInfor);

            ChartCollection chartCollection = chartHyperlink.getChartCollection();
            ChartPainter chartPainter = dealChartCollection(calculator, chartCollection, width, height);
            if (chartPainter == null) {
                return;
            }
            // With several glyphs the chart is rendered into a div for an iframe, and paintTag's
            // return value is later parsed as the widget JSON.
            if (chartPainter.getGlyphSize() > 1) {
                Tag div = new Tag("div");
                widget = PaintUtils.paintTag(chartPainter, repository, width, height, null, div, null);
                iframe = div.toHtml();
            } else {
                // The key follows the "<painterID>__index__<n>" form, using the selected glyph;
                // checkoutObject stores the JS map under it and returns the url string that is
                // then cached.
                String id_url = chartPainter.getID() + "__index__" + chartPainter.getSelectedIndex();
                Map map = PaintUtils.chartGlyph2JSMap((ChartGlyph) chartPainter.getGlyph(chartPainter.getSelectedIndex()),
                        chartPainter.getDependence(), width, height, repository);
                url = repository.checkoutObject(map, id_url);

                sessionIDInfor.add2ChartMapWithID(paraStr, url);
            }
        }
        JSONObject json = new JSONObject();
        //按照标题做显示
        json.put("title", chartHyperlink.getChartDigTitle());
        if (url != null) {
            json.put("url", url);
        } else if (iframe != null) {
            json.put("iframe", iframe);
            if (widget != null) {
                json.put("widget", new JSONObject(widget));
            }
        }
        // The popup size is the chart size plus 50 on each side: a 400x300 chart gives 450x350.
        json.put("width", width + 50);
        json.put("height", height + 50);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(json);
        writer.flush();
        writer.close();

    }

    //图表提交 将提交到的参数进行路由 提交到图表相关的ChartCollection的execute代码处执行图表更新
    private void dealWithChartWidget(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor) throws Exception {
        // Chart submission only works on report sessions, because the chart is looked up in the
        // session's report definition; other sessions get no response.
        if (!(sessionIDInfor instanceof ReportSessionIDInfor)) {
            return;
        }
        ReportSessionIDInfor rSessionIDInfor = (ReportSessionIDInfor) sessionIDInfor;
        Repository repository = new RepositoryDeal(req, rSessionIDInfor, 96);
        //图表位置调整传递进来的值是可能是0.5的情况 这边需要double型 然后再取int
        double ww = Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartWidth"));
        double wh = Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartHeight"));
        int width = (int) ww;//可能是0.05
        int height = (int) wh;

        Map map = repository.getReportParameterMap();
        map.putAll(WebUtils.parameters4SessionIDInfor(req));//把req中的参数加进去

        // Routing, size and timestamp keys are removed so that only report parameters reach the
        // calculator.
        map.remove("op");
        map.remove("chartID");

        map.remove("chartWidth");
        map.remove("chartHeight");

        map.remove("__time");

        String url = WebUtils.getHTTPRequestParameter(req, "chartID");
        // chartID starts with "Cells__" or "Float__", both 7 characters long. The rest is split on
        // "__", so "Cells__A1__0" gives paras ["A1","0"].
        String chartKey = url.substring(7);
        String[] paras = chartKey.split("__");

        // Only the first report of the workbook is searched for the cell or float element.
        ECReport ecReport = (ECReport) rSessionIDInfor.getWorkBookDefine().getReport(0);
        ChartPainter chartPainter = null;

        // If neither prefix matches, chartPainter stays null and writeChartChangeList returns
        // without writing anything.
        if (url.startsWith("Cells__")) {
            ColumnRow columnRow = ColumnRow.valueOf(paras[0]);
            CellElement cellElement = ecReport.getCellElement(columnRow.getColumn(), columnRow.getRow());
            Object object = cellElement.getValue();
            if (!(object instanceof ChartCollection)) {
                return;
            }
            // The calculation runs on a clone rather than on the collection held by the cell
            // element.
            ChartCollection chartCollection = (ChartCollection) ((ChartCollection) cellElement.getValue()).clone();
            Calculator calculator = getCalculator(map, rSessionIDInfor);

            chartPainter = dealChartCollection(calculator, chartCollection, width, height);
            if (chartPainter == null) {
                return;
            }
            // The id is set to the same cell key the page sent, so the "<id>__index__<n>" keys
            // built in writeChartChangeList match the stored entries.
            chartPainter.setID("Cells__" + paras[0] + "__" + paras[1]);
        } else if (url.startsWith("Float__")) {
            FloatElement floatElement = ecReport.getFloatElement(paras[0]);
            Object object = floatElement.getValue();
            if (!(object instanceof ChartCollection)) {

                return;
            }
            ChartCollection chartCollection = (ChartCollection) ((ChartCollection) floatElement.getValue()).clone();
            Calculator calculator = getCalculator(map, rSessionIDInfor);

            chartPainter = dealChartCollection(calculator, chartCollection, width, height);
            if (chartPainter == null) {
                return;
            }
            // Float charts are keyed by the element name alone; any further "__" parts of the id
            // are ignored.
            chartPainter.setID("Float__" + paras[0]);
        }

        writeChartChangeList(res, sessionIDInfor, repository, chartPainter);
    }

    /**
     * Re-renders the JS map for each JS-drawn ChartGlyph whose entry already exists in the chart
     * map, and writes nothing to the response.
     */
    private void resetChartPainterValue(HttpServletResponse res, SessionIDInfor sessionIDInfor,
                                        Repository repository, ChartPainter chartPainter) throws Exception {
        if (chartPainter == null) {
            return;
        }
        for (int i = 0; i < chartPainter.getGlyphSize(); i++) {
            if (chartPainter.getGlyph(i) instanceof ChartGlyph && ((ChartGlyph) chartPainter.getGlyph(i)).isJSDraw()) {
                String id = chartPainter.getID() + "__index__" + i;
                if (sessionIDInfor.chartMapContainsKey(id)) {//若map中已有这个id 则更新其内容
                    Map map = PaintUtils.chartGlyph2JSMap((ChartGlyph) chartPainter.getGlyph(i), chartPainter.getDependence(),
                            chartPainter.getWidth(), chartPainter.getHeight(), repository);
                    sessionIDInfor.add2ChartMapWithID(id, map);
                }
            }
        }
    }

    //图表提交 返回提交修改过的chart
    private void writeChartChangeList(HttpServletResponse res, SessionIDInfor sessionIDInfor, Repository repository, ChartPainter chartPainter) throws Exception {
        if (chartPainter == null) {
            return;
        }
        //进行图表链接分析 同样在map中保存着
        String chartIdPara = "ChartPainter__" + chartPainter.getID();
        if (sessionIDInfor.chartMapContainsKey(chartIdPara)) {
            Map chartPaint = (Map) sessionIDInfor.getObjInChartMap(chartIdPara);
            Object o = chartPaint.get("chartPaint");
            if (o instanceof ChartPainter) {
                ChartPainter chartPainterLive = (ChartPainter) o;
                chartPainterLive.removeAllNameObject();
                chartPainterLive.setWidth(chartPainter.getWidth());
                chartPainterLive.setHeight(chartPainter.getHeight());
                for (int i = 0; i < chartPainter.getGlyphSize(); i++) {
                    chartPainterLive.addNamedGlyph(chartPainter.getGlyphName(i), chartPainter.getGlyph(i));
                }
            }
        }

        // Each refreshed glyph adds {"id", "chartAttr"}, and the response is {"attrList": [...]};
        // the list may be empty when no matching entries exist.
        List list = new ArrayList();
        for (int i = 0; i < chartPainter.getGlyphSize(); i++) {
            if (chartPainter.getGlyph(i) instanceof ChartGlyph && ((ChartGlyph) chartPainter.getGlyph(i)).isJSDraw()) {
                String id_url = chartPainter.getID() + "__index__" + i;
                if (sessionIDInfor.chartMapContainsKey(id_url)) {//若map中已有这个id 则更新其内容
                    JSONObject json = new JSONObject();
                    json.put("id", id_url);

                    Map map = PaintUtils.chartGlyph2JSMap((ChartGlyph) chartPainter.getGlyph(i), chartPainter.getDependence(),
                            chartPainter.getWidth(), chartPainter.getHeight(), repository);

                    //这边只需要返回该属性和阅读器进行交互 所以不能用前台保存down的JS
                    json.put("chartAttr", map.get("chartAttr"));

                    // The full map replaces the session entry even though only chartAttr is sent
                    // back.
                    sessionIDInfor.add2ChartMapWithID(id_url, map);

                    list.add(json);
                }
            }
        }
        JSONObject ja = new JSONObject();
        ja.put("attrList", list.toArray());//包含多个属性

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja);
        writer.flush();
        writer.close();
    }

    /**
     * Each map entry becomes a Parameter named by the key's toString. The parameter namespace is
     * pushed before the column-row namespace. For report sessions, the first report and the
     * context book are also set as attributes keyed by their classes.
     */
    private Calculator getCalculator(Map map, SessionIDInfor sessionIDInfor) {
        Iterator iterator = map.entrySet().iterator();

        List list = new ArrayList();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            list.add(new Parameter(entry.getKey().toString(), entry.getValue()));
        }

        ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create((Parameter[]) list.toArray(new Parameter[list.size()]));
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(nameSpace);
        calculator.pushNameSpace(new SimpleColumnRowNameSpace());

        if (sessionIDInfor instanceof ReportSessionIDInfor) {
            calculator.setAttribute(reportClass == null
                    ? (reportClass = loadClass("com.fr.report.Report")) : reportClass,
                    ((ReportSessionIDInfor) sessionIDInfor).getWorkBookDefine().getReport(0)); //向calculator中加入Report
            calculator.setAttribute(tableDataSourceClass == null
                    ? (tableDataSourceClass = loadClass("com.fr.data.TableDataSource")) : tableDataSourceClass,
                    ((ReportSessionIDInfor) sessionIDInfor).getContextBook());
        }
        return calculator;
    }

    /**
     * Class objects loaded on first use by getCalculator and reused after that.
     */
    static Class reportClass;
    static Class tableDataSourceClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError, which is unchecked, so callers need no
     * throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Parses the id the same way as dealWithChartWidget but returns the stored collection itself,
     * without cloning. It returns null for an unknown prefix or a non-chart value.
     */
    private ChartCollection getChartCollection(ReportSessionIDInfor rSessionIDInfor, String urlID) {
        String chartKey = urlID.substring(7);
        String[] paras = chartKey.split("__");

        ECReport ecReport = (ECReport) rSessionIDInfor.getWorkBookDefine().getReport(0);

        if (urlID.startsWith("Cells__")) {
            ColumnRow columnRow = ColumnRow.valueOf(paras[0]);
            CellElement cellElement = ecReport.getCellElement(columnRow.getColumn(), columnRow.getRow());
            Object object = cellElement.getValue();
            if (!(object instanceof ChartCollection)) {
                return null;
            }
            return (ChartCollection) cellElement.getValue();
        } else if (urlID.startsWith("Float__")) {
            FloatElement floatElement = ecReport.getFloatElement(paras[0]);
            Object object = floatElement.getValue();
            if (!(object instanceof ChartCollection)) {
                return null;
            }
            return (ChartCollection) floatElement.getValue();
        }
        return null;
    }

    /**
     * A null result means no painter could be produced; every caller checks for it before writing
     * output.
     */
    private ChartPainter dealChartCollection(Calculator calculator, ChartCollection chartCollection, int width, int height) {
        return ChartHyperlink.dealWithChart(calculator, chartCollection, width, height);
    }
}
