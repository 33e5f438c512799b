package com.fr.report.core;

import com.fr.report.cellElement.CurrencyLineAttr;
import com.fr.report.core.barcode.BarcodeException;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.math.BigDecimal;

/**
 * An amount laid out on a currency line: one column per digit, the integer part's columns left of
 * the decimal point and the decimal part's right of it, each digit centred in its column. The line
 * between the units and the first decimal is drawn red, the lines between groups of three integer
 * digits darker than the others.
 */
public class CurrencyLineImpl {

    private static final Color LINE_COLOR = new Color(0x99, 0xcc, 0xff);
    private static final Color GROUP_LINE_COLOR = new Color(0x33, 0x66, 0x99);
    private static final Color POINT_LINE_COLOR = Color.red;

    private int intPart;
    private int deciPart;
    // the digit of each column, blank for a column the amount doesn't reach
    private char[] digits;
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    private Color foreground = Color.black;
    private Color background = null;

    /**
     * Lays the text out as an amount; a blank text gives empty columns.
     *
     * @throws BarcodeException when the text is not a number or has more integer digits than the
     *                          line has columns
     */
    public CurrencyLineImpl(String text, CurrencyLineAttr attr) throws BarcodeException {
        // With a null attr the defaults apply; negative column counts clamp to 0.
        this.intPart = attr == null ? CurrencyLineAttr.DEFAULT_INT_PART : Math.max(0, attr.getIntPart());
        this.deciPart = attr == null ? CurrencyLineAttr.DEFAULT_DECI_PART : Math.max(0, attr.getDeciPart());
        this.digits = new char[intPart + deciPart];
        // A blank column is left undrawn.
        java.util.Arrays.fill(digits, ' ');
        if (text == null || text.trim().length() == 0) {
            return;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new BarcodeException("Not a number: " + text);
        }
        boolean negative = amount.signum() < 0;
        // The amount is rounded half up to deciPart places; with 2 decimals "12.345" gives
        // "12.35". With deciPart 0 there is no point and no decimal digits.
        String plain = amount.abs().setScale(deciPart, BigDecimal.ROUND_HALF_UP).toPlainString();
        int point = plain.indexOf('.');
        String intDigits = point == -1 ? plain : plain.substring(0, point);
        String deciDigits = point == -1 ? "" : plain.substring(point + 1);
        if (negative) {
            // The minus sign takes an integer column of its own, so -12.5 needs 3 integer columns
            // ("-12").
            intDigits = "-" + intDigits;
        }
        if (intDigits.length() > intPart) {
            throw new BarcodeException("The amount " + text + " needs more than " + intPart + " integer columns.");
        }
        // Integer digits are right-aligned against the point; "12" with intPart 5 fills columns 3
        // and 4.
        intDigits.getChars(0, intDigits.length(), digits, intPart - intDigits.length());
        // Decimal digits start at column intPart. After setScale there are exactly deciPart of
        // them.
        deciDigits.getChars(0, Math.min(deciDigits.length(), deciPart), digits, intPart);
    }

    public void setFont(Font font) {
        if (font != null) {
            this.font = font;
        }
    }

    public void setForeground(Color foreground) {
        if (foreground != null) {
            this.foreground = foreground;
        }
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    /**
     * Draws the line over the whole w x h area, its columns sharing the width equally.
     */
    public void draw(Graphics2D g, int w, int h) {
        int columns = digits.length;
        // With no columns or no area the method returns before touching g.
        if (columns == 0 || w <= 0 || h <= 0) {
            return;
        }
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, w, h);
        }
        double columnWidth = (double) w / columns;
        for (int i = 1; i < columns; i++) {
            int x = (int) Math.round(i * columnWidth);
            // Line i lies left of column i, so the line at intPart is the decimal point. With
            // deciPart 0 no such line is drawn.
            if (i == intPart) {
                g.setColor(POINT_LINE_COLOR);
            } else if (i < intPart && (intPart - i) % 3 == 0) {
                g.setColor(GROUP_LINE_COLOR);
            } else {
                g.setColor(LINE_COLOR);
            }
            g.drawLine(x, 0, x, h);
        }
        g.setFont(font);
        g.setColor(foreground);
        FontMetrics fm = g.getFontMetrics();
        // This centres the font's line height vertically in h.
        int baseline = (h - fm.getHeight()) / 2 + fm.getAscent();
        for (int i = 0; i < columns; i++) {
            if (digits[i] == ' ') {
                continue;
            }
            String digit = String.valueOf(digits[i]);
            int x = (int) Math.round(i * columnWidth + (columnWidth - fm.stringWidth(digit)) / 2);
            g.drawString(digit, x, baseline);
        }
        // The caller's colour and font are restored.
        g.setColor(oldColor);
        g.setFont(oldFont);
    }
}
