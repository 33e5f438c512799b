/*
 * Named template chartlet that carries a preset parameter map; those parameters are merged into
 * each request's parameters before the base class builds the session.
 */
package com.fr.fs.web;

import com.fr.web.TemplateChartlet;
import com.fr.web.core.SessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FSChartlet extends TemplateChartlet {
    
    private Map parameterMap;

    /**
     * 构造函数.
     * @param name 名字
     * @param parameterMap 参数
     */
    public FSChartlet(String name, Map parameterMap) {
        super(name);
        this.parameterMap = parameterMap;
    }
    
    public SessionIDInfor createSessionIDInfor(HttpServletRequest request,
            String sessionIDStr, Map parameterMap) throws Exception {
        // putAll writes into the caller's map, and preset values replace request values that have
        // the same key.
        parameterMap.putAll(this.parameterMap);
        return super.createSessionIDInfor(request, sessionIDStr, parameterMap);
    }

}
