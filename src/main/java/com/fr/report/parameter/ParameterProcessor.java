package com.fr.report.parameter;

import java.io.Serializable;
import java.util.Map;

/**
 * Turns the parameter values a request brings into the values a report is run with.
 */
public interface ParameterProcessor extends Serializable, Cloneable {

    /**
     * The values to run with, made from the given name-to-value map.
     */
    Map process(Map paramValueMap);

    /**
     * Public here so callers can copy a processor through the interface.
     */
    Object clone() throws CloneNotSupportedException;
}
