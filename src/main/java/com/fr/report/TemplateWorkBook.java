package com.fr.report;

import com.fr.base.Parameter;

import java.util.Map;

/**
 * A report template that is executed with parameters into a result.
 */
public interface TemplateWorkBook {

    Parameter[] getParameters();

    ResultWorkBook execute(Map parameterMap);
}
