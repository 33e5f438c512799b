package com.fr.chart.core;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * 由图片的透明度生成模糊的阴影图片. 阴影图片在每一边比原图大 size, 原图的不透明部分被染成阴影颜色,
 * 然后做半径为 size 的模糊.
 */
public class ShadowRenderer {

    private int size;

    private float opacity;

    private Color color;

    public ShadowRenderer(int size, float opacity, Color color) {
        // A negative size is taken as 0, which gives no padding and no blur, only the tinted
        // alpha.
        this.size = Math.max(0, size);
        this.opacity = opacity;
        // A missing colour gives a black shadow.
        this.color = color == null ? Color.black : color;
    }

    /**
     * Makes the shadow of the image: an image padded by size on every side, holding the colour with
     * the source alpha (times opacity) blurred over 2 * size + 1 pixels in each direction.
     */
    public BufferedImage createShadow(BufferedImage image) {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int width = srcWidth + size * 2;
        int height = srcHeight + size * 2;

        // The alpha of the source, placed in the padded frame.
        int[] alpha = new int[width * height];
        for (int y = 0; y < srcHeight; y++) {
            for (int x = 0; x < srcWidth; x++) {
                // Only the alpha of each source pixel is kept; the colour is discarded.
                alpha[(y + size) * width + x + size] = (image.getRGB(x, y) >>> 24) & 0xFF;
            }
        }

        if (size > 0) {
            // A row pass followed by a column pass gives a box blur over a (2 * size + 1) square.
            // For a size of 2 that is 5 by 5, and the cost per pixel does not grow with the size.
            alpha = blur(alpha, width, height, size, true);
            alpha = blur(alpha, width, height, size, false);
        }

        // Only the colour's RGB goes into the pixels; its own alpha scales the shadow instead.
        int rgb = color.getRGB() & 0x00FFFFFF;
        float colorAlpha = color.getAlpha() / 255f;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // For example, a source alpha of 200 with opacity 0.5 and an opaque colour gives 100.
            int a = Math.round(alpha[i] * opacity * colorAlpha);
            // An opacity above 1 can push past 255; without the clamp the shift would spill into
            // the colour bits.
            if (a > 255) {
                a = 255;
            }
            pixels[i] = (a << 24) | rgb;
        }
        BufferedImage shadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        shadow.setRGB(0, 0, width, height, pixels, 0, width);
        return shadow;
    }

    /**
     * Box blur of the alpha values along rows (horizontal) or columns, with a running sum over the
     * window of 2 * radius + 1 values; values outside the image count as 0.
     */
    private static int[] blur(int[] src, int width, int height, int radius, boolean horizontal) {
        int[] dst = new int[src.length];
        int window = radius * 2 + 1;
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            int sum = 0;
            // The sum starts with the values 0 to radius, the window around position 0, whose left
            // part lies outside and counts as 0.
            for (int i = 0; i <= radius && i < length; i++) {
                sum += src[index(line, i, width, horizontal)];
            }
            for (int i = 0; i < length; i++) {
                // The divisor is always the full window, so values fade toward the border. With a
                // radius of 1, a lone 255 at the edge becomes 85.
                dst[index(line, i, width, horizontal)] = sum / window;
                // The window slides to i + 1: value i - radius leaves and value i + radius + 1
                // enters.
                int out = i - radius;
                if (out >= 0) {
                    sum -= src[index(line, out, width, horizontal)];
                }
                int in = i + radius + 1;
                if (in < length) {
                    sum += src[index(line, in, width, horizontal)];
                }
            }
        }
        return dst;
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // For rows the line is y, for columns it is x; both index the same row-major array.
        return horizontal ? line * width + i : i * width + line;
    }
}
