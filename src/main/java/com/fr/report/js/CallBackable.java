package com.fr.report.js;

import com.fr.web.JavaScript;

/**
 * An action that runs another script, its callback, once it has done its own work (e.g. when an
 * ajax call completes).
 */
public interface CallBackable {

    /**
     * The script run when the action completes, null for none.
     */
    JavaScript getCallBack();

    /**
     * Sets the script run on completion; null means none.
     */
    void setCallBack(JavaScript callBack);
}
