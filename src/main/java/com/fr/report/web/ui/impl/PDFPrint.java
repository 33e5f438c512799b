package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public final class PDFPrint extends ToolBarButton {

    /**
     * Whether the print action uses a popup.
     */
    private boolean isPopup = false;

    public PDFPrint() {
        super(TemplateUtils.i18nTpl("Utils-Print[Client]"), IconManager.PDFPRINT.getName());
    }

    public boolean isPopup() {
        return isPopup;
    }

    public void setPopup(boolean popup) {
        isPopup = popup;
    }

    /**
     * Click action.
     *
     * @param repository The repository.
     *
     * @return The action notified while clicking on the button.
     */
    protected JavaScriptImpl clickAction(Repository repository) {
        // The popup flag is read at click time, so changes made after construction take effect.
        return new JavaScriptImpl(WebContentUtils.getPDFPrintAction(repository, isPopup));
    }

    /**
     * 读取
     *
     * @param reader The reader responsible for reading the component properties
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Any non-null element value turns popup on, even the text "false"; popup is never
        // switched back off while reading.
        if (reader.isChildNode() && reader.getTagName().equals("isPopup")) {
            if (reader.getElementValue() != null) {
                this.setPopup(true);
            }
        }
    }

    /**
     * 写出
     *
     * @param writer The writer responsible for writing the component properties
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only true is written, because false is the default and an absent tag leaves it false.
        if (isPopup) {
            writer.startTAG("isPopup").textNode(String.valueOf(isPopup)).end();
        }
    }
}
