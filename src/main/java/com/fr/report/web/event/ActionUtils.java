package com.fr.report.web.event;

/**
 * Script snippets run by a widget's listeners, with the widget as this.
 */
public class ActionUtils {

    private ActionUtils() {
    }

    /**
     * Turns the widget off, e.g. an editor whose value only changes through other widgets.
     */
    public static String getDisableAction() {
        // The script calls disable() on this, so it must run with the widget as this.
        return "this.disable();";
    }
}
