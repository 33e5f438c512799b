package com.fr.report;

import com.fr.report.web.ui.Widget;

/**
 * An element that may carry a widget (an editor in fill-in and form views).
 */
public interface WidgetAttrElem {

    /**
     * The widget of this element, if it was given one.
     */
    Widget getWidget();

    void setWidget(Widget widget);
}
