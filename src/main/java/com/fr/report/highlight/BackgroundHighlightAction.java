/*
 * Replaces the background in a cell's style: actionOn takes the cell's style, or the default style
 * when the cell has none, derives a style carrying the stored background and puts it back on the
 * cell. The background is written as a child of the action's element and read back from a
 * Background child tag.
 */
package com.fr.report.highlight;

import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

/**
 * Gives the cells of its scope another background.
 */
public class BackgroundHighlightAction extends AbstractHighlightAction {
    private Background background;

    public BackgroundHighlightAction() {
    }

    public BackgroundHighlightAction(Background background, int scope) {
        this.background = background;
        setScope(scope);
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    protected void actionOn(CellElement cellElement, Calculator calculator) {
        Style style = cellElement.getStyle();
        // A cell without a style still gets the background, laid over the default style.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        cellElement.setStyle(style.deriveBackground(background));
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            this.background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        BaseXMLUtils.writeBackground(writer, background);
    }
}
