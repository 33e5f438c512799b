/*
 * Holds the settings of a tree widget and writes them as attributes of a single TreeAttr element.
 * readXML reads them back using the same attribute names and defaults. Two flags control cascading
 * selection: father2son selects the children of a chosen parent, and son2father selects a parent
 * once all its children are chosen. The delimiter and the start and end symbols are plain strings
 * stored alongside the flags.
 */
package com.fr.data.impl;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 树控件的属性: 多选, 异步加载, 级联选择, 多选结果的分隔符与首尾符号, 是否返回数组.
 */
public class TreeAttr implements XMLable {
    private boolean multipleSelection = false;
    private boolean ajax = false;
    // o 选父节点时选中子节点
    private boolean father2son = false;
    // o 子节点都选中时选中父节点
    private boolean son2father = false;
    /**
     * Unlike the other flags, returnArray defaults to true, and readXML keeps that default when
     * the attribute is absent.
     */
    private boolean returnArray = true;
    private String delimiter = ",";
    private String startSymbol = "";
    private String endSymbol = "";

    public TreeAttr() {
    }

    public TreeAttr(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isAjax() {
        return ajax;
    }

    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }

    /**
     * 是否级联(选父节点时选中子节点)
     */
    public boolean isCascade() {
        // Reads the same field as isFather2son, so setCascade and setFather2son are
        // interchangeable.
        return father2son;
    }

    public void setCascade(boolean f2s) {
        this.father2son = f2s;
    }

    public boolean isFather2son() {
        return father2son;
    }

    public void setFather2son(boolean father2son) {
        this.father2son = father2son;
    }

    public boolean isSon2father() {
        return son2father;
    }

    public void setSon2father(boolean son2father) {
        this.son2father = son2father;
    }

    public boolean isReturnArray() {
        return returnArray;
    }

    public void setReturnArray(boolean returnArray) {
        this.returnArray = returnArray;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getStartSymbol() {
        return startSymbol;
    }

    public void setStartSymbol(String startSymbol) {
        this.startSymbol = startSymbol;
    }

    public String getEndSymbol() {
        return endSymbol;
    }

    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }

    /**
     * 从TreeAttr标签的属性读取.
     */
    public void readXML(XMLableReader reader) {
        // Every field is reset from the attributes, so an absent attribute restores its default
        // instead of keeping a value set earlier.
        multipleSelection = reader.getAttrAsBoolean("multiple", false);
        ajax = reader.getAttrAsBoolean("ajax", false);
        father2son = reader.getAttrAsBoolean("f2s", false);
        son2father = reader.getAttrAsBoolean("s2f", false);
        returnArray = reader.getAttrAsBoolean("returnArray", true);
        delimiter = reader.getAttrAsString("delimiter", ",");
        startSymbol = reader.getAttrAsString("start", "");
        endSymbol = reader.getAttrAsString("end", "");
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TreeAttr")
                .attr("multiple", multipleSelection)
                .attr("ajax", ajax)
                .attr("f2s", father2son)
                .attr("s2f", son2father)
                .attr("returnArray", returnArray);
        // Null strings are not written. On reading, an absent attribute comes back as its default
        // ("," or ""), so a null delimiter or symbol does not survive a write and read.
        if (delimiter != null) {
            writer.attr("delimiter", delimiter);
        }
        if (startSymbol != null) {
            writer.attr("start", startSymbol);
        }
        if (endSymbol != null) {
            writer.attr("end", endSymbol);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TreeAttr)) {
            return false;
        }
        TreeAttr that = (TreeAttr) obj;
        return multipleSelection == that.multipleSelection && ajax == that.ajax
                && father2son == that.father2son && son2father == that.son2father
                && returnArray == that.returnArray
                && ComparatorUtils.equals(delimiter, that.delimiter)
                && ComparatorUtils.equals(startSymbol, that.startSymbol)
                && ComparatorUtils.equals(endSymbol, that.endSymbol);
    }

    public int hashCode() {
        // Uses only the five flags as bits; for example, multiple plus s2f gives 1 + 8 = 9. The
        // strings are left out, which stays consistent with equals because equal objects share
        // their flags.
        return (multipleSelection ? 1 : 0) + (ajax ? 2 : 0) + (father2son ? 4 : 0) + (son2father ? 8 : 0)
                + (returnArray ? 16 : 0);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive or an immutable String.
        return super.clone();
    }
}
