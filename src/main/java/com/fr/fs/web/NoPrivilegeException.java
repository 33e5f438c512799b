/*
 * Unchecked error with the localized no-privilege text, thrown when privilege checks fail.
 */
package com.fr.fs.web;

import com.fr.base.Inter;

public class NoPrivilegeException extends RuntimeException {
    private static final String MSG = Inter.getLocText("Platform_No_Privilege");

    public NoPrivilegeException() {
        super(MSG);
    }
}
