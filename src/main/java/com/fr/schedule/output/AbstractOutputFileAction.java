package com.fr.schedule.output;

import java.io.File;

/**
 * An output file action that finds the made files by their kind (suffix).
 */
public abstract class AbstractOutputFileAction implements OutputFileAction, Cloneable {

    /**
     * The result workbook (.cpr) among the files, or null.
     */
    protected File getCprFromOutputFile(File[] files) {
        return getFileBySuffix(files, ".cpr");
    }

    /**
     * The Excel file (.xls) among the files, or null.
     */
    protected File getExcelFromOutputFile(File[] files) {
        return getFileBySuffix(files, ".xls");
    }

    /**
     * The PDF file (.pdf) among the files, or null.
     */
    protected File getPdfFromOutputFile(File[] files) {
        return getFileBySuffix(files, ".pdf");
    }

    /**
     * The Word file (.doc) among the files, or null.
     */
    protected File getWordFromOutputFile(File[] files) {
        return getFileBySuffix(files, ".doc");
    }

    /**
     * The first file whose name ends with the suffix, ignoring case, or null.
     */
    private static File getFileBySuffix(File[] files, String suffix) {
        // A null array or a null element is passed over, giving null rather than an exception.
        for (int i = 0; files != null && i < files.length; i++) {
            // The name is lower-cased before matching, so "REPORT.PDF" matches ".pdf". Only the
            // first match is returned, so a second file of the same kind is never found.
            if (files[i] != null && files[i].getName().toLowerCase().endsWith(suffix)) {
                return files[i];
            }
        }
        return null;
    }

    public Object clone() throws CloneNotSupportedException {
        // Makes clone public; the copy is shallow.
        return super.clone();
    }
}
