package com.fr.report.script;

/**
 * Gives the current value (of a cell, a condition, a dictionary key) to the formula as $$$.
 */
public class CurrentValueNameSpace extends AbstractNameSpace {

    private Object currentValue;

    public CurrentValueNameSpace(Object currentValue) {
        this.currentValue = currentValue;
    }

    public Object getCurrentValue() {
        return currentValue;
    }

    /**
     * This lets one name space be reused for many values; while the value is null, $$$ is left to
     * the next name space.
     */
    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public Object getVariable(Object var, Calculator calculator) {
        if (ScriptConstants.CURRENT.equals(var)) {
            return currentValue;
        }
        return null;
    }
}
