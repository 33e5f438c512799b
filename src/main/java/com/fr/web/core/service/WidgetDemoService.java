/*
 * Serves the widget demo page for the "wd" action, with no report session needed.
 */
package com.fr.web.core.service;

import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WidgetDemoService extends NoSessionIDService {
	
	public static WidgetDemoService WIDGET_DEMO_SERVICE = new WidgetDemoService();

    public boolean accept(String name) {
 		return "wd".equals(name);
 	}

    public void process(HttpServletRequest req, HttpServletResponse res, String name) throws Exception {
    	// The name is not checked again here, since accept only admits "wd".
    	WebUtils.dealWithTemplate("/com/fr/web/core/js/demo/demo.html", res);
    }

    public static WidgetDemoService getInstance() {
        return WIDGET_DEMO_SERVICE;
    }
}
