package com.fr.web.core;

/**
 * The size in pixels that a background is painted at when it is written to the page as an
 * image: a cell's, a report's, a page's.
 */
public abstract class BackgroundDimension {

    /**
     * Only subclasses make a dimension; writeBackground paints nothing when either side is zero or
     * less.
     */
    protected BackgroundDimension() {
    }

    /**
     * The width in pixels.
     */
    public abstract int getWidth();

    /**
     * The height in pixels.
     */
    public abstract int getHeight();
}
