package com.fr.report.cellElement.core;

import com.fr.base.Style;
import com.fr.data.Dictionary;
import com.fr.report.TemplateCellElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.web.ui.ComboBox;
import com.fr.report.web.ui.TableTree;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.WriteUnableRepeatEditor;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Helpers for cell elements: a cell value painted into an image, and the dictionary of the
 * widget of a cell.
 */
public class CellUtils {

    /**
     * Only static helpers; no instances.
     */
    private CellUtils() {
    }

    /**
     * The value painted with the style into an image of the size (in pixels), the background
     * left transparent.
     */
    public static Image value2Image(Object value, int resolution, Style style, int width, int height) {
        return paint(value, resolution, style, width, height, false);
    }

    /**
     * The value painted with the style into an image of the size, over the style's background.
     */
    public static Image value2ImageWithBackground(Object value, int resolution, Style style, int width, int height) {
        return paint(value, resolution, style, width, height, true);
    }

    private static Image paint(Object value, int resolution, Style style, int width, int height, boolean background) {
        // BufferedImage throws on a zero or negative size, so a 0-wide or 0-high cell still gets a
        // 1x1 image. Painting still uses the raw width and height. ARGB leaves unpainted pixels
        // transparent.
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // The background goes first so the content is painted over it.
            if (background) {
                PaintUtils.paintBackground(g, style, width, height);
            }
            PaintUtils.paintContent(g, value, style, width, height, resolution);
        } finally {
            // Disposed in finally so the graphics are released even when painting throws.
            g.dispose();
        }
        return image;
    }

    /**
     * The dictionary of the cell's widget, null when its widget has none.
     */
    public static Dictionary getDictionary(TemplateCellElement ce) {
        // A null cell counts as having no widget; instanceof is false for null, so null is
        // returned.
        Widget widget = ce == null ? null : ce.getWidget();
        if (widget instanceof ComboBox) {
            return ((ComboBox) widget).getDictionary();
        }
        if (widget instanceof WriteUnableRepeatEditor) {
            return ((WriteUnableRepeatEditor) widget).getDictionary();
        }
        if (widget instanceof TableTree) {
            return ((TableTree) widget).getDictionary();
        }
        return null;
    }

    /**
     * Gives the cell's widget the dictionary; a cell whose widget takes none is left as it is.
     */
    public static void setDictionary(TemplateCellElement ce, Dictionary dictionary) {
        Widget widget = ce == null ? null : ce.getWidget();
        // Only these three widget kinds carry a dictionary; a cell with any other widget, or none,
        // is left untouched.
        if (widget instanceof ComboBox) {
            ((ComboBox) widget).setDictionary(dictionary);
        } else if (widget instanceof WriteUnableRepeatEditor) {
            ((WriteUnableRepeatEditor) widget).setDictionary(dictionary);
        } else if (widget instanceof TableTree) {
            ((TableTree) widget).setDictionary(dictionary);
        }
    }
}
