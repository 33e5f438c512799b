package com.fr.base.core.json;

/**
 * An object that is written to JSON and read back from it.
 */
public interface TransJSON {

    JSONObject createJSON() throws Exception;

    /**
     * Reads the object's state from the JSON made by createJSON.
     */
    void parseJSON(JSONObject jo) throws Exception;
}
