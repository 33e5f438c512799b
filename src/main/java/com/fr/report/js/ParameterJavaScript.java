/*
 * Builds the client script for the parameter dialog's confirm action: a POST to the
 * dialog_parameters operation whose data is a JSON object of the current parameter names and
 * values, with a call that reloads the content pane once the request completes.
 */
package com.fr.report.js;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.util.Utils;
import com.fr.web.AbstractJavaScript;
import com.fr.web.Repository;

/**
 * 参数界面确定按钮bar.js
 *
 */
public class ParameterJavaScript extends AbstractJavaScript {

    public ParameterJavaScript() {
    }

    public String actionJS(Repository web) {
        StringBuffer js = new StringBuffer();

        js.append("$.ajax({");
        js.append("url:'").append("${servletURL}?op=dialog_parameters&sessionID=${sessionID}").append("',");
        js.append("type:'POST',");
        js.append("data:");

        Parameter[] parameter = this.getParameters();
        JSONObject jo = new JSONObject();
        for (int i = 0; i < parameter.length; i++) {
            String name = parameter[i].getName();
            Object value = parameter[i].getValue();
            // A Formula is sent as its computed result, not as the formula object.
            if (value instanceof Formula) {
                value = ((Formula)value).getResult();
            }

            try {
                jo.put(CodeUtils.cjkEncode(name),
                       CodeUtils.cjkEncode(Utils.objectToString(value)));
            } catch (JSONException ex) {
                // A failed put is logged and that parameter is left out of the posted data; the
                // loop carries on with the rest.
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
        }

        js.append(jo.toString());

        js.append(',');
        js.append("complete : function(){_g().loadContentPane()}");
        js.append("});");

        String ret = js.toString();
        //支持模板写法
        try {
            // The script is passed through template rendering so the ${...} placeholders in the
            // URL can be resolved; on any exception the unrendered text is returned as it is.
            ret = TemplateUtils.render(ret);
        } catch (Exception ex) {

        }
        return ret;
    }
}
