/*
 * Adds an optional array of toolbar managers to the settings handled by Observer and keeps both in
 * step through XML, equality and cloning: each method first delegates to Observer and then deals
 * with the ToolBars element. readXML collects every ToolBarManager child of a ToolBars element
 * into a new array. writeXML writes that element only when the array is not null. Subclasses open
 * their own tag around this output.
 */
package com.fr.report.web;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * What a way of showing a report (page view, fill-in, analysis view) sets for its page: its
 * toolbars and the listeners of the content panel's events. No toolbars (null) means the
 * toolbars come from elsewhere, the global setting or the default.
 */
public abstract class WebContent extends Observer implements XMLable {

    /**
     * Null and an empty array differ: null writes no ToolBars element, while an empty array writes
     * an empty one, which reads back as an empty array.
     */
    private ToolBarManager[] toolBarManagers;

    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
        this.toolBarManagers = toolBarManagers;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "ToolBars".equals(reader.getTagName())) {
            // The anonymous reader takes only ToolBarManager children and skips other tags inside
            // ToolBars; the list is final so the inner class can add to it.
            final List list = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && ToolBarManager.XML_TAG.equals(reader.getTagName())) {
                        ToolBarManager tbm = new ToolBarManager();
                        reader.readXMLObject(tbm);
                        list.add(tbm);
                    }
                }
            });
            toolBarManagers = (ToolBarManager[]) list.toArray(new ToolBarManager[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (toolBarManagers != null) {
            writer.startTAG("ToolBars");
            for (int i = 0; i < toolBarManagers.length; i++) {
                toolBarManagers[i].writeXML(writer);
            }
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof WebContent && super.equals(obj)
                && ComparatorUtils.equals(((WebContent) obj).toolBarManagers, toolBarManagers);
    }

    public Object clone() throws CloneNotSupportedException {
        WebContent cloned = (WebContent) super.clone();
        if (toolBarManagers != null) {
            ToolBarManager[] tbms = new ToolBarManager[toolBarManagers.length];
            for (int i = 0; i < tbms.length; i++) {
                // Each manager is cloned so the copy's toolbars can be changed without touching
                // the original's.
                tbms[i] = (ToolBarManager) toolBarManagers[i].clone();
            }
            cloned.toolBarManagers = tbms;
        }
        return cloned;
    }
}
