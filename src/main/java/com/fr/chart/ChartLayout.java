/*
 * Abstract base for chart layouts that holds a list of named objects and a selected index. Only
 * the index is saved and read back, under a LayoutAttr element. Equality compares the list sizes
 * and the index, not what the lists contain.
 */
package com.fr.chart;

import com.fr.base.AbstractPainter;
import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartLayout extends AbstractPainter {
    private static final long serialVersionUID = -3903716633428879679L;
    //选中的序号
    protected int selectedIndex;
    
    //布局中的对象列表
    protected List nameObjectList = new ArrayList();

    /**
     * 设置选中的序号
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 获取选中的序号
     *
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * 移除所有的控件
     */
    public void removeAllNameObject() {
        this.nameObjectList.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("LayoutAttr".equals(tagName)) {
                String index = reader.getAttrAsString("selectedIndex", null);
                // A blank or missing attribute leaves the current index unchanged.
                if(StringUtils.isNotBlank(index)) {
                    setSelectedIndex(Utils.string2Number(index).intValue());
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("LayoutAttr").attr("selectedIndex", selectedIndex).end();
    }

    /**
     * 克隆
     *
     */
    public Object clone() throws CloneNotSupportedException {
        ChartLayout ChartLayout = (ChartLayout) super.clone();

        return ChartLayout;
    }

    /**
     *是否相同
     *
     */
    public boolean equals(Object o) {
        if (!(o instanceof ChartLayout)) {
            return false;
        }

        ChartLayout ChartLayout = (ChartLayout) o;

        // Lists with different contents but the same size still pass this check.
        if (ChartLayout.nameObjectList.size() != this.nameObjectList.size()) {
            return false;
        }

        if (ChartLayout.selectedIndex != this.selectedIndex) {
            return false;
        }

        return true;
    }
}
