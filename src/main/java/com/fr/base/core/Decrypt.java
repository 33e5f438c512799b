package com.fr.base.core;

/**
 * Part of the licence check: a password value that comes encrypted, with the password it was
 * made from. This server holds no key, so no such value decrypts.
 */
public class Decrypt {

    /**
     * Only holds the pair; the static decrypt does not use these fields.
     */
    private String originalPassword;
    private String pwd;

    public Decrypt(String originalPassword, String pwd) {
        this.originalPassword = originalPassword;
        this.pwd = pwd;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * Always fails: with no key nothing can be decrypted.
     */
    public static Object decrypt(String originalPassword, String pwd) throws Exception {
        // Ignores both arguments and never returns, so every caller must be ready for the
        // Exception.
        throw new Exception("No key: the password can not be decrypted.");
    }
}
