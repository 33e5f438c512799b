/*
 * Models nodes of a tree widget and turns them into JSON for the front end. The base node carries
 * id, value, text and whether it has children; QNode adds a parent id and check-box state.
 * toJSONArray emits the nodes as a flat array, while QNode.createTreeNode nests them under their
 * parents by id. Node pairs a parent id with an item as a value key for sets or maps.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树控件的一个节点, 转为前台的JSON: id, 值, 显示的文字, 是否还有子节点.
 */
public class JQNode {
    protected String id;
    protected String value;
    protected String text;
    protected boolean isParent;

    /**
     * 构造函数
     *
     * @param id 节点id, 下层节点为"父id-序号"
     * @param value 实际值(JSON)
     * @param text 显示值(JSON)
     * @param isParent 是否还有下层节点
     */
    public JQNode(String id, String value, String text, boolean isParent) {
        this.id = id;
        this.value = value;
        this.text = text;
        this.isParent = isParent;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public boolean isParent() {
        return isParent;
    }

    /**
     * Subclasses call this and add their own keys to the returned object.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("value", value);
        jo.put("text", text);
        jo.put("isParent", isParent);
        return jo;
    }

    /**
     * 节点列表转为JSON数组
     */
    public static JSONArray toJSONArray(List nodeList) throws JSONException {
        JSONArray ja = new JSONArray();
        if (nodeList != null) {
            // Each element must be a JQNode, or the cast throws ClassCastException.
            for (int i = 0; i < nodeList.size(); i++) {
                ja.put(((JQNode) nodeList.get(i)).createJSON());
            }
        }
        return ja;
    }

    /**
     * 一次生成整棵树时的节点, 带父节点id与选择框的状态.
     */
    public static class QNode extends JQNode {
        private String parentId;
        private boolean showCheck;
        private int checkState;
        private boolean complete;

        /**
         * 构造函数
         *
         * @param id 节点id
         * @param parentId 父节点id, 第一层为"0"
         * @param value 实际值(JSON)
         * @param text 显示值(JSON)
         * @param showCheck 是否显示选择框(多选)
         * @param checkState 选中状态, 0为未选
         * @param complete 子节点是否已经全部给出
         * @param isParent 是否还有下层节点
         */
        public QNode(String id, String parentId, String value, String text, boolean showCheck,
                     int checkState, boolean complete, boolean isParent) {
            super(id, value, text, isParent);
            this.parentId = parentId;
            this.showCheck = showCheck;
            this.checkState = checkState;
            this.complete = complete;
        }

        public String getParentId() {
            return parentId;
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject jo = super.createJSON();
            jo.put("showcheck", showCheck);
            jo.put("checkstate", checkState);
            jo.put("complete", complete);
            return jo;
        }

        /**
         * 按父节点id把节点列表组成树: 子节点放在父节点的"ChildNodes"中, 找不到父节点的放在第一层.
         */
        public static JSONArray createTreeNode(List nodeList) throws JSONException {
            JSONArray roots = new JSONArray();
            if (nodeList == null) {
                return roots;
            }
            Map jsonMap = new HashMap();
            Map childrenMap = new HashMap();
            for (int i = 0; i < nodeList.size(); i++) {
                JQNode node = (JQNode) nodeList.get(i);
                // The first pass builds every node's JSON keyed by id, so a child can find a
                // parent that comes later in the list. When ids repeat, every node with that id
                // resolves to the JSON of the last one.
                jsonMap.put(node.getId(), node.createJSON());
            }
            for (int i = 0; i < nodeList.size(); i++) {
                JQNode node = (JQNode) nodeList.get(i);
                JSONObject jo = (JSONObject) jsonMap.get(node.getId());
                // Plain JQNode entries have no parent id and always become roots.
                String pid = node instanceof QNode ? ((QNode) node).getParentId() : null;
                JSONObject parent = pid == null ? null : (JSONObject) jsonMap.get(pid);
                // A parent id that matches no node becomes a root, e.g. parentId "0" when no node
                // has id "0". A node naming itself as parent is also kept at the top rather than
                // nested into itself.
                if (parent == null || parent == jo) {
                    roots.put(jo);
                    continue;
                }
                // Child arrays are kept per parent id and attached to the parent's JSON under
                // ChildNodes on first use, so a node without children has no such key. Children
                // keep their order from the input list.
                JSONArray children = (JSONArray) childrenMap.get(pid);
                if (children == null) {
                    children = new JSONArray();
                    childrenMap.put(pid, children);
                    parent.put("ChildNodes", children);
                }
                children.put(jo);
            }
            return roots;
        }
    }

    /**
     * 父节点id与字典项, 用于同一父节点下去重.
     */
    public static class Node {
        private String parentId;
        private Object mv;

        public Node(String parentId, Object mv) {
            this.parentId = parentId;
            this.mv = mv;
        }

        /**
         * Equal when both the parent id and the item match, with null matching null; hashCode
         * combines the same two fields as 31 * parent hash + item hash, using 0 for null.
         */
        public boolean equals(Object obj) {
            return obj instanceof Node && ComparatorUtils.equals(parentId, ((Node) obj).parentId)
                    && ComparatorUtils.equals(mv, ((Node) obj).mv);
        }

        public int hashCode() {
            return (parentId == null ? 0 : parentId.hashCode()) * 31 + (mv == null ? 0 : mv.hashCode());
        }
    }
}
