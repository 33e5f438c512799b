package com.fr.base.core;

/**
 * Part of the licence check: holds the server's licence, of which there is none.
 */
public class LicenseHolder {

    private LicenseHolder() {
    }

    public static byte[] getLicense() {
        // The same bytes LicenseCodec.getLicenseBytes answers; nothing is kept here.
        return LicenseCodec.getLicenseBytes();
    }
}
