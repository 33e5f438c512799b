/*
 * Represents a named tree of form fields and converts it to and from JSON and to a Swing tree.
 * Each node holds a name and an array of children, and the accessors treat a null array as no
 * children. encode writes a node as JSON object text with name and children keys, the decode
 * overloads rebuild nodes from arrays, objects or array text, and parseJO2JA4SN turns a plain
 * nested JSON object into the array form that decode reads. equals and clone both walk the whole
 * subtree.
 */
package com.fr.data;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Form节点.
 */
public class StructureNode implements Cloneable, Serializable {

    private String name;
    /**
     * May be null; getCount, getChildren and toTreeNode then treat the node as a leaf.
     */
    private StructureNode[] children;


    public static final StructureNode[] EMPTY_ARRAY = new StructureNode[]{};
    /**
     * Returned by decode(JSONObject) whenever the object has no name key, so several decode
     * results may be this one instance.
     */
    public static final StructureNode EMPTY = new StructureNode("", EMPTY_ARRAY);


    public StructureNode(String name, StructureNode[] children) {
        this.name = name;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return this.children == null ? 0 : this.children.length;
    }

    public StructureNode getChildNode(int index) {
    	// With a non-null array, an index outside 0 to getCount() - 1 throws
    	// ArrayIndexOutOfBoundsException.
    	return this.children == null? null : this.children[index];
    }

    public StructureNode[] getChildren() {
    	return this.children == null? EMPTY_ARRAY : this.children;
    }

    public DefaultMutableTreeNode toTreeNode(){
        // Each Swing node wraps its StructureNode as the user object, and addTreeNode repeats this
        // depth-first for every descendant.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(this);
        int count = getCount();

        for(int i=0; i<count; i++){
            addTreeNode(root, getChildNode(i));
        }

        return root;
    }

    private void addTreeNode(DefaultMutableTreeNode root, StructureNode structureNode){
        DefaultMutableTreeNode currentNode = new DefaultMutableTreeNode(structureNode);
        root.add(currentNode);

        // getChildren turns a null array into EMPTY_ARRAY, which ends the recursion at leaves.
        StructureNode[] children = structureNode.getChildren();

        if (children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                addTreeNode(currentNode, children[i]);
            }
        }
    }


    /**
     * Builds a JSON object recursively, and a null node yields an empty object; for a node a with
     * one child b the result has name a, a children array that receives the encoded text of b as a
     * string, and that same array again under the key a.
     */
    public static String encode(StructureNode structureNode)throws JSONException {
        JSONObject jo = new JSONObject();
        if(structureNode != null) {
            jo.put(JO_NAME_KEY, structureNode.getName());
            JSONArray children = new JSONArray();
            jo.put(JO_CHILDREN_KEY, children);
            jo.put(structureNode.getName(), children);
            
            int count = structureNode.getCount();
            for (int i = 0, len = count; i < len; i++) {
                children.put(encode(structureNode.getChildNode(i)));
            }
        }
        return jo.toString();
    }

    public static StructureNode[] decode(String structureNode) throws JSONException {
        // Expects the text of a JSON array of node objects.
        return decode(new JSONArray(structureNode));
    }

    public static StructureNode[] decode(JSONArray ja) throws JSONException{
        List rtn = new ArrayList();
        int length = ja.length();
        for (int i = 0; i < length; i++) {
            JSONObject childJO = ja.getJSONObject(i);
            // null entries are skipped, so the result can be shorter than the array.
            if (childJO != null) {
                rtn.add(decode(childJO));
            }
        }

        return (StructureNode[])rtn.toArray(new StructureNode[rtn.size()]);
    }

    public static StructureNode decode(JSONObject ja) throws JSONException {
        if (ja.has(JO_NAME_KEY)) {
            String name = ja.getString(JO_NAME_KEY);
            List childNodeList = new ArrayList();
            if (ja.has(JO_CHILDREN_KEY)) {
                Object children = ja.get(JO_CHILDREN_KEY);

                // The children value may be a StructureNode, a JSONArray of node objects, or array
                // text that is parsed first; any other value gives a leaf.
                if (children instanceof StructureNode) {
                    childNodeList.add((StructureNode)children);
                } else if (children instanceof JSONArray) {
                    JSONArray jsonArrayChildren = (JSONArray)children;

                    for (int i = 0; i < jsonArrayChildren.length(); i++) {
                        childNodeList.add(StructureNode.decode(jsonArrayChildren.getJSONObject(i)));
                    }
                } else if (children instanceof String) {
                    JSONArray jsonArrayChildren = new JSONArray((String)children);

                    for (int i = 0; i < jsonArrayChildren.length(); i++) {
                        childNodeList.add(StructureNode.decode(jsonArrayChildren.getJSONObject(i)));
                    }
                }
            }

            return new StructureNode(name, (StructureNode[])childNodeList.toArray(new StructureNode[childNodeList.size()]));
        }

        // Without a name key the shared EMPTY node is returned instead of a new one.
        return EMPTY;
    }

    /**
     * Turns a nested object into node array form: each key becomes a node and a non-empty
     * JSONObject value becomes its children, so {"a":{"b":1}} gives
     * [{"name":"a","children":[{"name":"b"}]}], while non-object or empty values give leaves.
     */
    public static JSONArray parseJO2JA4SN(JSONObject sno) {
        JSONArray rtn = new JSONArray();
        String key = null;
        Object value = null;
        try {
            JSONArray names = sno.names();

            for (int i = 0; names != null && i < names.length(); i++) {
                key = names.getString(i);
                value = sno.get(key);
                JSONObject jo = new JSONObject();
                jo.put(JO_NAME_KEY, key);

                if (value instanceof JSONObject) {
                    JSONObject vjo = (JSONObject)value;
                    if (vjo.length() > 0) {
                        jo.put(JO_CHILDREN_KEY, parseJO2JA4SN(vjo));
                    }
                }

                rtn.put(jo);
            }
        } catch (JSONException e) {
            // A JSON error is logged and the nodes built so far are returned.
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return rtn;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof StructureNode)) {
            return false;
        }

        // Names are compared first, then the child counts, then each child in order through this
        // same method, so the whole subtree must match.
        if (!ComparatorUtils.equals(this.name, ((StructureNode) obj).getName())) {
            return false;
        }

        if (this.getCount() != ((StructureNode) obj).getCount()) {
            return false;
        }

        int len = this.getCount();

        for (int i = 0; i < len; i++) {
            if (!this.getChildNode(i).equals(((StructureNode) obj).getChildNode(i))) {
                return false;
            }
        }

        return true;

    }

    public Object clone() throws CloneNotSupportedException{
        // super.clone copies only the children reference, so a new array is built with each child
        // cloned, giving a deep copy; a null array stays null.
        StructureNode sn = (StructureNode) super.clone();
        if(this.children != null){
            sn.children = new StructureNode[this.children.length];
            for(int i=0; i<sn.children.length; i++){
                sn.children[i] = (StructureNode) this.children[i].clone();
            }
        }

        return sn;
    }

    private static final String JO_NAME_KEY = "name";
    private static final String JO_CHILDREN_KEY = "children";
}
