/*
 * Defines a print menu button whose items depend on four flags, one for each print method.
 * createMenuItems turns the flags into menu entries, readXML and writeXML keep them in the
 * template, and equals compares them. The flags are set by their setters or by reading XML. They
 * must be in place before createMenuItems is called, because each call builds the items from the
 * current values.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.ui.Button;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarMenuButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Print button
 */

public final class Print extends ToolBarMenuButton {
    /**
     * Defaults: PDF, applet and flash printing are on, server printing is off, and the XML code
     * relies on these same defaults.
     */
    private boolean pdfPrint = true;
    private boolean appletPrint = true;
    private boolean flashPrint = true;
    private boolean serverPrint = false;

    public Print() {
        super(TemplateUtils.i18nTpl("Print"), IconManager.PRINT.getName());
    }

    public boolean isPDFPrint() {
        return pdfPrint;
    }

    public void setPDFPrint(boolean print) {
        this.pdfPrint = print;
    }

    public boolean isAppletPrint() {
        return appletPrint;
    }

    public void setAppletPrint(boolean print) {
        this.appletPrint = print;
    }

    public boolean isFlashPrint() {
        return flashPrint;
    }

    public void setFlashPrint(boolean print) {
        this.flashPrint = print;
    }

    public boolean isServerPrint() {
        return serverPrint;
    }

    public void setServerPrint(boolean print) {
        this.serverPrint = print;
    }

    /**
     * Create menu items.
     *
     * @return The menu items
     */
    public Button[] createMenuItems() {
        // Items follow a fixed order, PDF, applet, flash, then server, whatever order the flags
        // were set in.
        List<Button> items = new ArrayList<Button>();

        if (pdfPrint) {
            items.add(new PDFPrint());
        }

        if (appletPrint) {
            items.add(new AppletPrint());
        }

        if (flashPrint) {
            items.add(new FlashPrint());
        }

        if (serverPrint) {
            items.add(new ServerPrint());
        }

        // If all four flags are false, the result is an empty array, not null.
        return (Button[]) items.toArray(new Button[items.size()]);

    }

    /**
     * 读取
     *
     * @param reader The reader responsible for reading the component properties
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a child node named PrintButtons changes the flags, and a missing attribute falls
        // back to the field default, so XML without a flag leaves that flag at its default.
        if (reader.isChildNode() && reader.getTagName().equals("PrintButtons")) {
            this.setPDFPrint(reader.getAttrAsBoolean("pdfPrint", true));
            this.setAppletPrint(reader.getAttrAsBoolean("appletPrint", true));
            this.setFlashPrint(reader.getAttrAsBoolean("flashPrint", true));
            this.setServerPrint(reader.getAttrAsBoolean("serverPrint", false));
        }
    }

    /**
     * 写出
     *
     * @param writer The writer responsible for writing the component properties
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only non-default flags are written. With PDF off and server on, the tag carries
        // pdfPrint="false" and serverPrint="true" and nothing else, and readXML restores the rest
        // from its defaults.
        writer.startTAG("PrintButtons");
        if (!pdfPrint) {
            writer.attr("pdfPrint", pdfPrint);
        }
        if (!appletPrint) {
            writer.attr("appletPrint", appletPrint);
        }
        if (!flashPrint) {
            writer.attr("flashPrint", flashPrint);
        }
        if (serverPrint) {
            writer.attr("serverPrint", serverPrint);
        }
        writer.end();
    }

    /**
     * 重写equals判断相等性
     */
    public boolean equals(Object object) {
        // A null argument and a non-Print object both return false. Two Print buttons are equal
        // only when the base state and all four flags match.
        if (object == null) {
            return false;
        }

        if (object instanceof Print) {
            Print comparedButton = (Print) object;

            return (super.equals(object)
                    && this.isAppletPrint() == comparedButton.isAppletPrint()
                    && this.isFlashPrint() == comparedButton.isFlashPrint()
                    && this.isPDFPrint() == comparedButton.isPDFPrint()
                    && this.isServerPrint() == comparedButton.isServerPrint());
        }

        return false;
    }
}
