/*
 * Encodes a password as the lower-case hex digest of its UTF-8 bytes under the named algorithm,
 * MD5 by default, so the inherited check compares that digest with the stored one.
 */
package com.fr.privilege.providers.dao;

import java.security.MessageDigest;

/**
 * Passwords are stored as the hex digest (lower case) of the typed password.
 */
public class MessageDigestPasswordValidator extends PasswordValidator {

    private static final long serialVersionUID = -1256085227361739532L;

    public static final MessageDigestPasswordValidator MD5_PASSWORD_VALIDATOR = new MessageDigestPasswordValidator("MD5");

    private String algorithm;

    public MessageDigestPasswordValidator() {
        this("MD5");
    }

    public MessageDigestPasswordValidator(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String encodePassword(String clientPassword) {
        if (clientPassword == null) {
            return null;
        }
        try {
            // The algorithm name is first checked here, so an unknown name fails on every encode
            // as an IllegalStateException.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(clientPassword.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking makes the byte unsigned: -1 becomes 255 and gives "ff", not "ffffffff".
                String hex = Integer.toHexString(digest[i] & 0xff);
                // One-digit values are padded so each byte gives two characters: 10 becomes "0a".
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
