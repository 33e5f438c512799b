package com.fr.base.core;

import java.io.OutputStream;

/**
 * Part of the licence check: the licence bytes and their decoding. This server holds no licence
 * and no key, so there are no licence bytes and nothing decodes.
 */
public class LicenseCodec {

    private LicenseCodec() {
    }

    public static byte[] getLicenseBytes() {
        return A.B();
    }

    /**
     * Always fails: with no key no licence can be decoded.
     */
    public static void decode(byte[] bytes, OutputStream out) throws Exception {
        // Throws on every call, whatever the bytes; nothing is written to out first.
        throw new Exception("No licence can be decoded.");
    }
}
