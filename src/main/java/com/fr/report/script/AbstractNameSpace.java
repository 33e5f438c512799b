package com.fr.report.script;

import com.fr.base.ColumnRow;

/**
 * A name space that knows nothing by default; subclasses override what they resolve.
 */
public abstract class AbstractNameSpace implements NameSpace {

    /**
     * Null means "not known here", so the Calculator goes on to the next name space.
     */
    public Object getVariable(Object var, Calculator calculator) {
        return null;
    }

    public Function getMethod(Object var, Calculator calculator) {
        return null;
    }

    public Object getRelateCellElements(ColumnRow columnRow, Calculator calculator) {
        return null;
    }
}
