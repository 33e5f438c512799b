package com.fr.report.web.ui;

import com.fr.base.core.ComparatorUtils;

/**
 * A config whose widget type is the name it is kept under in the widget manager; the name is
 * set when the config is looked up by it.
 */
public abstract class CustomWidgetConfig extends AbstractWidgetConfig {

    /**
     * Null until the config is looked up by name.
     */
    private String widgetType;

    public String getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public boolean equals(Object obj) {
        // Only the widget type counts, so configs of different subclasses with the same type are
        // equal.
        return obj instanceof CustomWidgetConfig
                && ComparatorUtils.equals(((CustomWidgetConfig) obj).widgetType, widgetType);
    }
}
