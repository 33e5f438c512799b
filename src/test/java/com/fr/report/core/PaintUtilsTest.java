package com.fr.report.core;

import com.fr.base.Style;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A cell's text painted as the page painters paint it, into an image larger than the cell.
 */
public class PaintUtilsTest {

    /** Left, right and bottom ends of the ink of the text painted in a cell of w by h. */
    private static int[] inkEnds(String text, Style style, int w, int h) {
        // The image is larger than any cell tested (up to 260 by 30), so ink painted outside the
        // cell is seen rather than clipped.
        BufferedImage img = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, 400, 100);
        // 96 is the resolution passed to the painter.
        PaintUtils.paintCellStyleString(g, w, h, text, style, 96);
        g.dispose();
        // Left starts past the image and right and bottom at -1, so any ink found moves them.
        int[] ends = {400, -1, -1};
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 100; y++) {
                // The alpha byte is masked off, so only colour decides whether a pixel is ink.
                if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    ends[0] = Math.min(ends[0], x);
                    ends[1] = Math.max(ends[1], x);
                    ends[2] = Math.max(ends[2], y);
                }
            }
        }
        return ends;
    }

    @Test
    public void shrunkTextIsDrawnAtTheFittedSize() throws Exception {
        // text style 2 shrinks the font until the lines fit the cell
        int[] ends = inkEnds("a line far too long for the little cell it is in", Style.DEFAULT_STYLE.deriveTextStyle(2), 80, 20);
        assertTrue(ends[1] + ", " + ends[2] + " past 80, 20", ends[0] >= 0 && ends[1] < 80 && ends[2] < 20);
    }

    @Test
    public void centredFittedTextSitsBetweenThePaddings() throws Exception {
        Style style = Style.DEFAULT_STYLE.deriveTextStyle(2).deriveHorizontalAlignment(0)
                .derivePaddingLeft(60).derivePaddingRight(0);
        int[] ends = inkEnds("mid", style, 260, 30);
        // the room between the paddings runs from 60 to 260: its middle is 160
        assertEquals(160, (ends[0] + ends[1]) / 2.0, 3);
    }

    @Test
    public void textFittedToItsLinesSitsBetweenThePaddings() throws Exception {
        // text style 3 resizes the font to fill the cell's height, keeping the cell's paddings
        Style style = Style.DEFAULT_STYLE.deriveTextStyle(3).deriveHorizontalAlignment(0)
                .derivePaddingLeft(60).derivePaddingRight(0);
        int[] ends = inkEnds("mid", style, 260, 30);
        assertEquals(160, (ends[0] + ends[1]) / 2.0, 3);
    }
}
