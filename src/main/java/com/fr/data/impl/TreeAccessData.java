/*
 * Represents one row's node in a tree built from a table: its mark, its parent mark, its display
 * value, and a parent link set later through setParentData. Walking the parent links gives the
 * root-to-node path, and the display values on that path act as generated columns.
 */
package com.fr.data.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * 树表中一行的树信息: 标识, 父标识, 显示值与父节点.
 * 从根到本节点的各层显示值作为生成的列(第0列是根).
 */
public class TreeAccessData {
    private String[] mark;
    private String[] parentmark;
    private Object data;
    private TreeAccessData parentData;

    public TreeAccessData(String[] mark, String[] parentmark, Object data) {
        this.mark = mark;
        this.parentmark = parentmark;
        this.data = data;
    }

    public String[] getMark() {
        return mark;
    }

    public String[] getParentmark() {
        return parentmark;
    }

    public Object getData() {
        return data;
    }

    public TreeAccessData getParentData() {
        return parentData;
    }

    public void setParentData(TreeAccessData parentData) {
        this.parentData = parentData;
    }

    /**
     * 从根到本节点的路径; 父子关系有环时在重复处截断.
     */
    private List path() {
        List list = new ArrayList();
        TreeAccessData node = this;
        // Stops at a null parent or at a node already on the path. For a cycle where A's parent is
        // B and B's parent is A, calling from A yields [B, A].
        while (node != null && !list.contains(node)) {
            // Inserting at index 0 puts the root first, so each list index equals the generation.
            list.add(0, node);
            node = node.parentData;
        }
        return list;
    }

    /**
     * 从根到本节点共几层.
     */
    public int extendLength() {
        return path().size();
    }

    /**
     * 第generation层(0为根)的显示值, 超出本节点的层次时为null.
     */
    public Object getData(int generation) {
        List path = path();
        // For a node three levels deep, generation 3 or -1 returns null.
        if (generation < 0 || generation >= path.size()) {
            return null;
        }
        return ((TreeAccessData) path.get(generation)).data;
    }
}
