package com.fr.base.core;

import java.io.OutputStream;

/**
 * Part of the licence check: the licence's details, which with no licence and no key can't be
 * read.
 */
public class LicenseInfo {

    private LicenseInfo() {
    }

    public static byte[] readData() {
        // The same answer as LicenseCodec.getLicenseBytes.
        return LicenseCodec.getLicenseBytes();
    }

    /**
     * Writes the decoded details; fails, as nothing decodes.
     */
    public static void writeData(byte[] data, OutputStream out) throws Exception {
        // Throws on every call, as decode does, before anything is written.
        LicenseCodec.decode(data, out);
    }
}
