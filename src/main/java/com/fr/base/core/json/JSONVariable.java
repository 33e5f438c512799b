package com.fr.base.core.json;

import org.json.JSONString;

/**
 * A JavaScript variable name put as a JSON value: it is written bare, so the browser reads the
 * variable rather than a string.
 */
public class JSONVariable implements JSONString {

    private String name;

    public JSONVariable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toJSONString() {
        // The name is written unquoted and unchecked. A null name gives null here.
        return name;
    }

    public String toString() {
        return toJSONString();
    }
}
