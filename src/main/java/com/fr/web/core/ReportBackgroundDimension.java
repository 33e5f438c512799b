package com.fr.web.core;

/**
 * The size of a report's or a page's background, known in pixels when the background is written.
 */
public class ReportBackgroundDimension extends BackgroundDimension {

    private int width;

    private int height;

    /**
     * Width and height in pixels, kept as passed in. Nothing here rejects a zero or negative size.
     */
    public ReportBackgroundDimension(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
