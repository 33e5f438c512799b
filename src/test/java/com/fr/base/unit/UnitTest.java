package com.fr.base.unit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Lengths in their kinds of unit, converted through FU as the page and cell code converts them.
 */
public class UnitTest {

    @Test
    public void kindsOfUnitMeetInFU() {
        long inch = new INCH(1).toFU();
        // A delta of 1 FU, since 25.4 mm need not land exactly on the inch's FU the way 72 pt and
        // 96 old pixels do.
        assertEquals(inch, new MM(25.4f).toFU(), 1);
        assertEquals(inch, new PT(72).toFU());
        assertEquals(inch, new OLDPIX(96).toFU());
        assertEquals(96, new INCH(1).toPixI(96));
        assertEquals(72, new INCH(1).toPixI(72));
        assertEquals(new OLDPIX(10).toFU(), FU.valueOfPix(10, 96).toFU());
        // 210 / 25.4 = 8.2677 inches, rounded to three places as 8.268; the delta of 0 pins that
        // rounding.
        assertEquals(8.268f, new MM(210).toINCHValue4Scale3(), 0);
        assertEquals(new INCH(1.5).toFU(), new INCH(1).add(new PT(36)).toFU());
        // 36 pt is half an inch, so the difference is exactly 0 FU.
        assertEquals(0, new PT(36).subtract(new INCH(0.5)).toFU());
    }
}
