/*
 * Toolbar menu button for the export menu. Six flags choose which PDF, Excel, Word and image items
 * createMenuItems builds, and the three Excel flags are passed into a nested Excel menu. readXML
 * and writeXML keep the flags in a Buttons child element, and equals compares them along with the
 * superclass state.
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

public final class Export extends ToolBarMenuButton {

    /**
     * Each flag defaults to true, so a new Export offers every item until a setter or readXML
     * turns one off.
     */
    private boolean pdfAvailable = true;
    private boolean excelPAvailable = true;
    private boolean excelOAvailable = true;
    private boolean excelSAvailable = true;
    private boolean wordAvailable = true;
    private boolean imageAvailable = true;

    public Export() {
        super(TemplateUtils.i18nTpl("Export"), IconManager.EXPORT.getName());
    }

    public boolean isPdfAvailable() {
        return pdfAvailable;
    }

    public void setPdfAvailable(boolean pdfAvailable) {
        this.pdfAvailable = pdfAvailable;
    }

    public boolean isWordAvailable() {
        return wordAvailable;
    }

    public void setWordAvailable(boolean wordAvailable) {
        this.wordAvailable = wordAvailable;
    }

    public boolean isExcelPAvailable() {
        return excelPAvailable;
    }

    public void setExcelPAvailable(boolean excelPAvailable) {
        this.excelPAvailable = excelPAvailable;
    }

    public boolean isExcelOAvailable() {
        return excelOAvailable;
    }

    public void setExcelOAvailable(boolean excelOAvailable) {
        this.excelOAvailable = excelOAvailable;
    }

    public boolean isExcelSAvailable() {
        return excelSAvailable;
    }

    public void setExcelSAvailable(boolean excelSAvailable) {
        this.excelSAvailable = excelSAvailable;
    }

    /**
     * True when at least one Excel variant is on. With excelP, excelO and excelS all false,
     * createMenuItems leaves the Excel submenu out rather than adding an empty one.
     */
    public boolean isExcelAvailable() {
        return excelPAvailable || excelOAvailable || excelSAvailable;
    }

    public void setImageAvailable(boolean imageAvailable) {
        this.imageAvailable = imageAvailable;
    }

    public boolean isImageAvailable() {
        return imageAvailable;
    }

    /**
     * Create menu item.
     * @return Sub button array.
     */
    public Button[] createMenuItems() {
        List list = new ArrayList();

        if (this.pdfAvailable) {
            list.add(new PDF());
        }
        // The Excel entry is a submenu built from the same three flags, so turning off excelS here
        // hides only the ExcelS item inside it.
        if (isExcelAvailable()) {
            list.add(new Excel(excelPAvailable, excelOAvailable, excelSAvailable));
        }
        if (this.wordAvailable) {
            list.add(new Word());
        }
        if (this.imageAvailable) {
            list.add(new Image());
        }

        // Order is PDF, Excel, Word, Image. With every flag off the array is empty.
        return (Button[]) list.toArray(new Button[list.size()]);
    }

    /**
     * Read button in stream
     *@param reader xmlReader
     **/
    public void readXML(XMLableReader reader) {
        // The superclass reads its own state first, for every node.
        super.readXML(reader);

        // Flags change only when the current child node is named Buttons. Any other node leaves
        // them as they were.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Buttons".equals(tagName)) {
                // True is passed as the fallback for each attribute, so a Buttons element without,
                // say, "word" keeps the Word item enabled.
                this.setPdfAvailable(reader.getAttrAsBoolean("pdf", true));
                this.setWordAvailable(reader.getAttrAsBoolean("word", true));
                this.setExcelPAvailable(reader.getAttrAsBoolean("excelP", true));
                this.setExcelOAvailable(reader.getAttrAsBoolean("excelO", true));
                this.setExcelSAvailable(reader.getAttrAsBoolean("excelS", true));
                this.setImageAvailable(reader.getAttrAsBoolean("image", true));
            }
        }
    }

    /**
     * Write button in stream
     * @param writer xmlwriter
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        
        // Writes one Buttons element holding all six flags after the superclass output. readXML
        // looks them up by these same attribute names, so renaming one here means it is read back
        // as true.
        writer.startTAG("Buttons")
                    .attr("pdf", this.pdfAvailable)
                    .attr("excelP", this.excelPAvailable)
                    .attr("excelO", this.excelOAvailable)
                    .attr("excelS", this.excelSAvailable)
                    .attr("word", this.wordAvailable)
                    .attr("image", this.imageAvailable).end();
    }

    /**
     * Two exports are equal only when the superclass equality holds and all six flags match. Two
     * exports that differ only in, say, imageAvailable are not equal.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Export)) {
            return false;
        }

        Export export = (Export)obj;

        // super.equals is evaluated first, and the flag comparisons run only if it returns true.
        return super.equals(obj) && 
        	isExcelPAvailable() == export.isExcelPAvailable() &&
        	isExcelOAvailable() == export.isExcelOAvailable() &&
        	isExcelSAvailable() == export.isExcelSAvailable() &&
        	isImageAvailable() == export.isImageAvailable() &&
        	isPdfAvailable() == export.isPdfAvailable() &&
        	isWordAvailable() == export.isWordAvailable();
    }
}
