/*
 * Supplies the page variants of the cell attribute keys that AbstractCellElement asks for. Before
 * saving, it also turns a plain, non-result Formula value into a ResultFormula.
 */
package com.fr.report;

import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.PageCellElementAttribute;

/**
 * cellElement of book for page.
 */

public abstract class AbstractPageCellElement extends AbstractCellElement implements ResultCellElement {
    /**
     * 获取单元格GUI属性
     * @return 属性
     */
    protected CellElementAttribute getCellGUIAttrAttr() {
        return PageCellElementAttribute.CELLGUIATTR;
    }

    /**
     * 跳转列表
     * @return 属性
     */
    protected CellElementAttribute getNameHyperLinkGroupAttr() {
        return PageCellElementAttribute.NAMEHYPERLINKGROUP;
    }
    /**
     * 分页属性
     * @return 属性
     */
    protected CellElementAttribute getPageAttr() {
        return PageCellElementAttribute.PAGE;
    }
    /**
     * 因为老版本的value可能为不是ResultFormula的公式
     * 所以需要对这些value做兼容处理
     * @param value 原value
     * @return 修改后的value
     */
    protected Object dealWithSaveValue4Compatible(Object value) {
        // Only a Formula whose isResult() is false is converted; other values, and formulas that
        // are already results, are returned unchanged. The new ResultFormula moves the old content
        // into its transfer content and empties its own content.
        if (value instanceof Formula && !((Formula)value).isResult()) {
             Object old = value;
             ResultFormula formula = new ResultFormula((Formula)old);
             formula.setTransferContent(formula.getContent());
             formula.setContent("");
             value = formula;
         }
        return value;
    }



}
