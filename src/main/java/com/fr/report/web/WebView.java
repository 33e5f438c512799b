/*
 * Analysis-view settings: only the toolbars and listeners of WebContent, written inside a WebView
 * element, with the same three events as page view.
 */
package com.fr.report.web;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.web.ui.WebContentUtils;

/**
 * The analysis view settings: its toolbars and listeners.
 */
public class WebView extends WebContent {

    public static final String XML_TAG = "WebView";

    public String[] supportedEvents() {
        return new String[]{WebContentUtils.EVENT_STARTLOAD, WebContentUtils.EVENT_AFTERLOAD,
                WebContentUtils.EVENT_TABCHANGE};
    }

    /**
     * There is no reading override, so WebContent.readXML handles all input.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof WebView && super.equals(obj);
    }
}
