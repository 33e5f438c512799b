/*
 * Draws the cell text as a CurrencyLineImpl graphic sized to the whole cell. A new one is built
 * from the text and attributes on every paint and is given the cell style's font, foreground and
 * plain background colour.
 */
package com.fr.report.painter;

import com.fr.base.AbstractPainter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.CurrencyLineAttr;
import com.fr.report.core.CurrencyLineImpl;
import com.fr.report.core.barcode.BarcodeException;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * 多变线条码painter
 *
 */
public class CurrencyLinePainter extends AbstractPainter {

    // 文本
    private String text = null;
    // 多变线条码属性
    private CurrencyLineAttr attr;

    public CurrencyLinePainter(String text, CurrencyLineAttr attr) {
        setText(text);
        this.attr = attr;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void paint(Graphics g, int w, int h, int hAlign, Style style) {
        // A null text paints nothing, and no CurrencyLineImpl is created.
        if (this.text == null) {
            return;
        }

        try {
            CurrencyLineImpl impl = new CurrencyLineImpl(this.text, this.attr);

            // Font and foreground are applied only when the style has a font; otherwise the
            // graphic keeps its own.
            if (style.getFRFont() != null) {
                impl.setFont(style.getFRFont());
                impl.setForeground(style.getFRFont().getForeground());
            }

            Background b = style.getBackground();
            // Other background kinds are not passed on.
            if (b != null && b instanceof ColorBackground) {
                // 根据单元格样式去设置背景色
                impl.setBackground(((ColorBackground) b).getColor());
            }

            // Drawn at the origin with the full cell width and height, unlike BarcodePainter,
            // which centres by the barcode's own size.
            impl.draw((Graphics2D) g, w, h);
        } catch (BarcodeException ex) {
        }
    }

    /**
     * String that describes this Object, which is mainly used when it is
     * exported to Excel.
     *
     * @return The string of this object
     */
    public String toString() {
        return "";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * reads Painter From File
     *
     * @param reader xmlreader
     */
    public void readXML(XMLableReader reader) {

    }
}
