package com.fr.web.platform.core;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.util.List;

/**
 * A node of the template tree on the privilege pages: a file or folder of the reportlets and
 * whether a role may view, write, show as form or design it (1 yes, 0 no).
 */
public class TTNode {

    private String id;
    private String text;
    private String path;
    /**
     * States are 1 or 0. Ints default to 0, so a new node grants nothing until the states are set.
     */
    private int viewState;
    private int writeState;
    private int designState;
    private int formState;
    private boolean hasChildren = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public int getWriteState() {
        return writeState;
    }

    public void setWriteState(int writeState) {
        this.writeState = writeState;
    }

    public int getDesignState() {
        return designState;
    }

    public void setDesignState(int designState) {
        this.designState = designState;
    }

    public int getFormState() {
        return formState;
    }

    public void setFormState(int formState) {
        this.formState = formState;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    /**
     * The node as JSON, with the keys the privilege pages send back (path, view, write, design,
     * form).
     */
    public JSONObject toJSONObject() throws JSONException {
        // The keys are shorter than the fields: viewState is sent as view, writeState as write,
        // designState as design and formState as form. The privilege pages send these keys back.
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("text", text);
        jo.put("path", path);
        jo.put("view", viewState);
        jo.put("write", writeState);
        jo.put("design", designState);
        jo.put("form", formState);
        jo.put("hasChildren", hasChildren);
        return jo;
    }

    /**
     * The nodes of the list as a JSON array, in order.
     */
    public static JSONArray toJSONArray(List nodes) throws JSONException {
        JSONArray ja = new JSONArray();
        // Every item must be a TTNode or the cast throws ClassCastException. A null list throws
        // NullPointerException.
        for (int i = 0; i < nodes.size(); i++) {
            ja.put(((TTNode) nodes.get(i)).toJSONObject());
        }
        return ja;
    }
}
