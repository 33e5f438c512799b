package com.fr.base.file;

import com.fr.data.Dictionary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The dictionaries that old data source files define by name. New templates keep their
 * dictionaries with the cells; these stay for templates that still refer to a dictionary by its
 * name.
 */
public class DeprecatedDictionaryManager {
    /**
     * Keeps the order of first put. Putting a name again replaces its dictionary in place.
     */
    private final Map dictionaries = new LinkedHashMap();

    public void putDictionary(String name, Dictionary dictionary) {
        // A null name or dictionary is ignored without notice.
        if (name != null && dictionary != null) {
            dictionaries.put(name, dictionary);
        }
    }

    /**
     * The dictionary of the name, or null.
     */
    public Dictionary getDictionary(String name) {
        return (Dictionary) dictionaries.get(name);
    }

    public void clearAllDictionary() {
        dictionaries.clear();
    }
}
