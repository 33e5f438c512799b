/*
 * Paints a barcode for a text value, centred in the cell, taking the font, the foreground and a
 * plain background colour from the cell style. The text is checked once when it is set, and paint
 * draws nothing when that check has left it null.
 */
package com.fr.report.painter;

import com.fr.base.AbstractPainter;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.core.barcode.BarCodeUtils;
import com.fr.report.core.barcode.BarcodeException;
import com.fr.report.core.barcode.BarcodeImpl;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * 条码绘制Painter
 *
 */
public class BarcodePainter extends AbstractPainter {

    //文本
    private String text = null;
    //条码属性
    private BarcodeAttr barcodeAttr;

    public BarcodePainter(BarcodeAttr attr, String text) {
        this.barcodeAttr = attr;
        setText(text);
    }

    public BarcodeAttr getBarcodeAttr() {
        return barcodeAttr;
    }

    public void setBarcodeAttr(BarcodeAttr attr) {
        this.barcodeAttr = attr;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Text containing Chinese characters is stored as null, which makes paint skip the cell.
        if (StringUtils.containChinese(text)) {
            this.text = null;
            return;
        }
        this.text = text;
    }

    public void paint(Graphics g, int w, int h, int hAlign, Style style) {
        int x, y;
        if (this.text == null) {
            return;
        }
        try {
            BarcodeImpl impl = BarCodeUtils.getBarcodeImpl(this);
            // Without a font in the style, the barcode keeps its own font and foreground.
            if (style.getFRFont() != null) {
                impl.setFont(style.getFRFont());
                impl.setForeground(style.getFRFont().getForeground());
            }

            Background b = style.getBackground();
            // Only a ColorBackground carries a single colour; other background kinds leave the
            // barcode's own background in place.
            if (b != null && b instanceof ColorBackground) { //按单元格样式设置背景色
                impl.setBackground(((ColorBackground) b).getColor());
            }

            // Centres the barcode: for w = 100 and a barcode width of 60, x = 20. A barcode wider
            // than the cell gives a negative offset.
            x = (int) ((w - impl.getWidth()) / 2);
            y = (int) ((h - impl.getHeight()) / 2);

            impl.draw((Graphics2D) g, (int) x, (int) y);
        } catch (BarcodeException ex) {
            // A barcode that cannot be built or drawn is logged and painting stops.
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
    }

    /**
     * String that describes this Object, which is mainly used when it is exported to Excel.
     *
     * @return The string of this object
     */
    public String toString() {
        return "";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readXML(XMLableReader reader) {
        //TODO:还没写呢
    }

}
