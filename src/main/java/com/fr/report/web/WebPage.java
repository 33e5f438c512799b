/*
 * Page-view settings: three flags, plus the toolbars and listeners inherited from WebContent, read
 * from and written to a WebPage element. writeXML writes a flag only when it differs from its
 * default (isPage true, showAsImage and autoScale false). readXML applies those same defaults when
 * an attribute is missing, so a write followed by a read restores every flag.
 */
package com.fr.report.web;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.ui.WebContentUtils;

/**
 * The page view settings: whether the report is cut into pages, drawn as an image, and scaled
 * to the window.
 */
public class WebPage extends WebContent {

    public static final String XML_TAG = "WebPage";

    private boolean pageView = true;
    private boolean showAsImage = false;
    private boolean autoScale = false;

    public boolean isPageView() {
        return pageView;
    }

    public void setPageView(boolean pageView) {
        this.pageView = pageView;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    public boolean isAutoScale() {
        return autoScale;
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    /**
     * Page view offers start-load, after-load and tab-change events; unlike fill-in, it has no
     * cell-select event.
     */
    public String[] supportedEvents() {
        return new String[]{WebContentUtils.EVENT_STARTLOAD, WebContentUtils.EVENT_AFTERLOAD,
                WebContentUtils.EVENT_TABCHANGE};
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Each attribute is read with the default that writeXML leaves out; for example, an
            // element with no isPage attribute gives true.
            pageView = reader.getAttrAsBoolean("isPage", true);
            showAsImage = reader.getAttrAsBoolean("showAsImage", false);
            autoScale = reader.getAttrAsBoolean("autoScale", false);
        }
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (!pageView) {
            writer.attr("isPage", pageView);
        }
        if (showAsImage) {
            writer.attr("showAsImage", showAsImage);
        }
        if (autoScale) {
            writer.attr("autoScale", autoScale);
        }
        // The inherited content is written after this tag's attributes, so it ends up as children
        // of the WebPage element.
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof WebPage) || !super.equals(obj)) {
            return false;
        }
        WebPage other = (WebPage) obj;
        return other.pageView == pageView && other.showAsImage == showAsImage && other.autoScale == autoScale;
    }
}
