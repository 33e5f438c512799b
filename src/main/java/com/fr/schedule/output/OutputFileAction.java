package com.fr.schedule.output;

import java.io.File;

/**
 * What is done with the files a run of a schedule task made (mail them, send them by FTP, print
 * them, ...).
 */
public interface OutputFileAction {

    /**
     * Does nothing, with no file.
     */
    public static final OutputFileAction EMPTY_ACTION = new OutputFileAction() {
        public File[] getFilesToDealWith(File[] files) {
            // A new empty array on each call, so callers can loop over it without a null check.
            return new File[0];
        }

        public void doFileAction(File[] files) {
        }
    };

    /**
     * The files among those made that this action deals with.
     */
    public File[] getFilesToDealWith(File[] files);

    /**
     * Deals with the files.
     */
    public void doFileAction(File[] files);
}
