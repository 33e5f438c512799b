/*
 * Lists the names that a formula or an array of parameters depends on, as string arrays.
 */
package com.fr.util;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * What formulas depend on.
 */
public class BaseScriptUtils {

    private BaseScriptUtils() {
    }

    /**
     * The parameters and names the formula uses; none when it can't be parsed.
     */
    public static String[] getDependenceByFormula(String formula) {
        List names = new ArrayList();
        if (formula != null) {
            try {
                // Each call parses with a new calculator, and the parsed expression adds the names
                // it depends on to the list.
                Expression expression = Calculator.createCalculator().parse(formula);
                if (expression != null) {
                    expression.trav4HuntDependence(names);
                }
            } catch (Exception e) {
                // Any failure in parsing or traversal is logged. The names added before it,
                // possibly none, are still returned.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    public static String[] getDependenceByParameter(Parameter[] parameters) {
        if (parameters == null) {
            return new String[0];
        }
        // One name for each parameter, in array order, taken as they stand, so null or repeated
        // names pass through. A null element throws NullPointerException.
        String[] names = new String[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            names[i] = parameters[i].getName();
        }
        return names;
    }
}
