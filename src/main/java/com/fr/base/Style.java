/*
 * Holds the look of a report element as one value that is never altered after it is built. Every
 * Style in use starts from the shared DEFAULT_STYLE; each derive method shallow-copies its
 * receiver through copy, changes one property or one border group on the copy, and answers it,
 * leaving the receiver as it was. Because of that, getInstance can hand out the shared default,
 * and one Style can sit on many elements at once. equals compares every property, while hashCode
 * mixes only part of them.
 */
package com.fr.base;

import com.fr.base.background.Background;
import com.fr.base.core.ComparatorUtils;

import java.awt.Color;
import java.io.Serializable;
import java.text.Format;

/**
 * The look of a cell or float element: font, background, four borders, alignment, text layout,
 * image layout, format and spacing. A Style never changes; every derive method answers a new
 * Style that differs in the one property, so one instance can be shared by many elements.
 * <p>
 * Alignments use the SwingConstants codes: 0 center, 1 top, 2 left, 3 bottom, 4 right, and 6 for
 * distributed (horizontal only). Text style: 0 wraps, 1 single line, 2 single line that shrinks
 * the font to fit, 3 multiple lines that shrink the font to fit. Image layout and border line
 * styles are the codes GraphHelper draws (layout 1: the image in its own size at the aligned
 * place; border 0 none, 1 thin).
 */
public final class Style implements Serializable, Cloneable {
    private static final long serialVersionUID = 2497468358744421468L;

    /**
     * Names for the text style codes of the class comment; a new Style starts with the wrap code.
     */
    private static final int TEXTSTYLE_WRAPTEXT = 0;
    private static final int TEXTSTYLE_SINGLELINE = 1;
    private static final int TEXTSTYLE_SINGLELINEADJUSTFONT = 2;
    private static final int TEXTSTYLE_MULTILINEADJUSTFONT = 3;

    /**
     * Values of the vertical text flag; 0, horizontal text, is the default.
     */
    private static final int VERTICALTEXT = 1;
    private static final int HORIZONTALTEXT = 0;

    /**
     * Left and right padding of the default style.
     */
    private static final int DEFAULT_PADDING = 2;

    /**
     * The style every element has when none is set.
     */
    public static final Style DEFAULT_STYLE = new Style();

    /**
     * The default style with a thin black line on all four sides.
     */
    public static final Style BORDER_STYLE = DEFAULT_STYLE.deriveBorder(1, Color.black, 1, Color.black,
            1, Color.black, 1, Color.black);

    /**
     * These initial values are the whole of DEFAULT_STYLE, since the private constructor sets
     * nothing; any style reached through getInstance or a derive method carries them unless a
     * derive call replaced them.
     */
    private FRFont frFont = FRFont.getInstance();
    /**
     * A null background is a stored value, and it is what the default style holds.
     */
    private Background background = null;

    /**
     * Each side has a line style code and its own color; all sides start at 0 with black, so
     * setting only a line style shows a black line.
     */
    private int borderTop = 0;
    private Color borderTopColor = Color.black;
    private int borderLeft = 0;
    private Color borderLeftColor = Color.black;
    private int borderBottom = 0;
    private Color borderBottomColor = Color.black;
    private int borderRight = 0;
    private Color borderRightColor = Color.black;

    /**
     * Defaults are 2 (left) horizontally and 0 (center) vertically, in the alignment codes of the
     * class comment.
     */
    private int horizontalAlignment = 2;
    private int verticalAlignment = 0;
    private int textStyle = TEXTSTYLE_WRAPTEXT;
    private int verticalText = HORIZONTALTEXT;
    private int rotation = 0;
    private int imageLayout = 1;
    /**
     * A null format is kept as it is; nothing in this class puts a default format in its place.
     */
    private Format format = null;

    /**
     * Both paddings start at DEFAULT_PADDING, while spacing before, after and between lines starts
     * at 0.
     */
    private int paddingLeft = DEFAULT_PADDING;
    private int paddingRight = DEFAULT_PADDING;
    private int spacingBefore = 0;
    private int spacingAfter = 0;
    private int lineSpacing = 0;

    /**
     * Private, so the static DEFAULT_STYLE is the only Style built from scratch here; every other
     * one comes from copy.
     */
    private Style() {
    }

    /**
     * Answers the shared default itself, not a copy; since no method of Style changes its
     * receiver, a caller cannot alter the default through this reference.
     */
    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    /**
     * Goes through deriveFRFont, so a null font gives a style with the default font.
     */
    public static Style getInstance(FRFont frFont) {
        return DEFAULT_STYLE.deriveFRFont(frFont);
    }

    public static Style getInstance(Background background) {
        return DEFAULT_STYLE.deriveBackground(background);
    }

    /**
     * Object.clone copies field by field, so the font, background, colors and format objects are
     * shared with the receiver, not duplicated. Style implements Cloneable, so the catch only
     * turns the checked exception into an unchecked one.
     */
    private Style copy() {
        try {
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * A null font falls back to the default font.
     */
    public Style deriveFRFont(FRFont frFont) {
        Style s = copy();
        // Null is replaced here, so this method never stores a null font.
        s.frFont = frFont == null ? FRFont.getInstance() : frFont;
        return s;
    }

    public Background getBackground() {
        return background;
    }

    /**
     * Unlike deriveFRFont, null is stored as given, which leaves the style with no background.
     */
    public Style deriveBackground(Background background) {
        Style s = copy();
        s.background = background;
        return s;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public Color getBorderTopColor() {
        return borderTopColor;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public Color getBorderLeftColor() {
        return borderLeftColor;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public Color getBorderBottomColor() {
        return borderBottomColor;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public Color getBorderRightColor() {
        return borderRightColor;
    }

    /**
     * Sets all four borders, in the order top, bottom, left, right.
     */
    public Style deriveBorder(int top, Color topColor, int bottom, Color bottomColor,
                              int left, Color leftColor, int right, Color rightColor) {
        // Arguments come top, bottom, left, right, while the fields are declared top, left,
        // bottom, right; BORDER_STYLE passes the same values for every side, so the order makes no
        // difference there.
        Style s = copy();
        s.borderTop = top;
        s.borderTopColor = topColor;
        s.borderBottom = bottom;
        s.borderBottomColor = bottomColor;
        s.borderLeft = left;
        s.borderLeftColor = leftColor;
        s.borderRight = right;
        s.borderRightColor = rightColor;
        return s;
    }

    /**
     * Changes one side only; the other three sides keep the receiver's line style and color.
     */
    public Style deriveBorderTop(int top, Color topColor) {
        Style s = copy();
        s.borderTop = top;
        s.borderTopColor = topColor;
        return s;
    }

    public Style deriveBorderLeft(int left, Color leftColor) {
        Style s = copy();
        s.borderLeft = left;
        s.borderLeftColor = leftColor;
        return s;
    }

    public Style deriveBorderBottom(int bottom, Color bottomColor) {
        Style s = copy();
        s.borderBottom = bottom;
        s.borderBottomColor = bottomColor;
        return s;
    }

    public Style deriveBorderRight(int right, Color rightColor) {
        Style s = copy();
        s.borderRight = right;
        s.borderRightColor = rightColor;
        return s;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * The code is stored as given; any range is left to the caller.
     */
    public Style deriveHorizontalAlignment(int horizontalAlignment) {
        Style s = copy();
        s.horizontalAlignment = horizontalAlignment;
        return s;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public Style deriveVerticalAlignment(int verticalAlignment) {
        Style s = copy();
        s.verticalAlignment = verticalAlignment;
        return s;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public Style deriveTextStyle(int textStyle) {
        Style s = copy();
        s.textStyle = textStyle;
        return s;
    }

    public int getVerticalText() {
        return verticalText;
    }

    public Style deriveVerticalText(int verticalText) {
        Style s = copy();
        s.verticalText = verticalText;
        return s;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * The rotation in degrees, kept within -90..90 as the exporters expect.
     */
    public Style deriveRotation(int rotation) {
        // Clamping example: 120 gives 90, -135 gives -90, and 45 stays 45.
        Style s = copy();
        s.rotation = Math.max(-90, Math.min(90, rotation));
        return s;
    }

    public int getImageLayout() {
        return imageLayout;
    }

    public Style deriveImageLayout(int imageLayout) {
        Style s = copy();
        s.imageLayout = imageLayout;
        return s;
    }

    public Format getFormat() {
        return format;
    }

    public Style deriveFormat(Format format) {
        Style s = copy();
        s.format = format;
        return s;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public Style derivePaddingLeft(int paddingLeft) {
        Style s = copy();
        s.paddingLeft = paddingLeft;
        return s;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public Style derivePaddingRight(int paddingRight) {
        Style s = copy();
        s.paddingRight = paddingRight;
        return s;
    }

    public int getSpacingBefore() {
        return spacingBefore;
    }

    public Style deriveSpacingBefore(int spacingBefore) {
        Style s = copy();
        s.spacingBefore = spacingBefore;
        return s;
    }

    public int getSpacingAfter() {
        return spacingAfter;
    }

    public Style deriveSpacingAfter(int spacingAfter) {
        Style s = copy();
        s.spacingAfter = spacingAfter;
        return s;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public Style deriveLineSpacing(int lineSpacing) {
        Style s = copy();
        s.lineSpacing = lineSpacing;
        return s;
    }

    /**
     * The identity test only spares the field walk when the same instance, such as DEFAULT_STYLE,
     * is compared with itself.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Style)) {
            return false;
        }
        Style o = (Style) obj;
        // Object fields go through ComparatorUtils.equals and numeric fields through ==, so all
        // twenty-one properties must match.
        return ComparatorUtils.equals(frFont, o.frFont)
                && ComparatorUtils.equals(background, o.background)
                && borderTop == o.borderTop && ComparatorUtils.equals(borderTopColor, o.borderTopColor)
                && borderLeft == o.borderLeft && ComparatorUtils.equals(borderLeftColor, o.borderLeftColor)
                && borderBottom == o.borderBottom && ComparatorUtils.equals(borderBottomColor, o.borderBottomColor)
                && borderRight == o.borderRight && ComparatorUtils.equals(borderRightColor, o.borderRightColor)
                && horizontalAlignment == o.horizontalAlignment
                && verticalAlignment == o.verticalAlignment
                && textStyle == o.textStyle
                && verticalText == o.verticalText
                && rotation == o.rotation
                && imageLayout == o.imageLayout
                && ComparatorUtils.equals(format, o.format)
                && paddingLeft == o.paddingLeft
                && paddingRight == o.paddingRight
                && spacingBefore == o.spacingBefore
                && spacingAfter == o.spacingAfter
                && lineSpacing == o.lineSpacing;
    }

    /**
     * Mixes the font's hash, the classes of background and format, the border line styles,
     * alignments, text style, vertical text and rotation; border colors, image layout, paddings
     * and spacings are left out, so styles differing only there share a hash. For DEFAULT_STYLE
     * the border step adds 0 and the alignment step adds 2 * 11 + 0 = 22 after multiplying by 31.
     */
    public int hashCode() {
        int h = frFont == null ? 0 : frFont.hashCode();
        h = h * 31 + (background == null ? 0 : background.getClass().hashCode());
        h = h * 31 + borderTop + borderLeft * 3 + borderBottom * 5 + borderRight * 7;
        h = h * 31 + horizontalAlignment * 11 + verticalAlignment;
        h = h * 31 + textStyle * 13 + verticalText * 17 + rotation;
        h = h * 31 + (format == null ? 0 : format.getClass().hashCode());
        return h;
    }

    public Object clone() throws CloneNotSupportedException {
        // The style never changes, but callers clone it like other values.
        return super.clone();
    }

    /**
     * Only font, background, alignments and format are printed, so two unequal styles can give the
     * same text.
     */
    public String toString() {
        return "Style[font=" + frFont + ", background=" + background + ", hAlign=" + horizontalAlignment
                + ", vAlign=" + verticalAlignment + ", format=" + format + "]";
    }
}
