package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * A bare name, such as a data column or a widget name, that could stand for several things. The
 * name spaces are asked for the Ambiguity first (so one that cares can tell it apart), then for
 * its text.
 */
public class Ambiguity extends Atom {

    private String name;

    public Ambiguity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void trav4HuntDependence(java.util.List list) {
        String dependence = name;
        // An empty name is skipped and each name is added once, in the order first met.
        if (dependence.length() > 0 && !list.contains(dependence)) {
            list.add(dependence);
        }
    }

    public Object eval(Calculator calculator) throws UtilEvalError {
        // The node is offered first so a name space can match on it; a null answer, even a real
        // one, falls through to the plain text.
        Object value = calculator.resolveVariable(this);
        if (value == null) {
            value = calculator.resolveVariable(name);
        }
        return value;
    }

    public boolean equals(Object obj) {
        // Equal by name, case sensitive.
        return obj instanceof Ambiguity && name.equals(((Ambiguity) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        sb.append(name);
    }
}
