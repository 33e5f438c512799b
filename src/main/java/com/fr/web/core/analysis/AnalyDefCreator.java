package com.fr.web.core.analysis;

import com.fr.analysis.core.AnalysisDefinition;
import com.fr.web.ReportletRequest;

/**
 * Makes the definition of an analysis (its crossed ad hoc report) from what a request carries.
 */
public interface AnalyDefCreator {

    /**
     * The definition the request describes.
     */
    public AnalysisDefinition createAnalyDef(ReportletRequest req) throws Exception;
}
