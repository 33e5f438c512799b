package com.fr.base;

import com.fr.web.ParameterConsts;

/**
 * The request parameters the server uses for itself, which are no parameters of a template.
 */
public class BaseSessionFilterParameterManager {

    private BaseSessionFilterParameterManager() {
    }

    public static String[] getFilterParameters() {
        // A copy is returned, so callers cannot change the shared array.
        return (String[]) ParameterConsts.ALL.clone();
    }
}
