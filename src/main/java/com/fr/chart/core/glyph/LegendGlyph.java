/*
 * Models a legend box that holds LegendItem objects, a font and a position code, and sizes, places
 * and paints them. calculateBounds resets the font to size 1, enlarges it against prefferedSize,
 * then writes the chosen box back into the parentBounds it was given, centred along one edge.
 * refreshItemBounds places each item inside the glyph's bounds with the current font, either in a
 * centred single row or in a grid. draw then paints the items relative to the bounds' top-left
 * corner.
 */
package com.fr.chart.core.glyph;

import com.fr.base.ArrayUtils;
import com.fr.base.FRFont;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.legend.LegendItem;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

public class LegendGlyph extends RectangleGlyph {
    private static final long serialVersionUID = 8315404889874481890L;

    /**
     * MARGIN is the gap between and around items. BORDER_WIDTH is added to the border line size to
     * give the padding on each side.
     */
    public static final int MARGIN = 2;
    public static final int BORDER_WIDTH = 3;

    private LegendItem[] items;
    private FRFont font;
    /**
     * Position codes 1 and 3 lay items out in a row; every other value, including this default 4,
     * stacks them in a column.
     */
    private int position = 4;
    private boolean autoAdjustSize = false;
    private boolean isPaintInSeries;

    public LegendGlyph() {
        isPaintInSeries = false;
    }

    public LegendGlyph(LegendItem[] items) {
        isPaintInSeries = false;
        setItems(items);
    }

    public void setItems(LegendItem[] items) {
        this.items = items;
    }

    public LegendItem[] getItems() {
        return items;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public FRFont getFont() {
        return font;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public int getPosition() {
        return position;
    }

    public void setRoundRect(boolean rr) {
        setRoundBorder(rr);
    }

    public boolean isRoundRect() {
        return isRoundBorder();
    }

    /**
     * The legend offers nothing for selection, so the iterator is always empty.
     */
    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    public void draw(Graphics g, int x) {
        super.draw(g, x);

        Graphics2D g2d = (Graphics2D) g;
        Shape old = g2d.getClip();
        // The clip stops items that don't fit from painting outside the legend. The translate puts
        // the item bounds, which refreshItemBounds computes from a 0,0 origin, into place.
        g2d.clip(getBounds());

        g2d.translate(bounds.getX(), bounds.getY());
        if (getItems() != null) {
            for (int i = 0; i < getItems().length; i++) {
                getItems()[i].draw(g2d, font, x);
            }
        }
        // Undoes the translation and restores the previous clip, so later drawing on the same
        // Graphics is unaffected.
        g2d.translate(-bounds.getX(), -bounds.getY());
        g2d.setClip(old);
    }

    public Dimension2D prefferedSize(Rectangle2D parentBounds, int style) {
        // With null or empty items the preferred size is 0 by 0.
        if (ArrayUtils.isEmpty(getItems())) {
            return new Dimension();
        }

        final int lineWidth = GraphHelper.getLineStyleSize(getBorderStyle());
        double width = 0, height = 0;

        // For example, a border line size of 1 gives padding 4 per side, 8 across both sides.
        int borderWidth = lineWidth + BORDER_WIDTH;
        // positions 1 and 3 lay the items out in a row, the others in a column
        if (position == 1 || position == 3) {
            double tempWidth = 0, tempHeight = 0;

            for (int i = 0; i < getItems().length; i++) {
                Dimension2D size = getItems()[i].prefferedSize(font, style);
                tempWidth += size.getWidth();
                tempHeight = Math.max(tempHeight, size.getHeight());
            }
            // Row size example: padding 4, and three items 30, 40 and 20 wide and up to 12 high,
            // give width 8 + 2*4 + 90 = 106 and height 8 + 2*2 + 12 = 24.
            width = borderWidth * 2 + MARGIN * (getItems().length + 1) + tempWidth;
            height = borderWidth * 2 + 2 * MARGIN + tempHeight;

            // If the row is too wide for the parent, the items wrap into a grid of at least one
            // column. For example, with a parent width of 100: 84/50 gives 1 column and 3 rows, so
            // height = 8 + 4*2 + 3*12 = 52.
            if (width > parentBounds.getWidth()) {
                double maxWidth = 0;
                // Once wrapped, the width is the parent width less one margin per side. The column
                // count is how many of the widest item fit after padding.
                width = parentBounds.getWidth() - 2 * MARGIN;
                for (int i = 0; i < getItems().length; i++) {
                    maxWidth = Math.max(getItems()[i].prefferedSize(font, style).getWidth(), maxWidth);
                }
                int cols = Math.max(1, (int) ((width - borderWidth * 2 - 2 * MARGIN) / maxWidth));
                // Rounds up: 5 items in 2 columns give 2 rows here, and the check below raises
                // that to 3.
                int rows = getItems().length / cols;
                if (rows * cols < getItems().length) {
                    rows++;
                }
                height = borderWidth * 2 + (rows + 1) * MARGIN + rows * tempHeight;
            }
        } else {
            double tempWidth = 0, tempHeight = 0;
            for (int i = 0; i < getItems().length; i++) {
                Dimension2D size = getItems()[i].prefferedSize(font, style);
                tempHeight += size.getHeight();
                tempWidth = Math.max(tempWidth, size.getWidth());
            }
            // Column size mirrors the row case with the axes swapped: heights are summed with
            // margins between and around them, and the width takes the widest item.
            height = borderWidth * 2 + MARGIN * (getItems().length + 1) + tempHeight;
            width = borderWidth * 2 + 2 * MARGIN + tempWidth;
        }

        return new DoubleDimension2D(width, height);
    }

    public void calculateBounds(Rectangle2D parentBounds, int style) {
        if (ArrayUtils.isEmpty(getItems())) {
            return;
        }

        // Resizing always restarts from 1. The loop below then adds one step at a time while the
        // preferred size is strictly smaller than the parent in both directions, and stops at the
        // first size that reaches or exceeds either one.
        font = font.applySize(1.0F);

        //最大fontSize不会超过parentBounds的宽高
        Dimension2D size = prefferedSize(parentBounds, style);
        while (true) {
            if (size.getHeight() < parentBounds.getHeight() && size.getWidth() < parentBounds.getWidth()) {
                font = font.applySize(font.getSize() + 1);
                size = prefferedSize(parentBounds, style);
            } else {
                break;
            }
        }

        if (position == 1 || position == 3) {
            // parentBounds is overwritten in place. Row layouts are centred horizontally on the
            // parent's top edge: parent x 0 and width 400 with a legend 200 wide give x 100.
            // Column layouts are centred vertically on the parent's left edge.
            parentBounds.setFrame(parentBounds.getX() + (parentBounds.getWidth() - size.getWidth()) / 2,
                    parentBounds.getY(), size.getWidth(), size.getHeight());
        } else {
            parentBounds.setFrame(parentBounds.getX(),
                    parentBounds.getY() + (parentBounds.getHeight() - size.getHeight()) / 2,
                    size.getWidth(), size.getHeight());
        }
    }

    public void refreshItemBounds(int style) {
        if (getItems() == null || getItems().length <= 0) {
            return;
        }

        final int lineWidth = GraphHelper.getLineStyleSize(getBorderStyle());
        // Works in the legend's own coordinates from 0, matching the translation done in draw.
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        int borderWidth = lineWidth + BORDER_WIDTH;

        double totalWidth = 0;
        double totalHeight = 0;
        for (int i = 0; i < getItems().length; i++) {
            Dimension2D dim = getItems()[i].prefferedSize(font, style);
            totalWidth += dim.getWidth();
            totalHeight = Math.max(totalHeight, dim.getHeight());
        }

        // When the items fit in one row with padding and margins, they are centred as a block.
        // Width 200 with two 50-wide items gives itemGap 200 - 100 - 2 = 98, so they start at 49
        // and 101 and span 49 to 151.
        if (borderWidth * 2 + MARGIN * (getItems().length + 1) + totalWidth <= width) {
            double itemGap = width - totalWidth - MARGIN * (getItems().length - 1);
            // Every item in the row shares the top offset (height - tallest) / 2.
            double y = height - totalHeight;
            double currentX = 0;
            for (int i = 0; i < getItems().length; i++) {
                double x = itemGap / 2 + currentX;
                Dimension2D dim = getItems()[i].prefferedSize(font, style);
                getItems()[i].setBounds(new Rectangle2D.Double(x, y / 2, dim.getWidth(), dim.getHeight()));
                currentX += dim.getWidth() + MARGIN;
            }
        } else {
            double maxWidth = 0;
            for (int i = 0; i < getItems().length; i++) {
                maxWidth = Math.max(getItems()[i].prefferedSize(font, style).getWidth(), maxWidth);
            }
            // Near-zero widths would blow up the column division, so layout stops and items keep
            // their earlier bounds.
            if (maxWidth < 0.1) {
                return;
            }
            int cols = Math.max(1, (int) ((width - borderWidth * 2 - 2 * MARGIN) / maxWidth));
            int rows = getItems().length / cols;
            if (rows * cols < getItems().length) {
                rows++;
            }
            // Each column gets an equal share of the inner width. Items sit at the left of their
            // cell at preferred size, and rows step by the tallest item's height.
            double itemWidth = (width - borderWidth * 2 - MARGIN * (cols + 1)) / cols;
            for (int i = 0; i < getItems().length; i++) {
                int col = i % cols;
                int row = i / cols;
                double x = itemWidth * col + MARGIN * (col + 1) + borderWidth;
                double y = totalHeight * row + MARGIN * (row + 1) + borderWidth;
                Dimension2D dim = getItems()[i].prefferedSize(font, style);
                getItems()[i].setBounds(new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight()));
            }
        }
    }

    /**
     * Compares superclass state, font, position, autoAdjustSize and the items element by element.
     * A null item array never equals a non-null one. isPaintInSeries is not compared.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof LegendGlyph)) {
            return false;
        }

        LegendGlyph rhs = (LegendGlyph) obj;

        if (!super.equals(rhs)) {
            return false;
        }

        if (!ComparatorUtils.equals(rhs.font, font)) {
            return false;
        }

        if (rhs.position != this.position) {
            return false;
        }

        if (rhs.autoAdjustSize != this.autoAdjustSize) {
            return false;
        }

        if (rhs.getItems() != null && this.getItems() != null) {
            if (rhs.getItems().length != this.getItems().length) {
                return false;
            } else {
                for (int i = 0; i < rhs.getItems().length; i++) {
                    if (!ComparatorUtils.equals(rhs.getItems()[i], this.getItems()[i])) {
                        return false;
                    }
                }
            }
        } else if (rhs.getItems() == null && this.getItems() != null
                || rhs.getItems() != null && this.getItems() == null) {
            return false;
        }

        return true;
    }


    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();

        jo.put("position", position);

        jo.put("autoAdjustSize", autoAdjustSize);

        jo.put("isPaintInSeries", isPaintInSeries);

        // Font and items are written only when present, so their keys are optional in the output.
        if (font != null) {
            jo.put("font", font.toJSONObject());
        }

        if (items != null && items.length > 0) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < items.length; i++) {
                ja.put(items[i].toJSONObject());
            }
            jo.put("items", ja);
        }

        return jo;
    }

    public void setAutoAdjustSize(boolean autoAdjustSize) {
        this.autoAdjustSize = autoAdjustSize;
    }

    public boolean isAutoAdjustSize() {
        return autoAdjustSize;
    }

    public void setPaintInSeries(boolean paintInSeries) {
        isPaintInSeries = paintInSeries;
    }

    public boolean isPaintInSeries() {
        return isPaintInSeries;
    }
}
