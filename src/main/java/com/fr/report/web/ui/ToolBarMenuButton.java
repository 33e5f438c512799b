/*
 * Adds a menu to a toolbar button's page config: createJSONConfig takes the button's config from
 * ToolBarButton and puts under "menu" an array with one entry per item from createMenuItems, in
 * order.
 */
package com.fr.report.web.ui;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;

/**
 * A toolbar button that opens a menu of buttons.
 */
public abstract class ToolBarMenuButton extends ToolBarButton {

    public ToolBarMenuButton() {
    }

    public ToolBarMenuButton(String text, String iconName) {
        super(text, iconName);
    }

    /**
     * The buttons of the menu, in order.
     */
    public abstract Button[] createMenuItems();

    public JSONObject createJSONConfig(Object value, Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(value, repository, calculator);
        Button[] items = createMenuItems();
        JSONArray menu = new JSONArray();
        // A null array from createMenuItems gives an empty menu, and each item is configured with
        // null as its value.
        for (int i = 0; items != null && i < items.length; i++) {
            menu.put(items[i].createJSONConfig(null, repository, calculator));
        }
        jo.put("menu", menu);
        return jo;
    }
}
