package com.fr.report.script;

import com.fr.base.Parameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A name space over a map of parameter names to values. A name is looked up as given, then
 * without one leading "$", then ignoring case, so $name, name and NAME reach the same entry.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private Map parameterMap;

    private ParameterMapNameSpace(Map parameterMap) {
        // A null map becomes an empty one, so getVariable needs no null check. A given map is used
        // as it is, not copied.
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    /**
     * A name space reading the given map; later changes to the map are seen.
     */
    public static ParameterMapNameSpace create(Map parameterMap) {
        return new ParameterMapNameSpace(parameterMap);
    }

    /**
     * A name space over the parameters' names and values; a later parameter with the same name
     * replaces an earlier one.
     */
    public static ParameterMapNameSpace create(Parameter[] parameters) {
        Map map = new HashMap();
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] != null && parameters[i].getName() != null) {
                    map.put(parameters[i].getName(), parameters[i].getValue());
                }
            }
        }
        return new ParameterMapNameSpace(map);
    }

    public Object getVariable(Object var, Calculator calculator) {
        if (!(var instanceof String)) {
            return null;
        }
        String name = (String) var;
        // This uses containsKey, so a key mapped to null returns null here and the later lookups
        // are skipped.
        if (parameterMap.containsKey(name)) {
            return parameterMap.get(name);
        }
        if (name.startsWith("$")) {
            // Only one "$" is removed: "$$a" is then looked up as "$a".
            name = name.substring(1);
            if (parameterMap.containsKey(name)) {
                return parameterMap.get(name);
            }
        }
        // The case-insensitive match uses the name with "$" already removed. When several keys
        // differ only in case, the map's iteration order decides which value is returned.
        Iterator it = parameterMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys are compared through toString, so keys that are not Strings can still match.
            if (entry.getKey() != null && name.equalsIgnoreCase(entry.getKey().toString())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
