package com.fr.report.web.ui;

import com.fr.base.FCloneable;
import com.fr.base.XMLable;

/**
 * A widget kept under a name in the widget manager (widgets.xml), to be reused by name.
 */
public interface WidgetConfig extends XMLable, FCloneable {

    /**
     * The widget the config stands for.
     */
    Widget toWidget();
}
