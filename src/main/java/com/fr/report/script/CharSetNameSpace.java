package com.fr.report.script;

/**
 * Gives a database submit the charsets to convert text between: $$_NEWCHAR is the charset the
 * text is turned into, $$_ORIGINALCHAR the one it is read as.
 */
public class CharSetNameSpace extends AbstractNameSpace {

    public static final String NEW_CHARSET = "$$_NEWCHAR";
    public static final String ORIGINAL_CHARSET = "$$_ORIGINALCHAR";

    private String newCharsetName;
    private String originalCharsetName;

    public CharSetNameSpace(String newCharsetName, String originalCharsetName) {
        this.newCharsetName = newCharsetName;
        this.originalCharsetName = originalCharsetName;
    }

    public Object getVariable(Object var, Calculator calculator) {
        // Only these two exact names are answered. A null charset name counts as unknown, and the
        // Calculator then asks the next name space.
        if (NEW_CHARSET.equals(var)) {
            return newCharsetName;
        } else if (ORIGINAL_CHARSET.equals(var)) {
            return originalCharsetName;
        }
        return null;
    }
}
