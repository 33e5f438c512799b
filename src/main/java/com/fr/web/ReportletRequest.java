package com.fr.web;

/**
 * The parameters a reportlet is created with.
 */
public interface ReportletRequest {

    /**
     * The value of the parameter, or null.
     */
    public Object getParameter(String parameterName);
}
