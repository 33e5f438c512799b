/*
 * Holds the web display settings of a workbook and moves them to and from XML. Setters and adders
 * fill plain fields and four lists of import paths. writeXML puts the cache time in an attribute
 * and everything else in child tags. readXML reads them back one event at a time: attributes
 * first, then each child tag. clone gives the copy its own lists and clones of the page, write,
 * view and printer settings.
 */
package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.Printer;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;

import java.util.ArrayList;
import java.util.List;

/**
 * How a workbook is shown in the browser: title, page background, server printer, the settings
 * of the page, write and view modes, imported CSS and JS files and how long a cached result
 * stays valid. A workbook holds one; the server holds a global one, used where the workbook's
 * is missing.
 */
public class ReportWebAttr implements XMLable {
    /**
     * Name of the element that writeXML opens and closes around all the settings.
     */
    public static final String XML_TAG = "ReportWebAttr";

    /**
     * Each of these settings stays null until it is set or read. writeXML leaves out any that is
     * null, except the background, which is handed to BaseXMLUtils.writeBackground as it is.
     */
    private String title = null;
    private Background background = null;
    private Printer printer = null;
    private WebPage webPage = null;
    private WebWrite webWrite = null;
    private WebView webView = null;
    /**
     * The import lists keep insertion order. When filled through addOnce or readPaths they hold no
     * null, empty or repeated path, and each list is written as its own tag of Import children.
     */
    private List cssImportList = new ArrayList();
    private List jsImportList = new ArrayList();
    private List widgetCSSImportList = new ArrayList();
    private List writeCSSImportList = new ArrayList();
    /**
     * Milliseconds a cached result of the template stays valid; 0 means no caching.
     */
    private long cacheValidateTime = 0;

    public ReportWebAttr() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public WebPage getWebPage() {
        return webPage;
    }

    public void setWebPage(WebPage webPage) {
        this.webPage = webPage;
    }

    public WebWrite getWebWrite() {
        return webWrite;
    }

    public void setWebWrite(WebWrite webWrite) {
        this.webWrite = webWrite;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public long getCacheValidateTime() {
        return cacheValidateTime;
    }

    public void setCacheValidateTime(long cacheValidateTime) {
        this.cacheValidateTime = cacheValidateTime;
    }

    /**
     * Count and indexed get go together for looping; get throws IndexOutOfBoundsException for an
     * index outside 0 to count minus one.
     */
    public int getCSSImportCount() {
        return cssImportList.size();
    }

    public String getCSSImport(int index) {
        return (String) cssImportList.get(index);
    }

    /**
     * Adds a CSS path once; a path already present is not added again.
     */
    public void addCSSImport(String css) {
        addOnce(cssImportList, css);
    }

    public void clearCSSImports() {
        cssImportList.clear();
    }

    public int getJSImportCount() {
        return jsImportList.size();
    }

    public String getJSImport(int index) {
        return (String) jsImportList.get(index);
    }

    /**
     * Like addCSSImport, this goes through addOnce, so null, empty or repeated paths are dropped.
     */
    public void addJSImport(String js) {
        addOnce(jsImportList, js);
    }

    public void clearJSImports() {
        jsImportList.clear();
    }

    public int getWidgetCSSImportCount() {
        return widgetCSSImportList.size();
    }

    public String getWidgetCSSImport(int index) {
        return (String) widgetCSSImportList.get(index);
    }

    public void addWidgetCSSImport(String css) {
        addOnce(widgetCSSImportList, css);
    }

    public int getWriteCSSImportCount() {
        return writeCSSImportList.size();
    }

    public String getWriteCSSImport(int index) {
        return (String) writeCSSImportList.get(index);
    }

    public void addWriteCSSImport(String css) {
        addOnce(writeCSSImportList, css);
    }

    /**
     * Shared rule for all four lists: a path is added only when it is non-null, non-empty and not
     * equal (by equals) to an entry already there. Adding "a.css" twice leaves one entry, and
     * adding "" leaves the list unchanged. The contains check scans the list, so each add takes
     * time linear in its size.
     */
    private static void addOnce(List list, String path) {
        if (path != null && path.length() > 0 && !list.contains(path)) {
            list.add(path);
        }
    }

    /**
     * Called once for the element's attributes and once for each child tag. The cache time falls
     * back to 0 when its attribute is missing. A title attribute is taken only when present, so it
     * does not wipe a title already set, and a later Title child replaces it.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.cacheValidateTime = reader.getAttrAsLong("cacheValidateTime", 0);
            String t = reader.getAttrAsString("title", null);
            if (t != null) {
                this.title = t;
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Title".equals(tagName)) {
                this.title = reader.getElementValue();
            } else if ("Background".equals(tagName)) {
                this.background = BaseXMLUtils.readBackground(reader);
            } else if ("Printer".equals(tagName)) {
                // Each nested setting is read into a fresh object and then stored, replacing any
                // earlier one rather than merging into it.
                Printer p = new Printer();
                reader.readXMLObject(p);
                this.printer = p;
            } else if ("WebPage".equals(tagName)) {
                WebPage wp = new WebPage();
                reader.readXMLObject(wp);
                this.webPage = wp;
            } else if ("WebWrite".equals(tagName)) {
                WebWrite ww = new WebWrite();
                reader.readXMLObject(ww);
                this.webWrite = ww;
            } else if ("WebView".equals(tagName)) {
                WebView wv = new WebView();
                reader.readXMLObject(wv);
                this.webView = wv;
            } else if ("CSSImport".equals(tagName)) {
                // readPaths clears the list before filling it, so reading an import tag replaces
                // the paths instead of appending to them.
                readPaths(reader, cssImportList);
            } else if ("JSImport".equals(tagName)) {
                readPaths(reader, jsImportList);
            } else if ("WidgetCSSImport".equals(tagName)) {
                readPaths(reader, widgetCSSImportList);
            } else if ("WriteCSSImport".equals(tagName)) {
                readPaths(reader, writeCSSImportList);
            }
        }
    }

    /**
     * Reads the Import children of the current tag into list, ignoring other child tags. A path
     * comes from the path attribute, or from the element text when that attribute is missing, so
     * both forms are accepted. addOnce drops blank and repeated paths.
     */
    private static void readPaths(XMLableReader reader, final List list) {
        list.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && "Import".equals(r.getTagName())) {
                    String path = r.getAttrAsString("path", null);
                    if (path == null) {
                        path = r.getElementValue();
                    }
                    addOnce(list, path);
                }
            }
        });
    }

    /**
     * Writes the element in the form readXML reads back. cacheValidateTime is written as an
     * attribute only when it is not 0, and readXML's default of 0 restores that case. The title
     * goes in a Title child. The attribute is written right after startTAG because it belongs to
     * the open tag, before any child.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (cacheValidateTime != 0) {
            writer.attr("cacheValidateTime", cacheValidateTime);
        }
        if (title != null) {
            writer.startTAG("Title").textNode(title).end();
        }
        BaseXMLUtils.writeBackground(writer, background);
        if (printer != null) {
            writer.startTAG("Printer");
            printer.writeXML(writer);
            writer.end();
        }
        if (webPage != null) {
            writer.startTAG("WebPage");
            webPage.writeXML(writer);
            writer.end();
        }
        if (webWrite != null) {
            writer.startTAG("WebWrite");
            webWrite.writeXML(writer);
            writer.end();
        }
        if (webView != null) {
            writer.startTAG("WebView");
            webView.writeXML(writer);
            writer.end();
        }
        writePaths(writer, "CSSImport", cssImportList);
        writePaths(writer, "JSImport", jsImportList);
        writePaths(writer, "WidgetCSSImport", widgetCSSImportList);
        writePaths(writer, "WriteCSSImport", writeCSSImportList);
        writer.end();
    }

    /**
     * Writes nothing for an empty list, which readXML also treats as empty. Otherwise it writes
     * one Import child per path, in list order, with the path as an attribute.
     */
    private static void writePaths(XMLPrintWriter writer, String tag, List list) {
        if (list.isEmpty()) {
            return;
        }
        writer.startTAG(tag);
        for (int i = 0; i < list.size(); i++) {
            writer.startTAG("Import").attr("path", (String) list.get(i)).end();
        }
        writer.end();
    }

    /**
     * super.clone copies fields by reference, so the lists are replaced with new ones and the four
     * nested settings with their clones. Title, cache time and background stay as super.clone
     * copied them.
     */
    public Object clone() throws CloneNotSupportedException {
        ReportWebAttr cloned = (ReportWebAttr) super.clone();
        cloned.cssImportList = new ArrayList(cssImportList);
        cloned.jsImportList = new ArrayList(jsImportList);
        cloned.widgetCSSImportList = new ArrayList(widgetCSSImportList);
        cloned.writeCSSImportList = new ArrayList(writeCSSImportList);
        if (webPage != null) {
            cloned.webPage = (WebPage) webPage.clone();
        }
        if (webWrite != null) {
            cloned.webWrite = (WebWrite) webWrite.clone();
        }
        if (webView != null) {
            cloned.webView = (WebView) webView.clone();
        }
        if (printer != null) {
            cloned.printer = (Printer) printer.clone();
        }
        return cloned;
    }
}
