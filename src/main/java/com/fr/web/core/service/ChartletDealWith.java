/*
 * Renders a standalone chart page for a chart session. dealWidthChartlet obtains a session id
 * through SessionDealWith and returns silently when none exists or it is not registered.
 * dealWithChartHtml then executes the session's chart collection with a session calculator and
 * paints it into a div. It fills one of two HTML templates, chosen by whether the painter holds
 * more than one glyph.
 */
package com.fr.web.core.service;

import com.fr.base.core.html.Tag;
import com.fr.base.file.ConfigManager;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartHyperlink;
import com.fr.chart.ChartPainter;
import com.fr.report.core.PaintUtils;
import com.fr.report.script.Calculator;
import com.fr.web.ChartWorkBook;
import com.fr.web.RepositoryDeal;
import com.fr.web.Weblet;
import com.fr.web.core.ChartSessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 对用户发出的请求进行分发处理
 *
 * 处理Chart请求的. 拼好html给前台.
 *
 */
public class ChartletDealWith {

    private ChartletDealWith() {
    }

    /**
     * 调用ChartletDealWith类的方法. 放在这里进行调用 方便控制SessionIDInfor
     *
     */
    public static void dealWidthChartlet(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        // Returning without output covers both a null id and an id that SessionDealWith does not
        // know.
        String sessionID = SessionDealWith.generateSessionID(req, res, weblet);
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        dealWithChartHtml(req, res, sessionID);
    }

    private static void dealWithChartHtml(HttpServletRequest req, HttpServletResponse resp, String sessionID) throws IOException {
        //读取出参数生成新的chart_collection并执行
        ChartSessionIDInfor sessionIDInfor = (ChartSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        ChartWorkBook chartWorkBook = sessionIDInfor.getChartWorkBook();

        Calculator calculator = sessionIDInfor.createSessionCalculator(req, resp);

        // The chart workbook is registered as the calculator attribute keyed by the lazily loaded
        // TableDataSource class.
        calculator.setAttribute(tableDataSourceClass == null
                ? (tableDataSourceClass = loadClass("com.fr.data.TableDataSource")) : tableDataSourceClass,
                sessionIDInfor.getChartWorkBook());

        // The chart is executed at 300x400, while the painting below uses the workbook's own chart
        // size.
        ChartPainter painter = ChartHyperlink.dealWithChart(calculator, (ChartCollection) chartWorkBook.getValue(), 300, 400);

        Tag div = new Tag("Div");

        String content = PaintUtils.paintTag(painter, new RepositoryDeal(req, sessionIDInfor, 96),
                chartWorkBook.getChartSize().width, chartWorkBook.getChartSize().height, null, div, null);

        Map chartMap = new HashMap();
        //一类是单图表，其余就是集合图表
        chartMap.put("charset", ConfigManager.getInstance().getServerCharset());
        chartMap.put("chartlet_title", sessionIDInfor.getWebTitle());
        // A painter with more than one glyph sends paintTag's return value as "config" to the
        // collection template; a single chart sends the div's HTML instead.
        boolean isCollect = painter.getGlyphSize() > 1 ? true : false;
        if (isCollect) {
            chartMap.put("config", content);
        } else {
            chartMap.put("chartPainter_content", div.toHtml());
        }

        if (isCollect) {
            WebUtils.dealWithTemplate("/com/fr/web/core/js/ChartSimpleChart.html", resp, chartMap);
        } else {
            WebUtils.dealWithTemplate("/com/fr/web/core/js/ChartPainter.html", resp, chartMap);
        }
    }

    /**
     * Filled on first use in dealWithChartHtml and reused after that.
     */
    static Class tableDataSourceClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
