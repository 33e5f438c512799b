package com.fr.base.core;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.io.Serializable;

/**
 * A file kept by the server for the browser: an uploaded file, or an image the server made
 * for a page. The browser fetches it by its id.
 */
public class Attachment implements Serializable {
    private static final long serialVersionUID = -3957384472291847462L;

    private String id;
    private String type;
    private String filename;
    private byte[] bytes;

    /**
     * @param type "image" for pictures, "other" for any other file
     */
    public Attachment(String id, String type, String filename, byte[] bytes) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.bytes = bytes;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * What the browser is told of the attachment, as JSON: its id, type and file name.
     */
    public String toConfig() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("attach_id", id);
            jo.put("attach_type", type);
            jo.put("filename", filename);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return jo.toString();
    }

    public String toString() {
        return filename;
    }
}
