/*
 * Defines a toolbar menu button that offers four image formats, one EXImage item for each format
 * name.
 */
package com.fr.report.web.ui.impl;

import com.fr.report.web.ui.Button;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarMenuButton;

import java.util.ArrayList;
import java.util.List;

public final class Image extends ToolBarMenuButton {

    public Image() {
        super("Image", IconManager.Image.getName());
    }

    /**
     * Create menu items.
     *
     * @return The menu items
     */
    public Button[] createMenuItems() {
        // The order of the adds sets the menu order: JPG, PNG, GIF, then BMP.
        List<EXImage> items = new ArrayList<EXImage>();

        items.add(new EXImage("JPG"));
        items.add(new EXImage("PNG"));
        items.add(new EXImage("GIF"));
        items.add(new EXImage("BMP"));

        // Each call builds fresh items, so callers never share instances between menus.
        return items.toArray(new Button[items.size()]);
    }
}
