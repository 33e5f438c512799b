package com.fr.report.io;

/**
 * Exception for report template import from excel.
 */
public class WriteExcelImportException extends Exception {
    /**
     * Constructor.
     * @param msg Importing information.
     */
    public WriteExcelImportException(String msg){
        // The message describes what went wrong while importing.
        super(msg);
    }
}
