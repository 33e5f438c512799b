package com.fr.report.web.ui;

import com.fr.data.Dictionary;

/**
 * A widget whose choices come from a dictionary.
 */
public interface DictionaryContainer {

    /**
     * The dictionary the widget's choices are taken from.
     */
    void setDictionary(Dictionary dictionary);

    Dictionary getDictionary();
}
