/*
 * Toolbar menu button that groups the Excel export variants. Its three flags decide which of the
 * ExcelP, ExcelO and ExcelS items createMenuItems returns; they are all true by default or set
 * through the three-argument constructor.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.core.util.TemplateUtils;
import com.fr.report.web.ui.Button;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarMenuButton;

import java.util.ArrayList;
import java.util.List;

public final class Excel extends ToolBarMenuButton {

    private boolean excelPAvailable = true;
    private boolean excelOAvailable = true;
    private boolean excelSAvailable = true;

    public Excel() {
        super(TemplateUtils.i18nTpl("Excel"), IconManager.EXCEL.getName());
    }

    /**
     * Calls the no-argument constructor first, so the label and icon are set before the flags are
     * overwritten.
     */
    public Excel(boolean excelPAvailable, boolean excelOAvailable, boolean excelSAvailable) {
        this();
        this.excelPAvailable = excelPAvailable;
        this.excelOAvailable = excelOAvailable;
        this.excelSAvailable = excelSAvailable;
    }

    /**
     * Create menu item.
     * @return Sub button array.
     */
    public Button[] createMenuItems() {
        List list = new ArrayList();

        if (this.excelPAvailable) {
            list.add(new ExcelP());
        }

        if (this.excelOAvailable) {
            list.add(new ExcelO());
        }

        if (this.excelSAvailable) {
            list.add(new ExcelS());
        }

        // Items keep the fixed order ExcelP, ExcelO, ExcelS. With all three flags false the result
        // is an empty array, not null.
        return (Button[]) list.toArray(new Button[list.size()]);
    }

}
