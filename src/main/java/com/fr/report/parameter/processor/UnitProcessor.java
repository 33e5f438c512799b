package com.fr.report.parameter.processor;

import com.fr.base.XMLable;

import java.io.Serializable;
import java.util.Map;

/**
 * Works out the value of one parameter from all the parameter values of a request.
 */
public interface UnitProcessor extends XMLable, Serializable {

    /**
     * Called with the whole request map, so one value can depend on other parameters.
     */
    Object process(Map paramValueMap);
}
