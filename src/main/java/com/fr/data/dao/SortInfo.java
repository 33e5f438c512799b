/*
 * Keeps an ordered list of sort keys, each a field name paired with a direction. They are read
 * back by index from 0 to getSortCount() - 1, first key first.
 */
package com.fr.data.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询的排序: 依次按若干属性升序或降序排列.
 */
public class SortInfo {
    private List fieldNameList = new ArrayList(2);
    private List ascList = new ArrayList(2);

    public SortInfo() {
    }

    /**
     * 加一个排序的属性.
     *
     * @param fieldName 属性名
     * @param isAsc 是否升序
     */
    public void addSortInfo(String fieldName, boolean isAsc) {
        // A null name is dropped before either list grows. This keeps both lists the same length,
        // so one index gives a matching name and direction.
        if (fieldName != null) {
            fieldNameList.add(fieldName);
            ascList.add(Boolean.valueOf(isAsc));
        }
    }

    public int getSortCount() {
        return fieldNameList.size();
    }

    public String getFieldName(int index) {
        return (String) fieldNameList.get(index);
    }

    public boolean isAsc(int index) {
        return ((Boolean) ascList.get(index)).booleanValue();
    }
}
