package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A button of a report toolbar. What it does once it is made comes from initAction; what it does
 * when clicked from clickAction; what it does each time the content panel has loaded a page (such
 * as turning itself off on the first page) from onContentPanelAfterLoad.
 */
public class ToolBarButton extends Button {

    public ToolBarButton() {
    }

    public ToolBarButton(String text) {
        super(text);
    }

    public ToolBarButton(String text, String iconName) {
        super(text, iconName);
    }

    /**
     * The script run, with the button as this, once the button is made. A plain toolbar button
     * needs no setup, so its script is empty; subclasses add theirs after it.
     */
    protected JavaScriptImpl initAction(Repository repository) {
        // An empty script, not null. createListeners adds no listener for a blank script, so
        // subclasses can append theirs to this one.
        return new JavaScriptImpl("");
    }

    /**
     * The script run on click, or null for none.
     */
    protected JavaScriptImpl clickAction(Repository repository) {
        return null;
    }

    /**
     * The script run, with the button as this, after the content panel loads; null for none.
     */
    protected String onContentPanelAfterLoad(Repository repository) {
        return null;
    }

    /**
     * The listeners set on the button, then the init script (when not blank), then the click
     * action, then the after-load script on the content panel.
     */
    public Listener[] createListeners(Repository repository) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and more listeners are
        // added below.
        List listeners = new ArrayList(Arrays.asList(super.createListeners(repository)));
        JavaScriptImpl init = initAction(repository);
        // A null or blank init script adds no listener.
        if (init != null && StringUtils.isNotBlank(init.getContent())) {
            listeners.add(new Listener(EVENT_AFTERINIT, init));
        }
        JavaScriptImpl click = clickAction(repository);
        if (click != null) {
            listeners.add(new Listener(EVENT_CLICK, click));
        }
        String afterLoad = onContentPanelAfterLoad(repository);
        if (StringUtils.isNotBlank(afterLoad)) {
            // This listener belongs to the content panel's after-load event, not to the button's
            // own events.
            listeners.add(new Listener(WebContentUtils.getContentPanel(repository),
                    WebContentUtils.EVENT_AFTERLOAD, new JavaScriptImpl(afterLoad)));
        }
        return (Listener[]) listeners.toArray(new Listener[listeners.size()]);
    }

    public boolean equals(Object obj) {
        return obj instanceof ToolBarButton && super.equals(obj);
    }
}
