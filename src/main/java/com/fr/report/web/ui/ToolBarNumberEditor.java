package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A number editor standing in a report toolbar; it submits nothing with the report. Like
 * a toolbar button, it may run a script each time the content panel has loaded a page.
 */
public class ToolBarNumberEditor extends NumberEditor {

    public ToolBarNumberEditor() {
        // The value is not sent when the report is submitted.
        setNeedSubmit(false);
    }

    /**
     * The script run, with the editor as this, after the content panel loads; null for none.
     */
    protected String onContentPanelAfterLoad(Repository repository) {
        return null;
    }

    /**
     * The listeners set on the editor, then the after-load script on the content panel.
     */
    public Listener[] createListeners(Repository repository) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and one more listener may
        // be added.
        List listeners = new ArrayList(Arrays.asList(super.createListeners(repository)));
        String afterLoad = onContentPanelAfterLoad(repository);
        // A null or blank script adds no listener.
        if (StringUtils.isNotBlank(afterLoad)) {
            // This listener belongs to the content panel's after-load event, not to the editor's
            // own events.
            listeners.add(new Listener(WebContentUtils.getContentPanel(repository),
                    WebContentUtils.EVENT_AFTERLOAD, new JavaScriptImpl(afterLoad)));
        }
        return (Listener[]) listeners.toArray(new Listener[listeners.size()]);
    }
}
