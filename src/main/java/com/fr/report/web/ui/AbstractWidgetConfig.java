package com.fr.report.web.ui;

/**
 * Base of widget configs: cloned field by field.
 */
public abstract class AbstractWidgetConfig implements WidgetConfig {

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow. Fields that hold mutable objects are shared with the clone.
        return super.clone();
    }
}
