/*
 * Pairs one toolbar with its place on the page, TOP (0) or BOTTOM (1), and stores both in XML.
 * writeXML puts the place in a location attribute and the toolbar, when there is one, inside a
 * ToolBar child; readXML reads back the same shape. Three factory methods build the stock
 * toolbars: all begin with the same five page-navigation widgets and differ in the buttons that
 * follow. equals and clone cover both the place and the toolbar.
 */
package com.fr.report.web;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.ui.ToolBar;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.impl.Email;
import com.fr.report.web.ui.impl.Export;
import com.fr.report.web.ui.impl.Print;
import com.fr.report.web.ui.impl.page.First;
import com.fr.report.web.ui.impl.page.Last;
import com.fr.report.web.ui.impl.page.Next;
import com.fr.report.web.ui.impl.page.PageNavi;
import com.fr.report.web.ui.impl.page.Previous;
import com.fr.report.web.ui.impl.write.Submit;
import com.fr.report.web.ui.impl.write.Verify;

/**
 * A toolbar of a report page and where it stands: above the report (top) or below it.
 */
public class ToolBarManager implements XMLable {

    public static final String XML_TAG = "ToolBarManager";

    public static final int TOP = 0;
    public static final int BOTTOM = 1;

    /**
     * May be null, as after the no-argument constructor; writeXML then leaves out the ToolBar
     * child, and clone leaves the copy's toolbar null.
     */
    private ToolBar toolBar;
    /**
     * Only TOP and BOTTOM are defined, but setLocation and readXML store whatever int they are
     * given.
     */
    private int location = TOP;

    public ToolBarManager() {
    }

    public ToolBarManager(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    /**
     * The toolbar of page view: page navigation, print, export and e-mail.
     */
    public static ToolBarManager createDefaultToolBar() {
        // Each call builds new widget instances, so a caller can change the returned toolbar
        // without affecting toolbars from other calls.
        return new ToolBarManager(new ToolBar(new Widget[]{
                new First(), new Previous(), new PageNavi(), new Next(), new Last(),
                new Print(), new Export(), new Email()}));
    }

    /**
     * The toolbar of fill-in: page navigation, submit, verify, print and export.
     */
    public static ToolBarManager createDefaultWriteToolBar() {
        return new ToolBarManager(new ToolBar(new Widget[]{
                new First(), new Previous(), new PageNavi(), new Next(), new Last(),
                new Submit(), new Verify(), new Print(), new Export()}));
    }

    /**
     * The toolbar of the analysis view: page navigation, print and export.
     */
    public static ToolBarManager createDefaultViewToolBar() {
        return new ToolBarManager(new ToolBar(new Widget[]{
                new First(), new Previous(), new PageNavi(), new Next(), new Last(),
                new Print(), new Export()}));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing location attribute falls back to TOP, the field's initial value.
            location = reader.getAttrAsInt("location", TOP);
        }
        if (reader.isChildNode() && "ToolBar".equals(reader.getTagName())) {
            // A fresh ToolBar is filled and only then assigned, replacing any toolbar held before.
            ToolBar tb = new ToolBar();
            reader.readXMLObject(tb);
            toolBar = tb;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // location is written even when it is TOP, so every saved element carries the attribute.
        writer.startTAG(XML_TAG).attr("location", location);
        if (toolBar != null) {
            writer.startTAG("ToolBar");
            toolBar.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof ToolBarManager && ((ToolBarManager) obj).location == location
                && ComparatorUtils.equals(((ToolBarManager) obj).toolBar, toolBar);
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBarManager cloned = (ToolBarManager) super.clone();
        if (toolBar != null) {
            // The copy gets its own ToolBar object instead of sharing this one.
            cloned.toolBar = (ToolBar) toolBar.clone();
        }
        return cloned;
    }
}
