package com.fr.base.core.json;

import org.json.JSONString;

/**
 * A JavaScript function put as a JSON value: it is written as the function text itself, not as a
 * quoted string, so the browser receives a callable.
 */
public class JSONFunction implements JSONString {

    private String[] arguments;
    private String body;

    public JSONFunction(String[] arguments, String body) {
        // Null arguments or a null body give function(){} rather than the text null.
        this.arguments = arguments == null ? new String[0] : arguments;
        this.body = body == null ? "" : body;
    }

    public String[] getArguments() {
        return arguments;
    }

    public String getBody() {
        return body;
    }

    /**
     * Arguments and body are written as they stand, unquoted and unescaped. For example, arguments
     * {"a","b"} and body "return a+b;" give function(a,b){return a+b;}.
     */
    public String toJSONString() {
        StringBuffer sb = new StringBuffer("function(");
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(arguments[i]);
        }
        sb.append("){").append(body).append('}');
        return sb.toString();
    }

    public String toString() {
        return toJSONString();
    }
}
