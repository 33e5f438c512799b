package com.fr.report.core;

/**
 * Sizes in pixels by index, as worked out from a {@link DynamicUnitList} at one resolution.
 */
public class DynamicPixList extends DynamicNumberList {

    public DynamicPixList(int defaultPix, int initialCapacity) {
        super(defaultPix, initialCapacity);
    }

    /**
     * The size at index, held in pixels at 96 dots per inch, in pixels at the given resolution.
     */
    public int get(int index, int resolution) {
        // The value is rounded to the nearest pixel; 96 at resolution 144 gives 144.
        return (int) Math.round(get(index) * (double) resolution / 96);
    }
}
