/*
 * Serves the form_ requests of a web form. form_content renders one report of a report session as
 * an HTML div that holds a submit form. form_getsourcevalue evaluates form data sources and
 * returns their values as JSON, and form_setsourcevalue writes a value back through a form data
 * source and prints the outcome. The read and write paths each build a fresh Calculator, push a
 * namespace of the request's session parameters, work on the Form held by a FormSessionIDInfor,
 * and remove the namespace before printing. For the 'all' read, getFormDataValue resolves datasets
 * recursively into a shared JSONObject that NameBindingValueNameSpace exposes to later
 * evaluations, while a list stored on the calculator detects dependency cycles.
 */
package com.fr.web.core.service;

import com.fr.base.ColumnRow;
import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.json.JSONUtils;
import com.fr.data.DataBinding;
import com.fr.data.FormData;
import com.fr.data.impl.DatabaseFormData;
import com.fr.log.DeclareRecordType;
import com.fr.log.FRLogManager;
import com.fr.report.ReportPage;
import com.fr.report.ResultReport;
import com.fr.report.SheetPage;
import com.fr.report.core.ReportUtils;
import com.fr.report.form.Form;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.parser.Ambiguity;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Service;
import com.fr.web.core.TreeHTMLConverter;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.FormCellWriter;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormService implements Service {
    private static FormService FORM_SERVICE = new FormService();

    private FormService() {
    }

    public static FormService getInstance() {
        return FORM_SERVICE;
    }

    /**
     * Claims every order with the form_ prefix, though process acts only on three exact names; any
     * other form_ order produces no output.
     */
    public boolean accept(String order) {
        return order.startsWith("form_");
    }

    public void process(HttpServletRequest request, HttpServletResponse response,
                        String order, String sessionID) throws Exception {
        if ("form_content".equals(order)) {
            readFormContent(order, sessionID, request, response);
        } else if ("form_getsourcevalue".equals(order)) {
            getSourceValue(request, response);
        } else if ("form_setsourcevalue".equals(order)) {
            setSourceValue(request, response);
        }
    }

    /**
     * Renders the report at the reportIndex request parameter as HTML at 96 dpi. The web-write log
     * declaration opened before the try is always closed in finally, and failures inside the try
     * are wrapped by FRLogManager before rethrowing. A missing or non-numeric reportIndex fails
     * earlier, outside that wrapping.
     */
    private static void readFormContent(String order, String sessionID, HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {
        ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        // 服务器上sessionID对象不存在，相当于sessionID过期，那么直接返回到错误页面
        if (info == null) {
            ErrorHandlerHelper.getErrorHandler().error(request, response, new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
            return;
        }

        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "reportIndex"));

        // 从session中取得report
        ResultReport report = info.getReport2Show(reportIndex);

        FRLogManager.declareWebWriteStart(info.getBookPath(), info.getParameterMap4Execute4Consisent(), DeclareRecordType.WEB_WRITE_TYPE_FORM);
        try {
            ReportPage res;

            // The page is derived at 96 dpi, the same value passed to RepositoryDeal below; keep
            // the two in step.
            res = new SheetPage(report).deriveResolution(96);

            // Stays null when the report has no settings or no frozen cell for writing, and the
            // converter then receives null.
            ColumnRow field = null;
            if (report.getReportSettings() != null && report.getReportSettings().getWriteFrozenColumnRow() != null) {
                field = report.getReportSettings().getWriteFrozenColumnRow();
            }

            PrintWriter out = WebUtils.createPrintWriter(response);

            //设置默认的div名为formContentDIV
            Tag div = new Tag("div").cls("formContentDIV");

            Repository dealed = new RepositoryDeal(request, info, 96);

            //只有当网页模式才设置为contentDIV，调整页面中往div分页所需要的长宽
            if (ReportUtils.isWebPageModel(info.getContextBook().getReportWebAttr())) {
                // Sizes the div to the page's web width and height in pixels, e.g. a page 800 wide
                // and 600 high gives width:800px and height:600px.
                div.cls("contentDIV").css("width", res.getWebPageWidth() + "px").css("height", res.getWebPageHeight() + "px");
            }
            TreeHTMLConverter conv = new TreeHTMLConverter(res, new FormCellWriter(dealed, reportIndex),
                    field, dealed, div, true);
            conv.convert();
            // After wrapping, div refers to the center tag, so the form tag appended next becomes
            // a child of center, beside the content div, rather than inside it.
            if (dealed.getBrowser().shouldWrapCenter()) {
                div = new Tag("center").sub(div);
            }
            // The form is named form- plus the report's name, e.g. form-Sheet1 for a report named
            // Sheet1, and carries the class form-submit.
            div.sub(new Tag("form").attr("name", new StringBuffer().append("form-").append(info.getReportName(reportIndex)).toString()).cls("form-submit"));
            div.writeHtml(out);
            out.flush();
            out.close();
        } catch (Exception e) {
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareWebWriteEnd();
        }
    }

    /**
     * Identity key under which getSourceValue stores, on the calculator, the list of dataset names
     * being resolved; getFormDataValue expects that list to be present.
     */
    private static Object DeathLoopGetValue = new Object();
    /**
     * Resolves one dataset's value, first resolving depth first every dataset that feeds one of
     * its parameters through the binding map, so their values are already in result when this
     * dataset evaluates. The name stays on the in-progress list only while it is being resolved.
     * Any exception inside, including a cycle reported by a nested call, is logged and yields null
     * for this name.
     */
    private Object getFormDataValue(String dsName, Map name_binding_map, Form form, Calculator cal, JSONObject result) throws Exception {
        List list = (List) cal.getAttribute(DeathLoopGetValue);
        // A name already on the list means the chain of parameter dependencies has led back to it,
        // e.g. ds1 needs ds2, which needs ds1.
        if (list.contains(dsName)) {
            throw new DeathCycleException(
                    new StringBuffer().append("Death cycle exists at calculating ").append(dsName).toString());
        }
        list.add(dsName);
        FormData tds = null;
        Object value = null;
        try {
            tds = form.getFormData(dsName);
            if (tds != null) {
                Parameter[] para = tds.getParameters(cal);
                for (int k = 0; k < para.length; k++) {
                    // Only parameters whose names are keys of the binding map are dependencies,
                    // and the dataset is the part of the binding before the first dot, e.g. a
                    // parameter p bound to ds1.id depends on ds1.
                    if (name_binding_map.containsKey(para[k].getName())) {
                        String paraBinding = (String) name_binding_map.get(para[k].getName());
                        String paraDSName = paraBinding.split("\\.")[0];
                        // A dataset already present in result is not evaluated again.
                        if (!result.has(paraDSName)) {//先计算所有参数需要的值
                            result.put(paraDSName, getFormDataValue(paraDSName, name_binding_map, form, cal, result));
                        }
                    }
                }
                // Binds on the dataset name itself, as the single-dataset read path does when no
                // valueKey is given.
                DataBinding db = new DataBinding(dsName);
                value = tds.getValue(db, cal);
            }
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        } finally {
            // Removing the name in finally keeps the list accurate even when evaluation fails, so
            // a later sibling that needs the same dataset is not mistaken for a cycle.
            list.remove(dsName);
        }
        return value;
    }

    /**
     * With dsNames set to all, resolves every dataset named in the JSON bindingmap parameter and
     * prints one object keyed by dataset name. Otherwise it evaluates the single dataset named by
     * dsName and prints it under a value key.
     */
    private void getSourceValue(HttpServletRequest request,
                                HttpServletResponse response) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(response);
        String dsName = WebUtils.getHTTPRequestParameter(request, "dsNames");
        if ("all".equals(dsName)) {
            FormSessionIDInfor info = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(WebUtils.getHTTPRequestParameter(request, "sessionID"));
            Form wb = info.getForm2Show();
            String _name_binding_map = WebUtils.getHTTPRequestParameter(request, "bindingmap");
            // Maps each widget name to a binding made of a dataset name followed by dot-separated
            // field names, e.g. name to ds1.user.name.
            Map name_binding_map = JSONUtils.jsonString2Map(_name_binding_map);
            JSONObject result = new JSONObject();
            Calculator cal = Calculator.createCalculator();
            ParameterMapNameSpace pns = ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(request));
            // Shares the result object being filled, so datasets evaluated later can read bound
            // names from values already computed.
            NameBindingValueNameSpace nbns = new NameBindingValueNameSpace(name_binding_map, result);
            cal.pushNameSpace(pns);
            cal.pushNameSpace(nbns);
            // A fresh empty list for each request; getFormDataValue reads and updates it to detect
            // cycles.
            cal.setAttribute(DeathLoopGetValue, new LinkedList());

            Set set = name_binding_map.entrySet();
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String binding = (String) entry.getValue();
                String name = binding.split("\\.")[0];//绑定名称的第一部分为数据集名,剩下的为字段名（多层字段以点隔开）
                // A dataset may already be in result because an earlier entry needed it as a
                // parameter source.
                if (!result.has(name)) {
                    result.put(name, getFormDataValue(name, name_binding_map, wb, cal, result));
                }
            }
            // The namespaces come off in the reverse order of pushing.
            cal.removeNameSpace(nbns);
            cal.removeNameSpace(pns);
            out.print(result);
            out.flush();
            out.close();
        } else {
            String value2Eval = WebUtils.getHTTPRequestParameter(request, "dsName");
            String column = WebUtils.getHTTPRequestParameter(request, "valueKey");
            // Without valueKey the dataset name also serves as the binding, e.g. dsName=ds1 binds
            // ds1.
            if (column == null) {
                column = value2Eval;
            }
            FormSessionIDInfor info = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(WebUtils.getHTTPRequestParameter(request, "sessionID"));

            Form wb = info.getForm2Show();
            FormData tds = wb.getFormData(value2Eval);
            DataBinding db = new DataBinding(column);
            Calculator cal = Calculator.createCalculator();
            ParameterMapNameSpace pns = ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(request));
            cal.pushNameSpace(pns);
            Object value = tds.getValue(db, cal);
            cal.removeNameSpace(pns);
            JSONObject result = new JSONObject();
            result.put("value", value);
            out.print(result);
            out.flush();
            out.close();
        }

    }

    /**
     * Writes the value parameter into the dataset named by dsName and prints the boolean that
     * setValue returns. With iscollect true, a DatabaseFormData still receives the raw value
     * string for valueKey, while any other form data reads value as a JSON object and writes each
     * key as its own binding. A missing or non-true iscollect leads to a single write.
     */
    private void setSourceValue(HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(response);
        boolean value = false;
        String value2Eval = WebUtils.getHTTPRequestParameter(request, "dsName");
        String column = WebUtils.getHTTPRequestParameter(request, "valueKey");
        String _value = WebUtils.getHTTPRequestParameter(request, "value");
        boolean collect = Boolean.valueOf(WebUtils.getHTTPRequestParameter(request, "iscollect"));

        FormSessionIDInfor info = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(WebUtils.getHTTPRequestParameter(request, "sessionID"));

        Form wb = info.getForm2Show();

        FormData tds = wb.getFormData(value2Eval);

        Calculator cal = Calculator.createCalculator();
        ParameterMapNameSpace pns = ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(request));
        cal.pushNameSpace(pns);

        if (collect) {
            if (tds instanceof DatabaseFormData) {
                value = tds.setValue(_value, new DataBinding(column), cal);
            } else {
                JSONObject jsonObj = new JSONObject(_value);
                // e.g. a value of {"a":1,"b":2} gives two setValue calls, on bindings a and b, and
                // the printed result comes from the last call.
                String[] columnNames = JSONObject.getNames(jsonObj);
                for (int i = 0; i < columnNames.length; i++) {
                    DataBinding db = new DataBinding(columnNames[i]);
                    value = tds.setValue(jsonObj.get(columnNames[i]), db, cal);
                }
            }
        } else {
            value = tds.setValue(_value, new DataBinding(column), cal);
        }

        cal.removeNameSpace(pns);
        out.print(value);
        out.flush();
        out.close();
    }

    /**
     * Calculator namespace that resolves a widget name to a value already stored in the shared
     * result by walking the dot-separated parts of its binding. It returns null for names with no
     * binding, for variable kinds other than ColumnRowRange, Ambiguity or String, and while result
     * is still empty.
     */
    private static class NameBindingValueNameSpace extends AbstractNameSpace {

        private JSONObject result;
        Map name_binding_map;

        public NameBindingValueNameSpace(Map name_binding_map, JSONObject result) {
            super();
            this.name_binding_map = name_binding_map;
            this.result = result;
        }

        public Object getVariable(Object var, Calculator calculator) {
            if (this.result == null || this.result.length() <= 0) {
                return null;
            }
            if (this.name_binding_map == null) {
                return null;
            }
            if (!(var instanceof ColumnRowRange) &&
                    !(var instanceof Ambiguity) &&
                    !(var instanceof String)) {
                return null;
            }
            String name = var.toString();
            // e.g. the binding ds1.addr.city reads result's ds1 entry, then its addr object, and
            // returns that object's city entry.
            if (this.name_binding_map.containsKey(name)) {//替换
                String binding = (String) this.name_binding_map.get(name);
                String[] split = binding.split("\\.");
                // split yields no parts for a binding made only of dots, e.g. "..", and such a
                // binding resolves to null.
                if (split.length < 1) {
                    return null;
                }
                JSONObject jObj = this.result;
                for (int i = 0; i < split.length - 1; i++) {//仅取对应的json对象，依据规则，非叶子结点均为json对象
                    if (jObj.has(split[i])) {
                        // If a middle entry exists but is not a JSON object, the caught exception
                        // leaves jObj at its parent and the walk continues from there.
                        try {
                            jObj = jObj.getJSONObject(split[i]);
                        } catch (JSONException e) {
                        }
                    } else {
                        // A missing middle part ends the walk, and the name resolves to null.
                        jObj = null;
                    }
                    if (jObj == null) {
                        break;
                    }
                }
                if (jObj != null) {
                    if (jObj.has(split[split.length - 1])) {
                        try {
                            return jObj.get(split[split.length - 1]);
                        } catch (JSONException e) {
                            return null;
                        }
                    }
                    return null;
                }
                return null;
            }
            return null;
        }
    }
}
