package com.fr.report.script;

import java.util.Map;

/**
 * Gives a tree widget's formulas the values chosen on its layers: the map holds them by layer
 * number as text ("1", "2", ...), read in a formula as layer1 or $layer1 ("layer" and the number,
 * in any case).
 */
public class TreeLayerNameSpace extends AbstractNameSpace {

    private static final String LAYER = "layer";

    private Map layerMap;

    public TreeLayerNameSpace(Map layerMap) {
        this.layerMap = layerMap;
    }

    public Object getVariable(Object var, Calculator calculator) {
        if (layerMap == null || var == null) {
            return null;
        }
        String name = var.toString();
        // Every leading tag is dropped, so $$layer1 reads like layer1.
        while (name.startsWith(ScriptConstants.DETAIL_TAG)) {
            name = name.substring(1);
        }
        String index = null;
        // The prefix is matched ignoring case, so LAYER2 and Layer2 both work.
        if (name.regionMatches(true, 0, LAYER, 0, LAYER.length())) {
            index = name.substring(LAYER.length());
        }
        if (index == null || index.length() == 0) {
            return null;
        }
        // Only digits may follow the prefix; "layer", "layer-1" and "layer1a" give null.
        for (int i = 0; i < index.length(); i++) {
            if (!Character.isDigit(index.charAt(i))) {
                return null;
            }
        }
        // Parsing drops leading zeros, so layer01 looks up the key "1".
        return layerMap.get(String.valueOf(Integer.parseInt(index)));
    }
}
