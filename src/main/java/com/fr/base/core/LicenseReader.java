package com.fr.base.core;

/**
 * Part of the licence check: reads the server's licence, of which there is none.
 */
public class LicenseReader {

    private LicenseReader() {
    }

    public static byte[] read() {
        // The same bytes LicenseCodec.getLicenseBytes answers; nothing is kept here.
        return LicenseCodec.getLicenseBytes();
    }
}
