package com.fr.web.core;

import com.fr.base.core.html.Tag;

import javax.servlet.http.HttpServletRequest;

/**
 * Pieces of HTML the services write.
 */
public class HTMLWriterUtils {

    private HTMLWriterUtils() {
    }

    /**
     * The form that posts the registration details as __parameters__ with op=reg_intranet.
     */
    public static Tag writeRegForm(HttpServletRequest req) {
        return new Tag("form").attr("method", "post").attr("action", WebUtils.createServletURL(req))
                .sub(new Tag("input").attr("type", "hidden").attr("name", "op").attr("value", "reg_intranet"))
                .sub(new Tag("input").attr("type", "hidden").attr("name", "__parameters__").attr("value", "{}"));
    }
}
