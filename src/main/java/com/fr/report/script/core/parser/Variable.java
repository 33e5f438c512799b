package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * A name written with a leading "$", such as a parameter ($name), the current value ($$$) or a
 * page variable ($$page_number). It is asked for with its "$" first, then without the leading
 * "$".
 */
public class Variable extends Node {

    private String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void trav4HuntDependence(java.util.List list) {
        // "$$" names such as $$page_number or $$$ add no dependence. "$area" depends on "area".
        // Each name is listed once.
        String dependence = name.startsWith("$$") ? "" : (name.startsWith("$") ? name.substring(1) : name);
        if (dependence.length() > 0 && !list.contains(dependence)) {
            list.add(dependence);
        }
    }

    public Object eval(Calculator calculator) throws UtilEvalError {
        Object value = calculator.resolveVariable(name);
        // If "$area" resolves to null it is retried as "area". A bare "$" is not retried.
        if (value == null && name.startsWith("$") && name.length() > 1) {
            value = calculator.resolveVariable(name.substring(1));
        }
        return value;
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        sb.append(name);
    }
}
