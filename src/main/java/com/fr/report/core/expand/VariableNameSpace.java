/*
 * Namespace over a fixed variable map, built either from parameter names and values, where a later
 * duplicate name replaces an earlier one, or from a copy of a map, so later changes to the
 * caller's map are not seen.
 */
package com.fr.report.core.expand;

import com.fr.base.Parameter;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;

import java.util.HashMap;
import java.util.Map;

/**
 * Expand variable name space
 */
public class VariableNameSpace extends AbstractNameSpace {

    public static VariableNameSpace fromParameters(Parameter[] ps) {
        Map vars = new HashMap();
        if (ps != null) {
            for (int i = 0; i < ps.length; i++) {
                vars.put(ps[i].getName(), ps[i].getValue());
            }
        }
        return new VariableNameSpace(vars);
    }

    public static VariableNameSpace fromMap(Map vars) {
        Map map = new HashMap();
        if (vars != null) {
            map.putAll(vars);
        }
        return new VariableNameSpace(map);
    }

    private Map variables;

    private VariableNameSpace(Map vars) {
        this.variables = vars;
    }

    /**
     * One leading $ is dropped, so $a and a both look up a; a null name gives null.
     */
    public Object getVariable(Object name, Calculator c) {
        if (name == null) {
            return null;
        }

        String varName = name.toString();
        if (varName.startsWith("$")) {
            varName = varName.substring(1);
        }

        return variables.get(varName);
    }
}
